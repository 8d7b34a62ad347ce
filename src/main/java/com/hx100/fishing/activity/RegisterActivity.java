/*
 * Runs the first step of phone sign-up: it requests an SMS verification code, checks the form,
 * posts the registration, and then opens Register2Activity with the returned uid. getCode stores
 * the server's vid, and it may lock the invite-code field with a code from the server. next()
 * refuses to submit until vid is set. doBusiness must run first, because it reads guideFlag and
 * creates the countdown that getCode starts. guideFlag also decides which flag step two receives
 * and whether back opens MainActivity.
 */
package com.hx100.fishing.activity;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class RegisterActivity extends BaseActivity{

    /**
     * Created in doBusiness, so it exists only after that call; getCode starts it and the response
     * handlers stop it early.
     */
    private TimeCount time;
    @ViewInject(R.id.et_phone)private EditText et_phone; //手机号码
    @ViewInject(R.id.et_password)private EditText et_password; //密码
    @ViewInject(R.id.et_repassword)private EditText et_repassword; //确认密码
    @ViewInject(R.id.et_code)private EditText et_code; //验证码
    @ViewInject(R.id.et_invite_code)private EditText et_invite_code; //邀请码
    @ViewInject(R.id.tv_get_code)private TextView tv_get_code; //获取验证码
    /**
     * Set only by a successful code response; next() sends it with the typed code and blocks
     * submission while it is empty.
     */
    private String vid ; //验证码标识
    /**
     * Filled with optString, so a response without an inviter code leaves an empty string here
     * rather than null.
     */
    private String inviter_code=null ; //邀请码
    /**
     * Read from the value passed under key "0"; next() forwards it to step two when non-empty, and
     * back() compares it with GuideActivity.GUIDE_REGISTER.
     */
    private String guideFlag = null;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_register;
    }

    @Override
    public void doBusiness() {
        guideFlag = (String) activity.getVo("0");
        //实例化计时器
        time = new TimeCount(60000, 1000);
    }

    /**
     * 获取验证码
     */
    @OnClick(R.id.tv_get_code)
    void getCode(View v){
        // The phone number is checked before the timer starts, so a bad number neither sends a
        // request nor locks the button.
        if (!Utils.isMobileNum(et_phone.getText().toString())) {
            toast("输入合法的手机号码");
        } else {
            // The countdown starts before the request is sent; its ticks make the button
            // unclickable, which keeps repeated taps from sending more code requests during the
            // wait.
            time.start();
            //获取验证码
            RequestQueue mQueue = BaseApplication.getRequestQueue(this);
            PostParams params = new PostParams();
            params.put("mobile",et_phone.getText().toString());
            // "reg" is the only difference from the reset page's request, which sends "rep" to the
            // same endpoint.
            params.put("from","reg");
            PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
                    "https://m.angler.example/index.php?s=/Api/Muser/getMverify.html", new RespListener(activity) {
                @Override
                public void getResp(JSONObject jsonObject) {
                    // The body is read twice: RespVo supplies the success flag and message, and
                    // the raw JSON supplies the data fields.
                    RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                    // 接口成功
                    if (respVo.isSucceed()) {
                        try {
                            // getString throws if "data" or "vid" is absent, which lands in the
                            // catch below and frees the button.
                            vid = jsonObject.getJSONObject("data").getString("vid");
                            inviter_code = jsonObject.getJSONObject("data").optString("inviter_code");
                            // A non-empty server code is shown greyed out and unfocusable so it
                            // can't be edited. Otherwise the field is re-enabled and cleared,
                            // which undoes a lock left by an earlier request.
                            if(!Utils.isEmpty(inviter_code)){
                                //邀请码处理
                                et_invite_code.setFocusable(false);
                                et_invite_code.setFocusableInTouchMode(false);
                                et_invite_code.setBackgroundResource(R.drawable.register_input_unedit_bg);
                                et_invite_code.setTextColor(Color.parseColor("#808080"));
                                et_invite_code.setText(inviter_code);
                            }else{
                                et_invite_code.setFocusable(true);
                                et_invite_code.setFocusableInTouchMode(true);
                                et_invite_code.setBackgroundResource(R.drawable.register_input_bg);
                                et_invite_code.setTextColor(Color.parseColor("#333333"));
                                et_invite_code.setText("");
                                et_invite_code.setHint("填写邀请码（选填）");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Calling onFinish directly restores the button at once, and cancel
                            // then stops any pending tick from disabling it again.
                            time.onFinish();
                            time.cancel();
                        }
                    } else {
                        time.onFinish();
                        time.cancel();
                    }
                    // Runs on every path, so the server message is shown after success and after
                    // failure alike.
                    toast(respVo.getMessage());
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
        // The checks run in order and only the first failing one is reported. For example, a short
        // password is reported even when the confirmation also differs.
        if(!Utils.isMobileNum(et_phone.getText().toString())){
            toast("输入合法的手机号码");
        }else if(et_password.getText().toString().trim().length()<6){
            toast("密码长度大于6位");
        }else if(!et_repassword.getText().toString().equals(et_password.getText().toString().trim())){
            toast("两次输入的密码不一致");
            // Only the confirmation is cleared on a mismatch; the password stays for a retry.
            et_repassword.setText("");
        }else if(Utils.isEmpty(vid)){
            toast("请先获取验证码");
        }else if(et_code.getText().toString().trim().length()<1){
            toast("请输入验证码");
        }else{
            showDialog("正在注册……");
            //开始调取注册的接口
            RequestQueue mQueue = BaseApplication.getRequestQueue(this);
            PostParams params = new PostParams();
            params.put("mobile",et_phone.getText().toString());
            params.put("password",et_password.getText().toString());
            params.put("repassword",et_password.getText().toString());
            params.put("verifycode",et_code.getText().toString());
            params.put("vid", vid);
            // The invite code is sent only when non-empty; a field locked by getCode already holds
            // the server's code, so that code is sent.
            if(!Utils.isEmpty(et_invite_code.getText().toString())){
                params.put("inviter_code", et_invite_code.getText().toString());
            }
            PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
                    "https://m.angler.example/index.php?s=/Api/Muser/registerStep1.html", new RespListener(activity) {
                @Override
                public void getResp(JSONObject jsonObject) {
                    RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                    // 接口成功
                    if (respVo.isSucceed()) {
                        try {
                            // If "data" or "uid" is missing, the catch only prints the stack trace
                            // and the page stays open.
                            String uid = jsonObject.getJSONObject("data").getString("uid");
                            //注册第二步
                            if(!Utils.isEmpty(guideFlag)){
                                skip(Register2Activity.class,uid,guideFlag,et_phone.getText().toString(),et_password.getText().toString());
                            }else{
                                skip(Register2Activity.class,uid,Register2Activity.NOT_GUIDE_REGISTER,et_phone.getText().toString(),et_password.getText().toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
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
        // The isEmpty test comes first so equals is never called on a null flag. Only a
        // guide-started sign-up opens MainActivity before closing.
        if(!Utils.isEmpty(guideFlag) && guideFlag.equals(GuideActivity.GUIDE_REGISTER)){
            skip(MainActivity.class);
        }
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
            // The remaining time is whole seconds by integer division; for example, 45500 ms shows
            // "45秒后重新发送".
            tv_get_code.setText((millisUntilFinished / 1000) + "秒后重新发送");// 设置倒计时时间
        }


        @Override
        public void onFinish() {
            // The response handlers also call this directly to restore the button's label,
            // clickability and white text before the 60 seconds end.
            tv_get_code.setText("重新获取验证码");
            tv_get_code.setClickable(true);
            tv_get_code.setTextColor(Color.parseColor("#ffffff"));
        }
    }

}
