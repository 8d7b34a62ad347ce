/*
 * Shows one order passed in by the caller, filling every view from the OrderDetailVo extra without
 * any network call. The second extra picks the layout. "1" gives a signup view that hides the
 * cost, shipping and receiver-address rows and takes address, phone and title from the order's
 * info. Any other value shows store details, the product price net of freight and the delivery
 * status. Tapping the subject row opens the article, tapping the phone line opens the dialer, and
 * the refund button needs the order's code.
 */
package com.hx100.fishing.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Article;
import com.hx100.fishing.vo.OrderDetailVo;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;

import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
	@ViewInject(R.id.iv_image)
	private NetworkImageView iv_image;
	@ViewInject(R.id.tv_subject)
	private TextView tv_subject;
	@ViewInject(R.id.rl_go_detail)
	private RelativeLayout rl_go_detail;
	@ViewInject(R.id.tv_orderid)
	private TextView tv_orderid;
	
	@ViewInject(R.id.tv_count_title)
	private TextView tv_count_title;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_tel)
	private TextView tv_tel;

	@ViewInject(R.id.view_user_address)
	private View view_user_address;
	@ViewInject(R.id.ll_user_address)
	private LinearLayout ll_user_address;
	@ViewInject(R.id.tv_user_address)
	private TextView tv_user_address;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_phone_title)
	private TextView tv_phone_title;
	@ViewInject(R.id.tv_user_name)
	private TextView tv_user_name;
	@ViewInject(R.id.tv_user_name_title)
	private TextView tv_user_name_title;
	@ViewInject(R.id.tv_user_mobile)
	private TextView tv_user_mobile;
	@ViewInject(R.id.tv_user_mobile_title)
	private TextView tv_user_mobile_title;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.ll_cost)
	private LinearLayout ll_cost;
	@ViewInject(R.id.tv_cost)
	private TextView tv_cost;
	@ViewInject(R.id.tv_express_cost)
	private TextView tv_express_cost;
	@ViewInject(R.id.view_divide_cost)
	private View view_divide_cost;
	@ViewInject(R.id.view_divide_express)
	private View view_divide_express;
	@ViewInject(R.id.ll_sumcost)
	private LinearLayout ll_sumcost;
	@ViewInject(R.id.tv_sumcost_cost)
	private TextView tv_sumcost_cost;
	@ViewInject(R.id.tv_sumcost_title)
	private TextView tv_sumcost_title;
	@ViewInject(R.id.tv_cost_title)
	private TextView tv_cost_title;
	
	@ViewInject(R.id.tv_store_name)
	private TextView tv_store_name;
	
	@ViewInject(R.id.ll_deliver)
	private LinearLayout ll_deliver;
	@ViewInject(R.id.tv_deliver_date)
	private TextView tv_deliver_date;
	
	@ViewInject(R.id.tv_express_company)
	private TextView tv_express_company;
	
	@ViewInject(R.id.tv_express_number)
	private TextView tv_express_number;
	
	@ViewInject(R.id.ll_express)
	private LinearLayout ll_express;
	
	@ViewInject(R.id.tv_store_name_title)
	private TextView tv_store_name_title;
	
	private RequestQueue mQueue;
	/**
	 * Prints at least one integer digit and exactly two decimals, e.g. 0.5 becomes "0.50" and 12
	 * becomes "12.00".
	 */
	private DecimalFormat fnum = new DecimalFormat("####0.00");
	private OrderDetailVo vo;
	
	private String type = "";//标识是报名订单还是普通订单，1是报名订单，否则为非报名
	
	@Override
	public void doBusiness() {
		mQueue = BaseApplication.getRequestQueue(activity);
		new TitleBar(activity).setTitle("订单详情").back();
		
		// Extra "0" must be an OrderDetailVo; its info is read on every path and its store only
		// for non-signup orders, neither checked for null.
		vo = (OrderDetailVo) getVo("0");
		type = (String) getVo("1");
		
		// An empty type falls back to "2", which takes the regular-order path below; only the
		// exact string "1" selects the signup display.
		if(Utils.isEmpty(type)){
			type = "2";
		}
		
		tv_subject.setText(vo.getInfo().getSubject());
		iv_image.setDefaultImageResId(R.drawable.ic_default_loading);
		iv_image.setErrorImageResId(R.drawable.ic_default_loading);
		// The loading placeholder doubles as the error image, so a failed load looks the same as a
		// pending one.
		iv_image.setImageUrl(SimpleUtils.getUrl(vo.getInfo().getThumb()), new ImageLoader(mQueue,
				BitmapCache.getInstance()));
		rl_go_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// article_id arrives as a string and must parse as an int; an empty id makes the
				// tap do nothing.
				if (!Utils.isEmpty(vo.getArticle_id())) {
					skip(DetailActivity.class, Integer.parseInt(vo.getArticle_id()));
				}
			}
		});
		
		tv_orderid.setText(vo.getOrder_id());//订单编号
		
		// 如果是报名订单，价格信息、物流信息、收货地址都不显示，地址和电话显示报名信息中的
		if(type.equals("1")){
			tv_count_title.setText("报名人数");
			tv_phone_title.setText("联系方式");
			tv_sumcost_title.setText("报名费用");
			ll_cost.setVisibility(View.GONE);
			ll_express.setVisibility(View.GONE);
			view_divide_cost.setVisibility(View.GONE);
			view_divide_express.setVisibility(View.GONE);
			
			// These texts are used by signup orders only; the regular-order block below sets
			// tv_address and tv_tel from the store instead, so the two blocks must stay exclusive
			// on type.
			tv_address.setText(vo.getInfo().getAddress());
			tv_tel.setText(vo.getInfo().getContact_phone());
			tv_user_name_title.setText("报名人    ");
			view_user_address.setVisibility(View.GONE);
			ll_user_address.setVisibility(View.GONE);
			
			tv_store_name.setText(vo.getInfo().getTitle());//门店名称处显示班级名称
			ll_deliver.setVisibility(View.GONE);
		}
		
		// Count and phone are shown for both order kinds.
		tv_count.setText(vo.getAmount());//下单数量
		tv_phone.setText(vo.getTel());//手机号
		if(!type.equals("1")){
			// Product price is total minus freight, e.g. total "58.5" and freight "8" give 50.5,
			// shown as "50.50" through the price string resource; both fields must be numeric
			// strings for parseFloat.
			tv_cost.setText(Html.fromHtml(String.format(getTextRes(R.string.price),
				fnum.format(Float.parseFloat(vo.getTotal_price()) - Float.parseFloat(vo.getTransport_price()))))); //商品总价格
			tv_express_cost.setText(Html.fromHtml(String.format(getTextRes(R.string.price),
				fnum.format(Float.parseFloat(vo.getTransport_price()))))); //运费
			
			tv_address.setText(vo.getStore().getAddress());//门店地址
		    tv_tel.setText(vo.getStore().getTel());//联系电话
			tv_user_address.setText(vo.getAddress());//收货地址
			tv_store_name.setText(vo.getStore().getTitle());//门店名称
			ll_deliver.setVisibility(View.VISIBLE);
			// Shipping details appear only when deliver info exists and number, company and date
			// are all non-empty; if any one is missing, all three rows show the same placeholder.
			if(vo.getDeliver_info()!=null && !Utils.isEmpty(vo.getDeliver_info().getExpress_number())  && !Utils.isEmpty(vo.getDeliver_info().getExpress_company()) && !Utils.isEmpty(vo.getDeliver_info().getDeliver_date())){
				
				tv_express_number.setText(vo.getDeliver_info().getExpress_number());//快递号
				tv_express_company.setText(vo.getDeliver_info().getExpress_company());//快递公司
				tv_deliver_date.setText(vo.getDeliver_info().getDeliver_date());//发货时间
			}else{
				tv_express_number.setText("暂无信息");//快递号
				tv_express_company.setText("暂无信息");//快递公司
				tv_deliver_date.setText("暂无信息");//发货时间
			}
		}
		tv_user_name.setText(vo.getBuyer());//收货人
		tv_user_mobile.setText(vo.getTel());//电话
		tv_time.setText(vo.getConfirm_date());//下单日期
		
		// 订单总价格，不减去运费
		tv_sumcost_cost.setText(Html.fromHtml(String.format(getTextRes(R.string.price),
				fnum.format(Float.parseFloat(vo.getTotal_price())))));//订单总价格
		
		//点击打电话给门店
		tv_tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The number is read from tv_tel at tap time, so it dials whatever doBusiness left
				// there: the store phone for regular orders or the info contact phone for signups.
				// ACTION_DIAL only opens the dialer with the number filled in and places no call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tv_tel.getText().toString())); 
				startActivity(intent); 
			}
		});
	}
	
	@OnClick(R.id.tv_refund)
	void refund(View v) {
		// A non-empty order code is required to open the refund screen with the whole order;
		// otherwise a toast tells the user to phone the merchant.
		if(vo !=null && !Utils.isEmpty(vo.getCode())){
			skip(RefundActivity.class, vo);
		}else{
			Toast.makeText(activity, "请根据订单中的商家电话与商家取得联系！申请退款！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_order_detail;
	}

	/**
	 * Holds the activity as an explicit field. It parses the reply as RespVo, and on success
	 * extracts an Article and opens DetailActivity with it; otherwise it shows the server message
	 * unless isFailed_10 returns true.
	 */
	static class OrderDetailRespListener extends RespListener {
		final OrderDetailActivity outer;

		OrderDetailRespListener(OrderDetailActivity outer, BaseActivity baseActivity) {
			super(baseActivity);
			this.outer = outer;
		}

		@Override
		public void getResp(JSONObject j) {
			RespVo vo = GsonTools.getVo(j.toString(), RespVo.class);
			if (vo.isSucceed()) {
				Article article = (Article) vo.getData(j, Article.class);
				outer.activity.skip(DetailActivity.class, article);
			} else {
				if (!vo.isFailed_10(outer.activity)) {
					outer.activity.toast(vo.getMessage());
				}
			}
		}

	}

}
