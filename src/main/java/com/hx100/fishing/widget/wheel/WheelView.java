/*
 * Declares a bare View subclass with only the code constructor, so it can be created in code but
 * not inflated from XML.
 */
package com.hx100.fishing.widget.wheel;

import android.content.Context;
import android.view.View;

/**
 * The wheel picker that the wheel listener interfaces name. No screen shows a wheel, so this is the
 * type only.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
