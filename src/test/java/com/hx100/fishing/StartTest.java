/*
 * Launches WelcomeActivity twice: first with nothing recorded, then after the installed
 * versionCode is stored under apk_version, which must switch the destination from GuideActivity to
 * MainActivity.
 */
package com.hx100.fishing;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.hx100.fishing.activity.GuideActivity;
import com.hx100.fishing.activity.MainActivity;
import com.hx100.fishing.activity.WelcomeActivity;
import com.pritaren.commonjar.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher shows the splash, then the guide on a first run and the home once it was left. */
public class StartTest extends AppTest {
	@Test
	public void firstRunShowsTheGuideThenTheHome() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		wait(2900);
		// Nothing has started at 2900 ms but the guide has by 3100 ms, which pins the splash delay
		// inside that window.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		wait(200);
		next(welcome, GuideActivity.class);

		sp().setValue("apk_version", AppUtils.getPackageInfo(RuntimeEnvironment.getApplication()).versionCode);
		WelcomeActivity again = start(WelcomeActivity.class);
		wait(3100);
		next(again, MainActivity.class);
	}
}
