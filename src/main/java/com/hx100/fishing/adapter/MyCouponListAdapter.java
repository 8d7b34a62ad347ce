/*
 * Fills an adapter-backed list with Coupon rows, using a plain BaseAdapter and the holder-in-tag
 * pattern. getView inflates the given layout only when no recycled view is passed in. It then
 * finds the four TextViews once and stores them in a ViewHolder set as the view's tag, and later
 * calls read the holder back from that tag. Each bind writes the amount, title and end date, and
 * makes the rule text open a dialog with a fixed message.
 */
package com.hx100.fishing.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritaren.commonjar.activity.BaseActivity;
import com.hx100.fishing.R;
import com.hx100.fishing.vo.Coupon;

import java.util.List;

public class MyCouponListAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so changes made to it show up on the next getCount and
     * getView.
     */
    private List<Coupon> couponList;
    private BaseActivity baseActivity;
    /**
     * Layout resource that must contain the four coupon views looked up in getView.
     */
    private int layoutId;

    public MyCouponListAdapter(BaseActivity baseActivity, List<Coupon> mCouponList, int layoutId) {
        this.baseActivity = baseActivity;
        couponList = mCouponList;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override
    public Coupon getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout attributes have no parent to
            // resolve against.
            convertView = LayoutInflater.from(baseActivity).inflate(layoutId,
                    null);

            viewHolder = new ViewHolder();
            viewHolder.moneyCount = (TextView) convertView.findViewById(R.id.coupon_money_count);
            viewHolder.couponTitle = (TextView) convertView.findViewById(R.id.coupon_title);
            viewHolder.couponDeadTime = (TextView) convertView.findViewById(R.id.coupon_dead_time);
            viewHolder.useRule = (TextView) convertView.findViewById(R.id.coupon_use_rule);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Coupon coupon = getItem(position);
        if (coupon != null) {
            // Drops the last three characters of the price, so "25.00" shows as "25"; the price
            // must be at least three characters long, or substring throws.
            viewHolder.moneyCount.setText(coupon.getPrice().substring(0,coupon.getPrice().length()-3));
            viewHolder.couponTitle.setText(coupon.getTitle());
            viewHolder.couponDeadTime.setText("有效期至" + coupon.getEnd_time_str());
            // A new listener is set on every bind; it only shows an informational dialog whose
            // button dismisses it.
            viewHolder.useRule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(baseActivity).setMessage("点击使用优惠券，可以享受优惠哦").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        TextView moneyCount;
        TextView couponTitle;
        TextView couponDeadTime;
        TextView useRule;
    }
}
