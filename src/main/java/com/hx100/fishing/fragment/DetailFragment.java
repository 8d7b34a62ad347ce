/*
 * Shows one article, group-buy item or sign-up event. It posts the article id to the detail API
 * and fills a native header (cover, title, prices, times, store info, like count, latest
 * comments), then renders the article body in a WebView from an HTML template. setListener drives
 * startup: it loads the template, registers the comment-posted receiver, builds the Volley queue
 * and image loader, wires the views in initView and calls loadData. The loadData response callback
 * runs showContent, which fans out to showNativeInfo (goods, activity or plain-article layout) and
 * addComment. The page reports its height back through a JavaScript bridge and a Handler, and
 * scroll offsets go to the host activity, which must implement OnScrollListener.
 */
package com.hx100.fishing.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.fragment.BaseFragment;
import com.pritaren.commonjar.network.BitmapCache;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.widget.CircleImageView;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.activity.CommentActivity;
import com.hx100.fishing.activity.CommentListActivity;
import com.hx100.fishing.activity.DetailActivity;
import com.hx100.fishing.activity.JoinActivity;
import com.hx100.fishing.activity.LoginActivity;
import com.hx100.fishing.activity.PicScannerActivity;
import com.hx100.fishing.activity.PurchaseActivity;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Article;
import com.hx100.fishing.vo.ArticleDetail;
import com.hx100.fishing.vo.Comment;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.CountDownView;
import com.hx100.fishing.widget.RecommendNavbar;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shared state: detail holds the last parsed response and is dereferenced by the comment,
 * write-comment and like click handlers, so those handlers rely on loadData having succeeded once.
 * goods and actVo hold whichever item showNativeInfo found, for use by the pay button in joinAct.
 */
public class DetailFragment extends BaseFragment
{
    /**
     * Selectors passed to showGoodsOrActivity. Each one decides which native info blocks and which
     * pay-button labels appear.
     */
    public  static final int INDEX_ACT_DETAIL = 0;//活动详情
    public  static final int INDEX_GOODS_DETAIL = 1;//商品详情
    public  static final int INDEX_OTHER_DETAIL = 2;//其他详情
    /**
     * Static, so one copy is shared by every instance. setListener refills it on each start, and
     * showContent uses it as a String.format pattern whose single argument is the HTML built by
     * getBody.
     */
    public static String tempContent = null;

    /**
     * Application-wide Volley queue, used by loadData, doFavArtcle and doLike, and as the
     * transport for imageLoader.
     */
    private RequestQueue mQueue;

    /**
     * Holds the article body. The Handler sets its height to the full page height, so the outer
     * ScrollView does the scrolling instead of the WebView.
     */
    @ViewInject(R.id.web_view)
    WebView webView;

    @ViewInject(R.id.like_bg)
    private RelativeLayout like_bg;
    @ViewInject(R.id.iv_cover)
    private NetworkImageView ivCover;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_comment)
    private TextView tv_comment;
    @ViewInject(R.id.tv_write_comment)
    private TextView tv_write_comment;
    @ViewInject(R.id.btn_show_comment)
    private Button btn_show_comment;
    @ViewInject(R.id.scroll_view)
    private ScrollView scrollView;
    @ViewInject(R.id.ll_comment_container)
    private LinearLayout ll_comment_container;

    @ViewInject(R.id.detail_business_info)
    private TextView detail_business_info;
    @ViewInject(R.id.detail_business_tel)
    private TextView detail_business_tel;
    @ViewInject(R.id.detail_business_address)
    private TextView detail_business_address;

    @ViewInject(R.id.detail_sold_sum)
    private TextView detail_sold_sum;
    @ViewInject(R.id.detail_sold_num)
    private TextView detail_sold_num;
    @ViewInject(R.id.detail_sign_sum)
    private TextView detail_sign_sum;
    @ViewInject(R.id.detail_sign_num)
    private TextView detail_sign_num;

    @ViewInject(R.id.rl_detail_sold)
    private RelativeLayout rl_detail_sold;
    @ViewInject(R.id.rl_detail_sign)
    private RelativeLayout rl_detail_sign;

    @ViewInject(R.id.rl_detail_business_info)
    private RelativeLayout rl_detail_business_info;
    @ViewInject(R.id.rl_detail_business_tel)
    private RelativeLayout rl_detail_business_tel;
    @ViewInject(R.id.rl_detail_business_address)
    private RelativeLayout rl_detail_business_address;

    @ViewInject(R.id.tv_mincost)
    private TextView tv_mincost;
    @ViewInject(R.id.tv_express_cost)
    private TextView tv_express_cost;

    @ViewInject(R.id.detail_discount)
    private TextView detail_discount;
    @ViewInject(R.id.detail_address)
    private TextView detail_address;
    @ViewInject(R.id.detail_nowprice)
    private TextView detail_nowprice;
    @ViewInject(R.id.detail_oldprice)
    private TextView detail_oldprice;
    @ViewInject(R.id.detail_time_end)
    private TextView detail_time_end;
    @ViewInject(R.id.detail_time_strat)
    private TextView detail_time_strat;
    @ViewInject(R.id.detail_time_stop)
    private TextView detail_time_stop;

    @ViewInject(R.id.ll_detail_info)
    private LinearLayout ll_detail_info;
    @ViewInject(R.id.rl_detail_bottom_pay)
    private RelativeLayout rl_detail_bottom_pay;
    @ViewInject(R.id.ll_detail_business)
    private LinearLayout ll_detail_business;
    @ViewInject(R.id.cover_item)
    private RelativeLayout coverItem;

    @ViewInject(R.id.pay_discount)
    private TextView pay_discount;
    @ViewInject(R.id.pay_nowprice)
    private TextView pay_nowprice;
    @ViewInject(R.id.pay_oldprice)
    private TextView pay_oldprice;
    @ViewInject(R.id.btn_pay)
    private Button btn_pay;
    @ViewInject(R.id.iv_like)
    private ImageView iv_like;
    @ViewInject(R.id.tv_like_num)
    private TextView like_num;
    @ViewInject(R.id.animation)
    private TextView animation;
    /**
     * Created in initView. It receives times only from showGoods, and only when both goods
     * timestamps are non-empty.
     */
    private CountDownView countDownView; //倒计时

    /**
     * Null until the first successful loadData response. After that it is replaced on every
     * reload, including reloads triggered by CommentSucceedReceiver.
     */
    private ArticleDetail detail;
    private ImageLoader imageLoader;
    /**
     * Screen width in pixels, taken once in initView. It sets the cover's base height and the
     * upper limit of the pull-to-zoom distance.
     */
    private int width = 0;
    /**
     * Cover height computed in initView, in a 640:360 ratio to the screen width. The zoom gesture
     * grows from it and snaps back to it, and it is reported to the host on every scroll.
     */
    private int ivCoverInitHeight = 0;
    private ArticleDetail.Content.Goods goods;
    private ArticleDetail.Content.Activity actVo;
    private OnScrollListener mListener;
    /**
     * Title reported to the host while scrolling. showNativeInfo sets it per content type; when it
     * stays null the scroll callback substitutes a default label.
     */
    private String topTitle = null;
    /**
     * Keeps at most two decimals and drops trailing zeros: 40.0f prints "40", 39.5f prints "39.5",
     * 12.346f prints "12.35".
     */
    private DecimalFormat fnum = new DecimalFormat("##0.##");
    private CommentSucceedReceiver receiver;
    /**
     * Finger Y recorded on ACTION_DOWN. ACTION_MOVE measures the downward pull from it.
     */
    private float initTouchY = 0.0f;

    /**
     * 监听评论发表成功事件的注册类。
     */
    public class CommentSucceedReceiver extends BroadcastReceiver
    {
        /**
         * Matches the same action string that setListener registers. A match reruns the whole
         * loadData, so the comment count, the latest comments and the like state are all refreshed
         * after a post.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("fishing_coment_succed".equals(intent.getAction()))
            {
                loadData();
            }
        }
    }

    /**
     * Enforced in onAttach. The host gets the raw scroll offset with the cover and title heights
     * so it can relate the offset to the header size, plus the title to show.
     */
    public interface OnScrollListener
    {
        public void onScroll(int scrollY, int ivCoverInitHeight,
                             int mTitleHeight, String title);
    }

    /**
     * JS脚本监听类
     */
    class JsObject
    {

        /**
         * Called by page script with the body height in CSS pixels. JavaScript-interface methods
         * run on a WebView background thread, so the value is sent to handler as a boxed Float
         * instead of touching the view here.
         */
        @JavascriptInterface
        public void resize(final float height)
        {
            Message msg=new Message();
            msg.obj=height;
            msg.what=1;
            handler.sendMessage(msg);

        }

    }

    /**
     * Created during field initialization, so it runs on the looper of the thread that constructs
     * the fragment. Only messages with what equal to 1 are handled, and their obj must be a Float.
     */
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1)
            {
                if(msg.obj!=null)
                {
                    // Converts CSS pixels to device pixels with the display density. Example: a
                    // page reported as 800 on a 2.75 density screen makes the WebView 2200 px tall
                    // and as wide as the screen.
                    final float height = (Float) msg.obj;
                    // Skips the resize once the fragment is detached, since getResources needs an
                    // attached fragment and a late bridge call can arrive after that.
                    if(null!=activity&& DetailFragment.this!=null&& DetailFragment.this.isAdded()&& DetailFragment.this!=null)
                    {
                        if (webView != null)
                        {
                            webView.setLayoutParams(new LinearLayout.LayoutParams(
                                    getResources().getDisplayMetrics().widthPixels, (int) (height
                                    * getResources().getDisplayMetrics().density)
                            ));
                        }
                    }
                }
            }
        }
    };

    /**
     * Startup sequence, in a fixed order. The template must be read and imageLoader built before
     * loadData's response reaches showContent. initView must set ivCoverInitHeight before any
     * scroll or touch callback fires.
     */
    @Override
    protected void setListener() {

        // Read on every start into the shared static field. showContent formats it with the body
        // HTML.
        tempContent = SimpleUtils.readTemplate(activity, "template.html");
        receiver = new CommentSucceedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("fishing_coment_succed");
        // Registered against the host activity. onDestroy unregisters it when receiver is
        // non-null, so these two calls must stay paired.
        activity.registerReceiver(receiver, filter);
        mQueue = BaseApplication.getRequestQueue(activity);
        // Shares the queue with the API requests. The cover, avatar and comment-picture views all
        // load through this loader.
        imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance());
        initView();
        loadData();
    }


    /**
     * Dispatches on the current button label, which showAct or showGoods set. Only the open
     * sign-up label and the open purchase label start an action. Every other state (waiting,
     * ended, joined, full, sold out) fails both exact string checks and does nothing.
     */
    @OnClick(R.id.btn_pay)
    void joinAct(View v)
    {
        if ("立即报名".equals(btn_pay.getText().toString()))
        {
            if (!SimpleUtils.isLogin(activity))
            {
                // Logged-out users go to the login screen, with a window screenshot passed in the
                // "background" extra. The same pattern repeats in the comment and like handlers.
                Bitmap bmp = SimpleUtils.getWindowShortcut(activity, false);
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("background", bmp);
                activity.startActivity(intent);
            }
            else
            {
                // Hands the activity object chosen in showNativeInfo to the sign-up screen.
                activity.skip(JoinActivity.class, actVo);
            }
        }

        if ("立即抢购".equals(btn_pay.getText().toString()))
        {
            if (!SimpleUtils.isLogin(activity))
            {
                Bitmap bmp = SimpleUtils.getWindowShortcut(activity, false);
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("background", bmp);
                activity.startActivity(intent);
            }
            else
            {
                // Only the goods id is passed to the purchase screen, not the whole goods object.
                activity.skip(PurchaseActivity.class, goods.getGoods_id());
            }
        }
    }

    /**
     * 初始化View。
     */
    private void initView()
    {
        // Built here but fed times only by showGoods.
        countDownView = new CountDownView(activity);
        width = AppUtils.getWidth(activity);

        // Forwards every scroll change to the host. The title is empty until detail arrives, then
        // topTitle, or the default label if showNativeInfo set none. It calls through mListener,
        // which is set in onAttach and cleared in onDetach.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                mListener.onScroll(scrollView.getScrollY(),
                        ivCoverInitHeight, titleHeight, detail == null ? ""
                                : topTitle == null ? "详情页面" : topTitle);
            }
        });

        // Pull-down zoom for the cover. It only resizes coverItem and returns false, so the
        // ScrollView still gets every event and scrolls normally.
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the start point. Every later MOVE measures its pull from here
                        // until the next DOWN.
                        initTouchY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int upY = v.getScrollY();
                        float touchY = event.getY();
                        // 在顶部下拉时放大封面
                        if (upY == 0)
                        {
                            // Zooms only while the list is at its top and the finger has moved
                            // down by less than half the screen width. Upward or larger moves
                            // leave the last size in place.
                            float deltaY = touchY - initTouchY;
                            if (deltaY < width / 2 && deltaY > 0)
                            {
                                int height = (int) (ivCoverInitHeight + deltaY);
                                // Keeps a 3:2 ratio and centres the cover. Example with width
                                // 1080: the base height is 607, a 100 px pull gives height 707 and
                                // width 1060, and leftMargin is 10. A 300 px pull gives width 1360
                                // and a margin of -140, so the cover overflows both edges evenly.
                                int newWidth = (int) (height * 3 / 2.0);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newWidth, height);
                                lp.leftMargin = (width - newWidth) / 2;
                                coverItem.setLayoutParams(lp);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // On release the cover goes back to full width at its initial height,
                        // whatever size the pull left it.
                        coverItem.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, ivCoverInitHeight));
                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        // Cover height is 360/640 of the screen width. Example: 1080 px gives 607.5, truncated to
        // 607, which is also saved as the zoom base.
        int height = (int) (width * 360 / 640.0);
        ViewGroup.LayoutParams lp = coverItem.getLayoutParams();
        lp.height = height;
        ivCoverInitHeight = height;
        coverItem.setLayoutParams(lp);


        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript must be on, because the page-finished hook runs script that calls the bridge
        // registered just below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollContainer(true);
        // The bridge name "MyApp" must match the object name used in the script that
        // onPageFinished injects.
        webView.addJavascriptInterface(new JsObject(), "MyApp");
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Once the page has loaded, runs script that reports the body height through
                // JsObject.resize. The Handler then sizes the WebView to fit the content.
                webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error)
            {
                // Defers to the default WebViewClient behaviour, which cancels the load on any
                // certificate error.
                super.onReceivedSslError(view, handler, error);
            }
        });
        // Online, the page always skips the cache. Offline, it uses cached resources first and
        // only falls back to the network.
        if (AppUtils.checkNet(activity))
        {
            webView.getSettings().setCacheMode(
                    WebSettings.LOAD_NO_CACHE);
        }
        else
        {
            webView.getSettings().setCacheMode(
                    WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result)
            {
                // Confirms every alert at once and returns true, so no dialog is shown and the
                // page script continues.
                result.confirm();
                return true;
            }

        });

        btn_show_comment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button text is the only state checked here, so the list opens only once
                // showContent has set a real count label.
                if (!"暂无评论".equals(btn_show_comment.getText()))
                    activity.skip(CommentListActivity.class, detail.getId());
            }
        });

        tv_write_comment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // detail is dereferenced directly, so this assumes the first load has completed.
                if (SimpleUtils.isLogin(activity))
                    activity.skip(CommentActivity.class, detail.getId());
                else
                {
                    Bitmap bmp = SimpleUtils.getWindowShortcut(activity, false);
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("background", bmp);
                    activity.startActivity(intent);
                }
            }
        });

        like_bg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag marks a liked article. It is set in showContent when is_zaned is 1 and
                // after a successful doFavArtcle, so once liked the button ignores taps.
                if (iv_like.getTag() == null)
                {
                    if (SimpleUtils.isLogin(activity))
                    {
                        //收藏
                        doFavArtcle(detail.getId(), animation);
                    } else
                    {
                        Bitmap bmp = SimpleUtils
                                .getWindowShortcut(activity, false);
                        Intent intent = new Intent(
                                activity, LoginActivity.class);
                        intent.putExtra("background", bmp);
                        activity.startActivity(intent);
                    }
                }
            }

        });

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Fails fast with a descriptive ClassCastException when the host does not implement
            // OnScrollListener, because the scroll callback calls it unconditionally.
            mListener = (OnScrollListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement OnScrollListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the detached host is not kept, but the scroll callback reads it without a
        // null check.
        mListener = null;
    }

    /**
     * 加载Html+Native内容。
     */
    private void loadData()
    {
        activity.showDialog();
        String url = "https://api.example/index.php?s=/Api/Cdfer/detail.html";
        PostParams params = new PostParams();
        // Image width requested from the API is the screen width minus 32. Example: 1080 gives
        // "1048".
        params.put("w", (AppUtils.getWidth(activity) - 32) + "");
        params.put("type", "jpeg");
        params.put("q", "100");
        // The host must be a DetailActivity. The cast supplies the article id, and any other host
        // throws here.
        params.put("id", ((DetailActivity) activity).getArticle_id() + "");
        // bindSidToken adds session credentials to the parameters before the request is built.
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params), url, new RespListener(activity)
        {
            @Override
            public void getResp(JSONObject obj)
            {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                // On success the parsed detail replaces the field, is posted on the EventBus
                // default bus for any subscribers, and is then rendered. On failure a toast
                // appears only when isFailed_10 returns false.
                if (vo.isSucceed())
                {
                    detail = (ArticleDetail) vo.getData(obj, ArticleDetail.class);
                    EventBus.getDefault().post(detail);

                    showContent();

                    // Recommended articles are filtered by MainFragment.filterAds before the
                    // navbar is built from them.
                    List<Article> arts = MainFragment.filterAds(detail.getRecommend());
                    new RecommendNavbar(activity, arts, "", "");
                }
                else if (!vo.isFailed_10(activity))
                    activity.toast(vo.getMessage());
            }
        });

        // The request is queued and the queue started. The same add-then-start pair repeats in
        // doFavArtcle and doLike.
        mQueue.add(req);
        mQueue.start();
    }

    //收藏文章
    private void doFavArtcle(String id, final TextView anim) {
        // Likes the article for the logged-in user. On success it updates the heart, colour and
        // count locally instead of reloading.
        activity.showDialog();

        PostParams param = new PostParams();
        param.put("id", id);

        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, param),
                "https://api.example/index.php?s=/Api/Cdfer/like_article.html", new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed()) {
                    iv_like.setImageResource(R.drawable.heart_full);
                    iv_like.setTag("tag");
                    like_num.setTextColor(activity.getResources().getColor(R.color.detail_liked));
                    // Increments the displayed number: "12" becomes "13". The text must hold a
                    // plain integer, as showContent sets it from getZan_num.
                    like_num.setText(Integer.parseInt(like_num.getText().toString()) + 1 + "");
                    /**
                     * 点赞动画
                     */
                    anim.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.applaud_animation);
                    anim.startAnimation(animation);
                    // The like animation view is hidden again 1000 ms after it starts, through
                    // FavAnimHideRunnable.
                    new Handler().postDelayed(new FavAnimHideRunnable(), 1000);
                }
                else if (vo.isFailed_10(activity))
                {

                }
            }

            class FavAnimHideRunnable implements Runnable {

                @Override
                public void run() {
                    anim.setVisibility(View.GONE);
                }
            }
        });

        mQueue.add(req);
        mQueue.start();
    }

    /**
     * 显示详情
     */
    void showContent()
    {
        // Renders a freshly loaded detail. The native header comes first, then the web body from
        // the template, then the comment block and the like state.
        ivCover.setImageUrl(SimpleUtils.getUrl(detail.getThumb()), imageLoader);
        title.setText(detail.getTitle());
        // Reads the height from the title's latest measure pass. It is not remeasured after
        // setText, so on the first load it may still hold the earlier value.
        titleHeight = title.getMeasuredHeight();
        showNativeInfo();
        // A null base URL and explicit UTF-8. The body HTML is placed where the template's format
        // specifier is.
        webView.loadDataWithBaseURL(null,
                String.format(tempContent, getBody()),
                "text/html", "utf-8", null);
        // With no comments, the list button gets the no-comment label, which its click handler
        // checks for to stay inert.
        if (Utils.isEmpty(detail.getCommentlist()))
        {
            tv_comment.setText("用户评论");
            btn_show_comment.setText("暂无评论");
        }
        else
        {

            String strcomment = String.format(getActivity().getResources().getString(R.string.detail_comment_title1), detail.getCommentcount()+"");
            tv_comment.setText(strcomment);

            btn_show_comment.setText("共 " + detail.getCommentcount() + " 条评论,点击查看更多");
            // Only the comments included in this response are drawn natively. The full list is
            // opened from btn_show_comment.
            addComment();
        }

        like_num.setText(detail.getZan_num()+"");
        // A server value of 1 means the user already liked the article. It sets the tag so the
        // like button stops reacting.
        if (detail.getIs_zaned() == 1)
        {
            like_num.setTextColor(activity.getResources().getColor(R.color.detail_liked));
            iv_like.setImageResource(R.drawable.heart_full);
            iv_like.setTag("tag");
        }
        else
        {
            like_bg.setBackgroundResource(R.drawable.main_unlike_bg);
            iv_like.setImageResource(R.drawable.heart);
            like_num.setTextColor(activity.getResources().getColor(R.color.detail_like_color));
        }

    }

    /**
     * Last measured title height, sent to the host on each scroll. It stays 0 until showContent
     * runs.
     */
    private int titleHeight = 0;

    /**
     * 显示头尾部的商家等信息。
     */
    private void showNativeInfo()
    {

        // Only the first content item drives the native blocks. An empty content list throws here.
        ArticleDetail.Content content = detail.getContent_arr().get(0);

        if (content.getStore_info() != null)
        {
            ll_detail_business.setVisibility(View.VISIBLE);

            detail_business_info.setText(content.getStore_info().getTitle());
            detail_business_tel.setText(content.getStore_info().getTel());
            rl_detail_business_tel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + detail_business_tel.getText().toString()));
                    startActivity(intent);
                }
            });
            detail_business_address.setText(content.getStore_info().getAddress());
        }
        else
            ll_detail_business.setVisibility(View.GONE);

        // 商品详情或抢购详情
        if (content.getGoods() != null && content.getGoods().getGoods_id() != null)
        {
            // When both goods and activity are present, both branches run. The activity branch
            // runs second, so its layout, button label and title win.
            goods = content.getGoods();
            topTitle = "抢购详情";
            showGoodsOrActivity(INDEX_GOODS_DETAIL);
        }

        // 活动报名
        if (content.getActivity() != null && content.getActivity().getId() != null)
        {
            actVo = content.getActivity();
            showGoodsOrActivity(INDEX_ACT_DETAIL);
            topTitle = "活动详情";
        }
        // Ids of "0" for both goods and activity mark a plain article, which hides the info and
        // pay panels.
        if (content.getGoods_id().equals("0") && content.getActivity_id().equals("0"))
        {
            topTitle = "文章详情";
            showGoodsOrActivity(INDEX_OTHER_DETAIL);
        }
    }

    /**
     * 拼出Html。
     *
     * @return 拼好的html
     */
    private String getBody()
    {
        // Concatenates the digest header (only when desc is non-empty) and one section per content
        // item. Each item's HTML is inserted as-is.
        String s = "";
        if (!Utils.isEmpty(detail.getDesc()))
            s += getHeader(detail.getDesc());
        if (detail.getContent_arr() != null)
            for (ArticleDetail.Content content : detail.getContent_arr())
                s += getContent(content);
        return s;
    }

    /**
     * Content竖向拼接
     *
     * @return html中属于内容的部分
     */
    private String getContent(ArticleDetail.Content content)
    {
        // Wraps one item as a section with an h1 title followed by its raw HTML content.
        String temp = "<section class=\"content\">";
        temp += "<h1 class=\"title\">" + content.getTitle() + "</h1>\n";
        temp += content.getContent();
        temp += "        </section>";
        return temp;
    }

    /**
     * 显示相应布局。
     *
     * @param index
     * 相应的INDEX。
     */
    private void showGoodsOrActivity(int index)
    {
        // Values outside the three INDEX constants leave the layout unchanged.
        switch (index)
        {
            case INDEX_GOODS_DETAIL:
                showGoods();
                break;

            case INDEX_ACT_DETAIL:
                showAct();
                break;

            case INDEX_OTHER_DETAIL:
                showOther();
                break;

            default:
                break;
        }
    }

    /**
     * 显示文章详情
     */
    private void showOther()
    {
        // Plain articles show neither the price and time block nor the bottom pay bar.
        ll_detail_info.setVisibility(View.GONE);
        rl_detail_bottom_pay.setVisibility(View.GONE);
    }

    /**
     * 显示活动详情
     */
    private void showAct()
    {
        ll_detail_info.setVisibility(View.VISIBLE);
        rl_detail_bottom_pay.setVisibility(View.VISIBLE);
        // Price rule: a cost above 0 shows the cost minus the largest red-packet amount. Example:
        // cost "50" with redmoney_most "10" shows "40", and with no red packet shows "50". A cost
        // of 0 or less shows the free label. An empty cost hides both current-price views.
        if (!Utils.isEmpty(actVo.getCost()))
        {
            detail_nowprice.setVisibility(View.VISIBLE);
            pay_nowprice.setVisibility(View.VISIBLE);
            if (Float.parseFloat(actVo.getCost()) > 0)
            {
                float red = Utils.isEmpty(actVo.getRedmoney_most()) ? 0 : Float.parseFloat(actVo.getRedmoney_most());
                tv_mincost.setText(String.format(activity.getString(R.string.now_buy_price), fnum.format(Float.parseFloat(actVo.getCost()) - red)));
                detail_nowprice.setText(String.format(activity.getString(R.string.rushbuy_price), actVo.getCost()));
                pay_nowprice.setText(String.format(activity.getString(R.string.now_buy_price), fnum.format(Float.parseFloat(actVo.getCost()) - red)));
            }
            else
            {
                tv_mincost.setText("免费");
                detail_nowprice.setText("");
                pay_nowprice.setText("免费");
            }
        }
        else
        {
            detail_nowprice.setVisibility(View.INVISIBLE);
            pay_nowprice.setVisibility(View.INVISIBLE);
        }


        if (!Utils.isEmpty(actVo.getOld_cost()))
        {
            detail_oldprice.setVisibility(View.VISIBLE);
            pay_oldprice.setVisibility(View.VISIBLE);
            // When old and current cost are equal, the struck-through old price adds nothing, so
            // the info block hides the current price. With no red packet it also hides both old
            // prices.
            if (!Utils.isEmpty(actVo.getCost()) && Double.parseDouble(actVo.getOld_cost()) == Double.parseDouble(actVo.getCost()))
            {
                detail_nowprice.setVisibility(View.INVISIBLE);
                if (Utils.isEmpty(actVo.getRedmoney_most()) || Float.parseFloat(actVo.getRedmoney_most()) == 0)
                {
                    pay_oldprice.setVisibility(View.INVISIBLE);
                    detail_oldprice.setVisibility(View.INVISIBLE);
                }
            }
            detail_oldprice.setText(String.format(activity.getString(R.string.old_price), actVo.getOld_cost()));
            pay_oldprice.setText(actVo.getOld_cost());
        }
        else
        {
            detail_oldprice.setVisibility(View.INVISIBLE);
            pay_oldprice.setVisibility(View.INVISIBLE);
        }

        if (!Utils.isEmpty(actVo.getRedmoney_most()))
        {
            // A red-packet value of 0 is treated like a missing one: the discount views are
            // hidden.
            if (Double.parseDouble(actVo.getRedmoney_most()) != 0)
            {
                detail_discount.setVisibility(View.VISIBLE);
                pay_discount.setVisibility(View.VISIBLE);

                pay_discount.setText(String.format(activity.getString(R.string.discount), actVo.getRedmoney().getRedmoney_most()));
                detail_discount.setText(String.format(activity.getString(R.string.discount), actVo.getRedmoney().getRedmoney_most()));
            }
            else
            {
                pay_discount.setVisibility(View.INVISIBLE);
                detail_discount.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            pay_discount.setVisibility(View.INVISIBLE);
            detail_discount.setVisibility(View.INVISIBLE);
        }

        if (!Utils.isEmpty(actVo.getStart_time()))
        {
            detail_time_strat.setVisibility(View.VISIBLE);
            // Times arrive as Unix seconds and are multiplied by 1000 for the formatter. Example:
            // "1700000000" becomes 1700000000000 ms, shown as month, day, hour and minute.
            String time = Utils.formatTime(Long.parseLong(actVo.getStart_time()) * 1000, "MM月dd HH:mm");
            detail_time_strat.setText(time);
        }
        else
            detail_time_strat.setVisibility(View.GONE);

        if (!Utils.isEmpty(actVo.getEnd_time()))
        {
            detail_time_end.setVisibility(View.VISIBLE);
            String time = Utils.formatTime(Long.parseLong(actVo.getEnd_time()) * 1000, "MM月dd HH:mm");
            detail_time_end.setText(time);
        }
        else
            detail_time_end.setVisibility(View.GONE);

        if (!Utils.isEmpty(actVo.getExpire_time()))
        {
            detail_time_stop.setVisibility(View.VISIBLE);
            String time = Utils.formatTime(Long.parseLong(actVo.getExpire_time()) * 1000, "MM月dd HH:mm");
            // The expiry time is shown with the sign-up-deadline suffix. The row is hidden when
            // there is no expiry.
            detail_time_stop.setText(time + "报名截止");
        }
        else
        {
            detail_time_stop.setVisibility(View.GONE);
        }

        if (!Utils.isEmpty(actVo.getAddress()))
        {
            detail_address.setVisibility(View.VISIBLE);
            detail_address.setText(actVo.getAddress());
        }
        else
        {
            detail_address.setVisibility(View.GONE);
        }
        // 显示报名
        rl_detail_sign.setVisibility(View.VISIBLE);
        // Activities show the sign-up counters and hide the sold counters. showGoods does the
        // reverse.
        rl_detail_sold.setVisibility(View.GONE);
        if (!Utils.isEmpty(actVo.getApplied_number()))
        {
            detail_sign_num.setVisibility(View.VISIBLE);
            detail_sign_num.setText(actVo.getApplied_number());
        }
        else
        {
            detail_sign_num.setVisibility(View.GONE);
        }

        if (!Utils.isEmpty(actVo.getNumber()))
        {
            detail_sign_sum.setVisibility(View.VISIBLE);
            detail_sign_sum.setText(String.format(activity.getString(R.string.sign_sum), actVo.getNumber()));
        }
        else
        {
            detail_sign_sum.setVisibility(View.GONE);
        }

        // Button states are checked in order: not started, ended, already joined, full, open. Full
        // means number ≤ applied_number, so number "30" with applied "30" shows the full label.
        // Only the first three set the disabled background, and only the open label makes joinAct
        // act.
        if ("0".equals(actVo.getIs_start()))
        {
            // 等待报名
            btn_pay.setText("等待报名");
            btn_pay.setBackgroundResource(R.drawable.btn_unable_buy1);
        }
        else if ("1".equals(actVo.getIs_end()))
        {
            // 报名结束
            btn_pay.setText("报名结束");
            btn_pay.setBackgroundResource(R.drawable.btn_unable_buy1);
        }
        else if ("1".equals(actVo.getIs_join()))
        {
            // 已报名
            btn_pay.setText("已报名");
            btn_pay.setBackgroundResource(R.drawable.btn_unable_buy1);
        }
        else if ("1".equals(actVo.getIs_start()) && "0".equals(actVo.getIs_end())
                && "0".equals(actVo.getIs_join()) && !Utils.isEmpty(actVo.getNumber()) && Integer.parseInt(actVo.getNumber()) <= Integer.parseInt(actVo.getApplied_number()))
        {
            // 可以报名，但是满员
            btn_pay.setText("报名已满");
        }
        else if ("1".equals(actVo.getIs_start()) && "0".equals(actVo.getIs_end())
                && "0".equals(actVo.getIs_join()))
        {
            // 可以报名
            btn_pay.setText("立即报名");
        }
    }

    /**
     * 显示抢购相关信息。
     */
    private void showGoods()
    {
        // The countdown is set only when both begin and end timestamps exist, parsed as longs.
        if (!Utils.isEmpty(goods.getBegin_time_stamp()) && !Utils.isEmpty(goods.getEnd_time_stamp()))
            countDownView.setCountDownTime(Long.parseLong(goods.getBegin_time_stamp()), Long.parseLong(goods.getEnd_time_stamp()));

        ll_detail_info.setVisibility(View.VISIBLE);
        rl_detail_bottom_pay.setVisibility(View.VISIBLE);
        if (!Utils.isEmpty(goods.getPrice()))
        {
            detail_nowprice.setVisibility(View.VISIBLE);
            pay_nowprice.setVisibility(View.VISIBLE);
            // Same rule as activities, without a free case. Example: price "99.9" with
            // redmoney_most "20" shows "79.9".
            float red = Utils.isEmpty(goods.getRedmoney_most()) ? 0 : Float.parseFloat(goods.getRedmoney_most());
            tv_mincost.setText(String.format(activity.getString(R.string.now_buy_price), fnum.format(Float.parseFloat(goods.getPrice()) - red)));

            detail_nowprice.setText(String.format(activity.getString(R.string.rushbuy_price), goods.getPrice()));
            pay_nowprice.setText(String.format(activity.getString(R.string.now_buy_price), fnum.format(Float.parseFloat(goods.getPrice()) - red)));
        }
        else
        {
            detail_nowprice.setVisibility(View.INVISIBLE);
            pay_nowprice.setVisibility(View.INVISIBLE);
        }


        if (!Utils.isEmpty(goods.getOld_price()))
        {
            detail_oldprice.setVisibility(View.VISIBLE);
            pay_oldprice.setVisibility(View.VISIBLE);
            // A goods price equal to the old price hides the current price in the info block. With
            // no red packet it also hides both old prices.
            if (Double.parseDouble(goods.getOld_price()) == Double.parseDouble(goods.getPrice() + ""))
            {
                detail_nowprice.setVisibility(View.INVISIBLE);
                if (Utils.isEmpty(goods.getRedmoney_most()) || Float.parseFloat(goods.getRedmoney_most()) == 0)
                {
                    pay_oldprice.setVisibility(View.INVISIBLE);
                    detail_oldprice.setVisibility(View.INVISIBLE);
                }
            }
            detail_oldprice.setText(String.format(activity.getString(R.string.old_price), goods.getOld_price()));
            pay_oldprice.setText(goods.getOld_price());
        }
        else
        {
            detail_oldprice.setVisibility(View.GONE);
            pay_oldprice.setVisibility(View.GONE);
        }

        tv_express_cost.setVisibility(View.VISIBLE);
        // A transport price that is empty or 0 shows the free-shipping label. Otherwise it shows
        // the price in the express_cost format.
        if (!Utils.isEmpty(goods.getTransport_price()) && Float.parseFloat(goods.getTransport_price()) != 0)
        {
            tv_express_cost.setText(String.format(activity.getString(R.string.express_cost), goods.getTransport_price()));
        }
        else
        {
            tv_express_cost.setText("免运费");
        }


        if (!Utils.isEmpty(goods.getRedmoney_most()))
        {
            if (Double.parseDouble(goods.getRedmoney_most()) != 0)
            {
                pay_discount.setVisibility(View.VISIBLE);
                detail_discount.setVisibility(View.VISIBLE);
                pay_discount.setText(String.format(activity.getString(R.string.discount), goods.getRedmoney_most()));
                detail_discount.setText(String.format(activity.getString(R.string.discount), goods.getRedmoney_most()));
            }
            else
            {
                pay_discount.setVisibility(View.INVISIBLE);
                detail_discount.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            pay_discount.setVisibility(View.INVISIBLE);
            detail_discount.setVisibility(View.INVISIBLE);
        }

        if (!Utils.isEmpty(goods.getStart_time()))
        {
            detail_time_strat.setVisibility(View.VISIBLE);
            String time = Utils.formatTime(Long.parseLong(goods.getStart_time()) * 1000, "MM月dd HH:mm");
            detail_time_strat.setText(time);
        }
        else
            detail_time_strat.setVisibility(View.GONE);

        if (!Utils.isEmpty(goods.getEnd_time()))
        {
            detail_time_end.setVisibility(View.VISIBLE);
            String time = Utils.formatTime(Long.parseLong(goods.getEnd_time()) * 1000, "MM月dd HH:mm");
            detail_time_end.setText(time);
        }
        else
            detail_time_end.setVisibility(View.GONE);

        // Goods have no sign-up deadline, so that row is always hidden here.
        detail_time_stop.setVisibility(View.GONE);

        if (!Utils.isEmpty(goods.getAddress()))
        {
            detail_address.setVisibility(View.VISIBLE);
            detail_address.setText(goods.getAddress());
        }
        else
        {
            detail_address.setVisibility(View.GONE);
        }

        // 显示抢购
        rl_detail_sign.setVisibility(View.GONE);
        // Goods show the sold counters and hide the sign-up counters.
        rl_detail_sold.setVisibility(View.VISIBLE);
        if (!Utils.isEmpty(goods.getSold()))
        {
            detail_sold_num.setVisibility(View.VISIBLE);
            detail_sold_num.setText(goods.getSold());
        }
        else
        {
            detail_sold_num.setVisibility(View.GONE);
        }

        if (!Utils.isEmpty(goods.getNumber()))
        {
            detail_sold_sum.setVisibility(View.VISIBLE);
            detail_sold_sum.setText(String.format(activity.getString(R.string.sold_sum), goods.getStock()));
        }
        else
        {
            detail_sold_sum.setVisibility(View.GONE);
        }

        // Order: not started, ended, stock ≤ 0, else purchasable. getStock must parse as an
        // integer once the first two checks pass. Only the last state gets the label that joinAct
        // acts on.
        if ("0".equals(goods.getIs_start()))
        {
            // 等待抢购
            btn_pay.setText("等待抢购");
            btn_pay.setBackgroundResource(R.drawable.btn_unable_buy1);
        }
        else if ("1".equals(goods.getIs_end()))
        {
            // 抢购结束
            btn_pay.setText("抢购结束");
            btn_pay.setBackgroundResource(R.drawable.btn_unable_buy1);
        }
        else if (Integer.parseInt(goods.getStock()) <= 0)
        {
            // 已售罄
            btn_pay.setText("已售罄");
            btn_pay.setBackgroundResource(R.drawable.btn_unable_buy1);
        }
        else
        {
            btn_pay.setText("立即抢购");
        }
    }

    /**
     * 拼接Header。
     */
    private String getHeader(String desc)
    {
        // Digest section placed before the content sections. desc is inserted without escaping.
        return "<section class=\"header\">\n        <p class=\"digest\">"
                + desc
                + "</p>\n        </section>";
    }

    /**
     * 添加Native的评论区。
     */
    private void addComment()
    {
        // Clears earlier rows first, so a reload after a new comment does not duplicate them.
        ll_comment_container.removeAllViews();

        for (int i = 0; i < detail.getCommentlist().size(); i++)
        {
            final Comment comment = detail.getCommentlist().get(i);
            View childView = activity.makeView(R.layout.item_comment);
            CircleImageView iv_avator = (CircleImageView) childView.findViewById(R.id.iv_avatar);
            TextView tv_username = (TextView) childView.findViewById(R.id.tv_username);
            TextView tv_comment = (TextView) childView.findViewById(R.id.tv_comment);
            TextView tv_comment_time = (TextView) childView.findViewById(R.id.tv_comment_time);


            tv_username.setText(comment.getUser().getUsername());
            tv_comment.setText(comment.getContent());
            // Creation time is in seconds and converted to milliseconds, shown as month-day.
            tv_comment_time.setText(Utils.formatTime(Long.valueOf(comment.getCreate_time()) * 1000, "MM-dd"));
            iv_avator.setImageUrl(SimpleUtils.getUrl(comment.getUser().getAvatar128()), imageLoader);

            if (!Utils.isEmpty(comment.getComment_data()))
            {
                LinearLayout ll_pic_container = (LinearLayout) childView.findViewById(R.id.ll_pic_container);
                ll_pic_container.setVisibility(View.VISIBLE);

                NetworkImageView iv_pic1 = (NetworkImageView) childView.findViewById(R.id.iv_pic1);
                NetworkImageView iv_pic2 = (NetworkImageView) childView.findViewById(R.id.iv_pic2);
                NetworkImageView iv_pic3 = (NetworkImageView) childView.findViewById(R.id.iv_pic3);
                NetworkImageView iv_pic4 = (NetworkImageView) childView.findViewById(R.id.iv_pic4);
                NetworkImageView iv_pic5 = (NetworkImageView) childView.findViewById(R.id.iv_pic5);

                // Fills up to five fixed picture slots in order. With two pictures, slots 1 and 2
                // are filled, then get(2) throws IndexOutOfBoundsException. The empty catch ends
                // filling there, so the remaining slots keep their layout visibility.
                try
                {
                    if (comment.getComment_data().get(0) != null)
                        showPic(iv_pic1, comment.getComment_data().get(0), 0, comment.getComment_data());

                    if (comment.getComment_data().get(1) != null)
                        showPic(iv_pic2, comment.getComment_data().get(1), 1, comment.getComment_data());

                    if (comment.getComment_data().get(2) != null)
                        showPic(iv_pic3, comment.getComment_data().get(2), 2, comment.getComment_data());

                    if (comment.getComment_data().get(3) != null)
                        showPic(iv_pic4, comment.getComment_data().get(3), 3, comment.getComment_data());

                    if (comment.getComment_data().get(4) != null)
                        showPic(iv_pic5, comment.getComment_data().get(4), 4, comment.getComment_data());
                }
                catch (Exception excep)
                {
                }
            }

            ll_comment_container.addView(childView);

        }
    }

    /**
     * Likes one comment. On success it increments the given count text, swaps the support icon and
     * plays the same applaud animation, hiding it after 1000 ms.
     */
    private void doLike(String comment_id, final TextView textView, final ImageButton support, final TextView animation)
    {
        PostParams params = new PostParams();
        params.put("comment_id", comment_id);
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
                "https://api.example/index.php?s=/Api/Comment/doCommentLike.html", new RespListener(activity)
        {
            @Override
            public void getResp(JSONObject obj)
            {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed())
                {
                    // Assumes the count view holds a plain integer: "7" becomes "8".
                    textView.setText(Integer.parseInt(textView.getText().toString()) + 1 + "");
                    support.setImageResource(R.drawable.supported);
                    animation.setVisibility(View.VISIBLE);
                    Animation animation1 = AnimationUtils.loadAnimation(
                            activity,
                            R.anim.applaud_animation);
                    animation.startAnimation(animation1);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            animation.setVisibility(View.GONE);
                        }
                    }, 1000);

                }
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * 展示图片并绑定点击监听。
     */
    private void showPic(NetworkImageView iv, final Comment.Picture p, final int index,
                         final List<Comment.Picture> list)
    {
        // Each picture opens the scanner at its own index within the full list. The cast requires
        // that list to be an ArrayList at runtime.
        iv.setVisibility(View.VISIBLE);
        iv.setImageUrl(SimpleUtils.getUrl(p.getPath()), imageLoader);
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.skip(PicScannerActivity.class, (ArrayList<Comment.Picture>) list, index);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Mirrors the registration in setListener. The null check covers a fragment destroyed
        // before setListener ran.
        if (receiver != null)
        {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    protected int setLayoutResID()
    {
        // Layout resource for this fragment. The @ViewInject ids above refer to views in it.
        return R.layout.fragment_detail;
    }
}
