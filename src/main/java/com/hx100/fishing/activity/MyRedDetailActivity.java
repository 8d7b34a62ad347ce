/*
 * Shows the red-packet claim records in a paged list with a tap-to-load-more footer and no
 * pull-to-refresh. doBusiness sets up the adapter and calls query(1). Each query shows the
 * progress dialog, posts the page number and appends the returned rows. A page of 10 or more rows
 * calls enableLoadMore, whose footer requests currentPage + 1; a shorter or empty page hides the
 * footer. Any failed reply closes the screen.
 */
package com.hx100.fishing.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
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
import com.hx100.fishing.adapter.MyRedDetailAdapter;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.RedDetailVo;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyRedDetailActivity extends BaseActivity {
	@ViewInject(R.id.ultimate_recycler_view)
	private UltimateRecyclerView recyclerView;
	@ViewInject(R.id.ll_default_nothing)
	private LinearLayout ll_default_nothing;
	private MyRedDetailAdapter adapter;
	/**
	 * Page number of the last reply that returned rows. It advances only on a non-empty reply and
	 * is read by the footer click.
	 */
	private int currentPage = 1;

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_myred_detail;
	}

	@Override
	public void doBusiness() {
		new TitleBar(activity).setTitle("领奖记录").back();
		adapter = new MyRedDetailAdapter(activity, new ArrayList<RedDetailVo>());
		recyclerView.setAdapter(adapter);
		//设置RecyclerView布局
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(mLayoutManager);
		// Turns off the refresh indicator. No refresh listener is set, so this list reloads only
		// through query.
		recyclerView.setRefreshing(false);

		query(1);
	}

	/**
	 * page is sent as "p". Page 1 clears the old rows only when its reply actually has data.
	 */
	void query(final int page) {
		showDialog();

		RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
		PostParams params = new PostParams();
		params.put("p", "" + page);

		PostRequest req = new PostRequest(activity,
				SimpleUtils.bindSidToken(activity, params),
				"https://m.fishing-app.example//api/redmoney/myRedmoneyLog.html",
				new RespListener(activity) {
					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools
								.getVo(obj.toString(), RespVo.class);
						if (vo.isSucceed()) {
							List<RedDetailVo> data = vo.getListData(obj, RedDetailVo.class);
							// Non-empty reply: page 1 replaces the rows, later pages append, and
							// the placeholder is hidden.
							if (!Utils.isEmpty(data)) {
								if (page == 1)
									adapter.removeAll();
								currentPage = page;
								ll_default_nothing.setVisibility(View.GONE);
								adapter.addItems(data);
								// Fewer than 10 rows ends paging. Example: page 2 returning 4 rows
								// hides the footer, while 10 rows keeps it so a tap can ask for
								// page 3.
								if (data.size() < 10) {
									if (adapter.getCustomLoadMoreView() != null)
										adapter.getCustomLoadMoreView().setVisibility(View.GONE);
								} else {
									enableLoadMore();
								}
							} else {
								// Empty later page: the footer is hidden. Empty page 1: the
								// placeholder is shown and the adapter is left as it was.
								if (page != 1 && adapter.getCustomLoadMoreView() != null)
									adapter.getCustomLoadMoreView().setVisibility(View.GONE);
								if (page == 1)
									ll_default_nothing.setVisibility(View.VISIBLE);

							}

						} else {
							if (vo.isFailed_10(activity))
								finish();
							else {
								toast(vo.getMessage());
								finish();
							}
						}

					}
				});
		mQueue.add(req);
		mQueue.start();
	}

	/**
	 * Builds a new footer view on every call but sets it on the adapter only if none exists.
	 * Otherwise the existing footer is shown and reset to its tap-text state. It keeps its
	 * original listener, which reads currentPage when clicked.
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
				// Each tap also shows the progress dialog, because query opens it.
				query(currentPage + 1);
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
		if (adapter.getCustomLoadMoreView() == null) {
			adapter.setCustomLoadMoreView(bottom);
		}
	}
}
