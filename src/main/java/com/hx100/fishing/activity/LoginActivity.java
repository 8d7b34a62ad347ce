/*
 * Shows a login form over a dimmed snapshot of the calling screen, sends the mobile number and
 * password to the login API, and stores the returned user in the fishing_sp preferences. The
 * caller must pass a Bitmap extra named background, or the activity closes at once. A guide_login
 * extra equal to GuideActivity.GUIDE_LOGIN makes both closing and a successful login open
 * MainActivity. Any other successful login posts a LeftFragment.FirstEvent carrying the avatar URL
 * instead.
 */
package com.hx100.fishing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.fragment.LeftFragment;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.vo.UserInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.et_password)
	private EditText et_password;
	@ViewInject(R.id.rl_main)
	private RelativeLayout rl_main;
	private String guideFlag = null;

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_login;
	}

	@Override
	public void doBusiness() {
		guideFlag = getIntent().getStringExtra("guide_login");
		Bitmap b = getIntent().getParcelableExtra("background");
		if (b == null) {
			finish();
		} else {
			Canvas canvas = new Canvas(b);
			// Black at 70% alpha dims the snapshot. Canvas needs a mutable bitmap.
			canvas.drawARGB(255 * 70 / 100, 0, 0, 0);
			Drawable background = new BitmapDrawable(getResources(), b);
			// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				rl_main.setBackgroundDrawable(background);
			} else {
				rl_main.setBackground(background);
			}
		}

	}

	@OnClick(R.id.btn_close)
	void close(View view) {
		// In the guide flow, MainActivity is opened before this activity finishes.
		if (!Utils.isEmpty(guideFlag)
				&& guideFlag.equals(GuideActivity.GUIDE_LOGIN)) {
			skip(MainActivity.class);
		}
		finish();
	}

	@OnClick(R.id.btn_forget_password)
	void forgetPass(View view) {
		skip(ResetPassActivity.class);
	}

	@OnClick(R.id.btn_login)
	void login(View view) {
		// Fields are trimmed only for this emptiness check; the request sends the text exactly as
		// typed.
		if (Utils.isEmpty(et_mobile.getText().toString().trim())) {
			toast("请输入用户名");
		} else if (Utils.isEmpty(et_password.getText().toString().trim())) {
			toast("请输入密码");
		} else {
			showDialog("登录中……");
			String url = "https://m.app.example/index.php?s=/Api/Muser/login.html";
			RequestQueue mQueue = BaseApplication.getRequestQueue(LoginActivity.this);
			PostParams params = new PostParams();
			params.put("username", et_mobile.getText().toString());
			params.put("password", et_password.getText().toString());
			PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity,
					params), url, new RespListener(activity) {
				@Override
				public void getResp(JSONObject obj) {
					RespVo respVo = GsonTools.getVo(obj.toString(),
							RespVo.class);
					if (respVo.isSucceed()) {
						AppUtils.hideKkeyboard(activity);
						try {
							// A missing data object throws JSONException, which is only logged and
							// leaves this activity open, because finish is inside the try.
							UserInfo userInfo = GsonTools.getVo(obj.getJSONObject("data").toString(), UserInfo.class);
							SpUtil sp = new SpUtil(activity,
									"fishing_sp");
							sp.setValue("fishing_uid", userInfo.getUid());// 用户id
							sp.setValue("fishing_username",
									userInfo.getUsername());
							sp.setValue("fishing_token", userInfo.getToken());
							sp.setValue("fishing_sid", userInfo.getSid());
							sp.setValue("fishing_avatar",
									userInfo.getAvatar());
							sp.setValue("fishing_sex", userInfo.getSex());
							sp.setValue("fishing_mobile",
									userInfo.getMobile());
							// MainActivity reads this flag with getVo("0") and the avatar URL with
							// getVo("1").
							if (!Utils.isEmpty(guideFlag)
									&& guideFlag
											.equals(GuideActivity.GUIDE_LOGIN)) {
								skip(MainActivity.class,
										GuideActivity.GUIDE_LOGIN,
										SimpleUtils.getUrl(userInfo.getAvatar()));
							} else {
								LeftFragment.FirstEvent event = new LeftFragment.FirstEvent();
								event.setmMsg(SimpleUtils.getUrl(userInfo.getAvatar()));
								EventBus.getDefault().post(event);
							}
							LoginActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// When isFailed_10 returns true, no toast is shown here.
						if(!respVo.isFailed_10(activity)){
							toast(respVo.getMessage());
						}
					}
				}
			});
			mQueue.add(req);
			mQueue.start();
		}
	}

	@OnClick(R.id.btn_regist)
	void register(View view) {
		skip(RegisterActivity.class);
	}

}
