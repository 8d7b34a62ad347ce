/*
 * Walks the app from the welcome screen through the guide and login, following each started Intent
 * to the next activity. run drives the flow and follow turns the last started Intent into a
 * running activity. reached prints each new screen's name, lets it settle and saves it, and save
 * draws the window into a PNG. The shot counter is the only shared state and numbers the files in
 * the order the screens were saved.
 */
package com.hx100.fishing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.hx100.fishing.activity.GuideActivity;
import com.hx100.fishing.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the launcher as a user would on a first run, printing each screen
 * it reaches and saving a screenshot of it under target/screens. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {
	/**
	 * Incremented before use, so the first file is numbered 01.
	 */
	private int shot;

	@Test
	public void run() throws Exception {
		Activity screen = reached(start(WelcomeActivity.class));
		// The welcome screen gets three seconds before the screen it started is followed.
		wait(3000);
		screen = reached(follow(screen));
		if (screen instanceof GuideActivity) {
			((ViewPager) screen.findViewById(R.id.index_viewpager)).setCurrentItem(3);
			until(() -> true);
			save(screen);
			click(screen, R.id.iv_guide_login);
			screen = reached(follow(screen));
			type(screen, R.id.et_mobile, "13800138000");
			type(screen, R.id.et_password, "fish123456");
			save(screen);
			click(screen, R.id.btn_login);
			Activity login = screen;
			// Waits for the login screen to finish before following whatever it started.
			until(() -> login.isFinishing());
			screen = reached(follow(screen));
		}
		until(() -> true);
		wait(1000);
		save(screen);
	}

	private Activity follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Starts the activity class named in the Intent's component and passes the Intent along,
		// so its extras reach the new screen. A screen that started nothing gives null and fails
		// here.
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private Activity reached(Activity a) throws Exception {
		System.out.println("screen: " + a.getClass().getSimpleName());
		until(() -> true);
		wait(500);
		save(a);
		return a;
	}

	private void save(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		// createBitmap refuses zero sizes, so a window not yet measured still yields a 1 by 1
		// image.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + f);
	}
}
