/*
 * Shows a four-page swipe guide and, on its last page, register and login buttons. doBusiness
 * builds the page list and hands it to AutoScrollViewPager, which fills the layout's pager and dot
 * row. Its page listener keeps the selected dot and the button bar in step with the current page.
 * Either button stores the current version code in preferences before leaving the guide.
 */
package com.hx100.fishing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	public static final String GUIDE_LOGIN = "guide_login";
	public static final String GUIDE_REGISTER = "guide_register";
	
	@ViewInject(R.id.vp_pager)
	private ViewPager vp_pager;

	@ViewInject(R.id.iv_guide_register)
	private ImageView iv_guide_register;

	@ViewInject(R.id.iv_guide_login)
	private ImageView iv_guide_login;

	@ViewInject(R.id.ll_guide_btn)
	private LinearLayout ll_guide_btn;

	/**
	 * Drawable ids of the pages, in display order.
	 */
	private List<Integer> pic_ids;

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_guid;
	}

	@Override
	public void doBusiness() {
		pic_ids = new ArrayList<Integer>();
		pic_ids.add(R.drawable.p1);
		pic_ids.add(R.drawable.p2);
		pic_ids.add(R.drawable.p3);
		pic_ids.add(R.drawable.p4);
		// The helper finds its pager and dot row by id in the activity layout, so the layout must
		// contain index_viewpager and index_viewgroup.
		AutoScrollViewPager viewPager = new AutoScrollViewPager(activity);
		viewPager.loadAutoScrollViewPager(activity, pic_ids);
		iv_guide_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 标记安装过新的版本
				SpUtil sp = new SpUtil(activity,"fishing_sp");
				// Both buttons write the same marker before leaving.
				sp.setValue("apk_version", AppUtils.getPackageInfo(activity).versionCode);
				skip(RegisterActivity.class, GUIDE_REGISTER);
				finish();
			}
		});
		iv_guide_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 标记安装过新的版本
				SpUtil sp = new SpUtil(activity,"fishing_sp");
				sp.setValue("apk_version", AppUtils.getPackageInfo(activity).versionCode);
				// The current screen is captured and passed to LoginActivity as its "background"
				// extra.
				Bitmap mShortcut = SimpleUtils.getWindowShortcut(activity, false);
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("background", mShortcut);
				intent.putExtra("guide_login", GUIDE_LOGIN);
				activity.startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = activity.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		// Closing the stream after decoding; a close failure is only logged and the bitmap is
		// still returned.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Builds one full-size image per drawable id plus a matching dot, binds them to the pager and
	 * tracks the selected page.
	 */
	public class AutoScrollViewPager {

		public List<NetworkImageView> ladImageView;

		/**
		 * Index of the page last selected; reset to 0 on each load.
		 */
		public int lcurrentItem;

		public LinearLayout lpointGroup;

		public ViewPager lADViewPgaer;

		public MyPagerAdapter adapter;
		
		public OnViewPagerClick onViewPagerClick;

		public Context context;

		public AutoScrollViewPager(Context context) {
			this.context = context;
		}

		public void setOnViewPagerClick(OnViewPagerClick onViewPagerClick) {
			this.onViewPagerClick = onViewPagerClick;
		}
		
		public void loadAutoScrollViewPager(Activity activity, List<?> data) {
			lpointGroup = (LinearLayout) activity
					.findViewById(R.id.index_viewgroup);
			// Clearing both containers lets a repeated load start from empty rather than append.
			lpointGroup.removeAllViews();
			lADViewPgaer = (ViewPager) activity
					.findViewById(R.id.index_viewpager);
			lADViewPgaer.removeAllViews();
			ladImageView = new ArrayList<NetworkImageView>();

			int len = data.size();
			for (int i = 0; i < len; i++) {

				// Each item must be an Integer drawable id, or the cast throws.
				int pic_id = (Integer)data.get(i);
				final NetworkImageView imageView = new NetworkImageView(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The drawable is set as background, stretched to fill the view.
				imageView.setBackgroundResource(pic_id);
				imageView.setLayoutParams(params);

				ladImageView.add(imageView);

				// 加载底部指示点
				ImageView point = new ImageView(context);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Dot sizes are raw pixels: 30x30 with a 15px gap.
				params2.rightMargin = 15;
				params2.height = 30;
				params2.width = 30;
				point.setLayoutParams(params2);

				// The first dot starts selected, matching the pager's initial page 0.
				if (i == 0) {
					point.setImageResource(R.drawable.icon_point_select);
				} else {
					point.setImageResource(R.drawable.icon_point_unselect);
				}
				lpointGroup.addView(point);

			}

			adapter = new MyPagerAdapter(ladImageView);
			lADViewPgaer.setAdapter(adapter);

			lADViewPgaer.setOnPageChangeListener(new MyOnPageChangeListener());

			lcurrentItem = 0;
		}
		private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				switch (arg0) {
				case ViewPager.SCROLL_STATE_IDLE:// 空闲
					break;

				case ViewPager.SCROLL_STATE_DRAGGING:// 缓慢移动
					break;

				case ViewPager.SCROLL_STATE_SETTLING:// 继续移动
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				//最后一个的时候隐藏底部点
				if(position==ladImageView.size()-1){
					lpointGroup.setVisibility(View.GONE);
					ll_guide_btn.setVisibility(View.VISIBLE);
				}else{
					lpointGroup.setVisibility(View.VISIBLE);
					ll_guide_btn.setVisibility(View.GONE);
				}
				
				int len = ladImageView.size();
				// Dot i is child i of the group, since both were added in the same loop.
				for (int i = 0; i < len; i++) {
					ImageView imgPoint = (ImageView) lpointGroup.getChildAt(i);
					if (i == position) {
						imgPoint.setImageResource(R.drawable.icon_point_select);
						lcurrentItem = position;
					} else {
						imgPoint
								.setImageResource(R.drawable.icon_point_unselect);
					}
				}
			}

		}

		/**
		 * Pages are the prebuilt views themselves; nothing is inflated or recycled.
		 */
		public class MyPagerAdapter extends PagerAdapter {
			private List<NetworkImageView> limgList;

			public MyPagerAdapter(List<NetworkImageView> limgList) {
				this.limgList = limgList;
			}

			@Override
			public int getCount() {
				return limgList.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The object returned by instantiateItem is the view, so identity is the match.
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Adds the stored view for this position; destroyItem removes the same instance.
				container.addView(limgList.get(position));
				return limgList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

		}

	}
	
	/**
	 * Listener type for AutoScrollViewPager's onViewPagerClick field.
	 */
	public interface OnViewPagerClick{
		public void onViewPagerClick(View view,int position);
	}
}
