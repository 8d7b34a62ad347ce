/*
 * Application class whose startup does nothing beyond BaseApplication's own onCreate.
 */
package com.hx100.fishing;

import com.pritaren.commonjar.application.BaseApplication;

public class FishApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
