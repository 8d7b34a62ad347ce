/*
 * Lists the comments on one article, with pull-to-refresh and paging that starts when the user
 * scrolls near the end, and opens CommentActivity to write a new one. loadComments posts the page
 * held in pageNum; a refresh resets it to 1, and each non-empty response moves it to the next
 * page. A broadcast receiver registered in doBusiness and unregistered in onDestroy reloads from
 * page 1 when CommentActivity reports a posted comment.
 */
package com.hx100.fishing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.adapter.CommentAdapter;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Comment;
import com.hx100.fishing.vo.RespVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {

	@ViewInject(R.id.ultimate_recycler_view)
	private UltimateRecyclerView recyclerView;
	private CommentSucceedReceiver receiver;
	//评论适配器
	private CommentAdapter adapter;

	/**
	 * Next page to request: 1 before data arrives, 2 after a refreshed first page, then one higher
	 * after each appended page.
	 */
	private int pageNum = 1;

	@Override
	public void doBusiness() {
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		adapter = new CommentAdapter(activity, new ArrayList<Comment>());
		recyclerView.setAdapter(adapter);

		recyclerView.enableDefaultSwipeRefresh(true);
		receiver = new CommentSucceedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("fishing_coment_list_succed");
		// Registered once here; onDestroy unregisters it when receiver is non-null.
		activity.registerReceiver(receiver, filter);
		// 加载更多
		recyclerView.enableLoadmore();
		recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, int maxLastVisiblePosition) {
				loadComments(false);
			}
		});
		recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				SimpleUtils.showRefreshAnim(recyclerView, true);
				pageNum = 1;
				loadComments(true);
			}
		});
		loadComments(true);
	}

	/**
	 * A refresh replaces the list and sets pageNum to 2, while a load-more appends and increments
	 * it. For example, a refresh that returns 10 comments sets pageNum to 2 and keeps load-more
	 * on; a following page of 4 sets pageNum to 3 and turns load-more off. An empty result changes
	 * nothing, so existing items stay.
	 */
	private void loadComments(final boolean refresh) {
		RequestQueue mQueue = BaseApplication.getRequestQueue(this);
		PostParams params = new PostParams();
		params.put("article_id", (String) getVo("0"));
		params.put("page", pageNum + "");
		PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
				"https://m.angler.example/index.php?s=/Api/Comment/commentList.html" , new RespListener(activity) {

			@Override
			public void getResp(JSONObject obj) {
				RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
				if (vo.isSucceed()) {
					List<Comment> list = vo.getListData(obj, Comment.class);
					if (!Utils.isEmpty(list)) {
						if (refresh) {
							pageNum = 2;
							adapter.removeAll();
							recyclerView.setRefreshing(false);
						} else {
							pageNum++;
						}
						adapter.addItems(list);
						// Fewer than 10 comments means the last page, so load-more is turned off
						// until a later full page turns it on again.
						if (list.size() < 10) {					
							recyclerView.disableLoadmore();
						}
						else
						{
							recyclerView.enableLoadmore();
						}
					}
				} else {
					// When isFailed_10 returns true the screen closes and returns before the
					// refresh animation is stopped.
					if(vo.isFailed_10(activity)) {
						finish();
						return;
					}
				}
				SimpleUtils.showRefreshAnim(recyclerView, false);
			}

		});
		mQueue.add(req);
		mQueue.start();
	}
    @OnClick(R.id.ll_comment)
    void comment(View v)
    {
         // Writing a comment needs a login. Logged-in users get CommentActivity with the article
         // id as its first launch value; others get the login screen over a snapshot of this
         // window.
         if(SimpleUtils.isLogin(activity))
         {
        	 skip(CommentActivity.class, (String)getVo("0"));
         }else
         {
        	 Bitmap bitmap = SimpleUtils.getWindowShortcut(activity, false);
        		Intent intent = new Intent(activity, LoginActivity.class);
        		intent.putExtra("background", bitmap);
        		activity.startActivity(intent);
         }
    }
	@OnClick(R.id.ll_back)
	void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}

	public class CommentSucceedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the action that CommentActivity broadcasts after a successful post.
			if ("fishing_coment_list_succed".equals(intent.getAction())) {
				pageNum = 1;
				loadComments(true);
			}
		}
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_comment_list;
	}

}
