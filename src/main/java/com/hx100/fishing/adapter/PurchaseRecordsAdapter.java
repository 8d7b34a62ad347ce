/*
 * Shows a user's orders as purchase-record rows, each with a picture, a title, a price and a
 * status badge, and loads an order's details from the server when its row is clicked.
 * onBindViewHolder uses the order's status string to pick the badge and the click action: "0"
 * opens the order screen through queryDetail, "-1" shows a cancelled badge and ignores clicks, and
 * any other status opens the detail screen through queryInfo. Each query shows the activity's
 * dialog and posts the order id through the inherited request queue. On success it parses the
 * reply and moves on with activity.skip, and on failure it may toast the server's message.
 */
package com.hx100.fishing.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.adapter.UltimatCommonAdapter;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.hx100.fishing.R;
import com.hx100.fishing.activity.ActDetailActivity;
import com.hx100.fishing.activity.OrderActivity;
import com.hx100.fishing.activity.OrderDetailActivity;
import com.hx100.fishing.constants.UrlConstants;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.ActDetailVo;
import com.hx100.fishing.vo.OrderDetailVo;
import com.hx100.fishing.vo.OrderListVo;
import com.hx100.fishing.vo.OrderVo;
import com.hx100.fishing.vo.RespVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.List;

import org.json.JSONObject;

public class PurchaseRecordsAdapter extends
        UltimatCommonAdapter<OrderListVo, PurchaseRecordsAdapter.ViewHolder> {

    /**
     * The row layout, the holder class and the R.id class all go to the base adapter; ViewHolder's
     * fields are never assigned in this file, so they must already be filled when onBindViewHolder
     * runs.
     */
    public PurchaseRecordsAdapter(BaseActivity activity, List<OrderListVo> data) {
        super(activity, PurchaseRecordsAdapter.ViewHolder.class, R.id.class,
                data, R.layout.item_purchase_records);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder h, int position) {
        if (h instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) h;
            final OrderListVo vo = getItem(position);
            // The default and error images are both the loading placeholder, so a row looks the
            // same while its picture loads and after the load fails.
            holder.iv_thumb
                    .setDefaultImageResId(R.drawable.ic_default_loading);
            holder.iv_thumb.setErrorImageResId(R.drawable.ic_default_loading);
            holder.iv_thumb.setImageUrl(SimpleUtils.getUrl(vo.getPicture()),
                    imageLoader);
            holder.tv_title.setText(vo.getTitle());
                // The total price is inserted into the now_buy_price format string, so that
                // resource's placeholder must suit the value getTotal_price returns, or
                // String.format throws.
                String cost = String
                        .format(activity.getResources().getString(
                                R.string.now_buy_price), vo.getTotal_price());
                holder.tv_order_cost.setText(cost);
            // Because equals is called on the literals, a null status matches neither "-1" nor "0"
            // and falls to the else branch with the paid or shipped badges.
            if("-1".equals(vo.getStatus()) || "0".equals(vo.getStatus())) {
                if("0".equals(vo.getStatus())) {
                    // Each branch sets the visibility of both badges and its own click listener
                    // because holders are reused across positions; otherwise a recycled row would
                    // keep the badge or action of the order it showed before.
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status_ok.setVisibility(View.GONE);

                    holder.rl_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            queryDetail(vo.getOrder_id(),vo.getType());
                        }
                    });
                } else if("-1".equals(vo.getStatus())) {
                    holder.tv_status.setVisibility(View.GONE);
                    holder.tv_status_ok.setVisibility(View.VISIBLE);
                    holder.tv_status_ok.setBackgroundResource(R.drawable.order_status_bg1);
                    holder.tv_status_ok.setTextColor(Color.parseColor("#808080"));
                    holder.tv_status_ok.setText("已取消");

                    // Cancelled orders do nothing on click
                    holder.rl_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            } else {
                holder.tv_status.setVisibility(View.GONE);
                holder.tv_status_ok.setVisibility(View.VISIBLE);
                // For example, status "3" gives the green 已发货 (shipped) badge, while "1", "2" or
                // null give the grey 已付款 (paid) badge, which has the same style as the cancelled
                // one.
                if("3".equals(vo.getStatus())) {
                    holder.tv_status_ok.setBackgroundResource(R.drawable.order_status_fahuo_bg);
                    holder.tv_status_ok.setTextColor(Color.parseColor("#43b56b"));
                    holder.tv_status_ok.setText("已发货");
                }else {
                    holder.tv_status_ok.setBackgroundResource(R.drawable.order_status_bg1);
                    holder.tv_status_ok.setTextColor(Color.parseColor("#808080"));
                    holder.tv_status_ok.setText("已付款");
                }
                holder.rl_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type "1" maps to 1 and any other type maps to 2; queryInfo then passes
                        // the number on to the detail screen as "1" or "2".
                        if(vo.getType().equals("1")) {
                            queryInfo(vo.getOrder_id(),1);
                        } else {
                            queryInfo(vo.getOrder_id(),2);
                        }
                    }
                });
            }
        }
    }


    /**
     * On success the reply's data is read as an OrderVo and OrderActivity is opened with it; a
     * type of "1" also passes "FROM_ACT_TO_ORDER" to skip.
     */
    private void queryDetail(String orderId,final String type) {
        activity.showDialog();
        PostParams params = new PostParams();
        params.put("order_id",orderId);
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
                UrlConstants.ORDER_DETAIL, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if(vo.isSucceed()) {
                    OrderVo order = (OrderVo) vo.getData(obj, OrderVo.class);
                    if(type.equals("1")) {
                        activity.skip(OrderActivity.class, order, "FROM_ACT_TO_ORDER");
                    } else {
                        activity.skip(OrderActivity.class, order);
                    }

                } else if (!vo.isFailed_10(activity)) {
                    activity.toast(vo.getMessage());
                }
            }
        });
        // The request is queued and start is called on every query, so sending does not rely on
        // the queue having been started elsewhere.
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * This calls the same ORDER_DETAIL endpoint with the same order_id as queryDetail, but it
     * reads the reply as OrderDetailVo and opens OrderDetailActivity instead.
     */
    private void queryInfo(String orderId, final int type) {
        activity.showDialog();
        PostParams params = new PostParams();
        params.put("order_id",orderId);
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
                UrlConstants.ORDER_DETAIL, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if(vo.isSucceed()) {
                    OrderDetailVo order = (OrderDetailVo) vo.getData(obj, OrderDetailVo.class);

                        activity.skip(OrderDetailActivity.class, order,""+type);

                } else if (!vo.isFailed_10(activity)) {
                    activity.toast(vo.getMessage());
                }
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * Posts an activity id to MY_ACT_LIST and opens ActDetailActivity with the reply read as
     * ActDetailVo, with the same dialog, success and failure handling as the order queries.
     */
    private void skiptoActDetail(String act_id) {
        activity.showDialog();
        PostParams params = new PostParams();
        params.put("activity_id", act_id);
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
                UrlConstants.MY_ACT_LIST, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed()) {
                    ActDetailVo vo1 = (ActDetailVo) vo.getData(obj, ActDetailVo.class);
                    activity.skip(ActDetailActivity.class, vo1);
                } else if (!vo.isFailed_10(activity)) {
                    activity.toast(vo.getMessage());
                }
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        NetworkImageView iv_thumb;
        TextView tv_title;
        TextView tv_order_cost;
        TextView tv_order_hint;
        TextView tv_status,tv_status_ok;
        RelativeLayout rl_container;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
