/*
 * Pages a list of FragmentVo into a ViewPager; FragmentPagerAdapter asks getItem only when its
 * FragmentManager has no fragment for a position yet, so changing a FragmentVo later leaves a page
 * already made unchanged.
 */
package com.pritaren.commonjar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pritaren.commonjar.fragment.FragmentVo;

import java.util.List;

/**
 * 每页一个 FragmentVo 中的 Fragment
 */
public class FragPagerAdapter extends FragmentPagerAdapter {

	private final List<FragmentVo> list;

	public FragPagerAdapter(FragmentManager fm, List<FragmentVo> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
