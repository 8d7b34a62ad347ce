/*
 * Binds MainVo.Items entries into header cells with an icon and a name; tapping a cell opens
 * ClassifyDetailActivity with that entry's name and type.
 */
package com.hx100.fishing.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.adapter.UltimatCommonAdapter;
import com.hx100.fishing.R;
import com.hx100.fishing.activity.ClassifyDetailActivity;
import com.hx100.fishing.fragment.MainFragment;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.MainVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.List;

public class HeaderItemAdapter extends UltimatCommonAdapter<MainVo.Items, HeaderItemAdapter.ViewHolder> {

    public MainFragment fragment;

    public HeaderItemAdapter(BaseActivity activity, List<MainVo.Items> data, MainFragment fragment) {
        super(activity, ViewHolder.class, R.id.class, data, R.layout.item_header);
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder h, int position) {
        if (h instanceof ViewHolder) {
            final MainVo.Items vo = getItem(position);
            ViewHolder holder = (ViewHolder) h;
            // A non-null thumb loads over a gray background; otherwise the loader gets a null URL,
            // clearing any image left by a recycled cell, and icon_tab_more is drawn as the
            // background instead.
            if (vo.getThumb() != null) {
                holder.iv_avatar.setBackgroundResource(R.color.bg_gray);
                holder.iv_avatar.setImageUrl(SimpleUtils.getUrl(vo.getThumb()), imageLoader);
            } else {
                holder.iv_avatar.setImageUrl(null, imageLoader);
                holder.iv_avatar.setBackgroundResource(R.drawable.icon_tab_more);
            }
            holder.tv_username.setText(vo.getName());
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry's name and type are passed on as the two extras of
                    // ClassifyDetailActivity.
                    activity.skip(ClassifyDetailActivity.class, vo.getName(), vo.getType());
                }
            });
        }
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder {

        NetworkImageView iv_avatar;
        TextView tv_username;
        LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
