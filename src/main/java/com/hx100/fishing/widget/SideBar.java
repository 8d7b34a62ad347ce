/*
 * Splits its height into 26 equal letter slots: onTouchEvent turns the finger's y into a slot,
 * stores it in choose, notifies the listener and shows the letter in the TextView, and onDraw
 * colors the chosen slot. Listener and TextView are both optional.
 */
package com.hx100.fishing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index beside a list: touching or sliding over a letter reports it and shows it large in
 * the TextView given to setTextView until the finger is lifted.
 */
public class SideBar extends View {
	private static final String[] LETTERS = new String[26];

	static {
		for (int i = 0; i < LETTERS.length; i++) {
			LETTERS[i] = String.valueOf((char) ('A' + i));
		}
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int choose = -1;// 选中的字母
	private TextView textView;
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a height of 520 each slot is 20 px; text size is 80% of the slot or of the width,
		// whichever is smaller, so letters fit both ways.
		float slot = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits at the slot's bottom less half the unused space, e.g. slot 20 and
			// size 16 put the first letter at y 18.
			canvas.drawText(LETTERS[i], x, slot * (i + 1) - (slot - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a slot, e.g. y 45 of 520 gives 2.25, cut to 2, the letter C.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				if (textView != null)
					textView.setVisibility(View.GONE);
				break;
			default:
				// Only a change of slot notifies, so sliding within one letter does not repeat the
				// callback; indexes outside 0 to 25 from a finger beyond the bar are ignored.
				if (index != choose && index >= 0 && index < LETTERS.length) {
					choose = index;
					if (listener != null)
						listener.onTouchingLetterChanged(LETTERS[index]);
					if (textView != null) {
						textView.setText(LETTERS[index]);
						textView.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
