// Stand-in for UltimateRecyclerView's UltimateViewAdapter (com.marshalchen.ultimaterecyclerview, an outside
// library no registry serves). A support RecyclerView.Adapter that puts an optional custom header view
// first and an optional custom load-more view last; every other row is a normal item of the subclass.
// Subclasses give onCreateViewHolder(parent), getAdapterItemCount() and onBindViewHolder(holder, position),
// which is called for normal items only, with position counted in the data (header left out).
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public abstract class UltimateViewAdapter extends RecyclerView.Adapter<UltimateRecyclerviewViewHolder> {

    static final int TYPE_ITEM = 0, TYPE_HEADER = 1, TYPE_FOOTER = 2;

    protected View customHeaderView;
    protected View customLoadMoreView;
    /** the load-more row shows while this is on; UltimateRecyclerView's enableLoadmore/disableLoadmore set it */
    boolean loadMoreEnabled = true;

    /** a holder for a normal item */
    public abstract UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent);

    /** the number of normal items */
    public abstract int getAdapterItemCount();

    public void setCustomHeaderView(View view) {
        customHeaderView = view;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    public void setCustomLoadMoreView(View view) {
        customLoadMoreView = view;
        notifyDataSetChanged();
    }

    void setLoadMoreEnabled(boolean enabled) {
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    int headerCount() {
        return customHeaderView != null ? 1 : 0;
    }

    boolean showsFooter() {
        return customLoadMoreView != null && loadMoreEnabled;
    }

    @Override
    public int getItemCount() {
        return headerCount() + getAdapterItemCount() + (showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return TYPE_HEADER;
        if (position >= headerCount() + getAdapterItemCount()) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) return onCreateViewHolder(parent);
        // header and footer rows are a frame that receives the current custom view when bound
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UltimateRecyclerviewViewHolder(frame);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int position, List<Object> payloads) {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            onBindViewHolder(holder, position - headerCount());
            return;
        }
        View view = type == TYPE_HEADER ? customHeaderView : customLoadMoreView;
        FrameLayout frame = (FrameLayout) holder.itemView;
        if (view.getParent() != frame) {
            frame.removeAllViews();
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            frame.addView(view);
        }
    }
}
