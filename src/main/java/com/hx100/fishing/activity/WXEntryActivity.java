/*
 * Receives WeChat's share result through the Umeng callback activity, shows a success or failure
 * toast based on errCode, then closes.
 */
package com.hx100.fishing.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResp(BaseResp baseResp) {
		if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(WXEntryActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
		}
		// Finishes after any result, so the screen stays open only until a result arrives.
		finish();
	}
}
