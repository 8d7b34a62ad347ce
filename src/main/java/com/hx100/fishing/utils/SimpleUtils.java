/*
 * Static helpers shared by the app's screens. Session state lives in the "fishing_sp" preferences:
 * isLogin checks the stored sid, and bindSidToken and bindAuthUrl copy the session values into
 * POST parameters or URL path segments. getWindowShortcut captures the window and shrinks and
 * blurs it through blur, and showLoginAct passes that image to the login screen as "background".
 * The rest are independent asset, file, network, channel and dialer utilities.
 */
package com.hx100.fishing.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.hx100.fishing.activity.LoginActivity;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SimpleUtils {
    public static final int REQUEST_CODE_LOGIN = 10001;

    /**
     * Logged in means only that the stored sid is non-empty; the token and uid are not checked.
     */
    public static boolean isLogin(BaseActivity activity) {
        SpUtil sp = new SpUtil(activity, "fishing_sp");
        return !Utils.isEmpty(sp.getStringValue("fishing_sid"));
    }

    public static void showLoginAct(BaseActivity activity) {
        Bitmap bitmap = SimpleUtils.getWindowShortcut(activity, false);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("background", bitmap);
        activity.startActivity(intent);
    }

    /**
     * Adds to the same params object and returns it, so the caller's instance is changed.
     */
    public static PostParams bindSidToken(BaseActivity activity, PostParams params) {
        SpUtil sp = new SpUtil(activity, "fishing_sp");
        params.put("sid", sp.getStringValue("fishing_sid"));
        params.put("token", sp.getStringValue("fishing_token"));
        params.put("client", "android");
        params.put("w", AppUtils.getWidth(activity) + "");
        params.put("version", AppUtils.getPackageInfo(activity).versionName + "");
        params.put("_t", "YOUR_SIGNATURE_TOKEN");
        return params;
    }

    /**
     * Appends path-style segments with no separator before "_t", so url must already end where a
     * new segment can start. sid, token and uid are added only when isLogin is true; for a
     * logged-in user, "api/a/" becomes "api/a/_t/…/sid/S/token/T/uid/U".
     */
    public static String bindAuthUrl(BaseActivity activity, String url) {
        url += "_t/YOUR_SIGNATURE_TOKEN";
        if (isLogin(activity)) {
            SpUtil sp = new SpUtil(activity, "fishing_sp");
            url += "/sid/" + sp.getStringValue("fishing_sid");
            url += "/token/" + sp.getStringValue("fishing_token");
            url += "/uid/" + sp.getStringValue("fishing_uid");
        }
        return url;
    }

    public static String getUrl(String httpUrl) {
        if (Utils.isEmpty(httpUrl)) {
            return "";
        }
        String url = httpUrl;
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = "https://m.anglerapp.example/" + url;
        }
        return url;
    }


    /**
     * Sizes the buffer from available() and fills it one byte at a time before decoding it as
     * UTF-8; any exception, including a missing asset, makes it return null.
     */
    public static String readTemplate(Context context, String templatePath) {
        String temp = null;
        InputStream input = null;
        try {
            input = context.getAssets().open(templatePath);
            int size = input.available();
            byte[] buffer = new byte[size];
            int i = 0;
            byte b;
            while ((b = (byte) input.read()) != -1) {
                buffer[i++] = b;
            }
            temp = new String(buffer, "UTF8");
        } catch (Exception e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
        return temp;
    }

    /**
     * 截取当前窗口并做模糊处理
     */
    public static Bitmap getWindowShortcut(Activity activity, boolean otherhight) {
        // The drawing cache must still be enabled while blur reads it, because turning it off
        // afterwards discards the cached bitmap. The returned image is the new, smaller overlay
        // made by blur, not the cache itself.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bmp = view.getDrawingCache();
        bmp = blur(bmp, view);
        //去掉绘图缓存
        view.setDrawingCacheEnabled(false);
        view.buildDrawingCache(false);
        return bmp;
    }

    /**
     * Draws the view into a bitmap one eighth its size, then blurs it with radius 20 through
     * ImageUtils.fastBlur. A 1080 by 1920 view gives a 135 by 240 overlay; a measured side under 8
     * pixels would give a zero size, which Bitmap.createBitmap rejects.
     */
    @SuppressLint("NewApi")
    private static Bitmap blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();

        float scaleFactor = 8;
        float radius = 20;

        /*Draw the view into a bitmap.
         Note that the following code might cause a "Java.lang.OutOfMemoryError".
         Try recycling the previous bitmaps if possible.*/
        Bitmap overlay = Bitmap.createBitmap(
                (int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Shifting by the view's position and scaling by 1/8 maps the full-size cache onto the
        // small overlay, so drawing at 0,0 fills it.
        canvas.translate(-view.getLeft() / scaleFactor,
                -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        overlay = ImageUtils.fastBlur(overlay, (int) radius, true);
        Log.i("blur", "blur time:" + (System.currentTimeMillis() - startMs));
        return overlay;
    }


    /**
     * The visible frame's top is the status bar height, and the content top minus that is the
     * title bar, so the sum equals the content view's top; a frame top of 50 and a content top of
     * 150 return 150.
     */
    private static int getOtherHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int contentTop = activity.getWindow().findViewById(android.R.id.content).getTop();
        int titleBarHeight = contentTop - statusBarHeight;
        return titleBarHeight + statusBarHeight;
    }


    /**
     * Returns false for a null context or when there is no active network; otherwise the active
     * network's isAvailable decides.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * 显示或隐藏刷新动画，刷新中禁用下拉刷新
     */
    public static void showRefreshAnim(UltimateRecyclerView ultimateRecyclerView, boolean isShowRefresh) {
        // Swipe refresh is always enabled exactly when no refresh is showing, so a second pull
        // cannot start another load while one runs.
        ultimateRecyclerView.setRefreshing(isShowRefresh);
        ultimateRecyclerView.enableDefaultSwipeRefresh(!isShowRefresh);
    }

    /**
     * Scans the installed package file for the first entry whose name contains the channel marker
     * and returns what follows its first underscore, so x_abc_1 yields abc_1. With no such entry,
     * no underscore or an IOException, it returns "".
     */
    public static String getChannel(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains("umengchannel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            return ret.substring(split[0].length() + 1);
        }
        return "";
    }

    /**
     * Copies all of s into t with FileChannel.transferTo, replacing what t held before; an
     * IOException is printed and not passed on to the caller.
     */
    public static void fileChannelCopy(File s, File t) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(s);
            fo = new FileOutputStream(t);
            in = fi.getChannel();//得到对应的文件通道
            out = fo.getChannel();//得到对应的文件通道
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fi != null) {
                    fi.close();
                }
                if (in != null) {
                    in.close();
                }
                if (fo != null) {
                    fo.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * The pattern allows zero digits, so an empty string returns true, while a sign, decimal point
     * or space returns false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public static SpUtil getSpUtil(BaseActivity activity) {
        return new SpUtil(activity, "fishing_sp");
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    public static void makeCall(BaseActivity activity, String telnum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telnum));
        activity.startActivity(intent);
    }
}
