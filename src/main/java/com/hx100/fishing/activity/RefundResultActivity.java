/*
 * Shows the refund-result screen, with its title and the activity_pay_result layout, after a
 * refund request succeeds.
 */
package com.hx100.fishing.activity;

import android.widget.LinearLayout;

import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.widget.TitleBar;

/**
 * 退款结果
 */

public class RefundResultActivity extends BaseActivity {
    @ViewInject(R.id.ll_success)
    private LinearLayout ll_success;

    @Override
    public void doBusiness() {
        new TitleBar ( activity ).setTitle ( "申请退款" ).back ();
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_pay_result;
    }
}
