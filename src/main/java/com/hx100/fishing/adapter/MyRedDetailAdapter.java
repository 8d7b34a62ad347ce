/*
 * Binds RedDetailVo records to rows of a money detail list, each with an optional action text, a
 * second line and a signed, coloured amount. Every field's visibility is set on each bind, so a
 * recycled row does not carry over the previous record's state.
 */
package com.hx100.fishing.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.adapter.UltimatCommonAdapter;
import com.pritaren.commonjar.utils.Utils;
import com.hx100.fishing.R;
import com.hx100.fishing.vo.RedDetailVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.List;

public class MyRedDetailAdapter extends UltimatCommonAdapter<RedDetailVo, MyRedDetailAdapter.ViewHolder> {

	public MyRedDetailAdapter(BaseActivity activity, List<RedDetailVo> data) {
		super(activity, ViewHolder.class, R.id.class, data, R.layout.item_myred_detail);
	}

	@Override
	public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int position) {
		if (holder instanceof ViewHolder) {
			RedDetailVo vo = getItem(position);
			ViewHolder viewHolder = (ViewHolder) holder;

			// An empty action hides its view with GONE, so it takes no space.
			if (!Utils.isEmpty(vo.getAction())) { // 操作动作
				viewHolder.tv_red_detail_action.setVisibility(View.VISIBLE);
				viewHolder.tv_red_detail_action.setText(vo.getAction());
			} else {
				viewHolder.tv_red_detail_action.setVisibility(View.GONE);
			}

			// Without an invite phone the same view shows the creation time instead, so this line
			// is always visible.
			if (!Utils.isEmpty(vo.getInvite_phone())) {
				viewHolder.tv_red_detail_invite_phone.setVisibility(View.VISIBLE);
				viewHolder.tv_red_detail_invite_phone.setText(vo.getInvite_phone());
			} else {
				viewHolder.tv_red_detail_invite_phone.setVisibility(View.VISIBLE);
				viewHolder.tv_red_detail_invite_phone.setText(vo.getCreate_time());
			}

			if (!Utils.isEmpty(vo.getMoney())) {
				viewHolder.tv_red_detail_money.setVisibility(View.VISIBLE);
				// Type "1" shows the amount as green income with "+", and any other type shows it
				// as a red outgoing amount with "-". The type must be non-null whenever a money
				// value is present.
				if (vo.getType().equals("1")) {
					viewHolder.tv_red_detail_money.setTextColor(Color.parseColor("#00cc66"));
					viewHolder.tv_red_detail_money.setText("+  " + vo.getMoney());
				} else {
					viewHolder.tv_red_detail_money.setTextColor(Color.parseColor("#E53935"));
					viewHolder.tv_red_detail_money.setText("-  " + vo.getMoney());
				}
			} else {
				viewHolder.tv_red_detail_money.setVisibility(View.GONE);
			}

		}
	}

	public static class ViewHolder extends UltimateRecyclerviewViewHolder {
		TextView tv_red_detail_action;
		TextView tv_red_detail_invite_phone;
		TextView tv_red_detail_money;


		public ViewHolder(View parent) {
			super(parent);
		}
	}
}
