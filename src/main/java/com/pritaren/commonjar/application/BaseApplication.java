/*
 * Keeps the process-wide state shared by screens: the list of live activities that BaseActivity
 * adds to and removes from, and the one Volley request queue handed out by getRequestQueue.
 */
package com.pritaren.commonjar.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的界面（BaseActivity 创建时登记、销毁时移除），以便一次关闭全部或按类名关闭。
 */
public class BaseApplication extends Application {

	private final List<Activity> activities = new ArrayList<Activity>();
	private RequestQueue requestQueue;

	/**
	 * 全部请求共用的队列，随应用存活。调用处每次加入请求后都会 start()，队列只在第一次 start() 时启动。
	 */
	public static RequestQueue getRequestQueue(Context context) {
		// The application must be a BaseApplication or this cast throws.
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		if (app.requestQueue == null) {
			// Responses are cached on disk in a volley folder under the app's cache directory.
			app.requestQueue = new RequestQueue(new DiskBasedCache(new File(app.getCacheDir(), "volley")), new BasicNetwork(new HurlStack())) {
				private boolean started;

				@Override
				public synchronized void start() {
					if (!started) {
						started = true;
						super.start();
					}
				}
			};
			app.requestQueue.start();
		}
		return app.requestQueue;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭全部界面 */
	public void finishAll() {
		// Loops over a copy so the list can change while activities are being finished.
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
	}

	/** 关闭简单类名为 simpleName 的界面 */
	public void finishAct(String simpleName) {
		for (Activity a : new ArrayList<Activity>(activities)) {
			// Matches simple names only, so same-named classes in different packages all close.
			if (a.getClass().getSimpleName().equals(simpleName)) {
				a.finish();
			}
		}
	}
}
