/*
 * Shows the articles of one category in a swipe-to-refresh list, fetched one page at a time from
 * the server by category type. doBusiness reads the category name and type from the launch values,
 * wires the top bar, builds the list and requests page 1. Pull-to-refresh and the tap-to-load
 * footer both call loadData, whose response handler replaces or appends items and decides whether
 * the footer stays visible. currentPage is written only on a successful response, so the footer
 * always asks for the page after the last one that arrived.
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

/**
 * @Module: 分类详情
 * 
 */
public class ClassifyDetailActivity extends BaseActivity {

	/**
	 * Empty-state view; it is made visible only when page 1 comes back with no articles left after
	 * ad filtering.
	 */
	@ViewInject(R.id.ll_default_nothing)
	private LinearLayout ll_default_nothing;
	@ViewInject(R.id.ultimate_view)
	private UltimateRecyclerView ultimate_view;
	private MainListAdapter adapter;
	// 搜索布局
	@ViewInject(R.id.topbar_search_back)
	private ImageView topbar_search_back;
	@ViewInject(R.id.topbar_title)
	private TextView topbar_title;
	@ViewInject(R.id.topbar_search_search)
	private ImageView topbar_search_search;
	/**
	 * Category type sent with every page request; it is set once in doBusiness and reused by
	 * refresh and load-more.
	 */
	private String type;

	@Override
	public void doBusiness() {
		// 初始化搜索布局
		String classifyName = (String) getVo("0");
		type = (String) getVo("1");
		doTopbarSearch(classifyName);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		ultimate_view.setLayoutManager(mLayoutManager);
		adapter = new MainListAdapter(activity, new ArrayList<Article>());
		this.ultimate_view.setAdapter(adapter);
		ultimate_view.enableDefaultSwipeRefresh(true);
		// A refresh always asks for page 1, which makes the response handler clear the adapter
		// before adding the new items.
		ultimate_view.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				SimpleUtils.showRefreshAnim(ultimate_view, true);
				loadData(1, type);
			}
		});
		// The dialog is shown only for the first load; refreshes use the list's refresh animation
		// instead.
		showDialog();
		loadData(1, type);
	}

	/**
	 * 启用"加载更多"
	 */
	private void enableLoadMore() {
		// A new footer view is built on every call but is installed only while the adapter has
		// none. When a footer already exists, the block below resets that footer instead, and the
		// new view and its listener are discarded.
		View v = activity.makeView(R.layout.item_bottom_click_load_more);
		final TextView tv = (TextView) v.findViewById(R.id.no_more_textView);
		final LinearLayout ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		tv.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtils.getWidth(activity), RelativeLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lp);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text serves as the footer's state: a tap asks for currentPage + 1 and
				// swaps the label for the loading indicator until the next successful response
				// resets the footer.
				if (tv.getText().equals("点击加载更多")) {
					loadData(currentPage + 1, type);
					ll_loading.setVisibility(View.VISIBLE);
					tv.setVisibility(View.GONE);
				}
			}
		});
		// Reset path for an installed footer: make it visible, show the label with the load-more
		// text and hide the spinner, undoing what the tap handler did.
		if (adapter.getCustomLoadMoreView() != null) {
			adapter.getCustomLoadMoreView().setVisibility(View.VISIBLE);
			if (adapter.getCustomLoadMoreView().findViewById(R.id.no_more_textView) != null) {
				if (adapter.getCustomLoadMoreView().findViewById(R.id.ll_loading) != null) {
					adapter.getCustomLoadMoreView().findViewById(R.id.no_more_textView).setVisibility(View.VISIBLE);
					TextView iv_setting = (TextView) adapter.getCustomLoadMoreView().findViewById(R.id.no_more_textView);
					if (!iv_setting.getText().equals("点击加载更多")) {
						iv_setting.setText("点击加载更多");
					}
					adapter.getCustomLoadMoreView().findViewById(R.id.ll_loading).setVisibility(View.GONE);
				}
			}
		}
		if (adapter.getCustomLoadMoreView() == null) {
			adapter.setCustomLoadMoreView(v);
		}
	}

	private void doTopbarSearch(String classifyName) {
		topbar_search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		topbar_title.setText(classifyName);
		topbar_search_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search needs a login; otherwise the login screen opens with a snapshot of the
				// current window passed as its background bitmap.
				if (SimpleUtils.isLogin(activity)) {
					getActivity().skip(SearchActivity.class);
				} else {
					Bitmap bitmap = SimpleUtils.getWindowShortcut(getActivity(), false);
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra("background", bitmap);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 当前页
	 */
	private int currentPage = 1;

	/**
	 * Requests one page of articles for the given type; page 1 clears the list first. A page of 10
	 * raw articles calls enableLoadMore for the next page, while a page of 7 hides the footer
	 * because fewer than 10 marks the last page. The size test uses the list before ads are
	 * filtered out, so removed ads do not end paging early.
	 */
	public void loadData(final int page, final String type) {
		SpUtil sp = new SpUtil(activity, "fishing_sp");
		sp.getStringValue("fishing_uid");
		String url = "https://m.angler.example/index.php?s=/Api/Cdfer/index.html";
		RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
		PostParams params = new PostParams();
		params.put("page", page + "");
		params.put("type", type);
		// bindSidToken adds the session fields to the parameters before the request is built.
		PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), url, new RespListener(activity) {

			@Override
			public void getResp(JSONObject obj) {
				RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
				if (vo.isSucceed()) {
					if (page == 1) {
						adapter.removeAll();
					}
					// currentPage moves only on success, so after a failed load-more the next tap
					// asks for the same page again.
					currentPage = page;
					List<Article> data = GsonTools
							.getList(obj.optJSONObject("data").optJSONArray("articles"), Article.class);
					List<Article> arts = MainFragment.filterAds(data);
					if(arts.size() == 0 && page == 1){
						ll_default_nothing.setVisibility(View.VISIBLE);
					}else {
						ll_default_nothing.setVisibility(View.GONE);
					}
					adapter.addItems(arts);
					if (data.size() < 10) {
						if (adapter.getCustomLoadMoreView() != null) {
							adapter.getCustomLoadMoreView().setVisibility(View.GONE);
						}
					} else {
						enableLoadMore();
					}
				}else {
					// When isFailed_10 returns true the handler returns before the refresh
					// animation is stopped; other failures fall through and stop it.
					if(vo.isFailed_10(activity)) {
						return;
					}
				}
				SimpleUtils.showRefreshAnim(ultimate_view, false);
			}

		});
		mQueue.add(req);
		mQueue.start();
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_my_fav;
	}

}
