/*
 * Binds Article items into main feed rows in two modes. Rows whose is_ad is "1" show only the
 * cover and an ad label and open ADVActivity with the article's link. Other rows show title, tags,
 * like count and a like button and open DetailActivity with the article. Because holders are
 * recycled between both modes, each branch resets every view the other branch changes. doFavArtcle
 * posts a like and on success changes only the row's views, not the Article object.
 */
package com.hx100.fishing.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.adapter.UltimatCommonAdapter;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.hx100.fishing.R;
import com.hx100.fishing.activity.ADVActivity;
import com.hx100.fishing.activity.DetailActivity;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Article;
import com.hx100.fishing.vo.ArticleDetail;
import com.hx100.fishing.vo.RespVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.List;

import org.json.JSONObject;

public class MainAdapter extends UltimatCommonAdapter<Article, MainAdapter.ViewHolder> {

    public MainAdapter(BaseActivity activity, List<Article> data) {
        super(activity, ViewHolder.class, R.id.class, data, R.layout.item_main);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder h, final int position) {
        // Nothing is bound while Utils.isEmpty reports the data list empty.
        if (h instanceof ViewHolder && !Utils.isEmpty(data)) {
            final ViewHolder holder = (ViewHolder) h;
            final Article article = getItem(position);
            holder.iv_cover.setImageUrl(SimpleUtils.getUrl(article.getThumb()), imageLoader);
            // Compared as a string; "1".equals avoids a NullPointerException, and a null or any
            // other value is treated as an article.
            if ("1".equals(article.getIs_ad())) {
                // Ad rows reset the like background too, so a recycled row does not keep the liked
                // look.
                holder.like_bg.setBackgroundResource(R.drawable.main_unlike_bg);
                holder.rl_tag_container.setVisibility(View.GONE);
                holder.tv_title.setVisibility(View.GONE);
                holder.iv_like.setVisibility(View.GONE);
                holder.tv_like_num.setVisibility(View.GONE);
                holder.tv_ad.setVisibility(View.VISIBLE);
                holder.iv_cover2.setVisibility(View.GONE);

                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.skip(ADVActivity.class,article.getLink());
                    }
                });
                // An empty listener replaces any like listener left by a recycled article row.
                holder.like_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                // Every view the ad branch hides is shown again here; iv_cover2 is handled by
                // position below.
                holder.tv_ad.setVisibility(View.GONE);
                holder.tv_like_num.setVisibility(View.VISIBLE);
                holder.rl_tag_container.setVisibility(View.VISIBLE);
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.iv_like.setVisibility(View.VISIBLE);
                holder.tv_title.setText(article.getTitle());
                // Counts above 99 get a "+" appended to the number: 150 shows "150+", while 99
                // shows "99".
                if (article.getZan_num() > 99) {
                    holder.tv_like_num.setText(article.getZan_num() + "+");
                } else {
                    holder.tv_like_num.setText("" + article.getZan_num());
                }
                // is_zaned 1 means already liked: full heart, liked color, and the listener is
                // removed so it cannot be liked again.
                if (1 == article.getIs_zaned()) {
                    holder.like_bg.setBackgroundResource(R.drawable.main_liked_bg);
                    holder.iv_like.setImageResource(R.drawable.heart_full);
                    holder.tv_like_num.setTextColor(activity.getResources().getColor(R.color.main_liked_color));
                    holder.like_bg.setOnClickListener(null);
                } else {
                    holder.like_bg.setBackgroundResource(R.drawable.main_unlike_bg);
                    holder.iv_like.setImageResource(R.drawable.heart);
                    holder.tv_like_num.setTextColor(Color.WHITE);
                    // Liking needs a login; otherwise only a toast is shown and no request is
                    // sent.
                    holder.like_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (SimpleUtils.isLogin(activity)) {
                                doFavArtcle("" + article.getId(), holder.iv_like, holder.tv_like_num,holder.animation,holder.like_bg);
                            } else {
                                activity.toast("请先登录");
                            }
                        }
                    });
                }
                // Cleared before adding so a recycled row does not collect tags from earlier
                // bindings.
                holder.line_tag.removeAllViews();
                if (article.getTags() != null) {
                    int i = 0;
                    //TODO 类别要不要用一个LinearLayout显示
                    for (ArticleDetail.Tag tag : article.getTags()) {
                        if (i == 0) {
                            TextView textView = new TextView(activity);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            textView.setTextColor(activity.getResources().getColor(R.color.main_tag_color));
                            // getDimensionPixelSize already returns pixels, so the size is set in
                            // COMPLEX_UNIT_PX to avoid scaling it twice.
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.textview_min));
                            int dp5 = AppUtils.dip2px(activity, 5);
                            int dpThemePadding = activity.getResources().getDimensionPixelSize(R.dimen.theme_padding);
                            textView.setPadding(dp5, dpThemePadding, dp5, dpThemePadding);
                            textView.setText(tag.getTitle());
                            textView.setLayoutParams(lp);
                            holder.line_tag.addView(textView);
                        } else {
                            TextView textView = new TextView(activity);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            textView.setTextColor(activity.getResources().getColor(R.color.main_tag_color));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.textview_min));
                            int dp5 = AppUtils.dip2px(activity, 5);
                            int dpThemePadding = activity.getResources().getDimensionPixelSize(R.dimen.theme_padding);
                            textView.setPadding(dp5, dpThemePadding, dp5, dpThemePadding);
                            textView.setText(tag.getTitle());
                            textView.setLayoutParams(lp);
                            holder.line_tag.addView(textView);
                        }
                        i++;
                    }
                }
                // The second cover image is shown only on the first row.
                if (position == 0) {
                    holder.iv_cover2.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_cover2.setVisibility(View.GONE);
                }
                // Height is two thirds of the screen width, e.g. 1080 px wide gives 720 px; it is
                // set on every bind, visible or not.
                int width = AppUtils.getWidth(activity);
                int height = (int) (width * 2 / 3.0);
                ViewGroup.LayoutParams lp = holder.iv_cover2.getLayoutParams();
                lp.height = height;
                holder.iv_cover2.setLayoutParams(lp);

                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.skip(DetailActivity.class,article);
                    }
                });

            }
        }
    }

    /**
     * Posts the article id; on success turns the given row views into the liked state and plays
     * the applaud animation, on failure toasts the server message.
     */
    private void doFavArtcle(final String id, final ImageView iv_like, final TextView like_num, final TextView anim, final RelativeLayout like_bg) {
        PostParams param = new PostParams();
        param.put("id", id);
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, param), "https://m.fishing.example/index.php?s=/Api/Cdfer/like_article.html", new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed()) {
                    iv_like.setImageResource(R.drawable.heart_full);
                    like_bg.setBackgroundResource(R.drawable.main_liked_bg);
                    String likeText = like_num.getText().toString();
                    // counts above 99 are shown as "99+" and are left unchanged
                    if (!likeText.endsWith("+")) {
                        // Adds one to the displayed number, e.g. "12" becomes "13".
                        like_num.setText("" + (Integer.parseInt(likeText) + 1));
                    }
                    like_num.setTextColor(activity.getResources().getColor(R.color.main_liked_color));
                    like_bg.setOnClickListener(null);

                    anim.setVisibility(View.VISIBLE);
                    anim.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.applaud_animation));

                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            anim.setVisibility(View.GONE);
                        }

                    };

                    // Hides the animation view after 1000 ms, once the applaud animation has had
                    // time to play.
                    handler.postDelayed(runnable, 1000);
                } else {
                    activity.toast(vo.getMessage());
                }
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * animation is the TextView the applaud animation plays on; like_bg is the tappable like
     * button background.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {

        NetworkImageView iv_cover;
        TextView animation;
        LinearLayout line_tag;
        RelativeLayout rl_tag_container;
        TextView tv_title;
        ImageView iv_cover2;
        ImageView iv_like;
        RelativeLayout like_bg;
        TextView tv_like_num;
        TextView tv_ad;
        LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
