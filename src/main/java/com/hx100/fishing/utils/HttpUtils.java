/*
 * Shared POST helper: it resolves api through SimpleUtils.getUrl, adds the session parameters with
 * bindSidToken, logs the raw JSON and decodes it into RespVo. Only a successful response reaches
 * postRespCallback, which gets both the raw JSON and the decoded vo. Any other response shows its
 * message as a toast, and the callback is not called.
 */
package com.hx100.fishing.utils;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.hx100.fishing.vo.RespVo;

import org.json.JSONObject;

public class HttpUtils {

    public interface PostRespCallback {
        void getRespVo(JSONObject json, RespVo vo);
    }

    public static void getPostRequest(final BaseActivity activity, PostParams postParams,
                                      String api, final PostRespCallback postRespCallback) {
        RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, postParams), SimpleUtils.getUrl(api), new RespListener(activity) {

            @Override
            public void getResp(JSONObject obj) {
                Log.i("jsonobj", obj.toString());
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed()) {

                    postRespCallback.getRespVo(obj, vo);
                } else {
                    activity.toast(vo.getMessage());
                    if (vo.isFailed_10(activity)) {
                    }
                }
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

}
