/*
 * Shows an article in a WebView using an HTML template from the app's files. The title and id come
 * from the extras "0" and "1". loadData posts the id, the page width and an image type, with the
 * stored uid added to the URL when present. On success, getBody turns the returned ArticleDetail
 * into HTML sections and fills them into the template.
 */
package com.hx100.fishing.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.network.PostParams;
import com.pritaren.commonjar.network.PostRequest;
import com.pritaren.commonjar.network.RespListener;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.utils.GsonTools;
import com.pritaren.commonjar.utils.SpUtil;
import com.pritaren.commonjar.utils.Utils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.ArticleDetail;
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.widget.TitleBar;

import org.json.JSONObject;

public class TougaoActivity extends BaseActivity {

    @ViewInject(R.id.web_view)
    private WebView webView;
    private ArticleDetail detail;

    /**
     * Static and set in doBusiness before loadData is called, so it is already filled when the
     * response callback formats it.
     */
    public static String tempContent = null;

    @Override
    public void doBusiness() {
        String title = (String) getVo("0");
        String id=(String)getVo("1");
        new TitleBar(activity).setTitle(title).back();

        tempContent = SimpleUtils.readTemplate(activity, "template.html");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollContainer(true);

        // Online, the page always skips the WebView cache; offline, cached content is used when
        // available.
        if (AppUtils.checkNet(activity)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        loadData(id);
    }


    private void loadData(String id) {
        activity.showDialog();
        String url = "https://m.app-host.example/index.php?s=/Api/Cdfer/detail.html";
        SpUtil sp = new SpUtil(activity, "fishing_sp");
        // The uid goes into the URL's query string, not the POST body, and only when one is
        // stored.
        if (!Utils.isEmpty(sp.getStringValue("fishing_uid"))) {
            url += "&uid=" + sp.getStringValue("fishing_uid");
        }

        PostParams params = new PostParams();
        // The screen width minus 32 is sent as text, for example 1080 becomes "1048".
        params.put("w", (AppUtils.getWidth(activity) - 32) + "");
        params.put("type", "jpeg");
        params.put("id", id);

        RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
        PostRequest req = new PostRequest(activity, params, url, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSucceed()) {
                    detail = (ArticleDetail) vo.getData(obj, ArticleDetail.class);
                    // The template is used as a format string with the body as its only argument,
                    // so a literal percent sign in the template must be written as %%.
                    webView.loadDataWithBaseURL(null, String.format(tempContent, getBody()), "text/html", "utf-8", null);
                } else {
                    activity.toast(vo.getMessage());
                }
            }
        });
        mQueue.add(req);
        mQueue.start();

    }

    /**
     * Builds the HTML with a header section for the description, if non-empty, then one section
     * per content item in order. With neither, it returns an empty string.
     */
    private String getBody() {
        String s = "";


        if (!Utils.isEmpty(detail.getDesc())) {
            s += getHeader(detail.getDesc());
        }

        if (detail.getContent_arr() != null) {
            for (ArticleDetail.Content content : detail.getContent_arr()) {
                s += getContent(content);
            }
        }

        return s;
    }

    /**
     * The item's content is inserted as raw HTML under an h1 of its title, with no escaping.
     */
    private String getContent(ArticleDetail.Content content) {
        String temp = "<section class=\"content\">";
        temp += "<h1 class=\"title\">" + content.getTitle() + "</h1>\n";
        temp += content.getContent();
        temp += "        </section>";
        return temp;
    }

    private String getHeader(String desc) {
        String temp = "<section class=\"header\">\n" +
                "        <p class=\"digest\">" + desc + "</p>\n" +
                "        </section>";
        return temp;
    }


    @Override
    protected int setLayoutResID() {
        return R.layout.activity_tougao;
    }
}
