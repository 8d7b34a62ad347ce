/*
 * Shows the user's liked articles in a paged RecyclerView with pull-to-refresh and a
 * tap-to-load-more footer. doBusiness wires the custom top bar, the adapter and the refresh
 * listener, then loadData(1) fetches page 1. Pull-to-refresh also calls loadData(1), which clears
 * the adapter before adding rows. A page of 10 or more items calls enableLoadMore, whose footer
 * asks for currentPage + 1; a shorter or empty page hides the footer and ends paging. currentPage
 * is the only state shared between the response handler and the footer click.
 */
package com.hx100.fishing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.adapter.MainListAdapter;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Article;
import com.hx100.fishing.vo.RespVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFavActivity extends BaseActivity {
    @ViewInject(R.id.topbar_search_back)
    private ImageView topbar_search_back;
    @ViewInject(R.id.topbar_title)
    private TextView topbar_title;
    @ViewInject(R.id.topbar_search_search)
    private ImageView topbar_search_search;
    @ViewInject(R.id.ultimate_view)
    private UltimateRecyclerView ultimate_view;
    @ViewInject(R.id.ll_default_nothing)
    private LinearLayout ll_default_nothing;
    private MainListAdapter adapter;

    /**
     * Page number of the last successful reply. It is set in getResp and read by the footer click
     * to choose the next page.
     */
    private int currentPage = 1;

    @Override
    public void doBusiness() {
        doTopbarSearch("我的收藏");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ultimate_view.setLayoutManager(mLayoutManager);
        adapter = new MainListAdapter(activity, new ArrayList<Article>());
        ultimate_view.setAdapter(adapter);
        ultimate_view.enableDefaultSwipeRefresh(true);
        ultimate_view.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SimpleUtils.showRefreshAnim(ultimate_view, true);
                loadData(1);
            }
        });
        showDialog();
        loadData(1);
    }


    /**
     * Wires the back and search icons of the custom top bar and sets its title text.
     */
    private void doTopbarSearch(String title) {
        topbar_search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        topbar_title.setText(title);
        topbar_search_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes straight to search. Otherwise LoginActivity starts, with a
                // screenshot bitmap from SimpleUtils.getWindowShortcut passed as the "background"
                // extra.
                if (SimpleUtils.isLogin(activity))
                    getActivity().skip(SearchActivity.class);
                else {
                    Bitmap bitmap;
                    bitmap = SimpleUtils.getWindowShortcut(getActivity(),
                            false);
                    Intent intent = new Intent(activity,
                            LoginActivity.class);
                    intent.putExtra("background", bitmap);
                    activity.startActivity(intent);
                }

            }
        });
    }

    /**
     * page starts at 1 and is sent as the "p" parameter. Results are appended, except that a
     * successful page 1 first empties the adapter, so both refresh and first load leave only fresh
     * rows.
     */
    public void loadData(final int page) {
        SpUtil spUtil = new SpUtil(activity, "fishing_sp");
        spUtil.getStringValue("fishing_uid");
        RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
        PostParams params = new PostParams();
        params.put("p", "" + page);
        PostRequest req = new PostRequest(activity,
                SimpleUtils.bindSidToken(activity, params),
                "https://m.fishing-app.example/index.php?s=/Api/Cdfer/myLikedArticles",
                new RespListener(activity) {
                    @Override
                    public void getResp(JSONObject obj) {
                        RespVo vo = GsonTools
                                .getVo(obj.toString(), RespVo.class);
                        if (vo.isSucceed()) {
                            if (page == 1)
                                adapter.removeAll();
                            // Set before the empty check, so an empty page 3 still makes
                            // currentPage 3.
                            currentPage = page;
                            List<Article> data = vo.getListData(obj, Article.class);
                            // Empty reply: hide the footer, show the placeholder only for page 1,
                            // and stop the refresh state. The early return skips the
                            // showRefreshAnim call at the end.
                            if (Utils.isEmpty(data)) {
                                if (adapter.getCustomLoadMoreView() != null)
                                    adapter.getCustomLoadMoreView().setVisibility(View.GONE);
                                if (page == 1)
                                    ll_default_nothing.setVisibility(View.VISIBLE);
                                ultimate_view.setRefreshing(false);
                                return;
                            } else {
                                ll_default_nothing.setVisibility(View.GONE);
                                adapter.addItems(data);
                                // Fewer than 10 rows is taken as the last page. Example: 10 rows
                                // on page 1 shows the footer, a tap asks for page 2, and if page 2
                                // holds 7 rows the footer is hidden.
                                if (data.size() < 10) {
                                    if (adapter.getCustomLoadMoreView() != null)
                                        adapter.getCustomLoadMoreView().setVisibility(View.GONE);
                                } else {
                                    enableLoadMore();
                                }
                            }

                        } else {
                            if (vo.isFailed_10(activity))
                                finish();
                            else {
                                // A failure other than isFailed_10 keeps the screen open, shows
                                // the placeholder and toasts the message. Rows already in the
                                // adapter stay.
                                ll_default_nothing.setVisibility(View.VISIBLE);
                                toast(vo.getMessage());
                            }
                        }

                        SimpleUtils.showRefreshAnim(ultimate_view, false);
                    }
                });
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * Inflates a fresh footer on every call but installs it only when the adapter has none. If one
     * already exists, that footer is made visible and reset to show the text and hide the spinner.
     * It keeps its first click listener, which reads currentPage at click time and so still asks
     * for the right page.
     */
    private void enableLoadMore() {
        View bottom = activity.makeView(R.layout.item_bottom_click_load_more);
        final TextView tv = (TextView) bottom.findViewById(R.id.no_more_textView);
        final LinearLayout ll_loading = (LinearLayout) bottom.findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.GONE);
        tv.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                AppUtils.getWidth(activity),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottom.setLayoutParams(lp);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the footer to its loading state. The next enableLoadMore call resets
                // it, or the short-page branch hides it.
                loadData(currentPage + 1);
                ll_loading.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
            }
        });
        if (adapter.getCustomLoadMoreView() != null) {
            adapter.getCustomLoadMoreView().setVisibility(View.VISIBLE);
            if (adapter.getCustomLoadMoreView().findViewById(R.id.no_more_textView) != null &&
                    adapter.getCustomLoadMoreView().findViewById(R.id.ll_loading) != null) {
                ((TextView) adapter
                        .getCustomLoadMoreView()
                        .findViewById(R.id.no_more_textView))
                        .setVisibility(View.VISIBLE);
                ((LinearLayout) adapter
                        .getCustomLoadMoreView()
                        .findViewById(R.id.ll_loading)).setVisibility(View.GONE);
            }
        }
        if (adapter.getCustomLoadMoreView() == null)
            adapter.setCustomLoadMoreView(bottom);
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_my_fav;
    }
}
