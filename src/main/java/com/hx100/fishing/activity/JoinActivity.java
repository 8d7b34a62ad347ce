/*
 * Shows the signup form for the activity that getVo("0") returns, keeps the place count and the
 * price lines in step, and posts the signup. doBusiness fills the header from actVo, works out the
 * per-place red-packet amount hongBao, and wires the count field and the red-packet switch so that
 * each change ends in showAboutRedContent. That method multiplies the unit cost and hongBao by the
 * count, caps the discount through compareRedBeyondMyRed, and writes the cost, discount and total,
 * with changTvFinalCost keeping the total at zero or above. The up and down buttons only rewrite
 * the count text and leave clamping and pricing to the text watcher. submit checks the count, name
 * and phone, posts the form on the shared Volley queue and opens OrderActivity with the returned
 * order.
 */
package com.hx100.fishing.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.ActDetailVo;
import com.hx100.fishing.vo.ArticleDetail;
import com.hx100.fishing.vo.OrderVo;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class JoinActivity extends BaseActivity {

	ArticleDetail.Content.Activity actVo;
	@ViewInject(R.id.tv_subject)
	private TextView tvSubject;
	@ViewInject(R.id.et_consignee)
	private EditText etConsignee;
	@ViewInject(R.id.et_phone)
	private EditText etPhone;
	@ViewInject(R.id.et_note)
	private EditText etNote;
	@ViewInject(R.id.tv_act_limit_num)
	private TextView tv_act_limit_num;
	@ViewInject(R.id.tv_count)
	private EditText tv_count;

	@ViewInject(R.id.tv_cost)
	private TextView tv_cost;
	@ViewInject(R.id.tv_hongbao)
	private TextView tv_hongbao;
	@ViewInject(R.id.tv_final_cost)
	private TextView tv_final_cost;
	@ViewInject(R.id.switch_hongbao)
	private CheckBox switch_hongbao;
	@ViewInject(R.id.switch_coupons)
	private CheckBox switch_coupons;
	@ViewInject(R.id.rl_hongbao)
	private RelativeLayout rl_hongbao;

	@ViewInject(R.id.iv_image)
	private NetworkImageView iv_image;

	private RequestQueue mQueue;

	/**
	 * Passed along with the order to OrderActivity by submit and skiptoOrderActivty.
	 */
	public static final String FROM_ACT_TO_ORDER = "FROM_ACT_TO_ORDER";

	/**
	 * Discount per place: the smaller of the two red-packet amounts, or 0 when the activity lacks
	 * either one.
	 */
	private double hongBao = 0;
	/**
	 * Shown in place of the total when the discounted total is zero or less.
	 */
	private static final String zero = "0.0";
	/**
	 * Always two decimals and at least one integer digit, so 0.5 becomes "0.50", with a point in
	 * any locale, since changTvFinalCost parses the total back.
	 */
	private DecimalFormat fnum = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * Both stay 0 when the activity has no red-packet data, and compareRedBeyondMyRed then returns
	 * 0 for any count.
	 */
	private double most_red = 0.00d;
	private double own_red = 0.00d;

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_act_join;
	}

	@Override
	public void doBusiness() {
		new TitleBar(activity).back().setTitle("报名");
		// Every later step reads actVo, so this line must run before the rest of doBusiness.
		actVo = (ArticleDetail.Content.Activity) getVo("0");

		mQueue = BaseApplication.getRequestQueue(this);
		iv_image.setDefaultImageResId(R.drawable.ic_default_loading);
		iv_image.setErrorImageResId(R.drawable.ic_default_loading);
		iv_image.setImageUrl(SimpleUtils.getUrl(actVo.getThumb()),
				new ImageLoader(mQueue, BitmapCache.getInstance()));

		tvSubject.setText(actVo.getTitle());
		// An empty number leaves the limit line in its layout state, and the count watcher then
		// sets no upper limit.
		if (!Utils.isEmpty(actVo.getNumber())) {
			tv_act_limit_num.setText(String.format(
					activity.getString(R.string.act_limit_num),
					actVo.getNumber()));
			tv_act_limit_num.setVisibility(View.VISIBLE);
		}
		// Both fields must be present; if redmoney is null or either field is empty, hongBao stays
		// 0 and the red-packet row is hidden.
		if (actVo.getRedmoney() != null
				&& !Utils.isEmpty(actVo.getRedmoney().getRedmoney_own())
				&& !Utils.isEmpty(actVo.getRedmoney().getRedmoney_most())) {
			// 有红包字段
			most_red = Double.parseDouble(actVo.getRedmoney().getRedmoney_most());
			// Example: with own 10 and most 4, hongBao is 4 and compareRedBeyondMyRed later caps
			// the multiplied amount at 10.
			own_red = Double.parseDouble(actVo.getRedmoney().getRedmoney_own());
			// hongBao is the smaller of the two red-packet amounts.
			if (Double.parseDouble(actVo.getRedmoney().getRedmoney_own()) > Double
					.parseDouble(actVo.getRedmoney().getRedmoney_most())) {
				hongBao = Double.parseDouble(actVo.getRedmoney()
						.getRedmoney_most());
			} else {
				hongBao = Double.parseDouble(actVo.getRedmoney()
						.getRedmoney_own());
			}
		} else {
			hongBao = 0;
		}
		if (hongBao != 0) {
			rl_hongbao.setVisibility(View.VISIBLE);
		} else {
			rl_hongbao.setVisibility(View.GONE);
		}

		// showAboutRedContent(1) a few lines below replaces this text with the two-decimal amount.
		tv_hongbao.setText(String.format(activity.getString(R.string.hongbao),
				hongBao));
		// The watcher is added only after this, so it does not fire for the first "1", and the
		// prices are filled in by hand.
		tv_count.setText("1");
		showAboutRedContent(1);
		tv_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each setText below runs this watcher again with the corrected text, so the count
				// settles within 1 to actVo.getNumber(). An empty number sets no upper limit.
				if (s.length() > 0) {
					int count = Integer.parseInt(tv_count.getEditableText()
							.toString());
					int limit = Utils.isEmpty(actVo.getNumber()) ? Integer.MAX_VALUE : Integer.parseInt(actVo.getNumber());
					if (count >= 1
							&& count <= limit) {
						showAboutRedContent(count);
					} else if (count > limit) {
						tv_count.setText("" + limit);
						showAboutRedContent(limit);
					} else if (count < 1) {
						tv_count.setText("1");
						showAboutRedContent(1);
					}
				} else {
					tv_count.setText("1");
					showAboutRedContent(1);
				}
			}
		});
		// Toggling only changes whether the discount is subtracted. An empty count is first reset
		// to "1", which also runs the watcher.
		switch_hongbao
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (Utils.isEmpty(tv_count.getEditableText().toString())) {
							tv_count.setText("1");
						}
						int count = Integer.parseInt(tv_count.getEditableText()
								.toString());
						showAboutRedContent(count);
					}
				});
	}

	/**
	 * Counts below 2 are treated as 1. The down arrow uses icon_down1 only when the count can
	 * still be lowered. The amounts are formatted to two decimals.
	 */
	void showAboutRedContent(int count) {
		if (count > 1) {
			iv_down.setImageResource(R.drawable.icon_down1);
		} else {
			iv_down.setImageResource(R.drawable.icon_down);
			count = 1;
		}
		// Example: cost "30" and count 3 give "90.00".
		tv_cost.setText(fnum.format(count * Float.parseFloat(actVo.getCost())));
		tv_hongbao.setText(String.format(activity.getString(R.string.hongbao),
				fnum.format(compareRedBeyondMyRed(count * hongBao))));
		// With own 5 and most 8, hongBao is 5 and compareRedBeyondMyRed returns 5 for any count,
		// so count 3 shows 90.00 less 5.00 as "85.00元". With own 10 and most 4, count 3 gives 12,
		// capped to 10.
		if (switch_hongbao.isChecked()) {
			changTvFinalCost(fnum.format(count
					* (Float.parseFloat(actVo.getCost()))
					- compareRedBeyondMyRed(count * hongBao)));
		} else {
			// Unchecked, the total is the plain cost and does not pass through changTvFinalCost.
			tv_final_cost.setText(fnum.format(count
					* (Float.parseFloat(actVo.getCost())))
					+ "元");
		}
	}

	/**
	 * When own_red exceeds most_red, this returns the smaller of red and own_red. Otherwise it
	 * returns own_red whatever red is.
	 */
	double compareRedBeyondMyRed(double red) {
		double temp;
		// Example: own 10 and most 4 give 8 for red 8, and 10 for red 12.
		if (own_red > most_red) {
			if (red < own_red) {
				temp = red;
			} else {
				temp = own_red;
			}
		} else {
			temp = own_red;
		}
		return temp;
	}

	void changTvFinalCost(String final_cost) {
		// A discount larger than the cost would make the total negative, so any total of zero or
		// less shows as "0.0元".
		if (Float.parseFloat(final_cost) <= 0) {
			// Example: cost 3 with a discount of 5 formats as "-2.00" and lands here.
			tv_final_cost.setText(zero + "元");
		} else {
			tv_final_cost.setText(final_cost + "元");
		}
	}

	/**
	 * The down arrow, switched between icon_down and icon_down1 by showAboutRedContent and up.
	 */
	@ViewInject(R.id.iv_down)
	private ImageView iv_down;

	@OnClick(R.id.iv_up)
	void up(View view) {
		// up only rewrites the text. The watcher then clamps it to actVo.getNumber() and refreshes
		// the prices, redrawing the arrow icon set here.
		if (!Utils.isEmpty(tv_count.getEditableText().toString())) {
			int count = Integer.parseInt(tv_count.getEditableText().toString());
			iv_down.setImageResource(R.drawable.icon_down1);
			tv_count.setText("" + (count + 1));
		} else {
			tv_count.setText("1");
		}
	}

	@OnClick(R.id.iv_down)
	void down(View view) {
		if (!Utils.isEmpty(tv_count.getEditableText().toString())) {
			int count = Integer.parseInt(tv_count.getEditableText().toString());
			// At 1 the tap does nothing, so this button never takes the count below 1.
			if (count > 1) {
				tv_count.setText("" + (count - 1));
			}
		} else {
			tv_count.setText("1");
		}
	}

	/**
	 * 提交,报名成功直接跳到订单详情的页面
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_submit)
	void submit(View view) {
		// Checks run in the order count, name, phone. The first failure shows a toast and returns
		// before the dialog or any request.
		if (!Utils.isEmpty(tv_count.getText().toString())) {
			int count = Integer.parseInt(tv_count.getText().toString());
			if (count <= 0) {
				toast("请选择正确的数量");
				return;
			}
		} else {
			toast("请选择正确的数量");
			return;
		}

		if (Utils.isEmpty(etConsignee.getText().toString())) {
			toast("请填写姓名");
			return;
		}
		if (Utils.isEmpty(etPhone.getText().toString()) || (!Utils.isPhoneNum(etPhone.getText().toString()))) {
			toast("请填写正确的手机号码");
			return;
		}

		showDialog();
		PostParams params = new PostParams();
		params.put("activity_id", actVo.getId());
		params.put("number", tv_count.getText().toString());
		params.put("true_name", etConsignee.getText().toString());
		params.put("userphone", etPhone.getText().toString());
		params.put("user_remark", etNote.getText().toString());
		// Only the switch state is sent, as "1" or "0", not the discount amount shown on screen.
		params.put("redmoney",
				(switch_hongbao.isChecked() ? 1 : 0) + "");

		// The params pass through SimpleUtils.bindSidToken before the POST to the join endpoint.
		PostRequest req = new PostRequest(activity,
				SimpleUtils.bindSidToken(activity, params),
				"https://m.angling.example/index.php?s=/Api/Activity/join.html",
				new RespListener(activity) {

					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
						if (vo.isSucceed()) {
							OrderVo order = (OrderVo) vo.getData(obj,
									OrderVo.class);
							// A successful reply with no order leaves the user on this screen.
							if (order != null) {
								activity.skip(OrderActivity.class, order,
										FROM_ACT_TO_ORDER);
							}
						} else if (vo.isFailed_10(activity)) {
							// A reply that isFailed_10 accepts closes this screen. Any other
							// failure only shows the server message.
							finish();
						} else {
							toast(vo.getMessage());
						}
					}
				});
		// Each submit that passes validation queues a new request.
		mQueue.add(req);
		mQueue.start();
	}

	/**
	 * Loads an order by id and opens OrderActivity with it, tagged FROM_ACT_TO_ORDER like a fresh
	 * signup. Unlike submit, the order goes to skip without a null check.
	 */
	private void skiptoOrderActivty(String orderId) {
		activity.showDialog();
		PostParams params = new PostParams();
		params.put("order_id", orderId);
		PostRequest req = new PostRequest(activity,
				SimpleUtils.bindSidToken(activity, params),
				"https://m.angling.example/index.php?s=/api/order/getDetailByOrderId",
				new RespListener(activity) {

					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
						if (vo.isSucceed()) {
							OrderVo order = (OrderVo) vo.getData(obj,
									OrderVo.class);
							activity.skip(OrderActivity.class, order,
									FROM_ACT_TO_ORDER);
						} else {
							activity.toast(vo.getMessage());
						}
					}
				});
		mQueue.add(req);
		mQueue.start();
	}

	/**
	 * Loads an activity by id, opens ActDetailActivity and finishes this screen. An isFailed_10
	 * reply takes no further step here, and other failures show the message.
	 */
	private void skiptoActDetail(String act_id) {
		activity.showDialog();
		PostParams params = new PostParams();
		params.put("activity_id", act_id);
		PostRequest req = new PostRequest(activity,
				SimpleUtils.bindSidToken(activity, params),
				"https://m.angling.example/index.php?s=/api/activity/myActivity",
				new RespListener(activity) {

					@Override
					public void getResp(JSONObject obj) {
						RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
						if (vo.isSucceed()) {
							ActDetailVo actDetailVo = (ActDetailVo) vo.getData(
									obj, ActDetailVo.class);
							activity.skip(ActDetailActivity.class, actDetailVo);
							finish();
						} else if (vo.isFailed_10(activity)) {
						} else {
							activity.toast(vo.getMessage());
						}
					}
				});
		mQueue.add(req);
		mQueue.start();
	}
}
