/*
 * Changes the user's password. Tapping next checks the inputs in order: old password present, new
 * password at least 6 characters after trimming, confirmation matching. The first failing check
 * shows a toast and stops. Otherwise a session-bound request is posted, and the screen closes on
 * success.
 */
package com.hx100.fishing.activity;

import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePassActivity extends BaseActivity {

    @ViewInject(R.id.et_old_pass)
    private EditText et_old_pass;

    @ViewInject(R.id.et_password)
    private EditText et_password;

    @ViewInject(R.id.et_repassword)
    private EditText et_repassword;

    @Override
    public void doBusiness() {
        new TitleBar(activity).setTitle("修改密码").back();
    }

    @OnClick(R.id.next)
    void next(View view) {
        // The old password is checked only for being empty; spaces-only input passes.
        if (Utils.isEmpty(et_old_pass.getText().toString())) {
            toast("请输入旧密码");
        } else if (et_password.getText().toString().trim().length() < 6) {
            toast("密码长度大于6位");
        } else if (!et_repassword.getText().toString().equals(et_password.getText().toString().trim())) {
            toast("两次输入的密码不一致");
            et_repassword.setText("");
        } else {
            showDialog("正在修改密码……");

            RequestQueue mQueue = BaseApplication.getRequestQueue(this);

            PostParams params = new PostParams();
            // These values are sent exactly as typed, not trimmed, even though the length check
            // above used the trimmed text.
            params.put("old", et_old_pass.getText().toString());
            params.put("password", et_password.getText().toString());
            params.put("repassword", et_password.getText().toString());

            PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.app-host.example/index.php?s=/Api/Muser/changePassword", new RespListener(activity) {
                @Override
                public void getResp(JSONObject obj) {
                    RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                    if (vo.isSucceed()) {
                        toast("密码修改成功");
                        finish();
                    } else if (!vo.isFailed_10(activity)) {
                        toast(vo.getMessage());
                    }
                }
            });

            mQueue.add(req);
            mQueue.start();
        }
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_update_pass;
    }
}
