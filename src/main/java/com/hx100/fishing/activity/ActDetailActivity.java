/*
 * Shows one event registration handed in when the screen opens: its image, title, address, contact
 * phone, cost and a status label. doBusiness fills these views once from that value and maps the
 * status and verification codes to a label style and hint visibility. It also wires the detail row
 * to open DetailActivity and the phone number to the dialer.
 */
package com.hx100.fishing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.ActDetailVo;
import com.hx100.fishing.vo.Article;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;

import org.json.JSONObject;

public class ActDetailActivity extends BaseActivity {
    @ViewInject(R.id.iv_image)
    private NetworkImageView iv_image;
    @ViewInject(R.id.tv_subject)
    private TextView tv_subject;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;
    @ViewInject(R.id.tv_cost)
    private TextView tv_cost;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_count)
    private TextView tv_count;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.tv_orderid)
    private TextView tv_orderid;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.ll_hint)
    private LinearLayout ll_hint;
    @ViewInject(R.id.rl_go_detail)
    private RelativeLayout rl_go_detail;
    private RequestQueue mQueue;

    /**
     * The registration shown here, read from getVo("0"). It must be non-null, because doBusiness
     * reads from it straight away.
     */
    private ActDetailVo actVo;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_act_detail;
    }

    @Override
    public void doBusiness() {
        // The app's shared queue, used by the image loader below.
        mQueue = BaseApplication.getRequestQueue(activity);
        new TitleBar(activity).setTitle("已报名").back();

        actVo = (ActDetailVo) getVo("0");
        // The loading placeholder doubles as the error image, so a failed download keeps showing
        // it.
        iv_image.setDefaultImageResId(R.drawable.ic_default_loading);
        iv_image.setErrorImageResId(R.drawable.ic_default_loading);
        // The thumb value goes through SimpleUtils.getUrl before loading, and the loader caches
        // bitmaps in BitmapCache's single instance.
        iv_image.setImageUrl(SimpleUtils.getUrl(actVo.getThumb()), new ImageLoader(mQueue,BitmapCache.getInstance()));

        tv_subject.setText(actVo.getTitle());
        // Tapping the row opens DetailActivity with the registration's article id.
        rl_go_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isEmpty(actVo.getArticle_id()+"")) {
                    skip(DetailActivity.class, Integer.valueOf(actVo.getArticle_id()));
                }
            }
        });
        tv_address.setText(actVo.getAddress());
        tv_tel.setText(actVo.getContact_phone());
        tv_cost.setText(actVo.getCost());

        // Status "3" overrides verification: the label turns grey and the hint is hidden.
        // Otherwise the verification code picks the style: "1" gives green success text, "0" gives
        // grey pending text, and "2" gives rejected text on grey with the hint shown. For example,
        // status "1" with verified "2" shows the rejected label and the hint. Any other value
        // leaves the label and hint as the layout set them.
        if ("3".equals(actVo.getStatus())) {//已结束
            ll_hint.setVisibility(View.GONE);
            tv_status.setText("活动已结束");
            tv_status.setTextColor(Color.parseColor("#ffffff"));
            tv_status.setBackgroundColor(Color.parseColor("#999999"));
        } else {
            if ("1".equals(actVo.getVerified())) {//已审核
                ll_hint.setVisibility(View.GONE);
                tv_status.setText("报名成功");
                tv_status.setTextColor(Color.parseColor("#00cc66"));
                tv_status.setBackgroundColor(Color.parseColor("#ffffff"));
            } else if("0".equals(actVo.getVerified())) {
                ll_hint.setVisibility(View.GONE);
                tv_status.setText("审核中");
                tv_status.setTextColor(Color.parseColor("#808080"));
                tv_status.setBackgroundColor(Color.parseColor("#ffffff"));
            } else if("2".equals(actVo.getVerified())){
                ll_hint.setVisibility(View.VISIBLE);
                tv_status.setText("未通过审核");
                tv_status.setTextColor(Color.parseColor("#ffffff"));
                tv_status.setBackgroundColor(Color.parseColor("#808080"));
            }
        }
        // Opens the dialer prefilled with the displayed number; ACTION_DIAL needs no call
        // permission because the user still places the call.
        tv_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_tel.getText().toString()));
                startActivity(intent);
            }
        });
    }

    private void skiptoDetail(String article_id) {
        activity.showDialog();
        PostParams params = new PostParams();
        //调接口
        params.put("id", article_id);
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.fishing.example/index.php?s=/Api/Cdfer/detail.html",
                new RespListener(activity) {
                    @Override
                    public void getResp(JSONObject obj) {
                        RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                        if (vo.isSucceed()) {
                            Article article = (Article) vo.getData(obj, Article.class);
                            activity.skip(DetailActivity.class, article);
                        } else {
                            if (!vo.isFailed_10(activity)) {
                                activity.toast(vo.getMessage());
                            }
                        }
                    }
                });
        mQueue.add(req);
        mQueue.start();
    }
}
