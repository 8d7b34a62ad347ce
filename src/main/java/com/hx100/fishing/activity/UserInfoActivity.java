/*
 * Shows and edits the signed-in user's profile: nickname, sex, avatar and a server-supplied list
 * of extra fields. doBusiness fills the header values from shared preferences, then initCache
 * builds one row per field from a cached or freshly fetched field list. listUserinfoView and
 * listUserinfo stay index-aligned so isEditInfo and updataUserInfo can pair each row with its
 * loaded data. One popup serves both avatar source and sex choice, and a picked photo is uploaded
 * at once. submit sends only what changed, then updates preferences and posts EventBus events so
 * the left menu refreshes.
 */
package com.hx100.fishing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.widget.CircleImageView;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.fragment.LeftFragment;
import com.hx100.fishing.utils.ACache;
import com.hx100.fishing.utils.GalleryFinalManager;
import com.hx100.fishing.utils.HttpUtils;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.vo.UserFieldVo;
import com.hx100.fishing.vo.UserInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.ll_main)
	private LinearLayout ll_main;
	@ViewInject(R.id.ll_user_info)
	private LinearLayout ll_user_info;
	@ViewInject(R.id.iv_avator)
	private CircleImageView iv_avator;
	@ViewInject(R.id.et_nickname)
	private EditText et_nickname;
	@ViewInject(R.id.rl_user_mobile)
	private RelativeLayout rl_user_mobile;
	@ViewInject(R.id.tv_user_mobile)
	private TextView tv_user_mobile;
	@ViewInject(R.id.tv_upload_avator)
	private TextView tv_upload_avator;

	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;

	/**
	 * Row views built by showUserInfo, in the same order as listUserinfo; both lists are replaced
	 * together on each build.
	 */
	private List<LinearLayout> listUserinfoView = new ArrayList<>();
	private SpUtil sp;

	private View popupView;
	private PopupWindow popupWindow;

	private TextView tv_photo;
	private TextView tv_select;
	private TextView tv_boy;
	private TextView tv_girl;
	private String change_info = null;
	/**
	 * Set only after an upload returns a non-empty URL; lets submit close without a request when
	 * nothing else changed.
	 */
	private boolean Chang_Avator = false;// 证明已经修改了头像
	private String avator_url = null;
	/**
	 * Result of the last isEditInfo() call: true when any extra-field row differs from its loaded
	 * value. Read by submit and by its response callback.
	 */
	private boolean isEditInfo = false;

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_user_info;
	}

	/**
	 * EventBus payload carrying a location string into the location row; also built locally from
	 * LocationActivity's city event.
	 */
	public static class RefreshLocation {
		private String Location;

		public String getLocation() {
			return Location;
		}

		public void setLocation(String Location) {
			this.Location = Location;
		}
	}

	@Override
	public void doBusiness() {
		// Unregistered in onDestroy, so the onEventMainThread handlers receive city selections
		// only while this screen exists.
		EventBus.getDefault().register(activity);
		sp = new SpUtil(activity, "fishing_sp");
		// The queue and loader must exist before the avatar URL is bound below; uploadPhoto and
		// submit reuse the same queue.
		mQueue = BaseApplication.getRequestQueue(activity);
		imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance());
		galleryFinalManager = new GalleryFinalManager(activity);
		tv_user_mobile.setText(sp.getStringValue("fishing_mobile"));
		iv_avator.setImageUrl(SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")), imageLoader);
		et_nickname.setText(sp.getStringValue("fishing_username"));
		// Stored sex "2" shows as 女; any other value, including an empty one, shows as 男.
		tv_sex.setText(sp.getStringValue("fishing_sex").equals("2") ? "女" : "男");
		initCache(false);
	}

	/**
	 * Field definitions with their saved values, index-aligned with listUserinfoView.
	 */
	private List<UserFieldVo> listUserinfo;

	/**
	 * Builds the extra-field rows from the cached field list, fetching it only when the cache has
	 * no entry or isForcehttp is true. With isForcehttp true the response only refreshes the cache
	 * and no rows are built, so submit can renew the stored values just before finish() without
	 * adding rows.
	 */
	private void initCache(final boolean isForcehttp) {
		final ACache mCache = ACache.get(this);
		if (mCache.getAsJSONObject("USER_GET_FIELDS") == null || isForcehttp) {
			PostParams p = new PostParams();
			HttpUtils.getPostRequest(activity, p, "https://m.angler.example/api/muser/getUserField", new HttpUtils.PostRespCallback() {
				@Override
				public void getRespVo(JSONObject obj, RespVo vo) {
					// 缓存7天
					mCache.put("USER_GET_FIELDS", obj, 604800);
					if (!isForcehttp) {
						showUserInfo(obj);
					}
				}
			});
		} else {
			showUserInfo(mCache.getAsJSONObject("USER_GET_FIELDS"));
		}
	}

	private void showUserInfo(JSONObject obj) {
		RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
		listUserinfoView = new ArrayList<>();
		listUserinfo = new ArrayList<>();
		listUserinfo = vo.getListData(obj, UserFieldVo.class);
		for (UserFieldVo uservo : listUserinfo) {
			// Each row is read through one fixed path: its first child is a LinearLayout with the
			// label TextView at index 0 and the EditText at index 1. Every method here relies on
			// that layout.
			LinearLayout item = (LinearLayout) activity.makeView(R.layout.item_user_info);
			((TextView) ((LinearLayout) item.getChildAt(0)).getChildAt(0)).setText(uservo.getField_name());
			((EditText) ((LinearLayout) item.getChildAt(0)).getChildAt(1)).setHint("可填写" + uservo.getField_name() + "完善资料");
			if (!Utils.isEmpty(uservo.getField_data()))
				((EditText) ((LinearLayout) item.getChildAt(0)).getChildAt(1)).setText(uservo.getField_data());
			// A field whose name contains 地区 becomes a picker: its text gets a trailing ＞, it
			// cannot take focus, and lifting a touch opens LocationActivity. The tag lets later
			// code find this row and drop that last character.
			if (uservo.getField_name().contains("地区")) {
				((EditText) ((LinearLayout) item.getChildAt(0)).getChildAt(1)).setHint("可填写" + uservo.getField_name()
						+ "完善资料 ＞");
				((EditText) ((LinearLayout) item.getChildAt(0)).getChildAt(1)).setText(uservo.getField_data() + "＞");
				((EditText) ((LinearLayout) item.getChildAt(0)).getChildAt(1)).setFocusable(false);
				((EditText) ((LinearLayout) item.getChildAt(0)).getChildAt(1)).setFocusableInTouchMode(false);
				((EditText) ((LinearLayout) item.getChildAt(0)).getChildAt(1)).setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							skip(LocationActivity.class);
						}
						// Returning false leaves the touch to the view's own handling.
						return false;
					}
				});
				item.setTag("Location");
			} else if (uservo.getField_name().contains("收货地址")) {
				// Tagged so saveSelectCity and the location event handler can find the
				// shipping-address row.
				item.setTag("Address");
			}
			// Rows are appended to ll_user_info; earlier rows are not removed here.
			ll_user_info.addView(item);
			listUserinfoView.add(item);
		}
	}

	/**
	 * Compares each row's trimmed text with its loaded field_data and stops at the first
	 * difference. For the location row the last character is dropped first, so loaded 杭州, shown as
	 * 杭州＞, compares equal.
	 */
	private void isEditInfo() {
		isEditInfo = false;
		int len = listUserinfoView.size();
		for (int i = 0; i < len; i++) {
			String text = ((EditText) ((LinearLayout) listUserinfoView.get(i).getChildAt(0)).getChildAt(1)).getText().toString().trim();
			if (listUserinfoView.get(i).getTag() == "Location")
				text = text.substring(0, text.length() - 1);// 去掉末尾的"＞"
			if (!text.equals(listUserinfo.get(i).getField_data())) {
				isEditInfo = true;
				break;
			}
		}

	}

	/**
	 * Serialises every row, changed or not, as a JSON array of {field_id, field_data} objects
	 * placed at the row's index; field_id is parsed from the field's string id. A JSONException
	 * skips that entry after printing its trace.
	 */
	private String updataUserInfo() {
		JSONArray jsonArray = new JSONArray();
		int len = listUserinfoView.size();
		for (int i = 0; i < len; i++) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("field_id", Integer.parseInt(listUserinfo.get(i).getId()));
				if (listUserinfoView.get(i).getTag() == "Location") {
					// 去掉末尾的"＞"
					String location = ((EditText) ((LinearLayout) listUserinfoView.get(i).getChildAt(0)).getChildAt(1)).getText().toString().trim();
					location = location.substring(0, location.length() - 1);
					jsonObj.put("field_data", location);
					jsonArray.put(i, jsonObj);
				} else {
					jsonObj.put("field_data", ((EditText) ((LinearLayout) listUserinfoView.get(i).getChildAt(0)).getChildAt(1)).getText().toString().trim());
					jsonArray.put(i, jsonObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray.toString();
	}

	/**
	 * Both photo triggers and the sex label open the same popup; the flag picks which buttons it
	 * shows.
	 */
	@OnClick(R.id.tv_photo)
	void selectPhoto(View view) {
		showWindow(true);
	}

	@OnClick(R.id.tv_upload_avator)
	void uploadAvator(View view) {
		showWindow(true);
	}

	@OnClick(R.id.tv_sex)
	void selectGender(View view) {
		showWindow(false);
	}

	/**
	 * Chooses between closing with no request, rejecting the input, or posting only what changed.
	 * When an extra field was edited, the nickname and sex checks are skipped and the request is
	 * sent.
	 */
	@OnClick(R.id.tv_submit)
	void submit(View view) {
		isEditInfo();
		// 已修改头像，但字段、昵称、性别均未修改，直接关闭
		if (Chang_Avator && !isEditInfo && (Utils.isEmpty(et_nickname.getText().toString().trim()) || et_nickname.getText().toString().trim().equals(sp.getStringValue("fishing_username")))
				&& (Utils.isEmpty(tv_sex.getText().toString()) || tv_sex.getText().toString().equals(sp.getStringValue("fishing_sex").equals("2") ? "女" : "男"))) {
			Chang_Avator = false;
			finish();
		} else {
			// 校验填写内容
			if (!isEditInfo) {
				// The nickname must be non-blank and at least two characters long.
				if (Utils.isEmpty(et_nickname.getText().toString().trim()) || et_nickname.getText().toString().length() < 2) {
					toast("请填写合法的昵称");
					return;
				}
				// With no field edits and both nickname and sex matching the stored values there
				// is nothing to send, so the screen closes.
				if (et_nickname.getText().toString().trim().equals(sp.getStringValue("fishing_username")) && tv_sex.getText().toString().trim().equals(sp.getStringValue("fishing_sex").equals("2") ? "女" : "男")) {
					finish();
					return;
				}
				if (Utils.isEmpty(tv_sex.getText().toString())) {
					toast("请选择性别");
					return;
				}
			}
			showDialog("正在上传数据……");
			PostParams params = new PostParams();
			// Keys are added only for data that changed, so a request can carry any subset of
			// fields, username and sex.
			if (isEditInfo) {
				params.put("fields", updataUserInfo());
			}
			if (!et_nickname.getText().toString().trim().equals(sp.getStringValue("fishing_username"))) {
				params.put("username", et_nickname.getText().toString());
			}
			if (!tv_sex.getText().toString().equals(sp.getStringValue("fishing_sex").equals("2") ? "女" : "男")) {
				// Sex is sent as 1 for 男 and 2 for 女, matching the display mapping in doBusiness.
				params.put("sex", tv_sex.getText().toString().equals("男") ? "1" : "2");
			}
			PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.angler.example/api/muser/saveUserFields", new RespListener(activity) {
				@Override
				public void getResp(JSONObject obj) {
					RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
					if (vo.isSucceed()) {
						// Preferences take the screen values only after the server reports
						// success, so a failed save leaves them unchanged.
						sp.setValue("fishing_sex", tv_sex.getText().toString().equals("男") ? "1" : "2");
						sp.setValue("fishing_username", et_nickname.getText().toString());

						// 通知左侧头像刷新
						LeftFragment.FirstEvent event = new LeftFragment.FirstEvent();
						// The event carries the stored avatar URL, which uploadPhoto replaced if a
						// new avatar was saved.
						event.setmMsg(SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")));
						EventBus.getDefault().post(event);
						Chang_Avator = false;
						saveSelectCity();
						// Refetches the field list into the cache so the next visit shows the
						// saved values.
						if (isEditInfo)
							initCache(true);
						finish();
					} else {
						// On failure the server message is shown; the screen closes only when
						// vo.isFailed_10 returns true.
						UserInfoActivity.this.toast(vo.getMessage());
						if (vo.isFailed_10(UserInfoActivity.this.activity))
							finish();
					}
				}
			});
			mQueue.add(req);
			mQueue.start();
		}
	}

	/**
	 * Copies the location and shipping-address row text into preferences when it differs from the
	 * stored value. The location is stored as displayed, trailing ＞ included.
	 */
	private void saveSelectCity() {
		LinearLayout item = (LinearLayout) ll_user_info.findViewWithTag("Location");
		if (item != null) {
			String selectcity = ((EditText) ((LinearLayout) item.getChildAt(0)).getChildAt(1)).getText().toString();
			if (!sp.getStringValue("fishing_select_area").equals(selectcity))
				sp.setValue("fishing_select_area", selectcity);
		}
		LinearLayout item1 = (LinearLayout) ll_user_info.findViewWithTag("Address");
		if (item1 != null) {
			String shippingAddress = ((EditText) ((LinearLayout) item1.getChildAt(0)).getChildAt(1)).getText().toString();
			if (!sp.getStringValue("fishing_shipping_address").equals(shippingAddress))
				sp.setValue("fishing_shipping_address", shippingAddress);
		}

	}

	@OnClick(value = { R.id.tv_back })
	void back(View view) {
		Chang_Avator = false;
		finish();
	}

	/**
	 * Builds the popup once and reuses it, so later calls only swap which buttons are visible. A
	 * call made while the popup is showing dismisses it.
	 */
	private void showWindow(boolean selectPhoto) {
		Utils.hideKeyboard(activity);
		if (popupView == null) {
			popupView = makeView(R.layout.window_select_photo);
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			// rect.top is the status-bar height, so the popup fills the screen below it and its
			// backdrop covers the page.
			int statusBarHeight = rect.top;
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getHeight(activity) - statusBarHeight);

			LinearLayout ll_window = (LinearLayout) popupView.findViewById(R.id.ll_window);
			LinearLayout ll_content = (LinearLayout) popupView.findViewById(R.id.ll_content);
			TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
			tv_photo = (TextView) popupView.findViewById(R.id.tv_photo);
			tv_select = (TextView) popupView.findViewById(R.id.tv_select);
			tv_boy = (TextView) popupView.findViewById(R.id.tv_boy);
			tv_girl = (TextView) popupView.findViewById(R.id.tv_girl);
			tv_boy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_sex.setText("男");
					popupWindow.dismiss();
				}
			});
			tv_girl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_sex.setText("女");
					popupWindow.dismiss();
				}
			});
			tv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Camera shots are forced into the crop editor; gallery picks have cropping
					// enabled but not forced.
					galleryFinalManager.getBuilder().forceCropEdit(true);
					galleryFinalManager.isCrop(true);
					galleryFinalManager.OpenCamera();
				}
			});
			tv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					galleryFinalManager.getBuilder().forceCropEdit(false);
					galleryFinalManager.isCrop(true);
					galleryFinalManager.OpenGallery();
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			// Tapping the backdrop, outside ll_content, dismisses the popup.
			ll_window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			// 拦截内容区域的点击，避免关闭弹窗
			ll_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		if (selectPhoto) {
			tv_boy.setVisibility(View.GONE);
			tv_girl.setVisibility(View.GONE);
			tv_photo.setVisibility(View.VISIBLE);
			tv_select.setVisibility(View.VISIBLE);
		} else {
			tv_boy.setVisibility(View.VISIBLE);
			tv_girl.setVisibility(View.VISIBLE);
			tv_photo.setVisibility(View.GONE);
			tv_select.setVisibility(View.GONE);
		}
		// The same trigger toggles the popup: a second tap closes it.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation(ll_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	RequestQueue mQueue;
	ImageLoader imageLoader;
	private GalleryFinalManager galleryFinalManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first returned photo is used. readPictureDegree mod 360 decides whether the
		// downscaled bitmap is rotated before it is compressed back into the same file and
		// uploaded. For example, 450 gives 90 and the bitmap is rotated; 360 gives 0 and it is
		// not.
		galleryFinalManager.setOnActivityResultListener(requestCode, resultCode, data, new GalleryFinalManager.OnActivityResultListener() {
			@Override
			public void OnActivityResult(List<PhotoInfo> mPhotoList) {
				File file = new File(mPhotoList.get(0).getPhotoPath());
				Bitmap bitmap = Utils.getSmallBitmap(mPhotoList.get(0).getPhotoPath());
				if ((GalleryFinalManager.readPictureDegree(mPhotoList.get(0).getPhotoPath()) % 360) != 0) {
					Bitmap rotaingbitmap = GalleryFinalManager.rotaingImageView((GalleryFinalManager.readPictureDegree(mPhotoList.get(0).getPhotoPath()) % 360), bitmap);
					Utils.compressBmpToFile(rotaingbitmap, file);
					uploadPhoto(rotaingbitmap, file);
				} else {
					Utils.compressBmpToFile(bitmap, file);
					uploadPhoto(bitmap, file);
				}

			}
		});

	}

	/**
	 * Posts uid and the image file. On success with a non-empty avatar128 URL it stores that URL,
	 * shows the local bitmap and notifies the left menu. The success branch runs only when
	 * popupWindow exists, which it does once showWindow has run.
	 */
	private void uploadPhoto(final Bitmap bitmap, File file) {
		showDialog("正在上传头像……");
		PostParams params = new PostParams();
		params.put("uid", sp.getStringValue("fishing_uid"));
		params.put("file", file);
		PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.angler.example/index.php?s=/Api/Muser/uploadAvatar.html", new RespListener(activity) {
			@Override
			public void getResp(JSONObject obj) {
				RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
				if (vo.isSucceed()) {
					if (popupWindow != null) {
						popupWindow.dismiss();
						UserInfo userInfo = (UserInfo) vo.getData(obj, UserInfo.class);
						avator_url = userInfo.getAvatar128();
						// 只要修改了头像，传给左侧显示的bitmap
						if (!Utils.isEmpty(avator_url)) {
							sp.setValue("fishing_avatar", avator_url);
							iv_avator.setImageBitmap(bitmap);
							notifyRefreshIvatar(bitmap);
							UserInfoActivity.this.activity.toast("头像修改成功");
							Chang_Avator = true;
						}
					}
				} else {
					// On failure the screen closes only when vo.isFailed_10 returns true.
					if (vo.isFailed_10(UserInfoActivity.this.activity))
						finish();
				}
			}

		});
		mQueue.add(req);
		mQueue.start();
	}

	/**
	 * Sends the bitmap itself; submit later sends the URL in the same event type.
	 */
	private void notifyRefreshIvatar(Bitmap bitmap) {
		// 通知左侧头像刷新
		LeftFragment.FirstEvent event = new LeftFragment.FirstEvent();
		event.setBitmap(bitmap);
		EventBus.getDefault().post(event);
	}

	/**
	 * Wraps LocationActivity's city event in a RefreshLocation so both sources share one handler.
	 */
	public void onEventMainThread(LocationActivity.SelectCityEvent event) {
		RefreshLocation location = new RefreshLocation();
		location.setLocation(event.getCity_name());
		onEventMainThread(location);
	}

	/**
	 * Shows the city in the location row with its ＞ marker. It prefills the address row only when
	 * no shipping address is stored.
	 */
	public void onEventMainThread(RefreshLocation event) {
		LinearLayout item = (LinearLayout) ll_user_info.findViewWithTag("Location");
		if (item != null) {
			((EditText) ((LinearLayout) item.getChildAt(0)).getChildAt(1)).setText(event.getLocation() + "＞");
		}
		LinearLayout item1 = (LinearLayout) ll_user_info.findViewWithTag("Address");
		if (item1 != null && Utils.isEmpty(sp.getStringValue("fishing_shipping_address"))) {
			((EditText) ((LinearLayout) item1.getChildAt(0)).getChildAt(1)).setText(event.getLocation());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in doBusiness.
		EventBus.getDefault().unregister(activity);
	}
}
