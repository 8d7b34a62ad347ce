/*
 * Binds Article items to rows of the main list. Each row gets a square network thumbnail, an
 * optional coloured category tag, and a click that opens DetailActivity with the article id.
 * onBindViewHolder sets these shared parts, then setShowItemView hides every type-specific view
 * through setRelativeViewVisibleGone and fills one of two layouts: setMiJiView for type "1" and
 * setOtherView for any other non-empty type. The reset must come first because holders are
 * recycled, so a row would otherwise keep fields shown for an earlier article. The thumbnail size
 * is computed once in the constructor and reused for every row.
 */
package com.hx100.fishing.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.adapter.UltimatCommonAdapter;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.Utils;
import com.hx100.fishing.R;
import com.hx100.fishing.activity.DetailActivity;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Article;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.List;

/**
 * 主界面列表填充
 */
public class MainListAdapter extends UltimatCommonAdapter<Article, MainListAdapter.ViewHolder> {

    /**
     * Thumbnail width in pixels, a fixed share of the screen width computed once per adapter.
     */
    private int pic_width;
    /**
     * Set equal to pic_width, so the thumbnail is square.
     */
    private int pic_height;

    public MainListAdapter(BaseActivity activity, List<Article> dataList) {
        super(activity, ViewHolder.class, R.id.class, dataList, R.layout.item_index_list);

        // Scales 180 out of a 640-wide design to the real screen with integer math; a
        // 1080-pixel-wide screen gives 1080 * 180 / 640 = 303 after truncation.
        pic_width = AppUtils.getWidth(activity) * 180 / 640;
        pic_height = pic_width;

    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder viewHolder, int position) {
        // Only holders of this adapter's own ViewHolder type are bound; any other holder is left
        // untouched.
        if (viewHolder instanceof ViewHolder) {
            // 这里要确保有数据
            ViewHolder holder = (ViewHolder) viewHolder;
            final Article article = getItem(position);

            // The cast requires the image's parent in item_index_list to be a FrameLayout,
            // otherwise it throws ClassCastException.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder
                    .item_index_list_img.getLayoutParams();

            lp.width = pic_width;
            lp.height = pic_height;
            // Setting the params back makes the fixed size apply to new and recycled rows alike.
            holder.item_index_list_img.setLayoutParams(lp);

            // The same placeholder shows while the image loads and when the load fails.
            holder.item_index_list_img.setDefaultImageResId(R.drawable.ic_default_loading);
            holder.item_index_list_img.setErrorImageResId(R.drawable.ic_default_loading);
            holder.item_index_list_img.setImageUrl(SimpleUtils.getUrl(article.getThumb()),
                    imageLoader);

            // The tag needs both a category name and a colour; if either is missing, the tag is
            // hidden with GONE so it takes no space.
            if (!Utils.isEmpty(article.getCate_name()) && !Utils.isEmpty(article.getColor())) {
                holder.item_index_list_tag.setVisibility(View.VISIBLE);
                holder.item_index_list_tag.setText(article.getCate_name());
                // The colour may arrive with or without a leading '#', so both "#ff6600" and
                // "ff6600" are parsed as "#ff6600". charAt(0) is only reached after the emptiness
                // check, and Color.parseColor throws IllegalArgumentException for text it cannot
                // read.
                if (article.getColor().charAt(0) == '#') {
                    holder.item_index_list_tag.setBackgroundColor(Color.parseColor(article
                            .getColor()));
                } else {
                    holder.item_index_list_tag.setBackgroundColor(Color.parseColor("#" + article
                            .getColor()));
                }
            } else {
                holder.item_index_list_tag.setVisibility(View.GONE);
            }

            // Runs after the shared fields, so the type-specific layout is applied last.
            setShowItemView(holder, article);

            holder.ll_item_index_list.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new listener is set on every bind and replaces the one from the holder's
                    // previous article; it captures this position's article and passes its id as
                    // an Integer.
                    activity.skip(DetailActivity.class, Integer.valueOf(article.getId()));
                }
            });

        }
    }

    // 根据type显示不同布局
    private void setShowItemView(ViewHolder holder, Article article) {
        // Clears every optional view first so a recycled row shows only what this article
        // provides; if the type is empty, nothing beyond the shared fields is shown.
        setRelativeViewVisibleGone(holder);
        if (!Utils.isEmpty(article.getType())) {
            switch (article.getType()) {
                case "1": // 分享秘籍
                    setMiJiView(holder, article);
                    break;
                default:
                    setOtherView(holder, article);
                    break;
            }
        }

    }

    // type 不为 1
    private void setOtherView(ViewHolder holder, Article article) {
        // Both rows of the non-type-1 layout are shown, while each field inside them stays
        // INVISIBLE unless its value is present.
        holder.rl_item_index_list_er.setVisibility(View.VISIBLE);
        holder.rl_item_index_list_san.setVisibility(View.VISIBLE);
        // 名称
        holder.item_index_list_name.setText(article.getTitle());
        // 时间
        if (!Utils.isEmpty(article.getExtend().getBegin_time())) {
            holder.item_index_list_time.setVisibility(View.VISIBLE);
            // A value made only of digits is taken as Unix seconds and multiplied by 1000 to get
            // milliseconds, so "1500000000" becomes 1500000000000 before it is formatted as month,
            // day and time; any other text is shown unchanged.
            if (article.getExtend().getBegin_time().toString().matches("[0-9]+")) { // 时间戳
                holder.item_index_list_time.setText(Utils.formatTime(Long.parseLong(article
                                .getExtend().getBegin_time()) * 1000,
                        "MM月dd HH:mm"));
            } else {
                holder.item_index_list_time.setText(article.getExtend().getBegin_time());
            }
        }
        // 地点
        if (!Utils.isEmpty(article.getExtend().getAddress())) {
            holder.item_index_list_address.setVisibility(View.VISIBLE);
            holder.item_index_list_address.setText(article.getExtend().getAddress());
        }
        // 现在的价格
        if (!Utils.isEmpty(article.getExtend().getPrice())) {
            holder.item_index_list_nowprice.setVisibility(View.VISIBLE);
            // The price must parse as a float; a value of zero or below shows the free label
            // instead of the formatted price.
            if (Float.parseFloat(article.getExtend().getPrice()) > 0) {
                String nowprice = String.format(activity.getResources().getString(R.string
                                .now_buy_price),
                        article.getExtend().getPrice());
                holder.item_index_list_nowprice.setText(nowprice);
            } else {
                holder.item_index_list_nowprice.setText("免费");
            }
        }
        // 划掉的老价格
        if (!Utils.isEmpty(article.getExtend().getOld_price())) {
            holder.item_index_list_oldprice.setVisibility(View.VISIBLE);
            // Old price and a non-empty price must parse as doubles here. When they are equal the
            // old price is hidden with INVISIBLE, which keeps its space.
            if (!Utils.isEmpty(article.getExtend().getPrice())
                    && Double.parseDouble(article.getExtend().getOld_price()) == Double.parseDouble
                    (article.getExtend().getPrice())) {
                holder.item_index_list_oldprice.setBackgroundDrawable(null);
                holder.item_index_list_oldprice.setVisibility(View.INVISIBLE);
            } else {
                // When the prices differ or there is no price, the old price gets the line_del
                // background for the crossed-out look.
                holder.item_index_list_oldprice.setBackgroundDrawable(activity.getDrawableRes(R
                        .drawable.line_del));
            }
            holder.item_index_list_oldprice.setText(article.getExtend().getOld_price());
        }
        // 若折扣为0，则不显示
        if (!Utils.isEmpty(article.getExtend().getRed())) {
            // A discount that parses to exactly zero stays INVISIBLE and keeps its space; any
            // other value is formatted with the discount string resource.
            if (Double.parseDouble(article.getExtend().getRed()) != 0) {
                holder.item_index_list_discount.setVisibility(View.VISIBLE);
                String discount = String.format(activity.getResources().getString(R.string
                                .discount),
                        article.getExtend().getRed());
                holder.item_index_list_discount.setText(discount);
            } else {
                holder.item_index_list_discount.setVisibility(View.INVISIBLE);
            }
        }
        // 已售
        if (!Utils.isEmpty(article.getExtend().getSold())) {
            holder.item_index_list_sold.setVisibility(View.VISIBLE);
            holder.item_index_list_soldnum.setVisibility(View.VISIBLE);
            // Type "3" labels the count as sign-ups and every other type labels it as sold; the
            // count text is the same in both branches.
            if (article.getType().equals("3")) { // 报名人数
                holder.item_index_list_sold.setText("已报名");
                holder.item_index_list_soldnum.setText(article.getExtend().getSold());
            } else {
                holder.item_index_list_sold.setText("已售");
                holder.item_index_list_soldnum.setText(article.getExtend().getSold());
            }
        }
    }

    // type = 1
    private void setMiJiView(ViewHolder holder, Article article) {
        // The type-1 layout uses its own pair of rows, separate from the ones setOtherView shows.
        holder.rl_item_index_list_two.setVisibility(View.VISIBLE);
        holder.rl_item_index_list_three.setVisibility(View.VISIBLE);
        // 名字
        holder.item_index_list_name.setText(article.getTitle());
        // 秘籍产品
        if (!Utils.isEmpty(article.getDesc())) {
            holder.item_index_list_miji.setVisibility(View.VISIBLE);
            holder.item_index_list_miji.setText(article.getDesc());
        }
        // 点赞
        if (!Utils.isEmpty(article.getZan_num() + "")) {
            // The like count is turned into text by string concatenation before it is checked and
            // displayed.
            holder.item_index_list_like_num.setVisibility(View.VISIBLE);
            holder.item_index_list_like_num.setText(article.getZan_num()+"");
        } else {
            holder.item_index_list_like_num.setVisibility(View.VISIBLE);
            holder.item_index_list_like_num.setText("0");
        }
        // 评论
        if (!Utils.isEmpty(article.getReply_count())) {
            holder.item_index_list_comment_num.setVisibility(View.VISIBLE);
            holder.item_index_list_comment_num.setText(article.getReply_count());
        } else {
            holder.item_index_list_comment_num.setVisibility(View.VISIBLE);
            holder.item_index_list_comment_num.setText("0");
        }
    }


    // 所有显示数据默认不显示
    public void setRelativeViewVisibleGone(ViewHolder holder) {
        // Fields are set INVISIBLE so they keep their space in the layout, while the four
        // container rows are set GONE and take no space until a layout method shows them.
        holder.item_index_list_time.setVisibility(View.INVISIBLE);
        holder.item_index_list_address.setVisibility(View.INVISIBLE);
        holder.item_index_list_nowprice.setVisibility(View.INVISIBLE);
        holder.item_index_list_oldprice.setVisibility(View.INVISIBLE);
        holder.item_index_list_discount.setVisibility(View.INVISIBLE);
        holder.item_index_list_sold.setVisibility(View.INVISIBLE);
        holder.item_index_list_soldnum.setVisibility(View.INVISIBLE);
        holder.item_index_list_miji.setVisibility(View.INVISIBLE);
        holder.item_index_list_like_num.setVisibility(View.INVISIBLE);
        holder.item_index_list_comment_num.setVisibility(View.INVISIBLE);
        holder.rl_item_index_list_er.setVisibility(View.GONE);
        holder.rl_item_index_list_san.setVisibility(View.GONE);
        holder.rl_item_index_list_two.setVisibility(View.GONE);
        holder.rl_item_index_list_three.setVisibility(View.GONE);
    }


    /**
     * Holds the row's views. No field is assigned in this file; the adapter's constructor passes
     * this class together with R.id.class to UltimatCommonAdapter.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        LinearLayout ll_item_index_list;
        NetworkImageView item_index_list_img;
        TextView item_index_list_tag;

        RelativeLayout rl_item_index_list_er;
        RelativeLayout rl_item_index_list_san;
        RelativeLayout rl_item_index_list_two;
        RelativeLayout rl_item_index_list_three;

        TextView item_index_list_name;
        TextView item_index_list_time;
        TextView item_index_list_address;
        TextView item_index_list_nowprice; // 现在的钱
        TextView item_index_list_oldprice; // 原来的钱
        TextView item_index_list_discount; // 折扣
        TextView item_index_list_sold;
        TextView item_index_list_soldnum;

        TextView item_index_list_miji; // 秘籍内容

        TextView item_index_list_like_num;
        TextView item_index_list_comment_num;

        public ViewHolder(View parent) {
            super(parent);
        }
    }
}
