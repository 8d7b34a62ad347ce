/*
 * Shows a refund form for an order passed in under extra key "0": its total price, plus one row
 * per redeem code with its expiry time and a checkbox. The submit button posts the order id to the
 * refund API. Success opens RefundResultActivity; failure shows the server message.
 */
package com.hx100.fishing.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import com.hx100.fishing.vo.OrderDetailVo;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;

import org.json.JSONObject;

/**
 * 退款
 */

public class RefundActivity extends BaseActivity {
    @ViewInject(R.id.ll_code_container)
    private LinearLayout ll_code_container;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    private OrderDetailVo vo;

    @Override
    public void doBusiness() {
        new TitleBar ( activity ).setTitle ( "申请退款" ).back ();

        vo = (OrderDetailVo) getVo ( "0" );
        // `vo` is set here and later read by refund, so refund relies on doBusiness having run
        // first.
        tv_money.setText ( vo.getTotal_price () );

        if (!Utils.isEmpty ( vo.getCode () )) {
            for (OrderDetailVo.Code code : vo.getCode ()) {
                View view = makeView ( R.layout.item_code );
                TextView tv_code = (TextView) view.findViewById ( R.id.tv_code );
                TextView tv_time = (TextView) view.findViewById ( R.id.tv_time );
                TextView tv_status = (TextView) view.findViewById ( R.id.tv_status );
                CheckBox cb_refund = (CheckBox) view.findViewById ( R.id.cb_refund );
                tv_code.setText ( code.getCode () );
                // The rows reuse item_code, but here the status text is hidden and the refund
                // checkbox is shown.
                tv_status.setVisibility ( View.GONE );
                cb_refund.setVisibility ( View.VISIBLE );
                tv_time.setText ( code.getExpire_time () );
                ll_code_container.addView ( view );
            }
        }
    }

    @OnClick(R.id.btn_submit)
    void refund(View view) {
        showDialog ();
        RequestQueue mQueue = BaseApplication.getRequestQueue(this);
        PostParams params = new PostParams ();
        // Only the order id is sent; the checkbox states are not read in this method.
        params.put ( "order_id", vo.getId () );

        String url = "https://m.app.example/index.php?s=/api/order/refund";
        PostRequest req = new PostRequest ( activity, SimpleUtils.bindSidToken(activity,params), url, new RespListener ( activity ) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo respVo = GsonTools.getVo ( obj.toString (), RespVo.class );
                if (respVo.isSucceed ()) {
                    RefundActivity.this.skip ( RefundResultActivity.class );
                } else {
                    RefundActivity.this.toast ( respVo.getMessage () );
                }
            }
        } );
        mQueue.add ( req );
        mQueue.start ();
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_refund;
    }
}
