// Stand-in for UltimateRecyclerView (com.marshalchen.ultimaterecyclerview, an outside library no registry
// serves): a small working replacement. A FrameLayout holding a support SwipeRefreshLayout
// (mSwipeRefreshLayout) around a support RecyclerView (mRecyclerView), with load-more and scroll callbacks.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class UltimateRecyclerView extends FrameLayout {

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView mRecyclerView;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    /** item count at the last loadMore call: it fires once per count */
    private int loadMoreFiredAt = -1;
    private ObservableScrollViewCallbacks callbacks;

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    /** the header wrapper the list's header view is put in */
    public static class CustomRelativeWrapper extends RelativeLayout {
        public CustomRelativeWrapper(Context context) {
            super(context);
        }
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // firstScroll and dragging are always false here, and onDownMotionEvent and
                // onUpOrCancelMotionEvent are never called. The library's observable list reports
                // the touch state and calls those on touch down, up and cancel.
                if (callbacks != null) callbacks.onScrollChanged(getCurrentScrollY(), false, false);
                checkLoadMore();
            }
        });
    }

    private void checkLoadMore() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (!loadMoreEnabled || onLoadMoreListener == null || adapter == null
                || !(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        int total = adapter.getItemCount();
        int last = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (total > 0 && last >= total - 1 && loadMoreFiredAt != total) {
            loadMoreFiredAt = total;
            onLoadMoreListener.loadMore(adapter instanceof UltimateViewAdapter
                    ? ((UltimateViewAdapter) adapter).getAdapterItemCount() : total, last);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(UltimateViewAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /** load-more on: the listener fires when the last row shows, and the adapter's load-more view is shown */
    public void enableLoadmore() {
        loadMoreEnabled = true;
        loadMoreFiredAt = -1;
        if (mRecyclerView.getAdapter() instanceof UltimateViewAdapter)
            ((UltimateViewAdapter) mRecyclerView.getAdapter()).setLoadMoreEnabled(true);
    }

    public void disableLoadmore() {
        loadMoreEnabled = false;
        if (mRecyclerView.getAdapter() instanceof UltimateViewAdapter)
            ((UltimateViewAdapter) mRecyclerView.getAdapter()).setLoadMoreEnabled(false);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** turns pull-to-refresh on or off */
    public void enableDefaultSwipeRefresh(boolean enabled) {
        mSwipeRefreshLayout.setEnabled(enabled);
    }

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int getCurrentScrollY() {
        return mRecyclerView.computeVerticalScrollOffset();
    }

    public void scrollVerticallyTo(int y) {
        if (y <= 0) mRecyclerView.scrollToPosition(0);
        else mRecyclerView.scrollBy(0, y - getCurrentScrollY());
    }
}
