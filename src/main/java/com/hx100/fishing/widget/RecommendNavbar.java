/*
 * Shows or hides the related-articles block. When there are articles, it reveals the block, sets
 * up a vertical list backed by a MainListAdapter and gives the list a fixed height for all rows.
 * When there are none, it hides the block.
 */
package com.hx100.fishing.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.Utils;
import com.hx100.fishing.R;
import com.hx100.fishing.adapter.MainListAdapter;
import com.hx100.fishing.vo.Article;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关推荐
 */
public class RecommendNavbar {
	private BaseActivity activity;
	private MainListAdapter adapter;
	private LinearLayout ll_navbar_recommend;
	private UltimateRecyclerView ultimate_recycler_view_recommend;
	// 资讯推荐
	public RecommendNavbar(BaseActivity activity, List<Article> data,
			String key, String id) {
		this.activity = activity;
		if (!Utils.isEmpty(data)) {// 如果资讯推荐不为空把数据显示出来
			ll_navbar_recommend = (LinearLayout) activity.findViewById(R.id.ll_navbar_recommend);
			ll_navbar_recommend.setVisibility(View.VISIBLE);
			ultimate_recycler_view_recommend = (UltimateRecyclerView) activity
					.findViewById(R.id.ultimate_recycler_view_recommend);
			adapter = new MainListAdapter(activity, new ArrayList<>()) ;
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
			ultimate_recycler_view_recommend.setLayoutManager(mLayoutManager);
			ultimate_recycler_view_recommend.setAdapter(adapter);
			ViewGroup.LayoutParams mParams = ultimate_recycler_view_recommend.getLayoutParams() ;
			// 每个item的高度 = 图片的高度(180:640等比例)+ 文字的高度
			mParams.height = (AppUtils.getWidth(activity) * 180 / 640 + 140) * data.size();
			mParams.width = AppUtils.getWidth(activity) ;
			ultimate_recycler_view_recommend.setLayoutParams(mParams);
			// The adapter starts with an empty list and receives the articles only after the list
			// has been attached and sized.
			adapter.addItems(data);
		} else {
			ll_navbar_recommend = (LinearLayout) activity.findViewById(R.id.ll_navbar_recommend);
			ll_navbar_recommend.setVisibility(View.GONE);
		}
	}
}
