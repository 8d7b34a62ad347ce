/*
 * Full-screen pager for a comment's pictures that opens at a given picture and shows a
 * "current/total" counter. Extra "0" is the list of Comment.Picture and extra "1" the starting
 * index; one network image view is built per picture and handed to a SimplePageAdapter.
 */
package com.hx100.fishing.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.adapter.SimplePageAdapter;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Comment;

import java.util.ArrayList;
import java.util.List;

public class PicScannerActivity extends BaseActivity {
	@ViewInject(R.id.vp_pager)
	private ViewPager vp_pager;
	private SimplePageAdapter adapter;
	@ViewInject(R.id.tv_current)
	private TextView tv_current;

	@SuppressWarnings("unchecked")
	@Override
	public void doBusiness() {
		RequestQueue mQueue = BaseApplication.getRequestQueue(getActivity());
		ImageLoader imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance());
		final ArrayList<Comment.Picture> urls = (ArrayList<Comment.Picture>) getVo("0");
		int index = (Integer) getVo("1");
		// The counter is one-based, e.g. index 0 of three pictures shows "1/3". It is set here
		// because the page listener is attached after setCurrentItem and so never reports the
		// start page.
		tv_current.setText((index + 1) + "/" + urls.size());
		List<View> views = new ArrayList<View>(urls.size());
		for (Comment.Picture pic : urls) {
			// A view can have only one parent, so each page gets its own view instead of reusing
			// one.
			NetworkImageView iv = new NetworkImageView(activity);// 不能放置多个布局中去
			// Width matches the screen and height wraps, while FIT_CENTER keeps the whole picture
			// visible.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.getWidth(activity), LinearLayout.LayoutParams.WRAP_CONTENT);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setLayoutParams(lp);
			iv.setImageUrl(SimpleUtils.getUrl(pic.getPath()), imageLoader);
			views.add(iv);
		}
		adapter = new SimplePageAdapter(views);
		vp_pager.setAdapter(adapter);
		vp_pager.setCurrentItem(index);
		vp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				tv_current.setText((position + 1) + "/" + urls.size());
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	@OnClick(R.id.tv_cancel)
	void back(View v) {
		finish();
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_pic_scanner;
	}
}
