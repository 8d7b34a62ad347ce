/*
 * Shows the search screen: a text box, a grid of popular search terms fetched from the server, and
 * the user's recent queries kept in SharedPreferences. doBusiness reads the stored history into
 * list_search_history, wires the top bar, then calls getHot; the history section is drawn only
 * once that request succeeds. Every search path (typed text, a popular tag, a history row) runs
 * the same three steps: saveHistory persists the query, addSearchHistory redraws the list from
 * list_search_history, and skip opens SearchResultActivity with the query text. History is stored
 * oldest first, and saveHistory keeps at most ten entries.
 */
package com.hx100.fishing.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.hx100.fishing.vo.RespVo;
import com.hx100.fishing.vo.TopSearchesVo;
import com.hx100.fishing.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.topbar_search_back)    private ImageView topbar_search_back;
    @ViewInject(R.id.topbar_search_content)   private EditText topbar_search_content;
    @ViewInject(R.id.topbar_search_search)   private TextView topbar_search_search;
    @ViewInject(R.id.topbar_search_clear_edittext)    private ImageView topbar_search_clear_edittext;
    @ViewInject(R.id.top_flowlayout)    private FlowLayout flowLayout;
    @ViewInject(R.id.ll_adv_container)  private LinearLayout ll_adv_container;
    @ViewInject(R.id.search_history_all)    private LinearLayout search_history_all;
    @ViewInject(R.id.ll_search_history) private LinearLayout ll_search_history;
    @ViewInject(R.id.ll_clear_search_history)   private LinearLayout ll_clear_search_history;

    /**
     * Preferences file "fishing_sp"; the key "fishing_query_history" holds the history as a JSON
     * array string, oldest query at index 0.
     */
    private SpUtil sp;
    /**
     * In-memory copy of the stored history in the same order; saveHistory replaces it with a new
     * list, and addSearchHistory draws from it.
     */
    private List<String> list_search_history;


    @Override
    protected int setLayoutResID() {
        return R.layout.activity_search;
    }

    @Override
    public void doBusiness() {
        // Must be set before anything reads or writes history, because saveHistory and the clear
        // button both use sp.
        sp = new SpUtil(activity, "fishing_sp");
        doTopbarSearch();
        // Starts empty, so if nothing is stored or the stored string fails to parse (the exception
        // is only logged), no history is shown.
        list_search_history = new ArrayList<>();
        String jsonArrayStr = sp.getStringValue("fishing_query_history");
        if(!Utils.isEmpty(jsonArrayStr)){
            try {
                JSONArray jsonArray = new JSONArray(jsonArrayStr);
                list_search_history = SimpleJsonArrayToSimpleList(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // History is not drawn here; getHot's success callback calls addSearchHistory after adding
        // the popular tags.
        getHot();
    }

    private void doTopbarSearch(){
        topbar_search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        topbar_search_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the emptiness check trims; saveHistory trims the value it stores, but skip
                // receives the raw text, surrounding spaces included.
                if(Utils.isEmpty(topbar_search_content.getText().toString().trim())){
                    toast("请输入关键字");
                }else{
                    // saveHistory has to run first so that list_search_history already holds the
                    // new query when addSearchHistory redraws.
                    saveHistory(topbar_search_content.getText().toString());
                    addSearchHistory(list_search_history);
                    skip(SearchResultActivity.class, topbar_search_content.getText().toString());
                }

            }
        });
        topbar_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown and its listener reset on each non-empty edit; an
                // empty text leaves the button as it is.
                if(s.length()>0) {
                    if (!topbar_search_clear_edittext.isShown()) {
                        topbar_search_clear_edittext.setVisibility(View.VISIBLE);
                    }
                    topbar_search_clear_edittext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting empty text calls afterTextChanged with length 0, which does
                            // not hide the button, so it is hidden on the next line.
                            topbar_search_content.setText("");
                            topbar_search_clear_edittext.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Moves the trimmed query to the newest end of the stored history and also rebuilds
     * list_search_history. For example, stored [a,b,c] and input "b" give [a,c,b]; a blank input
     * changes nothing.
     */
    void saveHistory(String value) {
        String s= value.trim();
        if(!Utils.isEmpty(s)){
            String jsonArrayStr = sp.getStringValue("fishing_query_history");
            if(Utils.isEmpty(jsonArrayStr)){
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(s);
                sp.setValue("fishing_query_history", jsonArray.toString());
                list_search_history = SimpleJsonArrayToSimpleList(jsonArray);
            }else {
                try {
                    JSONArray jsonArray = new JSONArray(jsonArrayStr);
                    list_search_history = SimpleJsonArrayToSimpleList(jsonArray);
                    int len = list_search_history.size();
                    for (int i = 0; i < len; i++) {
                        // Only the first match is removed. The array is rebuilt from the list so
                        // the old copy is not written back, and the loop stops because the indices
                        // have shifted.
                        if (list_search_history.get(i).equals(s.trim())) {
                            list_search_history.remove(i);
                            jsonArray = new JSONArray(list_search_history);
                            break;
                        }
                    }
                    // Appending s to both the array and the list keeps the two in step before the
                    // size check.
                    jsonArray.put(s);
                    sp.setValue("fishing_query_history", jsonArray.toString());
                    list_search_history.add(s);
                    // Holds the history at ten entries: with ten stored and a new query, the list
                    // grows to 11, the oldest entry at index 0 is dropped, and the shorter array
                    // is saved over the one written just above.
                    if (list_search_history.size() > 10) {
                        list_search_history.remove(0);
                        JSONArray jsonArray1 = new JSONArray(list_search_history);
                        sp.setValue("fishing_query_history", jsonArray1.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads each entry with optString, so every element becomes a string in the same order.
     */
    private List<String> SimpleJsonArrayToSimpleList(JSONArray jsonArray){
        List<String> list = new ArrayList<>();
        int len = jsonArray.length();
        for (int i=0; i<len; i++){
            list.add(jsonArray.optString(i));
        }
        return list;
    }

    void addTopTags(List<TopSearchesVo.Adv> data) {
        TextView tv;
        // Fits three tags per row after a horizontal allowance that scales with the screen width;
        // integer arithmetic on a 640 px wide screen gives (640 - 110) / 3 = 176 px per tag.
        final int width = (AppUtils.getWidth(activity) - AppUtils.getWidth(activity) * 110 / 640) / 3;
        for (int i = 0; i < data.size(); i++) {
            final TopSearchesVo.Adv adv = data.get(i);
            tv = (TextView) makeView(R.layout.view_tag);
            tv.setText(adv.getTitle());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tag click follows the same save, redraw and open order as the search
                    // button.
                    saveHistory(adv.getTitle());
                    addSearchHistory(list_search_history);
                    skip(SearchResultActivity.class,adv.getTitle());
                }
            });
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            //添加底边和右边的边界
            lp.setMargins(0, 0, AppUtils.getWidth(activity) * 20 / 640, AppUtils.getWidth(activity) * 20 / 640);
            flowLayout.addView(tv, lp);
        }
    }

    /**
     * Asks the server for popular searches (top, pic_limit and word_limit as fixed strings) with
     * the session token attached by SimpleUtils.bindSidToken, and sends the request on the shared
     * Volley queue.
     */
    private void getHot() {
        RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
        PostParams params = new PostParams();
        params.put("top", "3");
        params.put("pic_limit", "4");
        params.put("word_limit", "4");
        PostRequest req = new PostRequest(activity, SimpleUtils.bindSidToken(activity, params),
                "https://m.fishing-app.example/index.php?s=/api/cdfer/get_hot_searches", new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {

                RespVo<TopSearchesVo> vo = GsonTools.getVo(obj.toString(), RespVo.class);
                // On success the tags come first, then the stored history is drawn for the first
                // time on this screen.
                if (vo.isSucceed()) {
                    TopSearchesVo data = vo.getData(obj, TopSearchesVo.class);
                    addTopTags(data.getSearch_hot_words());
                    addSearchHistory(list_search_history);
                } else if (vo.isFailed_10(SearchActivity.this.activity)) {
                    finish();
                } else
                    toast(vo.getMessage());
            }
        });
        mQueue.add(req);
        mQueue.start();
    }

    /**
     * Redraws the history rows newest first from the given list, or hides the whole section when
     * the list is empty.
     */
    private void addSearchHistory(final List<String> list) {
        if(list.size() == 0 || list == null){
            search_history_all.setVisibility(View.GONE);
            ll_clear_search_history.setVisibility(View.GONE);
        }else {
            ll_search_history.removeAllViews();
            // Walks from the last (newest) entry back to index 0. The break after a row is added,
            // once len - i exceeds 9, caps the rows at ten: with len 12, rows for i = 11 to 2 are
            // added.
            for (int i = list.size()-1, len = list.size(); i >=0 ; i--) {
                LinearLayout ll = (LinearLayout) makeView(R.layout.item_search_history);
                TextView tv = (TextView) ll.findViewById(R.id.item_search_history_title);
                tv.setText(list.get(i));
                final int finalI = i;
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's query goes through saveHistory again, so clicking it moves
                        // that entry to the newest end before the next screen opens.
                        saveHistory(list.get(finalI));
                        addSearchHistory(list_search_history);
                        skip(SearchResultActivity.class,list.get(finalI));
                    }
                });
                ll_search_history.addView(ll);
                if(len - i> 9)
                    break;
            }
            ll_clear_search_history.setVisibility(View.VISIBLE);
            ll_clear_search_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes the stored key and hides the whole history section.
                    sp.remove("fishing_query_history");
                    search_history_all.setVisibility(View.GONE);
                }
            });
            search_history_all.setVisibility(View.VISIBLE);
        }
    }
}
