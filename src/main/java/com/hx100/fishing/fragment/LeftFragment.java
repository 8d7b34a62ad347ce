/*
 * Drives a side menu of account entries: it shows the user's avatar and name and highlights one
 * entry. Each tap either opens the target screen or, when SimpleUtils.isLogin reports no login,
 * opens LoginActivity instead. setListener builds the Volley image loader, highlights the purchase
 * entry, fetches any avatar that the hosting MainActivity holds, and registers with EventBus;
 * onDestroy unregisters. Later header changes arrive as FirstEvent posts, or through showAvatar,
 * which reads the stored name and avatar path from the "fishing_sp" preferences. showTips and
 * setInitAllView together keep at most one entry highlighted.
 */
package com.hx100.fishing.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.fragment.BaseFragment;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.widget.CircleImageView;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.activity.ADVActivity;
import com.hx100.fishing.activity.LoginActivity;
import com.hx100.fishing.activity.MainActivity;
import com.hx100.fishing.activity.MyAccountActivity;
import com.hx100.fishing.activity.MyActListActivity;
import com.hx100.fishing.activity.MyFavActivity;
import com.hx100.fishing.activity.PurchaseRecordsActivity;
import com.hx100.fishing.activity.SettingsActivity;
import com.hx100.fishing.activity.ShareAppActivity;
import com.hx100.fishing.activity.UserInfoActivity;
import com.hx100.fishing.utils.SimpleUtils;

import de.greenrobot.event.EventBus;

public class LeftFragment extends BaseFragment {

    /**
     * Views bound by the annotation injector from R.layout.fragment_left. Each menu entry has a
     * row layout (rl_), an indicator icon (iv_) and a label (tv_), and showTips and setInitAllView
     * switch all three together.
     */
    @ViewInject(R.id.iv_avatar)
    private CircleImageView iv_avatar;
    @ViewInject(R.id.iv_about)
    private ImageView iv_about;
    @ViewInject(R.id.iv_account)
    private ImageView iv_account;
    @ViewInject(R.id.iv_act)
    private ImageView iv_act;
    @ViewInject(R.id.iv_fav)
    private ImageView iv_fav;
    @ViewInject(R.id.iv_buy)
    private ImageView iv_buy;
    @ViewInject(R.id.iv_settings)
    private ImageView iv_settings;
    @ViewInject(R.id.iv_shareapp)
    private ImageView iv_shareapp;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.rl_my_buy)
    private RelativeLayout rl_my_buy;
    @ViewInject(R.id.rl_act)
    private RelativeLayout rl_act;
    @ViewInject(R.id.rl_about)
    private RelativeLayout rl_about;
    @ViewInject(R.id.rl_settings)
    private RelativeLayout rl_settings;
    @ViewInject(R.id.rl_my_account)
    private RelativeLayout rl_my_account;
    @ViewInject(R.id.rl_shareapp)
    private RelativeLayout rl_shareapp;
    @ViewInject(R.id.rl_my_fav)
    private RelativeLayout rl_my_fav;
    @ViewInject(R.id.tv_account)
    private TextView tv_account;
    @ViewInject(R.id.tv_act)
    private TextView tv_act;
    @ViewInject(R.id.tv_buy)
    private TextView tv_buy;
    @ViewInject(R.id.tv_settings)
    private TextView tv_settings;
    @ViewInject(R.id.tv_shareapp)
    private TextView tv_shareapp;
    @ViewInject(R.id.tv_fav)
    private TextView tv_fav;
    @ViewInject(R.id.tv_about)
    private TextView tv_about;

    /**
     * Both are created in setListener, so showAvatar and onEventMainThread depend on setListener
     * having run first; before that they would use null fields.
     */
    RequestQueue mQueue;
    ImageLoader imageLoader;

    /**
     * Set once showAvatar has started a network load of the avatar. It is never reset, so later
     * showAvatar calls on this fragment instance only refresh the name.
     */
    private boolean showPic=false;
    /**
     * Besides the initial highlight, this casts getActivity() to MainActivity, so hosting the
     * fragment in any other activity fails here with a ClassCastException.
     */
    @Override
    protected void setListener() {
        mQueue = BaseApplication.getRequestQueue(activity);
        imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance());

        // The purchase entry starts highlighted. showTips touches the injected views, so they must
        // already be bound when this runs.
        showTips(R.id.rl_my_buy);
        // The fetch runs only when MainActivity holds non-empty avatar info; otherwise the avatar
        // and name keep their layout defaults until showAvatar or an event updates them.
        if (!Utils.isEmpty(((MainActivity)getActivity()).getAvator_info()))
        {
            SpUtil sp = new SpUtil(activity, "fishing_sp");
            // Width and height limits of 0 tell Volley to decode the image at full size. A null
            // bitmap and any network error both fall back to the default register avatar.
            ImageRequest req = new ImageRequest(SimpleUtils.getUrl(((MainActivity)getActivity()).getAvator_info()),new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            if (bitmap != null) {
                                iv_avatar.setImageBitmap(bitmap);
                            } else {
                                iv_avatar.setImageResource(R.drawable.icon_register_avator);
                            }
                        }
                    }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            iv_avatar.setImageResource(R.drawable.icon_register_avator);
                        }
            });
            // The name comes from preferences straight away, without waiting for the image
            // response.
            tv_username.setText(sp.getStringValue("fishing_username"));
            mQueue.add(req);
            mQueue.start();
        }
        // Pairs with the unregister in onDestroy; without this call, FirstEvent posts never reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Refreshes the header from preferences. An empty stored name shows the fixed login prompt and
     * the default avatar. Otherwise, on the first call only, CircleImageView loads the stored
     * avatar path through imageLoader, which is backed by the BitmapCache instance.
     */
    public void showAvatar(){
        SpUtil sp = new SpUtil(activity, "fishing_sp");
        if (Utils.isEmpty(sp.getStringValue("fishing_username"))) {
            tv_username.setText("点击登录/注册");
            iv_avatar.setImageResource(R.drawable.icon_register_avator);
        } else {
            // load the avatar from the network only once
            if (!showPic)
            {
                iv_avatar.setImageUrl(SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")), imageLoader);
                showPic=true;
            }
            tv_username.setText(sp.getStringValue("fishing_username"));
        }
    }
    /**
     * Each menu handler first highlights its own row and then checks login. When no user is logged
     * in, it opens LoginActivity with the bitmap from SimpleUtils.getWindowShortcut as the
     * "background" extra, and the target screen is not opened.
     */
    @OnClick(R.id.rl_my_buy)
    void myBuy(View v) {
        showTips(R.id.rl_my_buy);
        if (!SimpleUtils.isLogin(activity)) {
            Bitmap bitmap = SimpleUtils.getWindowShortcut(activity, false);
            Intent mIntent = new Intent(activity,
                    LoginActivity.class);
            mIntent.putExtra("background", bitmap);
            activity.startActivity(mIntent);
        }
        else{
            // When logged in, navigation goes through activity.skip with only the target class.
            activity.skip(PurchaseRecordsActivity.class);
        }
    }
    @OnClick(R.id.rl_my_fav)
    void myFav(View v) {
        showTips(R.id.rl_my_fav);
        if (!SimpleUtils.isLogin(activity)) {
            Bitmap bitmap = SimpleUtils.getWindowShortcut(activity, false);
            Intent mIntent = new Intent(activity,
                    LoginActivity.class);
            mIntent.putExtra("background", bitmap);
            activity.startActivity(mIntent);
        }
        else{
            activity.skip(MyFavActivity.class);
        }
    }
    @OnClick(R.id.rl_settings)
    void settings(View v) {
        showTips(R.id.rl_settings);
        if (!SimpleUtils.isLogin(activity)) {
            Bitmap bitmap = SimpleUtils.getWindowShortcut(activity, false);
            Intent mIntent = new Intent(activity,
                    LoginActivity.class);
            mIntent.putExtra("background", bitmap);
            activity.startActivity(mIntent);
        }
        else{
            activity.skip(SettingsActivity.class);
        }
    }
    /**
     * This is the one entry without a login check; it opens ADVActivity with a fixed page address
     * and title.
     */
    @OnClick(R.id.rl_about)
    void about(View v) {
        showTips(R.id.rl_about);
        activity.skip(ADVActivity.class, "https://m.app.example/wap/html/aboutFish.html", "关于渔乐宝");
    }

    /**
     * Header tap: R.id.ll_login matches no branch in showTips, so that call only clears every
     * highlight. A logged-in user is taken to UserInfoActivity.
     */
    @OnClick(R.id.ll_login)
    void login(View v) {
        showTips(R.id.ll_login);
        if (!SimpleUtils.isLogin(activity)) {
            Bitmap bitmap = SimpleUtils.getWindowShortcut(activity, false);
            Intent mIntent = new Intent(activity,
                    LoginActivity.class);
            mIntent.putExtra("background", bitmap);
            activity.startActivity(mIntent);
        } else {
            activity.skip(UserInfoActivity.class);
        }
    }

    @OnClick(R.id.rl_act)
    void myAct(View v) {
        showTips(R.id.rl_act);
        if (!SimpleUtils.isLogin(activity)) {
            Bitmap bitmap = SimpleUtils.getWindowShortcut(activity, false);
            Intent mIntent = new Intent(activity,
                    LoginActivity.class);
            mIntent.putExtra("background", bitmap);
            activity.startActivity(mIntent);
        } else {
            activity.skip(MyActListActivity.class);
        }
    }

    @OnClick(R.id.rl_my_account)
    void myAccount(View v) {
        showTips(R.id.rl_my_account);
        if (!SimpleUtils.isLogin(activity)) {
            Bitmap bitmap = SimpleUtils.getWindowShortcut(activity, false);
            Intent mIntent = new Intent(activity,
                    LoginActivity.class);
            mIntent.putExtra("background", bitmap);
            activity.startActivity(mIntent);
        } else {
            activity.skip(MyAccountActivity.class);
        }
    }

    @OnClick(R.id.rl_shareapp)
    void myShare(View v) {
        showTips(R.id.rl_shareapp);
        if (!SimpleUtils.isLogin(activity)) {
            Bitmap bitmap = SimpleUtils.getWindowShortcut(activity, false);
            Intent mIntent = new Intent(activity,
                    LoginActivity.class);
            mIntent.putExtra("background", bitmap);
            activity.startActivity(mIntent);
        }
        else{
            activity.skip(ShareAppActivity.class);
        }
    }

    /**
     * Clears every entry through setInitAllView first, then highlights the one matching Id with a
     * visible icon, a white label and the selected background; an unknown Id leaves everything
     * cleared. Example: showTips(R.id.rl_act) ends with only iv_act visible and only tv_act white.
     */
    public void showTips(int Id){
        setInitAllView();
        if (Id==R.id.rl_my_buy){
            iv_buy.setVisibility(View.VISIBLE);
            tv_buy.setTextColor(Color.parseColor("#ffffff"));
            rl_my_buy.setBackgroundResource(R.drawable.left_menu_item_sel);
        }
        else  if (Id==R.id.rl_act){
            iv_act.setVisibility(View.VISIBLE);
            tv_act.setTextColor(Color.parseColor("#ffffff"));
            rl_act.setBackgroundResource(R.drawable.left_menu_item_sel);
        }
        else  if (Id==R.id.rl_my_fav){
            iv_fav.setVisibility(View.VISIBLE);
            tv_fav.setTextColor(Color.parseColor("#ffffff"));
            rl_my_fav.setBackgroundResource(R.drawable.left_menu_item_sel);
        }
        else  if (Id==R.id.rl_settings){
            iv_settings.setVisibility(View.VISIBLE);
            tv_settings.setTextColor(Color.parseColor("#ffffff"));
            rl_settings.setBackgroundResource(R.drawable.left_menu_item_sel);
        }
        else  if (Id==R.id.rl_about){
            iv_about.setVisibility(View.VISIBLE);
            tv_about.setTextColor(Color.parseColor("#ffffff"));
            rl_about.setBackgroundResource(R.drawable.left_menu_item_sel);
        }
        else  if (Id==R.id.rl_my_account){
            iv_account.setVisibility(View.VISIBLE);
            tv_account.setTextColor(Color.parseColor("#ffffff"));
            rl_my_account.setBackgroundResource(R.drawable.left_menu_item_sel);
        }
        else  if (Id==R.id.rl_shareapp){
            iv_shareapp.setVisibility(View.VISIBLE);
            tv_shareapp.setTextColor(Color.parseColor("#ffffff"));
            rl_shareapp.setBackgroundResource(R.drawable.left_menu_item_sel);
        }
    }

    /**
     * Resets all seven entries: icons become INVISIBLE, so they keep their layout space; labels
     * turn grey #808080; backgrounds become fully transparent, because the leading 00 alpha byte
     * is zero. This replaces the selected drawable that showTips set with a plain color.
     */
    private void setInitAllView(){
        iv_buy.setVisibility(View.INVISIBLE);
        iv_act.setVisibility(View.INVISIBLE);
        iv_fav.setVisibility(View.INVISIBLE);
        iv_settings.setVisibility(View.INVISIBLE);
        iv_about.setVisibility(View.INVISIBLE);
        iv_account.setVisibility(View.INVISIBLE);
        iv_shareapp.setVisibility(View.INVISIBLE);

        tv_shareapp.setTextColor(Color.parseColor("#808080"));
        tv_buy.setTextColor(Color.parseColor("#808080"));
        tv_act.setTextColor(Color.parseColor("#808080"));
        tv_account.setTextColor(Color.parseColor("#808080"));
        tv_fav.setTextColor(Color.parseColor("#808080"));
        tv_about.setTextColor(Color.parseColor("#808080"));
        tv_settings.setTextColor(Color.parseColor("#808080"));

        rl_shareapp.setBackgroundColor(Color.parseColor("#00000000"));
        rl_my_account.setBackgroundColor(Color.parseColor("#00000000"));
        rl_about.setBackgroundColor(Color.parseColor("#00000000"));
        rl_settings.setBackgroundColor(Color.parseColor("#00000000"));
        rl_my_buy.setBackgroundColor(Color.parseColor("#00000000"));
        rl_act.setBackgroundColor(Color.parseColor("#00000000"));
        rl_my_fav.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Supplies the layout holding every injected view id above.
     */
    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_left;
    }

    /**
     * Balances the register call in setListener. Leaving it out would keep this fragment reachable
     * from the default EventBus after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Greenrobot EventBus delivers to methods named onEventMainThread on the UI thread, so views
     * can be changed directly. The fields are checked in priority order: a ready bitmap wins, then
     * a non-null mMsg is fetched as an avatar path, and an event with neither resets the header to
     * the login prompt.
     */
    public void onEventMainThread(FirstEvent event) {
        SpUtil sp = new SpUtil(activity, "fishing_sp");
        if(event.getBitmap()!=null){
            tv_username.setText(sp.getStringValue("fishing_username"));
            iv_avatar.setImageBitmap(event.getBitmap());
        }
        else if (event.getmMsg()!=null){
            // Same fetch and fallbacks as in setListener, but the path comes from the event. The
            // name is again set from preferences before the image arrives.
            ImageRequest req = new ImageRequest(SimpleUtils.getUrl(event.getmMsg()),new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    if (bitmap != null) {
                        iv_avatar.setImageBitmap(bitmap);
                    } else {
                        iv_avatar.setImageResource(R.drawable.icon_register_avator);
                    }
                }
            }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    iv_avatar.setImageResource(R.drawable.icon_register_avator);
                }
            });
            tv_username.setText(sp.getStringValue("fishing_username"));
            mQueue.add(req);
            mQueue.start();
        }
        else{
            tv_username.setText("点击登录/注册");
            iv_avatar.setImageResource(R.drawable.icon_register_avator);
        }
    }

    /**
     * Posted to update the header; which fields are set chooses the branch in onEventMainThread. A
     * sender sets bitmap for an image that is already loaded, mMsg for a path to fetch, or neither
     * to show the logged-out header.
     */
    public static class FirstEvent {
        private Bitmap bitmap;
        private String mMsg;


        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getmMsg() {
            return mMsg;
        }

        public void setmMsg(String msg) {
            this.mMsg = msg;
        }
    }
}
