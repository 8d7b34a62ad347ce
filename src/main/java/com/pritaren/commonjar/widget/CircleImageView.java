/*
 * Draws a network image clipped to the largest circle centred in the view. It remembers the last
 * URL given to setImageUrl. While that URL is empty, a bitmap or resource set directly is also
 * made Volley's default image, so the view keeps showing it. onDraw rebuilds the clip path for
 * every frame from the current size.
 */
package com.pritaren.commonjar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形的网络图片：绘制时裁成内切圆。没有 URL 时，布局的 src 或直接设置的图片作为 Volley 的默认图，
 * 一直显示到非空的 URL 加载出来（否则 Volley 每次布局都会清掉它）。
 */
public class CircleImageView extends NetworkImageView {

	/**
	 * Reused on every draw so that no Path is allocated per frame.
	 */
	private final Path path = new Path();
	private String url;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the constructor used for inflation takes the layout's src as the default image; the
		// other two leave the default unset.
		setDefaultImageDrawable(getDrawable());
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Stored before the super call so that the overrides below already see the new URL if an
		// image is set during that call.
		this.url = url;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A null bitmap never replaces the default image.
		if (bm != null && TextUtils.isEmpty(url))
			setDefaultImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (TextUtils.isEmpty(url))
			setDefaultImageResId(resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius comes from the shorter side; e.g. a 100x60 view gets a circle of radius 30
		// centred at (50, 30), and the corners are cut off.
		float w = getWidth(), h = getHeight();
		path.reset();
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore keep the clip confined to this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
