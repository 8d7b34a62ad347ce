package com.pritaren.commonjar.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的界面（BaseActivity 创建时登记、销毁时移除），以便一次关闭全部或按类名关闭。
 */
public class BaseApplication extends Application {

	private final List<Activity> activities = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭全部界面 */
	public void finishAll() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
	}

	/** 关闭简单类名为 simpleName 的界面 */
	public void finishAct(String simpleName) {
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a.getClass().getSimpleName().equals(simpleName)) {
				a.finish();
			}
		}
	}
}
