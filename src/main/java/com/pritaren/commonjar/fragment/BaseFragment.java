/*
 * Keeps the host as a BaseActivity for subclasses; by the time setListener runs the view is
 * inflated and injected.
 */
package com.pritaren.commonjar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.xutils.view.ViewUtils;

/**
 * Fragment 基类：onCreateView 加载 setLayoutResID 的布局并注入 @ViewInject/@OnClick，视图建好后调用 setListener。
 */
public abstract class BaseFragment extends Fragment {

	protected BaseActivity activity;

	protected abstract int setLayoutResID();

	protected abstract void setListener();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a BaseActivity or this cast throws ClassCastException.
		activity = (BaseActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with container and false so the layout params apply while the fragment manager
		// does the attaching.
		View view = inflater.inflate(setLayoutResID(), container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListener();
	}
}
