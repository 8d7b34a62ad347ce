/*
 * Pairs one fragment with its title; the constructor stores both as given, null included, and
 * nothing changes them afterwards.
 */
package com.pritaren.commonjar.fragment;

import android.support.v4.app.Fragment;

/**
 * 一页 Fragment 及其标题
 */
public class FragmentVo {

	private Fragment fragment;
	private String title;

	public FragmentVo(Fragment fragment, String title) {
		this.fragment = fragment;
		this.title = title;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public String getTitle() {
		return title;
	}
}
