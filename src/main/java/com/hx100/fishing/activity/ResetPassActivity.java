/*
 * Resets a forgotten password by phone. getCode starts a 60-second lock on the code button and
 * requests an SMS code tagged "rep", keeping the returned vid. next() checks the form and posts
 * the new password with vid and the typed code. On success it opens LoginActivity and closes this
 * page. doBusiness must create the timer before getCode runs.
 */
package com.hx100.fishing.activity;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */

public class ResetPassActivity extends BaseActivity {
    private TimeCount time;
    @ViewInject(R.id.et_phone)private EditText et_phone; //手机号码
    @ViewInject(R.id.et_password)private EditText et_password; //密码
    @ViewInject(R.id.et_repassword)private EditText et_repassword; //确认密码
    @ViewInject(R.id.et_code)private EditText et_code; //验证码
    @ViewInject(R.id.tv_get_code)private TextView tv_get_code; //获取验证码
    /**
     * Set only from a successful code response; next() will not submit while it is empty.
     */
    private String vid ; //验证码标识

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_reset_pass;
    }

    @Override
    public void doBusiness() {

        //实例化计时器
        time = new TimeCount(60000, 1000);
    }

    /**
     * 获取验证码
     */
    @OnClick(R.id.tv_get_code)
    void getCode(View v){
        // An invalid number leaves the button free and sends nothing.
        if (!Utils.isMobileNum(et_phone.getText().toString())) {
            toast("输入合法的手机号码");
        } else {
            //开始计时
            time.start();
            //获取验证码
            RequestQueue mQueue = BaseApplication.getRequestQueue(this);
            PostParams params = new PostParams();
            params.put("mobile",et_phone.getText().toString());
            // "rep" sets this request apart from sign-up, which posts "reg" to the same endpoint.
            params.put("from","rep");
            PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
                    "https://m.angler.example/index.php?s=/Api/Muser/getMverify.html", new RespListener(activity) {
                @Override
                public void getResp(JSONObject jsonObject) {
                    RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                    // 接口成功
                    if (respVo.isSucceed()) {
                        // The success toast comes before vid is read. If "data" or "vid" is
                        // missing, the catch only prints the stack trace, the countdown keeps
                        // running, and vid keeps its earlier value.
                        toast("获取验证码成功");
                        try {
                            vid = jsonObject.getJSONObject("data").getString("vid");
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    } else {
                        // When isFailed_10 returns true, the server message is not toasted here.
                        // Both branches still free the button at once.
                        if(respVo.isFailed_10(activity)){
                            // onFinish restores the button immediately, and cancel keeps later
                            // ticks from disabling it again.
                            time.onFinish();
                            time.cancel();
                        }else{
                            toast(respVo.getMessage());
                            time.onFinish();
                            time.cancel();
                        }
                    }
                }
            });
            mQueue.add(req);
            mQueue.start();

        }

    }


    /**
     * 下一步
     */
    @OnClick(R.id.ll_next)
    void next(View v){
        // Checks run in order and stop at the first failure, so only one problem is reported per
        // tap.
        if(!Utils.isMobileNum(et_phone.getText().toString())){
            toast("输入合法的手机号码");
        }else if(et_password.getText().toString().trim().length()<6){
            toast("密码长度大于6位");
        }else if(!et_repassword.getText().toString().equals(et_password.getText().toString().trim())){
            toast("两次输入的密码不一致");
            // Only the confirmation field is cleared, so the user retypes just that.
            et_repassword.setText("");
        }else if(Utils.isEmpty(vid)){
            toast("请先获取验证码");
        }else if(et_code.getText().toString().trim().length()<1){
            toast("请输入验证码");
        }else{
            showDialog("正在重置密码……");
            //开始调取重置密码的接口
            RequestQueue mQueue = BaseApplication.getRequestQueue(this);
            PostParams params = new PostParams();
            params.put("mobile",et_phone.getText().toString());
            params.put("password",et_password.getText().toString());
            params.put("repassword",et_password.getText().toString());
            params.put("verifycode",et_code.getText().toString());
            params.put("vid", vid);
            PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
                    "https://m.angler.example/index.php?s=/Api/Muser/findPassword.html", new RespListener(activity) {
                @Override
                public void getResp(JSONObject jsonObject) {
                    RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                    // 接口成功
                    if (respVo.isSucceed()) {
                        // After success the login page opens, and finish removes this page so back
                        // does not return to it.
                        Toast.makeText(activity,"密码修改成功，请重新登录！",Toast.LENGTH_SHORT).show();
                        skip(LoginActivity.class);
                        finish();
                    } else {
                        // On failure the page stays open with its fields intact, so the user can
                        // correct the code and resubmit.
                        toast(respVo.getMessage());
                    }

                }
            });
            mQueue.add(req);
            mQueue.start();

        }
    }

    /**
     * 返回
     */
    @OnClick(R.id.iv_back)
    void back(View v){
        // Unlike the sign-up page, back only closes this screen and never opens another.
        finish();
    }


    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_get_code.setTextColor(activity.getColorRes(R.color.colorccc));
            tv_get_code.setClickable(false);
            // Integer division truncates: 59999 ms shows 59 seconds and 900 ms shows 0.
            tv_get_code.setText((millisUntilFinished / 1000) + "秒后重新发送");// 设置倒计时时间
        }


        @Override
        public void onFinish() {
            // The error paths in getCode also call this directly, so the button text and color
            // reset without waiting out the 60 seconds.
            tv_get_code.setText("重新获取验证码");
            tv_get_code.setClickable(true);
            tv_get_code.setTextColor(Color.parseColor("#ffffff"));
        }
    }


}
