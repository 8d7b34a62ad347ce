/*
 * Shows the user's coupons in two lists and lets the user pick one to hand back to another screen.
 * getCouponsData posts one request. On success it splits the reply's data object into its
 * no_expire and is_expire arrays, and updateUI gives each list its own adapter and row layout.
 * Tapping a coupon in the first list posts that Coupon on the default EventBus and closes the
 * screen, so whichever subscriber is registered receives the choice.
 */
package com.hx100.fishing.activity;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.adapter.MyCouponListAdapter;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Coupon;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class MyCouponsActivity extends BaseActivity {

    @ViewInject(R.id.new_coupons_listview)
    private ListView newCouponsLv;

    @ViewInject(R.id.old_coupons_listview)
    private ListView oldCouponsLv;

    /**
     * Created along with the activity, so it is bound to the looper of the thread that built it.
     * updateUI uses it to queue the adapter swaps.
     */
    Handler handler = new Handler();


    @Override
    protected int setLayoutResID() {
        return R.layout.activity_my_coupons;
    }

    @Override
    public void doBusiness() {
        initViews();

        //加载数据
        getCouponsData();
    }

    private void getCouponsData() {
        showDialog();
        RequestQueue mQueue = BaseApplication.getRequestQueue(this);
        PostParams params = new PostParams();
        PostRequest req = new PostRequest(activity,
                SimpleUtils.bindSidToken(activity, params),
                "https://m.fishing-app.example/index.php?s=/api/coupon/getCouponByUid",
                new RespListener(activity) {
                    @Override
                    public void getResp(JSONObject obj) {
                        RespVo vo = GsonTools
                                .getVo(obj.toString(), RespVo.class);
                        if (vo.isSucceed()) {
                            // no_expire fills the upper list and is_expire fills the lower list.
                            // Both arrays are read from the same "data" object in the reply.
                            List<Coupon> noUseCoupons = GsonTools.getList(obj.optJSONObject("data").optJSONArray("no_expire"), Coupon.class);
                            List<Coupon> isUsedCoupons = GsonTools.getList(obj.optJSONObject("data").optJSONArray("is_expire"), Coupon.class);
                            updateUI(noUseCoupons, isUsedCoupons);
                        } else if (vo.isFailed_10(activity)) {
                            finish();
                        } else {
                            toast(vo.getMessage());
                        }
                    }
                });
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * Builds new adapters on every call instead of updating existing ones, so each successful
     * response fully replaces both lists.
     */
    private void updateUI(final List<Coupon> noUseList, final List<Coupon> isUsedList) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                MyCouponListAdapter noUseAdapter = new MyCouponListAdapter(activity, noUseList, R.layout.item_coupon);
                newCouponsLv.setAdapter(noUseAdapter);
                // Same adapter class as the upper list, but the expired rows use item_coupon_used
                // as their layout.
                MyCouponListAdapter isUsedAdapter = new MyCouponListAdapter(activity, isUsedList, R.layout.item_coupon_used);
                oldCouponsLv.setAdapter(isUsedAdapter);
            }
        });
    }

    private void initViews() {
        new TitleBar(activity).setTitle("我的优惠券").back();
        // Only newCouponsLv gets a click listener; tapping a row in the expired list does nothing.
        newCouponsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Coupon curCoupon = (Coupon) adapterView.getAdapter().getItem(i);
                // A null item posts nothing and keeps the screen open.
                if (curCoupon != null) {
                    EventBus.getDefault().post(curCoupon);
                    finish();
                }
            }
        });

    }
}
