/*
 * Hosts the main screen: a MainFragment in the content frame and a LeftFragment in a drawer that
 * slides the content aside as it opens. doBusiness runs the Umeng update check, creates the image
 * cache folder, reads the guide flag and avatar URL passed by LoginActivity, sizes the drawer, and
 * commits both fragments. Search requires login, and back needs two presses within two seconds to
 * exit.
 */
package com.hx100.fishing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.InitUtil;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.constants.UrlConstants;
import com.hx100.fishing.fragment.LeftFragment;
import com.hx100.fishing.fragment.MainFragment;
import com.hx100.fishing.utils.SimpleUtils;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity {

	@ViewInject(R.id.drawer_layout)
	private DrawerLayout drawerLayout;
	private MainFragment mainFragment = new MainFragment();
	private LeftFragment leftFragment = new LeftFragment();
	private SpUtil sp;
	private String guideFlag = null;
	/**
	 * Set only when guideFlag equals GuideActivity.GUIDE_LOGIN.
	 */
	private String Avator_info = null;

	public String getGuideFlag() {
		return guideFlag;
	}

	public void setGuideFlag(String guideFlag) {
		this.guideFlag = guideFlag;
	}

	public String getAvator_info() {
		return Avator_info;
	}

	public void setAvator_info(String avator_info) {
		Avator_info = avator_info;
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_main;
	}

	@Override
	public void doBusiness() {
		sp = SimpleUtils.getSpUtil(activity);
		// 自动更新
		UmengUpdateAgent.update(this);
		InitUtil.createImageCacheFolder(activity,
				UrlConstants.IMAGE_CACHE_FOLDER_NAME);
		guideFlag = (String) activity.getVo("0");
		if (!Utils.isEmpty(guideFlag)
				&& guideFlag.equals(GuideActivity.GUIDE_LOGIN)) {
			Avator_info = (String) activity.getVo("1");
		}
		// 设置左侧页面的宽度为屏幕宽度的450/720
		FrameLayout left = (FrameLayout) activity.findViewById(R.id.left);
		DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) left
				.getLayoutParams();
		// For example, a 720-pixel screen gives 450 and a 1080-pixel screen gives 675.
		lp.width = AppUtils.getWidth(activity) * 450 / 720;
		left.setLayoutParams(lp);
		// A transparent scrim leaves the content undimmed while the drawer is open.
		drawerLayout.setScrimColor(activity.getColorRes(R.color.transparent));
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Child 0 of the DrawerLayout is taken to be the content view.
				View mContent = drawerLayout.getChildAt(0);
				View mMenu = drawerView;
				float scale = 1 - slideOffset;

				if (drawerView.getId() == R.id.left) {
					// Because scale is 1 - slideOffset, this equals -menuWidth * slideOffset. A
					// 450-pixel menu half open moves the content 225 pixels left; other drawers
					// push it right by the same amount.
					ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth() * (1 - scale));
					mContent.invalidate();
				} else {
					ViewHelper.setTranslationX(mContent,
							mMenu.getMeasuredWidth() * slideOffset);
					mContent.invalidate();
				}

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				leftFragment.showAvatar();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				leftFragment.showTips(R.id.rl_my_buy);
			}
		});

		// 配置main和left
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.main, mainFragment);
		ft.add(R.id.left, leftFragment);
		// commitAllowingStateLoss lets the transaction commit even if state has already been
		// saved.
		ft.commitAllowingStateLoss();
	}

	// 个人中心
	public void onBtnPersonClick() {
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			drawerLayout.openDrawer(Gravity.RIGHT);
		}
	}

	// 搜索
	public void onBtnSearchClick() {
		if (SimpleUtils.isLogin(activity)) {
			getActivity().skip(SearchActivity.class);
		} else {
			// LoginActivity finishes at once without this background bitmap, so the screenshot
			// must be attached.
			Bitmap b = SimpleUtils.getWindowShortcut(MainActivity.this, false);
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("background", b);
			startActivity(intent);
		}
	}

	/**
	 * 关闭侧滑菜单
	 */
	public void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.RIGHT);
	}

	// 不保存实例状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long firstTime=0;
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime=System.currentTimeMillis();
			// For example, presses at 10000 and 11500 ms differ by 1500, so the second press calls
			// finishAll. A gap over 2000 shows the hint again and restarts the window.
			if (secondTime-firstTime>2000) {
				toast("再按一次退出程序");
				firstTime = secondTime;
				return true;
			}else{
				// After finishAll, the event still falls through to super.onKeyUp.
				BaseApplication application = (BaseApplication)getApplication();
				application.finishAll();
			}
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
