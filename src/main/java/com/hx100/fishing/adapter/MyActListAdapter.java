/*
 * Binds ActDetailVo items to rows of the user's activity list, and on a tap fetches that
 * activity's full details before opening ActDetailActivity. onBindViewHolder fills the thumbnail,
 * title, time range, address and a status tag, and the row click calls skiptoActDetail with the
 * activity id. skiptoActDetail shows a dialog and posts the id through the shared request queue,
 * with session values added by SimpleUtils.bindSidToken. It opens the detail screen only when the
 * response reports success.
 */
package com.hx100.fishing.adapter;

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
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.ActDetailVo;
import com.hx100.fishing.vo.RespVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.List;

import org.json.JSONObject;

public class MyActListAdapter extends UltimatCommonAdapter<ActDetailVo, MyActListAdapter.ViewHolder> {

	public MyActListAdapter(BaseActivity activity, List<ActDetailVo> data) {
		super(activity, ViewHolder.class, R.id.class, data, R.layout.item_act_list);
	}

	@Override
	public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int position) {
		if (holder instanceof ViewHolder) {
			final ActDetailVo vo = getItem(position);
			ViewHolder viewHolder = (ViewHolder) holder;

			viewHolder.iv_thumb.setDefaultImageResId(R.drawable.ic_default_loading);
			viewHolder.iv_thumb.setErrorImageResId(R.drawable.ic_default_loading);
			viewHolder.iv_thumb.setImageUrl(SimpleUtils.getUrl(vo.getThumb()), imageLoader);
			viewHolder.tv_title.setText(vo.getTitle());
			viewHolder.item_act_list_time.setText(vo.getStart_time() + "  至  " + vo.getEnd_time());
			viewHolder.item_act_list_address.setText(vo.getAddress());
			// Status "1" and "2" use the normal tag with different text, and "3" switches to the
			// separate end tag. Any other status changes neither tag, so both keep whatever state
			// the recycled row last had.
			if ("1".equals(vo.getStatus())) {
				viewHolder.item_act_list_tag.setVisibility(View.VISIBLE);
				viewHolder.item_act_list_tag.setText("未开始");
				viewHolder.item_act_list_tag_end.setVisibility(View.GONE);
			} else if ("2".equals(vo.getStatus())) {
				viewHolder.item_act_list_tag.setVisibility(View.VISIBLE);
				viewHolder.item_act_list_tag.setText("进行中");
				viewHolder.item_act_list_tag_end.setVisibility(View.GONE);
			} else if ("3".equals(vo.getStatus())) {
				viewHolder.item_act_list_tag.setVisibility(View.GONE);
				viewHolder.item_act_list_tag_end.setVisibility(View.VISIBLE);
				viewHolder.item_act_list_tag_end.setText("已结束");
			}

			viewHolder.rl_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is turned into a String by concatenation before it is sent as the
					// activity_id parameter.
					skiptoActDetail("" + vo.getActivity_id());
				}
			});

		}
	}

	// 跳转到活动报名详情
	private void skiptoActDetail(String act_id) {
		activity.showDialog();

		PostParams params = new PostParams();
		params.put("activity_id", act_id);
		PostRequest postReq = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.app.example/index.php?s=/api/activity/myActivity", new RespListener(activity) {
			@Override
			public void getResp(JSONObject response) {
				RespVo respVo = GsonTools.getVo(response.toString(), RespVo.class);
				// On success, the data part of the same response is parsed into ActDetailVo and
				// passed to the next screen; on failure, the message is toasted only when
				// isFailed_10 returns false.
				if (respVo.isSucceed()) {
					ActDetailVo vo = (ActDetailVo) respVo.getData(response, ActDetailVo.class);
					activity.skip(ActDetailActivity.class, vo);
				} else if (!respVo.isFailed_10(activity)) {
					activity.toast(respVo.getMessage());
				}
			}
		});

		// The request is sent only after it is added to the queue; start is then called on that
		// queue.
		mQueue.add(postReq);
		mQueue.start();
	}

	public static class ViewHolder extends UltimateRecyclerviewViewHolder {
		RelativeLayout rl_container;
		NetworkImageView iv_thumb;
		TextView tv_title;
		TextView item_act_list_time;
		TextView item_act_list_address;
		TextView item_act_list_tag;
		TextView item_act_list_tag_end;

		public ViewHolder(View parent) {
			super(parent);
		}
	}
}
