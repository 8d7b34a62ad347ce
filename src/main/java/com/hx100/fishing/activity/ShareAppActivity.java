/*
 * Shows the user's invite red-packet balance and invite code, and lets them share an invite link.
 * doBusiness wires the title bar and buttons, then loadData fetches a Red record. That record is
 * stored in red, which every share path reads. showWindow builds a bottom popup once and then
 * toggles it. Its buttons hand red's share title, description and URL, plus the shareBit
 * thumbnail, to WeixinShareManager, QqShareManager, an SMS intent or the clipboard. Back, whether
 * the title icon or the hardware key, may first route to MainActivity, depending on the register
 * value this screen was opened with.
 */
package com.hx100.fishing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.fragment.LeftFragment;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Red;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.QqShareManager;
import com.hx100.fishing.widget.TitleBar;
import com.hx100.fishing.widget.WeixinShareManager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 分享APP
 */
public class ShareAppActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;//后退

    @ViewInject(R.id.tv_invite_friend)
    private TextView tv_invite_friend;//立即邀请好友

    @ViewInject(R.id.tv_invite_red_record)
    private TextView tv_invite_red_record;//邀请记录

    @ViewInject(R.id.tv_invite_red_cost)
    private TextView tv_invite_red_cost;//红包金额

    @ViewInject(R.id.tv_invite_red_code)
    private TextView tv_invite_red_code;//我的邀请码

    @ViewInject(R.id.tv_share_rule1)
    private TextView tv_share_rule1;//分享活动标题

    @ViewInject(R.id.tv_share_rule2)
    private TextView tv_share_rule2;//分享活动说明

    @ViewInject(R.id.tv_red_wanyuan)
    private TextView tv_red_wanyuan;//万元红包攻略

    @ViewInject(R.id.ll_shareapp)
    private LinearLayout ll_shareapp;

    /**
     * Inflated on the first showWindow call and reused afterwards; null means the popup has not
     * been built yet.
     */
    private View popupView;
    private PopupWindow popupWindow;

    /**
     * Null until loadData gets a successful response; showWindow returns early while it is null,
     * so the share buttons do nothing before the data arrives.
     */
    private Red red;
    /**
     * Decoded once from a drawable and reused as the thumbnail for every WeChat and QQ share.
     */
    private Bitmap shareBit;
    private SpUtil sp;
    private RequestQueue mQueue;
    /**
     * Extra "0" passed in by the opening screen; null or empty means back simply closes this
     * screen.
     */
    private String register=null;

    @Override
    public void doBusiness() {
        // Read before any listener is set, because both back paths compare it against
        // Register2Activity's constants.
        register =(String) activity.getVo("0");
        sp=new SpUtil(activity,"fishing_sp");
        shareBit = BitmapFactory.decodeResource(getResources(), R.drawable.icon_weixin_red_share);
        mQueue = BaseApplication.getRequestQueue(this);
        // The title bar's share action and the invite button both call showWindow, so either one
        // toggles the same popup.
        new TitleBar(activity).setTitle("分享领红包").showShare(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow();
            }
        });
        tv_red_wanyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(ADVActivity.class, "https://m.app-host.example/redmoney/redmoney/moneyway", "万元红包攻略");
            }
        });

        tv_invite_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow();
            }
        });

        tv_invite_red_record.setOnClickListener(new View.OnClickListener() {  //邀请记录
            @Override
            public void onClick(View v) {
                // Opens the invite-record screen without passing any extras.
                skip(MyRedDetailActivity.class);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept identical to the KEYCODE_BACK branch in onKeyUp. NOT_GUIDE_REGISTER posts
                // the avatar URL to LeftFragment, closes the register and login screens by name,
                // and opens MainActivity. GUIDE_REGISTER opens MainActivity with GUIDE_LOGIN and
                // the avatar URL. Any other value, or none, only finishes.
                if(!Utils.isEmpty(register)){
                    if(register.equals(Register2Activity.NOT_GUIDE_REGISTER)){
                        LeftFragment.FirstEvent event=new LeftFragment.FirstEvent();
                        event.setmMsg(SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")));
                        EventBus.getDefault().post(event);
                        BaseApplication ba = (BaseApplication) getApplication();
                        ba.finishAct("RegisterActivity");
                        ba.finishAct("Register2Activity");
                        ba.finishAct("LoginActivity");
                        skip(MainActivity.class);
                    }else if(register.equals(Register2Activity.GUIDE_REGISTER)){
                        skip(MainActivity.class,GuideActivity.GUIDE_LOGIN,SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")));
                    }
                }
                finish();
            }
        });
        // Runs last, so every listener exists before the response can fill the views.
        loadData();
    }

    /**
     * Posts the session-bound request and fills the balance, the code and, when present, the rule
     * texts. A failure that isFailed_10 recognises closes the screen; any other failure shows the
     * server message as a toast.
     */
    private void loadData() {
        activity.showDialog();
        PostParams params = new PostParams();
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), "https://m.app-host.example/api/redmoney/myRedmoney.html", new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed()) {
                    red = (Red) vo.getData(obj, Red.class);
                    // Longer amounts get a smaller font so they fit. For example, "12345.6" has 7
                    // characters and gets 25, while "88.00" has 5 and stays at 40.
                    if (red.getRedmoney().length() > 5) {
                        tv_invite_red_cost.setTextSize(25f);
                    } else {
                        tv_invite_red_cost.setTextSize(40f);
                    }
                    tv_invite_red_cost.setText(red.getRedmoney());
                    tv_invite_red_code.setText(red.getCode());
                    // The rule views are overwritten only when both title and detail are
                    // non-empty; otherwise the layout's own text stays.
                    if (!Utils.isEmpty(red.getRule_title()) && !Utils.isEmpty(red.getRule_detail())) {
                        tv_share_rule1.setText(red.getRule_title());
                        tv_share_rule2.setText(red.getRule_detail());
                    }
                } else if (vo.isFailed_10(activity)) {
                    finish();
                } else {
                    activity.toast(vo.getMessage());
                }
            }
        });

        mQueue.add(req);
        mQueue.start();
    }


    /**
     * The first call inflates the popup and wires its fixed buttons. Every call then shows the
     * popup if hidden and hides it if shown.
     */
    public void showWindow() {
        if (red == null)
            return;
        if (popupView == null) {
            popupView = makeView(R.layout.window_share_app);
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The top of the visible frame is the status bar height. The popup fills the rest of
            // the screen, so with a 1920 screen height and rect.top 75 it is 1845 tall.
            int statusBarHeight = rect.top;
            // 设置popup窗口的大小
            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getHeight(activity) - statusBarHeight);
            LinearLayout window = (LinearLayout) popupView.findViewById(R.id.ll_window);
            LinearLayout content = (LinearLayout) popupView.findViewById(R.id.ll_content);
            ImageView iv_close = (ImageView) popupView.findViewById(R.id.iv_close);
            TextView tv_wx = (TextView) popupView.findViewById(R.id.tv_wx);
            TextView tv_friends = (TextView) popupView.findViewById(R.id.tv_friends);
            TextView tv_duanxin = (TextView) popupView.findViewById(R.id.tv_duanxin);
            TextView tv_copy = (TextView) popupView.findViewById(R.id.tv_copy);
            //关闭对话框
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            //微信
            tv_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type goes straight to shareByWeixin: 0 from the 微信 button and 1 from the
                    // 朋友圈 button.
                    doWXShare(0);
                }
            });
            //朋友圈
            tv_friends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doWXShare(1);
                }
            });
            //短信
            tv_duanxin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ACTION_SENDTO intent with an empty smsto: address opens the SMS composer
                    // with no recipient; the sms_body extra pre-fills the promo text plus the
                    // share URL.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", "钓友玩乐购第一平台——渔乐宝上线啦！一大波红包袭来！注册再邀好友，轻松赚取万元！戳我领取红包:"+red.getShare().getShare_url());
                    startActivity(intent);
                }
            });
            //复制
            tv_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the older android.text.ClipboardManager, whose setText puts the plain
                    // promo text and link on the clipboard.
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText("钓友玩乐购第一平台——渔乐宝上线啦！一大波红包袭来！注册再邀好友，轻松赚取万元！戳我领取红包:"+red.getShare().getShare_url());
                    toast("渔乐宝APP短信链接已复制到粘贴板上");
                }
            });

            // A tap on the dimmed area outside the content closes the popup.
            window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                }
            });

            // This empty listener consumes taps inside the content, so they are not treated as
            // taps on the background that closes the popup.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //点击内容区域后,什么也不做
                }
            });
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(ll_shareapp, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        // These two buttons are looked up and given fresh listeners on every call, not only when
        // the popup is first built.
        TextView tv_qq = (TextView) popupView.findViewById(R.id.tv_qq);
        TextView tv_qqkongjian = (TextView) popupView.findViewById(R.id.tv_qqkongjian);

        tv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doQQShare(QqShareManager.QQ_SHARE_TYPE_FRIENDS);
            }
        });

        tv_qqkongjian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doQQShare(QqShareManager.QQ_SHARE_TYPE_KONGJIAN);
            }
        });
    }

    /**
     * Wraps red's share fields and shareBit in a QqShareContent and hands it to QqShareManager.
     * type chooses between QQ_SHARE_TYPE_FRIENDS and QQ_SHARE_TYPE_KONGJIAN. The getters read red
     * when called, so red must be non-null, which showWindow's early return ensures.
     */
    private void doQQShare(int type) {
        QqShareManager.QqShareContent content = new QqShareManager.QqShareContent() {
            @Override
            protected String getContent() {
                return red.getShare().getShare_desc();
            }

            @Override
            protected String getTitle() {
                return red.getShare().getShare_title();
            }

            @Override
            protected String getURL() {
                return red.getShare().getShare_url();
            }

            @Override
            protected Bitmap getThumb() {
                return shareBit;
            }
        };

        QqShareManager.getInstance(activity).doQQShare(content, type);
    }

    /**
     * Builds a WeixinShareManager.ShareContent from the same share fields and thumbnail as
     * doQQShare. getShareWay always returns 3.
     */
    private void doWXShare(final int type) {
        WeixinShareManager.ShareContent content = new WeixinShareManager.ShareContent() {

            @Override
            protected int getShareWay() {
                return 3;
            }

            @Override
            protected String getContent() {
                return red.getShare().getShare_desc();
            }

            @Override
            protected String getTitle() {
                return red.getShare().getShare_title();
            }

            @Override
            protected String getURL() {
                return red.getShare().getShare_url();
            }

            @Override
            protected Bitmap getThumb() {
                return shareBit;
            }
        };

        WeixinShareManager.getInstance(activity).shareByWeixin(content, type);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Same routing as the iv_back listener. super.onKeyUp still runs after finish()
                // for every key.
                if(!Utils.isEmpty(register)){
                    if(register.equals(Register2Activity.NOT_GUIDE_REGISTER)){
                        LeftFragment.FirstEvent event1=new LeftFragment.FirstEvent();
                        event1.setmMsg(SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")));
                        EventBus.getDefault().post(event1);
                        BaseApplication ba = (BaseApplication) getApplication();
                        ba.finishAct("RegisterActivity");
                        ba.finishAct("Register2Activity");
                        ba.finishAct("LoginActivity");
                        skip(MainActivity.class);
                    }else if(register.equals(Register2Activity.GUIDE_REGISTER)){
                        skip(MainActivity.class,GuideActivity.GUIDE_LOGIN,SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")));
                    }
                }
                finish();
                break;
        }
        return super.onKeyUp(keyCode, event);


    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_shareapp;
    }
}
