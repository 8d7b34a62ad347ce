/*
 * Wraps an activity and looks up the shared title bar views on each call, so it must be used after
 * setContentView; every method returns this to allow chaining.
 */
package com.hx100.fishing.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx100.fishing.R;

/**
 * The title bar of a screen whose layout includes layout/title_bar: iv_back (shown), title_bar_title
 * and title_bar_share (hidden until showShare). Calls chain: new TitleBar(activity).setTitle(..).back().
 */
public class TitleBar {
	private final Activity activity;

	public TitleBar(Activity activity) {
		this.activity = activity;
	}

	public TitleBar setTitle(String title) {
		((TextView) activity.findViewById(R.id.title_bar_title)).setText(title);
		return this;
	}

	/** The back arrow closes the screen. */
	public TitleBar back() {
		activity.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		return this;
	}

	/** Shows the share button, which runs listener. */
	public TitleBar showShare(View.OnClickListener listener) {
		ImageView share = (ImageView) activity.findViewById(R.id.title_bar_share);
		share.setVisibility(View.VISIBLE);
		// Calling showShare again replaces the earlier listener.
		share.setOnClickListener(listener);
		return this;
	}
}
