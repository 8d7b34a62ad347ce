/*
 * Builds the common life of a screen on FragmentActivity: besides the start-up order, it pairs
 * registration with removal in onDestroy, passes values between screens by position through skip
 * and getVo, and shares one lazily made ProgressDialog between showDialog and dismissDialog.
 */
package com.pritaren.commonjar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.xutils.view.ViewUtils;

import java.io.Serializable;

/**
 * 所有界面的基类：onCreate 设置布局、注入 @ViewInject/@OnClick、登记到 BaseApplication，然后调用 doBusiness。
 */
public abstract class BaseActivity extends FragmentActivity {

	protected BaseActivity activity;
	private ProgressDialog dialog;

	/** 界面布局 */
	protected abstract int setLayoutResID();

	/** 界面逻辑，在布局和注入完成后调用 */
	public void doBusiness() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(setLayoutResID());
		// Injection must follow setContentView, since it looks views up in the decor view;
		// doBusiness comes last so it sees injected fields.
		ViewUtils.inject(this, getWindow().getDecorView());
		((BaseApplication) getApplication()).addActivity(this);
		doBusiness();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
		dismissDialog();
		((BaseApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 打开 cls，values 依次作为 extra "0"、"1"……（Serializable），用 getVo 读回。
	 */
	public void skip(Class<?> cls, Object... values) {
		Intent intent = new Intent(this, cls);
		for (int i = 0; i < values.length; i++) {
			// Each value must be Serializable or this cast throws ClassCastException; e.g.
			// skip(cls, order, "x") gives extras "0" and "1", read back with getVo("0") and
			// getVo("1").
			intent.putExtra(String.valueOf(i), (Serializable) values[i]);
		}
		startActivity(intent);
	}

	/** 读回 skip 传入的值 */
	public Object getVo(String key) {
		return getIntent().getSerializableExtra(key);
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showDialog() {
		showDialog("加载中……");
	}

	public void showDialog(String msg) {
		// One dialog per activity: later calls only change the message, and a finishing activity
		// never shows it.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(msg);
		if (!dialog.isShowing() && !isFinishing()) {
			dialog.show();
		}
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public View makeView(int layoutResID) {
		// A null root means the layout's own root layout params are dropped.
		return getLayoutInflater().inflate(layoutResID, null);
	}

	public int getColorRes(int id) {
		return getResources().getColor(id);
	}

	public Drawable getDrawableRes(int id) {
		return getResources().getDrawable(id);
	}

	public String getTextRes(int id) {
		return getResources().getString(id);
	}

	public BaseActivity getActivity() {
		return this;
	}
}
