/*
 * Shows the payment outcome for an order and, on either outcome, fetches recommended articles for
 * it. Extra "0" must be a Boolean, since it is unboxed directly, and extra "1" is the order id
 * sent to the server. On success it also posts an OrderActivity.CancelOrderOk event on the default
 * EventBus so subscribers of that type are notified, and offers a link to the purchase records.
 */
package com.hx100.fishing.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.fragment.MainFragment;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Article;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.RecommendNavbar;
import com.hx100.fishing.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 支付完成（成功、失败）
 */
public class PayResultActivity extends BaseActivity {
	@ViewInject(R.id.ll_success)
	private LinearLayout ll_success;// 支付成功
	@ViewInject(R.id.tv_myorder)
	private TextView tv_myorder;// 查看订单
	@ViewInject(R.id.ll_failed)
	private LinearLayout ll_failed;// 支付失败

	@ViewInject(R.id.ll_code_container)
	private LinearLayout ll_code_container;

	@Override
	public void doBusiness() {
		boolean isSuccess = (Boolean) getVo("0");
		String order_id = (String) getVo("1");
		if (isSuccess) {
			ll_success.setVisibility(View.VISIBLE);
			new TitleBar(activity).setTitle("购买成功").back();
			OrderActivity.CancelOrderOk ok = new OrderActivity.CancelOrderOk();
			ok.setOk("ok");
			EventBus.getDefault().post(ok);
			tv_myorder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					skip(PurchaseRecordsActivity.class);
					// Finishing after the skip drops this result screen, so going back from
					// purchase records does not land here again.
					finish();
				}
			});
			loadRecommend(order_id);
		} else {
			ll_failed.setVisibility(View.VISIBLE);
			new TitleBar(activity).setTitle("支付失败").back();
			loadRecommend(order_id);
		}
	}

	/**
	 * Posts the order id with session values added by SimpleUtils.bindSidToken. On success it
	 * removes ad entries through MainFragment.filterAds before building the recommendation bar; a
	 * failure shows the server message unless isFailed_10 returns true.
	 */
	private void loadRecommend(String order_id) {
		activity.showDialog();
		RequestQueue mQueue = BaseApplication.getRequestQueue(this);
		PostParams params = new PostParams();
		params.put("order_id", order_id);

		PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
				"https://m.app.example/index.php?s=/Api/Cdfer/getRecommendList", new RespListener(activity) {

					@Override
					public void getResp(JSONObject j) {
						RespVo vo = GsonTools.getVo(j.toString(), RespVo.class);
						if (vo.isSucceed()) {
							List<Article> data = vo.getListData(j, Article.class);
							List<Article> arts = MainFragment.filterAds(data);
							new RecommendNavbar(PayResultActivity.this.activity, arts,"","");// 推荐导航栏目：为您推荐
						} else {
							if (!vo.isFailed_10(PayResultActivity.this.activity)) {
								PayResultActivity.this.activity.toast(vo.getMessage());
							}
						}
					}
				});
		mQueue.add(req);
		mQueue.start();
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_pay_result;
	}

}
