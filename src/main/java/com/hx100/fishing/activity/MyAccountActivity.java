/*
 * Shows the signed-in user's red-packet balance. doBusiness sets the title bar and wires two text
 * links: the help text opens a web page in ADVActivity, and the record text opens
 * MyRedDetailActivity. It then calls loadData, which sends one POST request per screen start. The
 * reply either fills tv_myred_cost or closes the screen.
 */
package com.hx100.fishing.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Red;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;

import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity {
	@ViewInject(R.id.tv_myred_cost)
	private TextView tv_myred_cost;
	@ViewInject(R.id.tv_invite_red_record)
	private TextView tv_invite_red_record;
	@ViewInject(R.id.tv_myred_help)
	private TextView tv_myred_help;
	@ViewInject(R.id.iv_red_bg)
	private ImageView iv_red_bg;


	@Override
	protected int setLayoutResID() {
		return R.layout.activity_account;
	}

	@Override
	public void doBusiness() {
		new TitleBar(activity).setTitle("我的红包").back();
		tv_myred_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.skip(ADVActivity.class, "https://m.fishing-app.example/redmoney/redmoney/ruledesc", "红包使用说明");
			}
		});

		tv_invite_red_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skip(MyRedDetailActivity.class);
			}
		});

		// The fetch runs last, after the listeners are wired, so both links work while the request
		// is in flight.
		loadData();
	}


	/**
	 * Shows the progress dialog and posts the params returned by SimpleUtils.bindSidToken to the
	 * balance endpoint. The reply is handled in getResp.
	 */
	void loadData() {
		showDialog();
		RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
		PostParams params = new PostParams();
		PostRequest req = new PostRequest(activity,
				SimpleUtils.bindSidToken(activity, params),
				"https://m.fishing-app.example/api/redmoney/myRedmoney.html",
				new RespListener(activity) {
					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools
								.getVo(obj.toString(), RespVo.class);
						if (vo.isSucceed()) {
							Red data = (Red) vo.getData(obj,Red.class);
							// The value from data.getRedmoney() is set as-is, with no formatting.
							tv_myred_cost.setText(data.getRedmoney());
						} else {
							// Any failure closes the screen. The message is toasted only when
							// isFailed_10 returns false.
							if (vo.isFailed_10(activity))
								finish();
							else {
								toast(vo.getMessage());
								finish();
							}
						}

					}
				});
		mQueue.add(req);
		mQueue.start();
	}
}
