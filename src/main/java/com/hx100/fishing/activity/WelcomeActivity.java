/*
 * Shows a splash screen, then after a countdown opens either the guide or the main screen and
 * closes itself. doBusiness creates the cache folders, opens the "fishing_sp" preferences and the
 * shared request queue, picks the delay, and starts a TimeCount whose onFinish does the
 * navigation. With ads enabled, an ad URL saved on an earlier launch is faded in over the logo and
 * the delay grows to 5000 ms, while loadAd fetches the next ad and saves or clears its URL for a
 * later launch. onDestroy cancels the timer so a closed splash never opens another screen.
 */
package com.hx100.fishing.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.InitUtil;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.constants.UrlConstants;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.vo.TopSearchesVo;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    @ViewInject(R.id.iv_adv)
    private NetworkImageView iv_adv;
    @ViewInject(R.id.iv_logo)
    private RelativeLayout iv_logo;
    /**
     * Gates the whole ad path; while it is false the splash lasts 3000 ms and no ad request is
     * sent.
     */
    private boolean isShowAd = false;
    private SpUtil sp;
    private RequestQueue mQueue;
    private TimeCount time;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_welcome;
    }

    @Override
    public void doBusiness() {
        initBaseFolder();
        //判断广告啊
        sp = new SpUtil(activity, "fishing_sp");
        mQueue = BaseApplication.getRequestQueue(activity);
        // The 3000 ms default becomes 5000 only when an ad URL is already cached, leaving time for
        // the 2000 ms fade plus about three seconds of viewing.
        int count = 3000;
        if (isShowAd) {
            if(!Utils.isEmpty(sp.getStringValue("fishing_adv"))){
                count = 5000;
                showAd();
            }
            // Runs whether or not an ad was shown, so the ad on screen is always one saved
            // earlier; this response only updates the preferences.
            loadAd();
        }
        // The 1000 ms tick interval only drives onTick, which does nothing; only onFinish acts.
        time = new TimeCount(count, 1000);
        time.start();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (Back) stops the countdown, so no next screen opens afterwards.
        time.cancel();
        super.onDestroy();
    }

    private void showAd() {
        iv_adv.setImageUrl(sp.getStringValue("fishing_adv"),new ImageLoader(mQueue,BitmapCache.getInstance()));
        crossfade();
    }

    private void loadAd(){
        PostParams params = new PostParams();
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity,params), "https://m.fishing.example/index.php?s=/api/cdfer/getStartAds", new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo<TopSearchesVo.Adv> vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if(vo.isSucceed()){
                    TopSearchesVo.Adv adv = vo.getData(obj,TopSearchesVo.Adv.class);
                    // On success both URLs are saved; on failure both keys are removed, so showAd,
                    // which checks only "fishing_adv", skips the ad next time.
                    sp.setValue("fishing_adv", SimpleUtils.getUrl(adv.getThumb()));
                    sp.setValue("fishing_link",SimpleUtils.getUrl(adv.getLink()));
                }else{
                    sp.remove("fishing_adv");
                    sp.remove("fishing_link");
                }
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * Ad goes from alpha 0 to 1 while the logo goes from its current alpha to 0, both over 2000
     * ms; setListener(null) clears any listener left on the ad's animator.
     */
    private void crossfade() {
        iv_adv.setAlpha(0f);
        iv_adv.setVisibility(View.VISIBLE);
        iv_adv.animate()
                .alpha(1f)
                .setDuration(2000)
                .setListener(null);
        iv_logo.animate()
                .alpha(0f)
                .setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE after the fade so the invisible logo no longer takes layout space.
                        iv_logo.setVisibility(View.GONE);
                    }
                });
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reads the same "fishing_sp" preferences file to decide between the guide and the
            // main screen.
            if (AppUtils.needShowGuide(activity, "fishing_sp")) {
                skip(GuideActivity.class);
            } else {
                skip(MainActivity.class);
            }
            // Finishing the splash keeps Back on the next screen from returning to it.
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Called first in doBusiness so the image cache and ad folders exist before any image loads.
     */
    public void initBaseFolder() {
        InitUtil.createImageCacheFolder(this, UrlConstants.IMAGE_CACHE_FOLDER_NAME);
        InitUtil.createAdFolder(this, UrlConstants.AD_FOLDER_NAME);
    }
}
