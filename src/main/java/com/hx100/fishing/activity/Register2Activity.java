/*
 * Collects a nickname, a sex and optionally an avatar for the current user, either right after
 * registration or when editing an existing profile. The mode string read from vo slot "1" decides
 * how the screen is filled and which of three submit flows runs. One lazily built popup serves
 * both as the photo-source picker and as the sex picker. Picking a photo uploads it at once and
 * sets Chang_Avator, which the edit-mode submit checks to skip the profile request. Profile values
 * are cached in the "fishing_sp" store through SpUtil, and success paths post a
 * LeftFragment.FirstEvent on the default EventBus.
 */
package com.hx100.fishing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.application.BaseApplication;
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
import com.hx100.fishing.utils.GalleryFinalManager;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.vo.UserInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Activity extends BaseActivity{
	@ViewInject(R.id.ll_main) private LinearLayout ll_main;
	@ViewInject(R.id.tv_top_title) private TextView tv_top_title;
	@ViewInject(R.id.iv_avator) private CircleImageView iv_avator;
	@ViewInject(R.id.rl_user_mobile) private RelativeLayout rl_user_mobile;
	@ViewInject(R.id.tv_upload_avator) private TextView tv_upload_avator;
	@ViewInject(R.id.tv_user_mobile) private TextView tv_user_mobile;
	@ViewInject(R.id.et_nickname) private EditText et_nickname;
	@ViewInject(R.id.tv_sex) private TextView tv_sex;
	private PopupWindow popupWindow;
	private View popupView;
	private TextView tv_photo,tv_select,tv_boy,tv_girl;
	private GalleryFinalManager galleryFinalManager;
	private File mCurrentPhotoFile;
	private SpUtil sp;
	/**
	 * Mode read in doBusiness. When it is null or empty, no prefill happens and submit does
	 * nothing.
	 */
	private String change_info = null;
	public static final String CHANGE_INFO_NOT_FIRST = "CHANGE_INFO_NOT_FIRST";
	/**
	 * Becomes true only after an avatar upload succeeds and returns a non-empty avatar URL. Every
	 * path that leaves the screen resets it to false.
	 */
	private boolean Chang_Avator = false;
	private String avator_url =null;
	RequestQueue mQueue;
	ImageLoader imageLoader;
	/**
	 * These two values are passed to ShareAppActivity after login. NOT_GUIDE_REGISTER is also
	 * compared against change_info in submit.
	 */
	public static final String GUIDE_REGISTER = "GUIDE_REGISTER";
	public static final String NOT_GUIDE_REGISTER = "NOT_GUIDE_REGISTER";


	@Override
	protected int setLayoutResID() {
		return R.layout.activity_register2;
	}
	
	@Override
	public void doBusiness() {
		// sp is created before any prefill reads it. mQueue is created before the ImageLoader that
		// depends on it.
		sp = new SpUtil(activity, "fishing_sp");
		galleryFinalManager = new GalleryFinalManager(activity);
		mQueue = BaseApplication.getRequestQueue(activity);
		change_info = (String) activity.getVo("1");
		imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance());
		// Only the edit mode prefills from the cache and shows the mobile row. The registration
		// modes keep the layout's defaults.
		if(!Utils.isEmpty(change_info)){
			if(change_info.equals(CHANGE_INFO_NOT_FIRST)){//非第一次进入
				tv_top_title.setText("个人资料");
				tv_upload_avator.setText("更改头像");
				rl_user_mobile.setVisibility(View.VISIBLE);
				tv_user_mobile.setText(sp.getStringValue("fishing_mobile"));
				iv_avator.setImageUrl(SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")), imageLoader);
				et_nickname.setText(sp.getStringValue("fishing_username"));
				// The stored code "2" shows as 女, and any other stored value shows as 男. submit
				// reverses this mapping when it compares or sends the sex.
				tv_sex.setText(sp.getStringValue("fishing_sex").equals("2")?"女":"男");
			}
		}
	}
	
	@OnClick(R.id.tv_upload_avator)
	void selectPhoto(View view){
		showWindow(true);
	}
	
	@OnClick(R.id.iv_avator)
	void uploadAvator(View view){
		showWindow(true);
	}
	
	/**
	 * The same popup opens in sex mode here and in photo mode from the two avatar handlers above.
	 */
	@OnClick(R.id.rl_sex)
	void selectGender(View view){
		showWindow(false);
	}
	
	@OnClick(R.id.bt_submit)
	void submit(View view){
		// Each branch does its own validation and its own network calls. A mode matching none of
		// the three branches makes the button do nothing.
		if(!Utils.isEmpty(change_info)){
			if(change_info.equals(CHANGE_INFO_NOT_FIRST)){//非第一次进入
				// Shortcut for an edit where only the avatar changed, which is already saved on
				// the server. For example, after a successful upload, with the nickname still
				// equal to the stored username and tv_sex showing 男 while the stored sex is "1",
				// the screen jumps straight to MainActivity without posting the profile.
				if(Chang_Avator && (Utils.isEmpty(et_nickname.getText().toString().trim()) || et_nickname.getText().toString().trim().equals(sp.getStringValue("fishing_username")))
						&& (Utils.isEmpty(tv_sex.getText().toString()) || tv_sex.getText().toString().equals(sp.getStringValue("fishing_sex").equals("2")?"女":"男"))){
					BaseApplication app = (BaseApplication) getApplication();
					app.finishAct("RegisterActivity");
					app.finishAct("Register2Activity");
					skip(MainActivity.class);
					Chang_Avator = false;
					return;
				}
				//昵称不为空，且不能少于两个字符
				if(Utils.isEmpty(et_nickname.getText().toString().trim()) || et_nickname.getText().toString().length() < 2){
					toast("请填写合法的昵称");
					return;
				}
				//昵称和性别都没有改变
				if(et_nickname.getText().toString().trim().equals(sp.getStringValue("fishing_username")) && tv_sex.getText().toString().trim().equals(sp.getStringValue("fishing_sex").equals("2")?"女":"男")){
					// Nothing was edited at this point. The avatar case was already handled above,
					// so the screen just closes.
					finish();
					return;
				}
				//判断是否选择性别
				if(Utils.isEmpty(tv_sex.getText().toString())){
					toast("请选择性别");
					return;
				}
				showDialog("正在上传数据……");
				PostParams params = new PostParams();
				params.put("uid", (String) getVo("0"));
				params.put("username", et_nickname.getText().toString());
				// Converts the label back to the server code: 男 sends "1", and anything else sends
				// "2".
				params.put("sex", tv_sex.getText().toString().equals("男")?"1":"2");
				// bindSidToken attaches the session credentials to the params before the POST to
				// registerStep2.
				PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),"https://m.fishing.example/index.php?s=/Api/Muser/registerStep2.html", new RespListener(activity) {
					
					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
						// On success the cache is updated with the values that were sent, not
						// values read back from the response. The event carries the full avatar
						// URL so listeners can refresh.
						if(vo.isSucceed()){
							sp.setValue("fishing_sex", tv_sex.getText().toString().equals("男")?"1":"2");
							sp.setValue("fishing_username", et_nickname.getText().toString());
							LeftFragment.FirstEvent event = new LeftFragment.FirstEvent();
							event.setmMsg(SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")));
							EventBus.getDefault().post(event);
							Chang_Avator = false;
							BaseApplication app = (BaseApplication) getApplication();
							app.finishAct("RegisterActivity");
							app.finishAct("Register2Activity");
							skip(MainActivity.class);
						}else{
							toast(vo.getMessage());
							// The error message is always shown. The screen closes only when
							// isFailed_10 returns true for this response.
							if(vo.isFailed_10(activity)){
								finish();
							}
						}
					}
				});
				// The request is queued first and then the queue is started. The same pattern
				// follows every request in this activity.
				mQueue.add(req);
				mQueue.start();
			}else if(change_info.equals(NOT_GUIDE_REGISTER)){//直接从注册过来的后完善信息
				//昵称不为空，且不能少于两个字符
				if(Utils.isEmpty(et_nickname.getText().toString().trim()) || et_nickname.getText().toString().length() < 2){
					toast("请填写合法的昵称");
					return;
				}
				//判断是否选择性别
				if(Utils.isEmpty(tv_sex.getText().toString())){
					toast("请选择性别");
					return;
				}
				showDialog("正在上传数据……");
				PostParams params = new PostParams();
				params.put("uid", (String) getVo("0"));
				params.put("username", et_nickname.getText().toString());
				params.put("sex", tv_sex.getText().toString().equals("男")?"1":"2");
				PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),"https://m.fishing.example/index.php?s=/Api/Muser/registerStep2.html", new RespListener(activity) {
					
					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
						if(vo.isSucceed()){
							showDialog("登录中……");
							PostParams params = new PostParams();
							params.put("username", (String)activity.getVo("2"));
							params.put("password", (String)activity.getVo("3"));
							// Nested request that is sent only after step 2 has succeeded. Its own
							// callback then replaces the whole cached session.
							PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.fishing.example/index.php?s=/Api/Muser/login.html", new RespListener(activity) {
								
								@Override
								public void getResp(JSONObject obj) {
									RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
									if(vo.isSucceed()){
										try {
											// Throws JSONException when the response has no "data"
											// object. In that case the exception is only printed,
											// nothing is cached and the screen stays open.
											UserInfo info = GsonTools.getVo(obj.getJSONObject("data").toString(), UserInfo.class);
											// A local SpUtil on the same "fishing_sp" store
											// shadows the field. The writes land in the same
											// place.
											SpUtil sp = new SpUtil(activity, "fishing_sp");
											sp.setValue("fishing_uid", info.getUid());
											sp.setValue("fishing_username", info.getUsername());
											sp.setValue("fishing_token", info.getToken());
											sp.setValue("fishing_sid", info.getSid());
											sp.setValue("fishing_avatar", info.getAvatar());
											sp.setValue("fishing_sex", info.getSex());
											sp.setValue("fishing_mobile", info.getMobile());
											Chang_Avator = false;
											BaseApplication app = (BaseApplication) getApplication();
											app.finishAct("RegisterActivity");
											app.finishAct("Register2Activity");
											// Only this branch also finishes LoginActivity before
											// opening ShareAppActivity.
											app.finishAct("LoginActivity");
											skip(ShareAppActivity.class, NOT_GUIDE_REGISTER);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}else{
										toast(vo.getMessage());
									}
								}
							});
							mQueue.add(req);
							mQueue.start();
						}else{
							toast(vo.getMessage());
						}
						
					}
				});
				mQueue.add(req);
				mQueue.start();
			}else if(change_info.equals(GuideActivity.GUIDE_REGISTER)){//从引导页点击注册过来的
				if(Utils.isEmpty(et_nickname.getText().toString().trim()) || et_nickname.getText().toString().length() < 2){
					toast("请填写合法的昵称");
					return;
				}
				//判断是否选择性别
				if(Utils.isEmpty(tv_sex.getText().toString())){
					toast("请选择性别");
					return;
				}
				showDialog("正在上传数据……");
				PostParams params = new PostParams();
				params.put("uid", (String) getVo("0"));
				params.put("username", et_nickname.getText().toString());
				params.put("sex", tv_sex.getText().toString().equals("男")?"1":"2");
				PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),"https://m.fishing.example/index.php?s=/Api/Muser/registerStep2.html", new RespListener(activity) {
					
					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
						if(vo.isSucceed()){
							showDialog("登录中……");
							PostParams params = new PostParams();
							params.put("username", (String)activity.getVo("2"));
							params.put("password", (String)activity.getVo("3"));
							PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.fishing.example/index.php?s=/Api/Muser/login.html", new RespListener(activity) {
								
								@Override
								public void getResp(JSONObject obj) {
									RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
									if(vo.isSucceed()){
										try {
											UserInfo info = GsonTools.getVo(obj.getJSONObject("data").toString(), UserInfo.class);
											SpUtil sp = new SpUtil(activity, "fishing_sp");
											sp.setValue("fishing_uid", info.getUid());
											sp.setValue("fishing_username", info.getUsername());
											sp.setValue("fishing_token", info.getToken());
											sp.setValue("fishing_sid", info.getSid());
											sp.setValue("fishing_avatar", info.getAvatar());
											sp.setValue("fishing_sex", info.getSex());
											sp.setValue("fishing_mobile", info.getMobile());
											Chang_Avator = false;
											BaseApplication app = (BaseApplication) getApplication();
											app.finishAct("RegisterActivity");
											app.finishAct("Register2Activity");
											skip(ShareAppActivity.class, GUIDE_REGISTER);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}else{
										toast(vo.getMessage());
									}
								}
							});
							mQueue.add(req);
							mQueue.start();
						}else{
							toast(vo.getMessage());
						}
						
					}
				});
				mQueue.add(req);
				mQueue.start();
			}
		}
		
	}
	
	
	@OnClick(R.id.iv_top_left)
	void back(View view){
		// Clears the avatar flag before closing, so a later submit does not see a stale upload.
		Chang_Avator = false;
		finish();
	}
	
	
	/**
	 * The popup and its listeners are built once on the first call and reused afterwards.
	 * isPortrait only switches which rows are visible: true shows camera and gallery, false shows
	 * 男 and 女.
	 */
	private void showWindow(boolean isPortrait) {
		  Utils.hideKeyboard(activity);
		    if (popupView == null) {
		      popupView = makeView(R.layout.window_select_photo);
		      Rect rect = new Rect();
		      // The visible display frame's top is used as the status bar height. For example, if
		      // AppUtils.getHeight returns 1920 and rect.top is 75, the popup is 1845 pixels tall.
		      getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		      int statusBarHeight = rect.top;
		      popupWindow = new PopupWindow(popupView,
		              ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getHeight(activity) - statusBarHeight);
		      LinearLayout window = (LinearLayout) popupView.findViewById(R.id.ll_window);
		      LinearLayout content = (LinearLayout) popupView.findViewById(R.id.ll_content);
		      TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
		      tv_photo = (TextView) popupView.findViewById(R.id.tv_photo);
		      tv_select = (TextView) popupView.findViewById(R.id.tv_select);
		      tv_boy = (TextView) popupView.findViewById(R.id.tv_boy);
		      tv_girl = (TextView) popupView.findViewById(R.id.tv_girl);
		      
		      tv_boy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Writes the label that submit later converts to a sex code, then closes the
					// popup.
					tv_sex.setText("男");
					popupWindow.dismiss();
				}
			});
		      
		      tv_girl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tv_sex.setText("女");
					popupWindow.dismiss();
				}
			});
		      
		      
		      tv_photo.setOnClickListener(new OnClickListener() {
				    
				    @Override
				    public void onClick(View v) {
				    	// The camera path forces the crop editor. The gallery path below sets crop
				    	// on without forcing the editor.
				    	galleryFinalManager.getBuilder().forceCropEdit(true);
				    	galleryFinalManager.isCrop(true);
				    	galleryFinalManager.OpenCamera();
				    }
		      });
		      
		      tv_select.setOnClickListener(new OnClickListener() {
				    
				    @Override
				    public void onClick(View v) {
				    	galleryFinalManager.getBuilder().forceCropEdit(false);
				    	galleryFinalManager.isCrop(true);
				    	galleryFinalManager.OpenGallery();
				    }
		      });
		      
		      tv_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
		      });
		      
		      // Tapping the outer area closes the popup. The empty listener on the content area
		      // keeps taps inside it from reaching this one.
		      window.setOnClickListener(new OnClickListener() {
				  
				  @Override
				  public void onClick(View v) {
				      popupWindow.dismiss();
				  }
		      });
		      
		      // 拦截内容区域的点击，避免触发外层关闭
		      content.setOnClickListener(new OnClickListener() {
				  
				  @Override
				  public void onClick(View v) {
				      
				  }
		      });
		    }
		    if(isPortrait){
		    	tv_boy.setVisibility(View.GONE);
		    	tv_girl.setVisibility(View.GONE);
		    	tv_photo.setVisibility(View.VISIBLE);
			    tv_select.setVisibility(View.VISIBLE);
		    }else{
		    	tv_boy.setVisibility(View.VISIBLE);
		    	tv_girl.setVisibility(View.VISIBLE);
		    	tv_photo.setVisibility(View.GONE);
			    tv_select.setVisibility(View.GONE);
		    }
		    // Acts as a toggle: calling this while the popup is showing hides it instead of
		    // showing it again.
		    if (popupWindow.isShowing()) {
			      popupWindow.dismiss();
			    } else {
			      popupWindow.showAtLocation(ll_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			    }
		  }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GalleryFinalManager decides whether this result belongs to it. The listener receives the
		// chosen photos and uses only the first one.
		galleryFinalManager.setOnActivityResultListener(requestCode, resultCode, data, new GalleryFinalManager.OnActivityResultListener() {
			
			@Override
			public void OnActivityResult(List<PhotoInfo> photoInfoList) {
				//文件
				File file = new File(photoInfoList.get(0).getPhotoPath());
				//图片
				Bitmap bitmap = Utils.getSmallBitmap(photoInfoList.get(0).getPhotoPath());
				// If the photo's recorded rotation mod 360 is non-zero, for example 90, the scaled
				// bitmap is rotated by that amount first. Either way, the bitmap is compressed
				// back over the original file before that file is uploaded.
				if(GalleryFinalManager.readPictureDegree(photoInfoList.get(0).getPhotoPath())%360 != 0){
					Bitmap rotaingheadbitmap =GalleryFinalManager.rotaingImageView(GalleryFinalManager.readPictureDegree(photoInfoList.get(0).getPhotoPath())%360, bitmap);
					Utils.compressBmpToFile(rotaingheadbitmap, file);
					uploadPhoto(rotaingheadbitmap, file);
				}else{
					Utils.compressBmpToFile(bitmap, file);
					uploadPhoto(bitmap, file);
				}
			}
		});
	}
	//上传图片
	private void uploadPhoto(Bitmap bitmap,File file){
		// Sends the file as the "file" param together with uid from vo slot "0" to uploadAvatar.
		// Only the file is put into the request.
		showDialog("正在上传头像……");
			PostParams params = new PostParams();
			params.put("uid", (String)getVo("0"));
			params.put("file", file);
			PostRequest req = new PostRequest(activity,SimpleUtils.bindSidToken(activity, params), "https://m.fishing.example/index.php?s=/Api/Muser/uploadAvatar.html", new RespListener(activity) {
				
				@Override
				public void getResp(JSONObject obj) {
					RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
					if(vo.isSucceed()){
						// All success handling sits inside this null check. The popup was created
						// when the picker was opened from it.
						if(popupWindow != null){
							popupWindow.dismiss();
							UserInfo userInfo = (UserInfo) vo.getData(obj, UserInfo.class);
							// Only a non-empty avatar128 value updates the cache and the image,
							// posts the event and sets Chang_Avator. An empty value leaves
							// everything unchanged.
							avator_url = userInfo.getAvatar128();
							if(!Utils.isEmpty(avator_url)){
								sp.setValue("fishing_avatar", avator_url);
								iv_avator.setImageUrl(SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")), imageLoader);
								LeftFragment.FirstEvent event = new LeftFragment.FirstEvent();
								event.setmMsg(avator_url);
								EventBus.getDefault().post(event);
								activity.toast("头像修改成功");
								Chang_Avator = true;
							}
						}
					}else{
						// Unlike submit, a failed upload shows no message here. The screen closes
						// only when isFailed_10 returns true.
						if(vo.isFailed_10(activity)){
							finish();}
					}
				}
			});
			mQueue.add(req);
			mQueue.start();
	}
	
	
}
