/*
 * Writes a comment on an article, with up to five attached photos, and posts it. A photo is taken
 * or picked through a popup and arrives in onActivityResult, where it is rotated if needed,
 * compressed back into its file and uploaded. The id the server returns is stored as the tag of
 * the first free thumbnail. Submitting joins the non-empty thumbnail tags into a comma list and
 * sends it with the text and the article id given at launch. On success two broadcasts are sent
 * and the activity closes. The thumbnail tags are the only record of which uploads belong to the
 * comment.
 */
package com.hx100.fishing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.GalleryFinalManager;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.RespVo;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.fl_container)
	private FrameLayout fl_container;
	// 图片
	private File mCurrentPhotoFile;
	/**
	 * Created in doBusiness; opens the camera or gallery and later decodes the picked photos in
	 * onActivityResult.
	 */
	private GalleryFinalManager galleryFinalManager;
	// 图片
	@ViewInject(R.id.iv_pic1)
	private ImageView iv_pic1;
	@ViewInject(R.id.iv_pic2)
	private ImageView iv_pic2;
	@ViewInject(R.id.iv_pic3)
	private ImageView iv_pic3;
	@ViewInject(R.id.iv_pic4)
	private ImageView iv_pic4;
	@ViewInject(R.id.iv_pic5)
	private ImageView iv_pic5;
	@ViewInject(R.id.ll_main)
	private LinearLayout ll_main;
	@ViewInject(R.id.ll_pic_container)
	private LinearLayout ll_pic_container;
	/**
	 * Tip view, shown while the fifth slot holds a photo and hidden when that photo is removed by
	 * long press.
	 */
	@ViewInject(R.id.tv_tips)
	private TextView tv_tips;
	// 弹出窗口
	private PopupWindow popupWindow;
	/**
	 * Null until the first showWindow call; it also marks that the popup and its listeners have
	 * already been built.
	 */
	private View popupView;

	@Override
	public void doBusiness() {
		super.doBusiness();
		// Must exist before any activity result arrives, because onActivityResult calls it without
		// a null check.
		galleryFinalManager = new GalleryFinalManager(activity);
	}

	@OnClick(R.id.tv_picture)
	void takePicture(View v) {
		Utils.hideKeyboard(activity);
		// Opening is delayed by 300 ms after the keyboard is hidden, so the keyboard has gone
		// before the popup appears.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showWindow();
			}
		}, 300);
	}

	// 评论
	@OnClick(R.id.tv_comment)
	void comment(View v) {
		// Blank text shows a toast and sends nothing.
		if (Utils.isEmpty(et_content.getText().toString())) {
			toast("客官说两句赛");
		} else {
			RequestQueue mQueue = BaseApplication.getRequestQueue(this);
			PostParams params = new PostParams();
			// 图片
			StringBuilder coverIds = new StringBuilder();
			// Ids are joined in slot order with commas between them. For example, tags "12" in
			// slot 1 and "15" in slot 3, with slot 2 empty, give "12,15". Slots cleared by long
			// press hold "" and are skipped by the length check.
			if (iv_pic1.getTag() != null && iv_pic1.getTag().toString().length() > 0) {
				coverIds.append(iv_pic1.getTag().toString());
			}
			if (iv_pic2.getTag() != null && iv_pic2.getTag().toString().length() > 0) {
				coverIds.append("," + iv_pic2.getTag().toString());
			}

			if (iv_pic3.getTag() != null && iv_pic3.getTag().toString().length() > 0) {
				coverIds.append("," + iv_pic3.getTag().toString());
			}

			if (iv_pic4.getTag() != null && iv_pic4.getTag().toString().length() > 0) {
				coverIds.append("," + iv_pic4.getTag().toString());
			}

			if (iv_pic5.getTag() != null && iv_pic5.getTag().toString().length() > 0) {
				coverIds.append("," + iv_pic5.getTag().toString());
			}

			params.put("content", et_content.getText().toString());
			// The first launch value is the article id, the same value CommentListActivity passes
			// when it opens this screen.
			params.put("article_id", (String) getVo("0"));
			params.put("cover_id", coverIds.toString());
			PostRequest req = new PostRequest(activity,SimpleUtils.bindSidToken(activity, params),
					"https://m.angler.example/index.php?s=/Api/Comment/doComment.html", new RespListener(activity) {

						@Override
						public void getResp(JSONObject obj) {
							RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
							if (vo.isSucceed()) {
								// The second action is the one CommentListActivity listens for to
								// reload its list from page 1.
								Intent intent = new Intent();
								Intent intent2 = new Intent();
								intent.setAction("fishing_coment_succed");
								intent2.setAction("fishing_coment_list_succed");
								sendBroadcast(intent);
								sendBroadcast(intent2);
								finish();
							} else {
								if (vo.isFailed_10(activity)) {

								}
							}
						}

					});
			mQueue.add(req);
			mQueue.start();
		}
	}

	// 选择拍照或者选择照片弹出窗口
	private void showWindow() {
		Utils.hideKeyboard(activity);
		// The popup and all its listeners are built once and reused on later calls.
		if (popupView == null) {
			popupView = makeView(R.layout.window_select_photo);

			Rect rect = new Rect();
			// The popup height is the screen height minus the top of the visible frame, so it
			// fills the area below the status bar; for example, 1920 − 72 gives 1848 pixels.
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int statusBarHeight = rect.top;

			popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.FILL_PARENT, AppUtils.getHeight(activity) - statusBarHeight);
			LinearLayout ll_window = (LinearLayout) popupView.findViewById(R.id.ll_window);
			LinearLayout ll_content = (LinearLayout) popupView.findViewById(R.id.ll_content);

			TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
			// 照相
			TextView tv_photo = (TextView) popupView.findViewById(R.id.tv_photo);
			tv_photo.setVisibility(View.VISIBLE);
			// 选择照片
			TextView tv_select = (TextView) popupView.findViewById(R.id.tv_select);
			tv_select.setVisibility(View.VISIBLE);
			tv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 启动相机程序
					galleryFinalManager.OpenCamera();
				}
			});
			tv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					galleryFinalManager.OpenGallery();
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
				}
			});
			// A tap on the outer area dismisses the popup. The empty listener on the content area
			// takes taps inside it, so they do not reach the outer area and close the popup.
			ll_window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
				}
			});
			ll_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});

		}
		// Repeated calls toggle the popup between shown and dismissed.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation(ll_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Uploads one photo file and, on success, reads data.file.id from the response and binds it
	 * with the bitmap to the next free slot, then closes the popup. If that id path is missing,
	 * the error is only printed and no slot is filled, but the popup is still dismissed. A failed
	 * response shows the server message and leaves the popup open.
	 */
	private void uploadPhoto(final Bitmap bitmap, File file) {
		showDialog("正在上传照片……");
		RequestQueue mQueue = BaseApplication.getRequestQueue(this);
		PostParams params = new PostParams();
		params.put("from", "article");
		params.put("file", file);
		PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
				"https://m.angler.example/index.php?s=/Api/Comment/uploadPicture.html", new RespListener(activity) {

					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
						if (vo.isSucceed()) {
							try {
								int id = obj.getJSONObject("data").getJSONObject("file").getInt("id");
								bindImage(id, bitmap);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
						} else {
							toast(vo.getMessage());
						}
					}
				});
		mQueue.add(req);
		mQueue.start();
	}

	// 绑定照片
	private void bindImage(int id, Bitmap bit) {
		// Scans the slots in order and fills the first one whose tag is null or empty. Index 4,
		// the fifth slot, is checked before the free test, so reaching it always overwrites it.
		// Once four slots are full, each new upload replaces the fifth photo. A long press clears
		// a slot's tag to "" and restores the default image, which frees the slot and drops its id
		// from the submitted list.
		ll_pic_container.setVisibility(View.VISIBLE);
		for (int i = 0; i < ll_pic_container.getChildCount(); i++) {
			View view = ll_pic_container.findViewById(getResId(i));
			if (i == 4) {
				iv_pic5.setImageBitmap(bit);
				iv_pic5.setTag(id + "");
				tv_tips.setVisibility(View.VISIBLE);
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						tv_tips.setVisibility(View.GONE);
						iv_pic5.setTag("");
						iv_pic5.setImageResource(R.drawable.icon_default_image);
						return true;
					}
				});

				break;
			}
			if (view.getTag() == null || view.getTag().toString().length() < 1) {
				((ImageView) view).setImageBitmap(bit);
				view.setTag(id + "");
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
						view.setTag("");
						((ImageView) view).setImageResource(R.drawable.icon_default_image);
						return true;
					}
				});

				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		galleryFinalManager.setOnActivityResultListener(requestCode, resultCode, data, new GalleryFinalManager.OnActivityResultListener() {

			@Override
			public void OnActivityResult(List<PhotoInfo> photoInfoList) {
				// Only the first photo in the result list is used, so the list must hold at least
				// one entry.
				File picFile = new File(photoInfoList.get(0).getPhotoPath());
				Bitmap picBitmap = Utils.getSmallBitmap(photoInfoList.get(0).getPhotoPath());
				int degree = GalleryFinalManager.readPictureDegree(photoInfoList.get(0).getPhotoPath()) % 360;
				// A non-zero orientation angle means the bitmap is rotated first. The rotated or
				// original bitmap is then written into the picked file, so the upload sends the
				// reduced image and the thumbnail shows the same bitmap.
				if (degree != 0) {
					Bitmap rotaingbitmap = GalleryFinalManager.rotaingImageView(
							GalleryFinalManager.readPictureDegree(photoInfoList.get(0).getPhotoPath()) % 360, picBitmap);
					Utils.compressBmpToFile(rotaingbitmap, picFile);
					uploadPhoto(rotaingbitmap, picFile);
				} else {
					Utils.compressBmpToFile(picBitmap, picFile);
					uploadPhoto(picBitmap, picFile);
				}

			}
		});
	}

	@OnClick(R.id.iv_cancel)
	void close(View v) {
		finish();
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_comment;
	}

	private int getResId(int i) {
		// Maps a slot index from bindImage to its view id; any index above 3 maps to the fifth
		// slot.
		return i == 0 ? R.id.iv_pic1 : i == 1 ? R.id.iv_pic2 : i == 2 ? R.id.iv_pic3 : i == 3 ? R.id.iv_pic4 : R.id.iv_pic5;
	}

}
