/*
 * Lets the user buy one goods item: it loads the item and its red-packet limits, keeps the
 * quantity and totals in sync, and posts the order. doBusiness starts the detail request. When the
 * response succeeds it fills `goods`, works out the per-item red packet `hongBao`, and only then
 * attaches the quantity watcher and the red-packet switch listener. Every quantity change funnels
 * through showAboutRedContent, which reads `goods`, `hongBao`, `own_red` and `most_red` to redraw
 * the cost, red-packet and final-cost views. submit validates the form and posts the order, then
 * opens OrderActivity with the returned OrderVo.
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
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.ArticleDetail;
import com.hx100.fishing.vo.OrderVo;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity {
    @ViewInject(R.id.tv_count)
    private EditText tvCount;//数目
    @ViewInject(R.id.tv_subject)
    private TextView tvSubject;//标题
    @ViewInject(R.id.tv_cost)
    private TextView tvCost;//总额
    @ViewInject(R.id.et_consignee)
    private EditText etConsignee;//收货人
    @ViewInject(R.id.et_phone)
    private EditText etPhone;//手机号
    @ViewInject(R.id.et_address)
    private EditText etAddress;
    @ViewInject(R.id.et_note)
    private EditText etNote;
    @ViewInject(R.id.iv_image)
    private NetworkImageView iv_image;
    @ViewInject(R.id.tv_buy_limit_num)
    private TextView tv_buy_limit_num;
    @ViewInject(R.id.tv_express_cost)
    private TextView tv_express_cost;
    @ViewInject(R.id.tv_hongbao)//自带红包
    private TextView tv_hongbao;
    @ViewInject(R.id.tv_final_cost)
    private TextView tv_final_cost;//最终总额
    @ViewInject(R.id.switch_hongbao)
    private CheckBox switch_hongbao;
    private String couponId = "";
    @ViewInject(R.id.rl_hongbao)
    private RelativeLayout rl_hongbao;
    private float couponPrice = 0;

    private RequestQueue mQueue;
    /**
     * Stays null until the detail request succeeds; showAboutRedContent and submit dereference it,
     * so neither may run before that response.
     */
    ArticleDetail.Content.Goods goods;

    private SpUtil sp;
    private static final String zero = "0.0";
    @ViewInject(R.id.switch_coupons)
    private CheckBox switch_coupons;//是否使用优惠券
    /**
     * Red packet usable per item. The detail response replaces it with the smaller of the own and
     * most amounts, or with 0 when either is missing.
     */
    private double hongBao = 0.01;
    private DecimalFormat fnum = new DecimalFormat("####0.00", new DecimalFormatSymbols(Locale.US));//小数点不随语言变，changTvFinalCost要解析
    /**
     * Limits from the detail response: most_red is the cap per item and own_red is what the user
     * holds. compareRedBeyondMyRed compares against both.
     */
    private double most_red = 0;
    private double own_red = 0;

    @Override
    public void doBusiness() {
        // Must be assigned before queryDetail, which adds its request to this queue.
        mQueue = BaseApplication.getRequestQueue(this);
        queryDetail();
        new TitleBar(activity).setTitle("购买").back();
        // queryDetail reads sp only inside its response callback. Volley delivers that later on
        // the main thread, so sp is set by then even though this line runs after the request is
        // queued.
        sp = SimpleUtils.getSpUtil(activity);
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_purchase;
    }

    @OnClick(R.id.iv_up)
    void up(View view) {
        // An empty field is reset to 1. Otherwise the count goes up with no limit check here; the
        // text watcher clamps it to the purchase limit once it is attached.
        if (!Utils.isEmpty(tvCount.getEditableText().toString())) {
            int count = Integer.parseInt(tvCount.getEditableText().toString());
            iv_down.setImageResource(R.drawable.icon_down1);
            tvCount.setText("" + (count + 1));
        } else {
            tvCount.setText("1");
        }
    }

    @ViewInject(R.id.iv_down)
    private ImageView iv_down;

    @OnClick(R.id.iv_down)
    void down(View view) {
        // Decrements only while the count is above 1, so the field never drops below 1 through
        // this button.
        if (!Utils.isEmpty(tvCount.getEditableText().toString())) {
            int count = Integer.parseInt(tvCount.getEditableText().toString());
            if (count > 1) {
                tvCount.setText("" + (count - 1));
            }
        } else {
            tvCount.setText("1");
        }
    }

    @OnClick(R.id.btn_submit)
    void submit(View view) {
        // Checks quantity, consignee, phone and address in that order and stops at the first
        // failure with a toast. No request is sent unless all four pass.
        if (Utils.isEmpty(tvCount.getText().toString())) {
            toast("请选择正确的数量");
            return;
        }
        int count = Integer.parseInt(tvCount.getText().toString());
        if (count <= 0) {
            toast("请选择正确的数量");
            return;
        } else if (Utils.isEmpty(etConsignee.getText().toString())) {
            toast("请填写收货人姓名");
            return;
        } else if (Utils.isEmpty(etPhone.getText().toString()) || !Utils.isPhoneNum(etPhone.getText().toString())) {
            toast("请填写正确的手机号码");
            return;
        } else if (Utils.isEmpty(etAddress.getText().toString())) {
            toast("请填写收货人详细地址");
            return;
        } else {
            showDialog();
            PostParams params = new PostParams();
            params.put("goods_id", goods.getGoods_id());
            params.put("number", tvCount.getText().toString());
            params.put("true_name", etConsignee.getText().toString());
            params.put("userphone", etPhone.getText().toString());
            params.put("address", etAddress.getText().toString());
            params.put("user_remark", etNote.getText().toString());
            // The server gets only a 1/0 flag for whether the red packet is used, not the amount
            // shown on screen.
            params.put("redmoney", "" + (switch_hongbao.isChecked() ? 1 : 0));
            PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.app.example/index.php?s=/Api/Order/order.html", new RespListener(activity) {
                @Override
                public void getResp(JSONObject obj) {
                    RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                    // On success the order data is parsed as OrderVo and passed on to
                    // OrderActivity. A failure that isFailed_10 recognises closes this screen; any
                    // other failure shows the server message.
                    if (vo.isSucceed()) {
                        PurchaseActivity.this.skip(OrderActivity.class, vo.getData(obj, OrderVo.class));
                    } else {
                        if (vo.isFailed_10 ( activity )) {
                            finish ();
                        } else {
                            PurchaseActivity.this.toast (vo.getMessage());
                        }
                    }
                }
            });
            mQueue.add(req);
            mQueue.start();
        }
    }

    void queryDetail() {
        showDialog();
        // The goods id comes from the extra stored under key "0" by the screen that opened this
        // one.
        String goodsId = (String) getVo("0");
        PostParams params = new PostParams();
        params.put("goods_id", "" + goodsId);
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.app.example/index.php?s=/Api/Order/buy.html", new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed()) {
                    // Pre-fills the address with the last saved shipping address, if there is one.
                    if (!Utils.isEmpty(sp.getStringValue("fishing_shipping_address")))
                        etAddress.setText(sp.getStringValue("fishing_shipping_address"));
                    goods = (ArticleDetail.Content.Goods) vo.getData(obj, ArticleDetail.Content.Goods.class);
                    if (goods.getRedmoney() != null && !Utils.isEmpty(goods.getRedmoney().getRedmoney_own()) && !Utils.isEmpty(goods.getRedmoney().getRedmoney_most())) {
                        most_red = Double.parseDouble(goods.getRedmoney().getRedmoney_most());
                        own_red = Double.parseDouble(goods.getRedmoney().getRedmoney_own());
                        // Takes the smaller of own and most. For example, own 5 and most 2 give
                        // hongBao 2; own 1 and most 2 give hongBao 1.
                        if (Double.parseDouble(goods.getRedmoney().getRedmoney_own()) > Double.parseDouble(goods.getRedmoney().getRedmoney_most()))
                            hongBao = Double.parseDouble(goods.getRedmoney().getRedmoney_most());
                        else hongBao = Double.parseDouble(goods.getRedmoney().getRedmoney_own());
                    } else {
                        hongBao = 0;
                    }
                    // Hides the whole red-packet row when there is no red packet to offer.
                    if (hongBao != 0) rl_hongbao.setVisibility(View.VISIBLE);
                    else rl_hongbao.setVisibility(View.GONE);
                    // Interim text only; the showAboutRedContent(1) call below overwrites it with
                    // the amount formatted by fnum.
                    tv_hongbao.setText(String.format(activity.getString(R.string.hongbao), hongBao));//自带红包

                    iv_image.setDefaultImageResId(R.drawable.ic_default_loading);
                    iv_image.setErrorImageResId(R.drawable.ic_default_loading);
                    iv_image.setImageUrl(SimpleUtils.getUrl(goods.getThumb()), new ImageLoader(mQueue, BitmapCache.getInstance()));
                    tvSubject.setText(goods.getSubject());
                    tv_express_cost.setText(goods.getTransport_price());
                    if (!Utils.isEmpty(goods.getNumber())) {
                        tv_buy_limit_num.setText(String.format(activity.getString(R.string.buy_limit_num), goods.getNumber()));
                        tv_buy_limit_num.setVisibility(View.VISIBLE);
                    }
                    // Set before the watcher is added, so this write does not go through it; the
                    // totals for 1 item are drawn explicitly on the next line.
                    tvCount.setText("1");
                    showAboutRedContent(1);
                    // Added only after `goods` exists, because the watcher reads goods.getNumber()
                    // and showAboutRedContent reads the price. The setText calls inside run the
                    // watcher again, but then the value is already in range, so it stops after one
                    // pass.
                    tvCount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.length() > 0) {
                                int count = Integer.parseInt(tvCount.getEditableText().toString());
                                int limit = Utils.isEmpty(goods.getNumber()) ? Integer.MAX_VALUE : Integer.parseInt(goods.getNumber());//不限购时没有上限
                                // Example: with a limit of 5, typing 8 rewrites the field to 5 and
                                // shows totals for 5; typing 0 rewrites it to 1.
                                if (count >= 1 && count <= limit) {
                                    showAboutRedContent(count);
                                } else if (count > limit) {
                                    tvCount.setText("" + limit);
                                    showAboutRedContent(limit);
                                } else if (count < 1) {
                                    tvCount.setText("1");
                                    showAboutRedContent(1);
                                }
                            } else {
                                tvCount.setText("1");
                                showAboutRedContent(1);
                            }
                        }
                    });
                    // Toggling the red packet only redraws the totals. An empty field is first
                    // reset to 1 so that the parse cannot fail.
                    switch_hongbao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (Utils.isEmpty(tvCount.getEditableText().toString()))
                                tvCount.setText("1");
                            int count = Integer.parseInt(tvCount.getEditableText().toString());
                            showAboutRedContent(count);
                        }
                    });
                } else {
                    // On a failed detail load, only the isFailed_10 case closes the screen;
                    // otherwise the form stays empty.
                    if (vo.isFailed_10 ( activity )) {
                        finish ();
                    }
                }
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

    /*
     * 根据数量显示红包以及总价
     */
    void showAboutRedContent(int count) {
        // The down arrow uses a different icon while the count is above 1. A count of 1 or less is
        // treated as 1.
        if (count > 1) iv_down.setImageResource(R.drawable.icon_down1);
        else {
            iv_down.setImageResource(R.drawable.icon_down);
            count = 1;
        }
        // Example: price 30 and count 3 show 90.00 as the goods cost, before freight and red
        // packet.
        tvCost.setText(fnum.format(count * Float.parseFloat(goods.getPrice())));
        // The red-packet line shows count × hongBao, limited by compareRedBeyondMyRed to what the
        // user holds.
        tv_hongbao.setText(String.format(activity.getString(R.string.hongbao), fnum.format(compareRedBeyondMyRed(count * hongBao))));
        // With the switch on, final = goods cost − red packet + freight. Example: price 30, count
        // 3, hongBao 2, own 5, most 2, freight 10 gives 90 − min(6, 5) + 10 = 95.00. With the
        // switch off, the red packet is left out.
        if (switch_hongbao.isChecked())
            changTvFinalCost(fnum.format(count * Float.parseFloat(goods.getPrice()) - compareRedBeyondMyRed(count * hongBao) + Float.parseFloat(goods.getTransport_price())));
        else
            tv_final_cost.setText(fnum.format(count * Float.parseFloat(goods.getPrice()) + Float.parseFloat(goods.getTransport_price())) + "元");
    }

    /*
     * 与自有红包对比，最终使用的红包数量
     * @param   red  对应数量的本该使用的红包数额
     */
    double compareRedBeyondMyRed(double red) {
        // When own_red is above most_red, the result is min(red, own_red): own 5 and red 6 give 5,
        // and red 4 gives 4. Otherwise own_red is returned whatever red is.
        double temp;
        if (own_red > most_red) {//自有红包多于单件可用上限
            if (red < own_red) {//未超出自有红包
                temp = red;
            } else {//超出自有红包，最多用完自有红包
                temp = own_red;
            }
        } else {
            temp = own_red;
        }
        return temp;
    }

    void changTvFinalCost(String final_cost) {
        // The argument is a string formatted by fnum and parsed back here. A result of zero or
        // less shows as "0.0元".
        if (Float.parseFloat(final_cost) <= 0) {
            tv_final_cost.setText(zero + "元");
        } else {
            tv_final_cost.setText(final_cost + "元");
        }
    }
}
