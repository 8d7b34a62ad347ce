/*
 * Shows a web page whose address is handed in when the screen opens, in a WebView with zoom,
 * JavaScript and wide-viewport layout enabled. doBusiness sets up the title bar and the WebView,
 * starts the load and shows a loading dialog. The WebViewClient closes that dialog when the page
 * finishes or fails. The WebChromeClient turns page alerts into native dialogs and sends page file
 * inputs to a system content picker; the picked file comes back through onActivityResult via the
 * shared mUploadMessage callback. The back key walks the page history before closing, and an
 * optional share popup sends the same address through the share manager.
 */
package com.hx100.fishing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.widget.TitleBar;
import com.hx100.fishing.widget.WeixinShareManager;

public class ADVActivity extends BaseActivity {
    /**
     * Request code for the file picker; onActivityResult answers the pending page callback only
     * for this code.
     */
    static final int FILE_SELECTED = 4; //文件

    /**
     * Address of the loaded page, set from getVo in doBusiness and reused as the share link; it
     * stays empty until then.
     */
    String linkUrl = "";
    @ViewInject(R.id.web_view)
    private WebView web_view;
    /**
     * File-input callback waiting for a pick; it is non-null only between onShowFileChooser and
     * the matching onActivityResult.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * The popup and its view are built together on the first showShareWindow call and reused
     * afterwards.
     */
    private PopupWindow popupWindowShare;
    private View popupViewShare;
    @ViewInject(R.id.ll_main)
    private LinearLayout ll_main;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_adv;
    }

    @Override
    public void doBusiness() {
        // getVo keys "0" and "1" give the page address and a flag that picks the title bar style.
        linkUrl = (String) getVo("0");
        String flag = (String) getVo("1");

        // Passing true also drops disk-cached files, so the page is fetched fresh.
        web_view.clearCache(true);
        // The flag "showShare" gives a back button plus a share button and no title. Any other
        // non-empty flag becomes the title text. A missing or empty flag falls back to a fixed app
        // title.
        if (!Utils.isEmpty(flag) && flag.equals("showShare")) {
            new TitleBar(activity).back().showShare(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareWindow();
                }
            });
        } else if (!Utils.isEmpty(flag)) {
            new TitleBar(activity).setTitle(flag).back();
        } else {
            new TitleBar(activity).setTitle("渔乐宝").back();
        }
        WebSettings webSettings = web_view.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        // Default zoom follows screen density: high, extra-high and TV densities zoom out, medium
        // stays medium and low zooms in. Any other density, for example a 480 dpi screen, matches
        // no branch and keeps the WebView's default zoom.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setUseWideViewPort(true);
        web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the loading dialog opened after loadUrl; onReceivedError does the same,
                // so a failed load does not leave it on screen.
                dismissDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dismissDialog();
            }
        });

        //支持javascript
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Only one pick can be outstanding: while an earlier callback is still unanswered,
                // the new request goes to the default handling instead of replacing it.
                if (mUploadMessage != null) {
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }

                // Kept so onActivityResult can hand the picked file back to the page.
                mUploadMessage = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // Any MIME type, limited to content that can be opened as a stream.
                i.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(i, "选择文件"), FILE_SELECTED);

                // True tells the WebView that onActivityResult answers the callback.
                return true;
            }

            // 对alert()的支持
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Replaces the page's alert with a native dialog. It cannot be cancelled, so the
                // only way out is OK, which confirms the JsResult and lets the page's script
                // continue.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ADVActivity.this.activity);
                builder.setTitle(R.string.app_name);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                // True tells the WebView that this client handled the alert itself.
                return true;
            }
        });
        // The loading dialog is shown right after the load starts and is closed by the
        // WebViewClient callbacks above.
        web_view.loadUrl(linkUrl);
        showDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case FILE_SELECTED:
                if (mUploadMessage != null) {
                    // A cancelled pick or a null intent still answers the callback, with null,
                    // so the callback is answered exactly once.
                    Uri[] uris = intent == null || resultCode != RESULT_OK ? null : new Uri[]{intent.getData()};
                    mUploadMessage.onReceiveValue(uris);
                    // Clearing the field lets the next file input start a new pick.
                    mUploadMessage = null;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back key: with only one history entry the screen closes. Otherwise the WebView goes back
        // a page when it can, or else the screen closes. The back key is always consumed, and
        // other keys get the default handling.
        WebBackForwardList hisList = web_view.copyBackForwardList();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hisList.getSize() == 1) {
                finish();
            } else {
                if (web_view.canGoBack()) {
                    web_view.goBack();
                } else {
                    finish();
                }
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void showShareWindow() {
        // The popup is built only on the first call; later calls just toggle it between shown and
        // dismissed.
        if (popupViewShare == null) {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // rect.top is the status bar height, so the popup fills the screen below it.
            int statusBarHeight = rect.top;
            popupViewShare = makeView(R.layout.window_share);
            // Full width, with height equal to AppUtils.getHeight minus the status bar height. For
            // example, 1920 minus 72 gives 1848 pixels.
            popupWindowShare = new PopupWindow(popupViewShare, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getHeight(activity) - statusBarHeight);
            LinearLayout window = (LinearLayout) popupViewShare.findViewById(R.id.ll_window);
            LinearLayout content = (LinearLayout) popupViewShare.findViewById(R.id.ll_content);
            ImageView iv_close = (ImageView) popupViewShare.findViewById(R.id.iv_close);
            TextView tv_wx = (TextView) popupViewShare.findViewById(R.id.tv_wx);
            TextView tv_friends = (TextView) popupViewShare.findViewById(R.id.tv_friends);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowShare.dismiss();
                }
            });
            // Both share buttons go through doWXShare and differ only in the type passed: 0 here
            // and 1 for tv_friends.
            tv_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doWXShare(0);
                }
            });
            tv_friends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doWXShare(1);
                }
            });
            // Tapping the backdrop closes the popup, the same as the close icon.
            window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowShare.dismiss();
                }
            });
            // An empty listener still makes the content panel clickable, so taps on it are
            // consumed there. If the panel sits inside ll_window, those taps do not reach its
            // dismiss listener.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        if (popupWindowShare.isShowing()) {
            popupWindowShare.dismiss();
        } else {
            // ll_main serves as the parent view for showAtLocation; the popup sits bottom-centre
            // with no offset.
            popupWindowShare.showAtLocation(ll_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void  doWXShare(int type){
        // Share payload: fixed title and text, the current page address as the link and the
        // launcher icon as the thumbnail.
        WeixinShareManager.ShareContent content = new WeixinShareManager.ShareContent() {
            @Override
            protected int getShareWay() {
                return 3;
            }

            @Override
            protected String getContent() {
                return "分享渔乐宝给我的好友，钓友都在渔乐宝";
            }

            @Override
            protected String getTitle() {
                return "钓友都在渔乐宝";
            }

            @Override
            protected String getURL() {
                return linkUrl;
            }

            @Override
            protected Bitmap getThumb() {
                return BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            }
        };
        // The type is forwarded unchanged, with the payload, to the share manager's single
        // instance.
        WeixinShareManager.getInstance(activity).shareByWeixin(content, type);
    }
}
