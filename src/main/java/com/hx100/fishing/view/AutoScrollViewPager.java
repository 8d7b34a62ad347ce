/*
 * Builds the home banner from a list of ads and turns it automatically. loadAutoScrollViewPager
 * makes one NetworkImageView and one dot per ad, installs an adapter, and adds a page listener
 * that highlights the dot of the selected page. startScrollViewPager posts turn on handler. turn
 * moves one page and posts itself again, so the loop runs until it is removed. Clicks report the
 * ad's index to onViewPagerClick.
 */
package com.hx100.fishing.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.MainVo;
import com.pritaren.commonjar.adapter.SimplePageAdapter;
import com.pritaren.commonjar.network.BitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner: one network image page and one dot per ad, in the index_viewpager and
 * index_viewgroup of the given view. Once started it turns to the next page every few seconds.
 */
public class AutoScrollViewPager {
	/** time between two turns */
	private static final long INTERVAL = 4000;

	private final Context context;
	/**
	 * Bound to the looper of the thread that creates this object, so turn runs on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Replaced on every load; turn reads its size to wrap around.
	 */
	private List<View> ladImageView = new ArrayList<View>();
	private LinearLayout lpointGroup;
	private ViewPager lADViewPgaer;
	private OnViewPagerClick onViewPagerClick;

	/**
	 * With 3 pages, page 2 goes back to 0. With fewer than 2 pages nothing turns, but the loop
	 * keeps reposting.
	 */
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (lADViewPgaer != null && ladImageView.size() > 1) {
				lADViewPgaer.setCurrentItem((lADViewPgaer.getCurrentItem() + 1) % ladImageView.size());
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context) {
		this.context = context;
	}

	public void setOnViewPagerClick(OnViewPagerClick onViewPagerClick) {
		this.onViewPagerClick = onViewPagerClick;
	}

	/**
	 * data holds MainVo.Ads. Old pages and dots are cleared first so reloading does not duplicate them.
	 */
	public void loadAutoScrollViewPager(View view, List<?> data, RequestQueue mQueue) {
		lpointGroup = (LinearLayout) view.findViewById(R.id.index_viewgroup);
		lpointGroup.removeAllViews();
		lADViewPgaer = (ViewPager) view.findViewById(R.id.index_viewpager);
		ImageLoader imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance());
		// A new list is made rather than the old one cleared, so the previous adapter's pages are
		// left alone.
		ladImageView = new ArrayList<View>();
		for (int i = 0; i < data.size(); i++) {
			// Captured per page so that each listener reports its own index.
			final int position = i;
			NetworkImageView imageView = new NetworkImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setDefaultImageResId(R.drawable.ic_default_loading);
			imageView.setErrorImageResId(R.drawable.ic_default_loading);
			// Every element of data must be a MainVo.Ads, or the cast throws ClassCastException.
			imageView.setImageUrl(SimpleUtils.getUrl(((MainVo.Ads) data.get(i)).getThumb()), imageLoader);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onViewPagerClick != null)
						onViewPagerClick.onViewPagerClick(v, position);
				}
			});
			ladImageView.add(imageView);

			// 底部指示点
			ImageView point = new ImageView(context);
			// The sizes are raw pixels: 20 by 20 with a 10-pixel gap on the right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.rightMargin = 10;
			point.setLayoutParams(params);
			// The first dot starts selected, matching page 0 of a new adapter.
			point.setImageResource(i == 0 ? R.drawable.icon_point_select : R.drawable.icon_point_unselect);
			lpointGroup.addView(point);
		}
		lADViewPgaer.setAdapter(new SimplePageAdapter(ladImageView));
		lADViewPgaer.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Dot index equals page index because both were added in the same loop.
				for (int i = 0; i < lpointGroup.getChildCount(); i++) {
					((ImageView) lpointGroup.getChildAt(i)).setImageResource(
							i == position ? R.drawable.icon_point_select : R.drawable.icon_point_unselect);
				}
			}
		});
	}

	/** Starts turning the pages; calling it again restarts the timer instead of adding another. */
	public void startScrollViewPager() {
		// Removing the pending turn first means a second call leaves one loop running, not two.
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, INTERVAL);
	}

	public interface OnViewPagerClick {
		void onViewPagerClick(View view, int position);
	}
}
