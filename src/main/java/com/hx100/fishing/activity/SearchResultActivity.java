/*
 * Shows search results for the keyword passed in as extra "0", as a paged list with
 * pull-to-refresh and a tap-to-load-more footer. query(page) posts the keyword, with the page
 * number in the URL, and fills MainListAdapter: page 1 replaces the items, later pages append
 * them. enableLoadMore puts in the footer, whose tap requests currentPage + 1; currentPage changes
 * only when a response succeeds. Tapping the keyword text or the clear icon in the top bar leaves
 * this screen to search again.
 */
package com.hx100.fishing.activity;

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
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.adapter.MainListAdapter;
import com.hx100.fishing.fragment.MainFragment;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Article;
import com.hx100.fishing.vo.RespVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {

    @ViewInject(R.id.topbar_search_back)    private ImageView topbar_search_back;
    @ViewInject(R.id.topbar_search_content)   private TextView topbar_search_content;
    @ViewInject(R.id.topbar_search_clear_edittext)    private ImageView topbar_search_clear_edittext;
    @ViewInject(R.id.ultimate_recycler_view)    private UltimateRecyclerView recyclerView;
    private MainListAdapter adapter;

    /**
     * Read once in doBusiness before doTopbarSearch shows it; query reads the extra again instead
     * of using this field.
     */
    private String keyword;
    @Override
    protected int setLayoutResID() {
        return R.layout.activity_search_result;
    }

    @Override
    public void doBusiness() {
        keyword = (String)getVo("0");
        doTopbarSearch();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.enableDefaultSwipeRefresh(true);
        adapter = new MainListAdapter(activity,new ArrayList<Article>());
        recyclerView.setAdapter(adapter);
        // A pull refresh always reloads page 1, which clears the adapter before the new items are
        // added.
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SimpleUtils.showRefreshAnim(recyclerView, true);
                query(1);
            }
        });
        showDialog();
        query(1);
    }

    private void doTopbarSearch(){
        topbar_search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        topbar_search_content.setText(keyword);
        // Tapping the keyword just closes this screen; the clear icon opens SearchActivity first
        // and then closes this one.
        topbar_search_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topbar_search_clear_edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(SearchActivity.class);
                finish();
            }
        });
    }

    /**
     * Results are added only when vo.isSucceed(); the refresh animation is stopped on every path
     * except the one where isFailed_10 closes the screen.
     */
    void query(final int page) {
        RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
        PostParams params = new PostParams();
        params.put("keyword", (String)getVo("0"));
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
                "https://m.fishing-app.example/index.php?s=/Api/Cdfer/search&page="+ page, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed()) {
                    // Page 1 clears the old rows only after a successful response, so a failed
                    // refresh keeps the current results on screen.
                    if (page == 1)
                        adapter.removeAll();
                    currentPage = page;
                    List<Article> data = vo.getListData(obj, Article.class);
                    // An empty first page shows a toast and stops here. An empty later page falls
                    // through, adds nothing, and the size check below hides the footer.
                    if (Utils.isEmpty(data)) {
                        if (page == 1) {
                            toast("暂无搜索结果");
                            SimpleUtils.showRefreshAnim(recyclerView, false);
                            return;
                        }
                    }
                    List<Article> arts = MainFragment.filterAds(data);
                    adapter.addItems(arts);
                    // The page size is checked on the raw data, before filterAds. A page of 10
                    // items with 2 ads shows 8 rows and still turns on load more; fewer than 10
                    // raw items means the last page.
                    if(data.size()<10){
                        if(adapter.getCustomLoadMoreView()!=null){
                            adapter.getCustomLoadMoreView().setVisibility(View.GONE);
                        }
                    }else
                        enableLoadMore();
                } else if (vo.isFailed_10(SearchResultActivity.this.activity)) {
                    finish();
                    return;
                }
                // Also runs for failures other than isFailed_10, so the spinner stops without a
                // message.
                SimpleUtils.showRefreshAnim(recyclerView, false);
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * The last page that loaded successfully. A failed request leaves it as it was, so the next
     * footer tap asks for the same page again.
     */
    private int currentPage = 1;

    /**
     * Builds a new footer view on every call, but the adapter takes it only when it has no custom
     * load-more view yet. Later calls just reset the existing footer to show the tap text and hide
     * the loading row.
     */
    private void enableLoadMore() {
        final View bottom = activity.makeView(R.layout.item_bottom_click_load_more);
        final TextView tv = (TextView) bottom.findViewById(R.id.no_more_textView);
        final LinearLayout ll_loading = (LinearLayout) bottom.findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.GONE);
        tv.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtils.getWidth(activity), RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottom.setLayoutParams(lp);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currentPage when the tap happens, not when the footer was built, so the
                // one installed footer keeps asking for the next page as pages load.
                query(currentPage + 1);
                ll_loading.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
            }
        });
        if (adapter.getCustomLoadMoreView() != null) {
            adapter.getCustomLoadMoreView().setVisibility(View.VISIBLE);
            if (adapter.getCustomLoadMoreView().findViewById(R.id.no_more_textView) != null &&
                    adapter.getCustomLoadMoreView().findViewById(R.id.ll_loading) != null) {
                adapter.getCustomLoadMoreView().findViewById(R.id.no_more_textView).setVisibility(View.VISIBLE);
                adapter.getCustomLoadMoreView().findViewById(R.id.ll_loading).setVisibility(View.GONE);
            }
        }
        if (adapter.getCustomLoadMoreView() == null) {
            adapter.setCustomLoadMoreView(bottom);
        }
    }
}
