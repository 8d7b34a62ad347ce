/*
 * Runs the settings screen: it shows the stored avatar and app version, lets a logged-in user take
 * or pick a new avatar and upload it, and offers a gender picker, a password screen, a manual
 * update check and logout. One bottom popup is built on first use and reused for both the photo
 * and gender choices, with rows shown or hidden per call. Picked photos return through
 * onActivityResult to the gallery helper, then are downscaled, turned upright, compressed back
 * into their file and posted. On success the new avatar path is saved and a
 * LeftFragment.FirstEvent carrying the bitmap goes out on EventBus; logout posts the same event
 * type without a bitmap.
 */
package com.hx100.fishing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.widget.CircleImageView;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.fragment.LeftFragment;
import com.hx100.fishing.utils.GalleryFinalManager;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity{
    @ViewInject(R.id.tv_app_version_num)
    private TextView tv_app_version_num;

    /**
     * Preferences from SimpleUtils, read in doBusiness; submit and uploadPhoto each open their own
     * SpUtil on "fishing_sp" instead of this field.
     */
    private SpUtil sp;
    @ViewInject(R.id.iv_avator)
    private CircleImageView iv_avator;
    /**
     * Built in doBusiness over the application request queue with the shared BitmapCache, so the
     * avatar view loads through the cached loader.
     */
    public ImageLoader imageLoader;
    public RequestQueue mQueue;

    @ViewInject(R.id.ll_main)
    private RelativeLayout ll_main;
    /**
     * Only popupView and popupWindow are assigned, in showWindow's first call; every later call
     * reuses them.
     */
    private View popupView,popupViewShare;
    private PopupWindow popupWindow,popupWindowShare;
    private TextView tv_boy, tv_girl;
    private TextView tv_photo,tv_select;
    private File mCurrentPhotoFile;
    /**
     * Created in doBusiness; the popup's camera and gallery rows and onActivityResult all depend
     * on it.
     */
    private GalleryFinalManager galleryFinalManager;

    @Override
    public void doBusiness() {
        // Runs once the base activity has injected the views. The avatar comes from the stored
        // "fishing_avatar" value passed through SimpleUtils.getUrl, and the version line formats
        // the package versionName into the app_version_num string.
        new TitleBar(activity).setTitle("设置").back();
        sp= SimpleUtils.getSpUtil(activity);
        mQueue =BaseApplication.getRequestQueue(activity);
        imageLoader=new ImageLoader(mQueue,BitmapCache.getInstance());
        iv_avator.setImageUrl(SimpleUtils.getUrl(sp.getStringValue("fishing_avatar")), imageLoader);
        tv_app_version_num.setText(String.format(activity.getString(R.string.app_version_num), AppUtils.getPackageInfo(activity).versionName));
        galleryFinalManager=new GalleryFinalManager(activity);
    }

    @OnClick(R.id.tv_update_pass)
    void updatePass(View view){
        skip(UpdatePassActivity.class);
    }

    @OnClick(R.id.rl_select_photo)
    void selectPhoto(View view){
        // Photo mode of the shared popup; a logged-out user only gets a toast.
        if (SimpleUtils.isLogin(activity)){
            showWindow(true);
        }else {
            toast("请先登录");
        }
    }

    @OnClick(R.id.rl_uploadversion)
    void uploadVersion(View view){
        // The listener is registered before forceUpdate so this check's result reaches it; only
        // status 1 produces a toast, and every other status is ignored here.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int i, UpdateResponse updateResponse) {
                switch (i) {
                    case 1: // has no update
                        toast("已经是最新版本");
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.forceUpdate(activity);
    }

    @OnClick(R.id.rl_uploadavator)
    void uploadAvator(View view){
        if (SimpleUtils.isLogin(activity)){
            showWindow(true);
        }else {
            toast("请先登录");
        }
    }

    @OnClick(R.id.rl_select_gender)
    void selectGender(View view){
        // Gender mode needs no login, and tapping either gender row only closes the popup.
        showWindow(false);
    }

    @OnClick(R.id.btn_back_to_login)
    void submit(View view){
        // Logout deletes the seven login and profile keys, posts a FirstEvent with no bitmap, and
        // closes the screen.
        final SpUtil sp=new SpUtil(activity, "fishing_sp");
        sp.remove("fishing_uid");
        sp.remove("fishing_sid");
        sp.remove("fishing_avatar");
        sp.remove("fishing_username");
        sp.remove("fishing_token");
        sp.remove("fishing_sex");
        sp.remove("fishing_mobile");

        LeftFragment.FirstEvent event = new LeftFragment.FirstEvent();
        EventBus.getDefault().post(event);
        finish();
    }

    private void showWindow(boolean selectPhoto) {
        Utils.hideKeyboard(activity);
        // The popup and its listeners are created only once; the row fields assigned here stay
        // null until the first call.
        if (popupView == null) {
            popupView = makeView(R.layout.window_select_photo);
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;// 获取状态栏高度
            // Height is the screen height minus the top of the visible frame, so the overlay sits
            // under the status bar; a 1920 px screen with rect.top 72 gives 1848.
            popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, AppUtils.getHeight(activity) - statusBarHeight);
            LinearLayout ll_window = (LinearLayout) popupView.findViewById(R.id.ll_window);
            LinearLayout ll_content = (LinearLayout) popupView.findViewById(R.id.ll_content);
            TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
            tv_photo = (TextView) popupView.findViewById(R.id.tv_photo);
            tv_select = (TextView) popupView.findViewById(R.id.tv_select);
            tv_boy = (TextView) popupView.findViewById(R.id.tv_boy);
            tv_girl = (TextView) popupView.findViewById(R.id.tv_girl);
            tv_boy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            tv_girl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            tv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Camera captures always go through the crop editor, while gallery picks
                    // (forceCropEdit false) can skip it; both still enable cropping.
                    galleryFinalManager.getBuilder().forceCropEdit(true);
                    galleryFinalManager.isCrop(true);
                    galleryFinalManager.OpenCamera();
                }
            });
            tv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    galleryFinalManager.getBuilder().forceCropEdit(false);
                    galleryFinalManager.isCrop(true);
                    galleryFinalManager.OpenGallery();
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // Tapping the dimmed area around the content closes the popup.
            ll_window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // Swallow clicks on the content so they don't reach the dismissing background
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }
        // Visibility is set on every call because one view serves both modes.
        if(selectPhoto){
            tv_boy.setVisibility(View.GONE);
            tv_girl.setVisibility(View.GONE);
            tv_photo.setVisibility(View.VISIBLE);
            tv_select.setVisibility(View.VISIBLE);
        }else{
            tv_boy.setVisibility(View.VISIBLE);
            tv_girl.setVisibility(View.VISIBLE);
            tv_photo.setVisibility(View.GONE);
            tv_select.setVisibility(View.GONE);
        }
        // Acts as a toggle: calling while the popup is showing closes it instead of showing it
        // again.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(ll_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper checks the request and result codes and calls back with the chosen photos;
        // only the first entry is used.
        galleryFinalManager.setOnActivityResultListener(requestCode, resultCode, data, new GalleryFinalManager.OnActivityResultListener() {
            @Override
            public void OnActivityResult(List<PhotoInfo> photoInfoList) {
                File picFile= new File(photoInfoList.get(0).getPhotoPath());
                Bitmap bitmap= Utils.getSmallBitmap(photoInfoList.get(0).getPhotoPath());
                // The stored orientation is reduced mod 360, so 450 rotates by 90 and 360 gives no
                // rotation; only a non-zero remainder triggers rotaingImageView.
                if (GalleryFinalManager.readPictureDegree(photoInfoList.get(0).getPhotoPath())%360!=0){
                    Bitmap rotaingbitmap= GalleryFinalManager.rotaingImageView(GalleryFinalManager.readPictureDegree(photoInfoList.get(0).getPhotoPath())%360, bitmap);
                    // The compressed bitmap overwrites the picked file, so the upload sends the
                    // reduced, upright image rather than the original.
                    Utils.compressBmpToFile(rotaingbitmap, picFile);
                    uploadPhoto(rotaingbitmap, picFile);
                }else{
                    Utils.compressBmpToFile(bitmap, picFile);
                    uploadPhoto(bitmap, picFile);
                }
            }
        });

    }

    private void uploadPhoto(final Bitmap bitmap,File file) {
        // Sends uid and the image file, with sid and token added by SimpleUtils.bindSidToken,
        // while a progress dialog is shown.
        final SpUtil sp=new SpUtil(activity, "fishing_sp");
        showDialog("正在更新头像……");
        PostParams params = new PostParams();
        params.put("uid", sp.getStringValue("fishing_uid"));
        params.put("file", file);
        PostRequest req=new PostRequest(activity,SimpleUtils.bindSidToken(activity,params),"https://api.fishing.example/index.php?s=/Api/Muser/uploadAvatar.html",new RespListener(activity){
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo=GsonTools.getVo(obj.toString(), RespVo.class);
                // On success it stores data.avatar128 as the new avatar path. The view shows the
                // local bitmap instead of reloading from the network, other screens get the event,
                // and the popup closes if it exists. A status matched by isFailed_10 closes the
                // activity, and any other failure does nothing here.
                if (vo.isSucceed()){
                    sp.setValue("fishing_avatar", obj.optJSONObject("data").optString("avatar128"));
                    iv_avator.setImageBitmap(bitmap);
                    notifyRefreshIvatar(bitmap);
                    if(popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }else if (vo.isFailed_10(activity)){
                    finish();
                }
            }
        });
        // The request is queued and then start is called on the queue.
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * Same event type as logout, but with the new bitmap attached.
     */
    private void notifyRefreshIvatar(Bitmap bitmap) {
        LeftFragment.FirstEvent event = new LeftFragment.FirstEvent();
        event.setBitmap(bitmap);
        EventBus.getDefault().post(event);
    }

    @Override
    protected int setLayoutResID() {
        // Layout that the base activity inflates before view injection.
        return R.layout.activity_settings;
    }
}
