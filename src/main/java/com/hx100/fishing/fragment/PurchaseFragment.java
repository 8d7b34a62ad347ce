/*
 * Shows one status's orders as a paged, pull-to-refresh list kept in step with the server.
 * instance packs a seed list and the status into the arguments, and setListener unpacks them,
 * seeds the adapter, wires load-more and refresh, and asks for page 1. Every load goes through
 * loadData: a page-1 response replaces the list, and any other page is appended. The fragment is
 * registered with EventBus in setListener and unregistered in onDestroy, so a cancleOrderEvent
 * reload can only arrive between the two.
 */
package com.hx100.fishing.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.fragment.BaseFragment;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.adapter.PurchaseRecordsAdapter;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.OrderListVo;
import com.hx100.fishing.vo.RespVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 交易记录
 */
public class PurchaseFragment extends BaseFragment {

    @ViewInject(R.id.ultimate_recycler_view)
    private UltimateRecyclerView recyclerView;
    private PurchaseRecordsAdapter adapter;
    String status;
    /**
     * The last page that loaded successfully; it changes only in loadData's success branch, so a
     * failed load-more asks for the same next page again.
     */
    private int currentPage = 1;


    @ViewInject(R.id.ll_default_nothing)
    private LinearLayout ll_default_nothing;

    /**
     * ArrayList and String are both Serializable, which is what lets them go into the Bundle;
     * setListener reads them back under the same keys "data" and "status".
     */
    public static PurchaseFragment instance(ArrayList<OrderListVo> data, String status) {
        PurchaseFragment frg = new PurchaseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putSerializable("status", status);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_purchase;
    }

    @Override
    protected void setListener() {
        // Paired with the unregister in onDestroy, this lets onEventMainThread receive
        // cancleOrderEvent posts on the main thread.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        ArrayList<OrderListVo> data = (ArrayList<OrderListVo>) bundle.getSerializable("data");
        status = (String) bundle.getSerializable("status");
        // The seed list from the arguments shows at once, and the page-1 load below clears it with
        // removeAll once the server answers successfully.
        adapter = new PurchaseRecordsAdapter(activity, data);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.setOnLoadMoreListener(new com.marshalchen.ultimaterecyclerview.UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                loadData(currentPage + 1);//加载下一页
            }
        });
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SimpleUtils.showRefreshAnim(recyclerView, true);
                loadData(1);
            }
        });
        adapter.setCustomHeaderView(null);

        loadData(1);

        if ("allpay".equals(status)) {
            activity.showDialog();
        }

    }

    /**
     * Any posted cancleOrderEvent reloads page 1 in every PurchaseFragment that is registered at
     * that moment.
     */
    public void onEventMainThread(cancleOrderEvent event) {
        loadData(1);
    }

    /**
     * Posts the status, the page and the session parameters. On success it sets currentPage to the
     * requested page and adds the items. For example, page 2 returning 10 items keeps load-more
     * on, so the next scroll asks for page 3; if that returns 4 items, load-more turns off. On
     * failure it shows a toast unless isFailed_10 returns true, and every parsed response stops
     * the spinner.
     */
    public void loadData(final int page) {
        RequestQueue mQueue = BaseApplication.getRequestQueue(getActivity());
        String url = "https://m.anglerapp.example/index.php?s=/api/Order/myOrder";
        PostParams params = new PostParams();
        params.put("status", status);
        params.put("page", page + "");
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), url, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed()) {
                    List<OrderListVo> data = vo.getListData(obj, OrderListVo.class);
                    // The empty placeholder is decided only on page 1; an empty later page adds
                    // nothing and turns load-more off.
                    if (page == 1) {
                        adapter.removeAll();
                        if (Utils.isEmpty(data)) {
                            ll_default_nothing.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            ll_default_nothing.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                    currentPage = page;
                    adapter.addItems(data);

                    // Fewer than 10 items, or none, is taken as the last page.
                    if (!Utils.isEmpty(data) && data.size() >= 10) {
                        enableLoadMore();
                    } else {
                        recyclerView.disableLoadmore();
                    }
                } else if (!vo.isFailed_10(activity)) {
                    activity.toast(vo.getMessage());
                }
                SimpleUtils.showRefreshAnim(recyclerView, false);
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * Builds a new footer on every call, sets it to the screen width and hands it to the adapter
     * as the load-more view.
     */
    private void enableLoadMore() {
        recyclerView.enableLoadmore();
        View bottom = activity.makeView(R.layout.item_bottom_load_more);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtils.getWidth(activity), RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottom.setLayoutParams(lp);
        adapter.setCustomLoadMoreView(bottom);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public static class cancleOrderEvent {

    }
}
