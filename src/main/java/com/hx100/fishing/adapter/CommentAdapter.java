/*
 * Binds Comment items into recycler rows showing author, text, date, avatar and up to five picture
 * thumbnails. Each visible thumbnail opens PicScannerActivity at its index with the comment's full
 * picture list. The inherited activity, imageLoader and mQueue are shared by binding and the like
 * request. doLike posts a like and, on success, updates the Comment object itself before
 * re-binding the row, so the new count survives recycling.
 */
package com.hx100.fishing.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.adapter.UltimatCommonAdapter;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.widget.CircleImageView;
import com.hx100.fishing.R;
import com.hx100.fishing.activity.PicScannerActivity;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Comment;
import com.hx100.fishing.vo.RespVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentAdapter extends UltimatCommonAdapter<Comment, CommentAdapter.ViewHolder> {

    public CommentAdapter(BaseActivity activity, List<Comment> data) {
        super(activity, ViewHolder.class, R.id.class, data, R.layout.item_comment);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder h, final int position) {
        if (h instanceof CommentAdapter.ViewHolder) {
            final CommentAdapter.ViewHolder holder = (CommentAdapter.ViewHolder) h;
            final Comment comment = getItem(position);
            holder.tv_username.setText(comment.getUser().getUsername());
            holder.tv_comment.setText(comment.getContent());
            // create_time is a string of seconds; e.g. "1500000000" becomes 1500000000000 ms
            // before formatting as "MM-dd". A non-numeric value makes Long.valueOf throw here,
            // outside the try.
            holder.tv_comment_time.setText(Utils.formatTime(Long.valueOf(comment.getCreate_time()) * 1000, "MM-dd"));
            holder.iv_avatar.setImageUrl(SimpleUtils.getUrl(comment.getUser().getAvatar128()), imageLoader);
            // When Utils.isEmpty reports the picture list empty the whole container is hidden and
            // no slot is touched.
            if (!Utils.isEmpty(comment.getComment_data())) {
                holder.ll_pic_container.setVisibility(View.VISIBLE);
                // Holders are recycled, so all five slots are hidden and go back to the placeholder
                // before this comment's pictures load. Otherwise a slot could keep the previous
                // comment's image and its tap.
                holder.iv_pic1.setImageResource(R.drawable.icon_default_image);
                holder.iv_pic2.setImageResource(R.drawable.icon_default_image);
                holder.iv_pic3.setImageResource(R.drawable.icon_default_image);
                holder.iv_pic4.setImageResource(R.drawable.icon_default_image);
                holder.iv_pic5.setImageResource(R.drawable.icon_default_image);
                holder.iv_pic1.setVisibility(View.GONE);
                holder.iv_pic2.setVisibility(View.GONE);
                holder.iv_pic3.setVisibility(View.GONE);
                holder.iv_pic4.setVisibility(View.GONE);
                holder.iv_pic5.setVisibility(View.GONE);
                // With three pictures, get(3) throws IndexOutOfBoundsException, so slots 1 to 3
                // are shown and slots 4 and 5 stay hidden from the reset above.
                try{
                    // Slots are filled in order 0 to 4. A null entry leaves its slot hidden and
                    // moves on. Pictures after the fifth are not shown here, but
                    // they stay in the list handed to the scanner.
                    if (comment.getComment_data().get(0) != null) {
                        showPic(holder.iv_pic1, comment.getComment_data().get(0), 0, comment.getComment_data());
                    }
                    if (comment.getComment_data().get(1) != null) {
                        showPic(holder.iv_pic2, comment.getComment_data().get(1), 1, comment.getComment_data());
                    }
                    if (comment.getComment_data().get(2) != null) {
                        showPic(holder.iv_pic3, comment.getComment_data().get(2), 2, comment.getComment_data());
                    }
                    if (comment.getComment_data().get(3) != null) {
                        showPic(holder.iv_pic4, comment.getComment_data().get(3), 3, comment.getComment_data());
                    }
                    if (comment.getComment_data().get(4) != null) {
                        showPic(holder.iv_pic5, comment.getComment_data().get(4), 4, comment.getComment_data());
                    }
                }catch (Exception e){
                    // fewer than five pictures: stop at the first missing index
                }
            } else {
                holder.ll_pic_container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows one slot and ties its tap to the picture's position in the full list, so tapping slot
     * 3 opens the scanner at index 2.
     */
    private void showPic(NetworkImageView iv, final Comment.Picture pic, final int index, final List<Comment.Picture> list) {
        iv.setVisibility(View.VISIBLE);
        iv.setImageUrl(SimpleUtils.getUrl(pic.getPath()), imageLoader);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cast to ArrayList on each tap, so the comment's picture list must
                // really be an ArrayList or the tap throws ClassCastException.
                activity.skip(PicScannerActivity.class, (ArrayList<Comment.Picture>) list, index);
            }
        });
    }

    /**
     * Each call goes through the app's shared request queue. On success it broadcasts "fishing_coment_succed",
     * adds one to the like count, plays the applaud animation, and after 1000 ms re-binds the
     * item.
     */
    private void doLike(final Comment comment, final int position, final TextView anim) {
        PostParams params = new PostParams();
        params.put("comment_id", comment.getId());
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.fishing.example/index.php?s=/Api/Comment/doCommentLike.html", new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed()) {
                    Intent intent = new Intent();
                    intent.setAction("fishing_coment_succed");
                    activity.sendBroadcast(intent);
                    // The like count is stored as a string: "12" becomes "13"; a non-numeric value
                    // throws NumberFormatException inside the callback.
                    comment.setLike("" + (Integer.parseInt(comment.getLike()) + 1));
                    comment.setIs_like(1);
                    anim.setVisibility(View.VISIBLE);
                    anim.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.applaud_animation));
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            anim.setVisibility(View.GONE);
                            replace(comment, position);
                        }
                    };
                    // The 1000 ms delay lets the applaud animation play before the view is hidden
                    // and the row re-bound.
                    handler.postDelayed(runnable, 1000);
                }
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * Holds the row's views, including the five fixed picture slots iv_pic1 to iv_pic5 that
     * onBindViewHolder fills in order.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {

        CircleImageView iv_avatar;
        TextView tv_comment_time;
        TextView tv_username;
        TextView tv_comment;
        LinearLayout ll_pic_container;
        NetworkImageView iv_pic1;
        NetworkImageView iv_pic2;
        NetworkImageView iv_pic3;
        NetworkImageView iv_pic4;
        NetworkImageView iv_pic5;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
