/*
 * Lists the user's activities in a pull-to-refresh RecyclerView, filled by a single request that
 * sends no page parameter. doBusiness reads the entry flag, sets up the adapter and refresh
 * listener, then calls query(false). Pulling down calls query(true), which clears the list before
 * adding the reply. The back icon and the hardware back key follow the same rule: when flag equals
 * "FROM_ORDER" they open MainActivity, otherwise they finish.
 */
package com.hx100.fishing.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.adapter.MyActListAdapter;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.ActDetailVo;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyActListActivity extends BaseActivity {
	@ViewInject(R.id.ultimate_recycler_view)
	private UltimateRecyclerView recyclerView;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.ll_default_nothing)
	private LinearLayout ll_default_nothing;

	/**
	 * Entry marker set in doBusiness. Null or any value other than "FROM_ORDER" means back simply
	 * finishes the screen.
	 */
	private String flag = null;
	private MyActListAdapter adapter;

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_myact;
	}

	@Override
	public void doBusiness() {
		new TitleBar(activity).setTitle("我的活动");
		// Taken from the value getVo returns for key "0", before any back click can read it.
		flag = (String) activity.getVo("0");

		adapter = new MyActListAdapter(activity, new ArrayList<ActDetailVo>());
		recyclerView.setAdapter(adapter);
		//设置RecyclerView布局
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(mLayoutManager);
		// Load-more is off because query sends no page parameter and the whole list comes in one
		// reply.
		recyclerView.disableLoadmore();
		recyclerView.enableDefaultSwipeRefresh(true);
		recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				SimpleUtils.showRefreshAnim(recyclerView, true);
				query(true);
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Utils.isEmpty(flag) || !flag.equals("FROM_ORDER"))
					finish();
				else {
					skip(MainActivity.class);
				}
			}
		});

		showDialog();
		query(false);
	}


	/**
	 * refresh is true for pull-to-refresh and false for the first load. Only the refresh path
	 * empties the adapter first, so repeated refreshes do not duplicate rows.
	 */
	void query(final boolean refresh) {
		RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
		PostParams params = new PostParams();
		PostRequest req = new PostRequest(activity,
				SimpleUtils.bindSidToken(activity, params),
				"https://m.fishing-app.example/index.php?s=/api/activity/myActivity",
				new RespListener(activity) {
					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools
								.getVo(obj.toString(), RespVo.class);
						if (vo.isSucceed()) {
							List<ActDetailVo> data = vo.getListData(obj, ActDetailVo.class);
							if (refresh)
								adapter.removeAll();
							// Null or empty data adds no rows and shows the placeholder view
							// instead.
							if (!Utils.isEmpty(data))
								adapter.addItems(data);
							else {
								ll_default_nothing.setVisibility(View.VISIBLE);
							}
							// Stops the refresh spinner started in onRefresh. On the failure
							// branch the screen closes instead.
							SimpleUtils.showRefreshAnim(recyclerView, false);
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

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only KEYCODE_BACK gets extra handling; every key still reaches super.onKeyUp afterwards.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (Utils.isEmpty(flag) || !flag.equals("FROM_ORDER"))
					finish();
				else {
					skip(MainActivity.class);
				}
				break;

			default:
				break;
		}
		return super.onKeyUp(keyCode, event);

	}
}
