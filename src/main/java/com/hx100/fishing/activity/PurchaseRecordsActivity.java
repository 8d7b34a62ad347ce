/*
 * Shows the user's orders in three pages (all, unpaid, paid), each a PurchaseFragment created with
 * a different filter key, under a hand-built tab strip. Tab taps and pager swipes both go through
 * changeBtnBg, which scrolls the strip and highlights the chosen tab, so the two stay in sync. The
 * activity registers with EventBus in doBusiness and unregisters in onDestroy. In between, it
 * passes successful-cancel events from OrderActivity on to the fragments as cancleOrderEvent.
 */
package com.hx100.fishing.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.adapter.FragPagerAdapter;
import com.pritaren.commonjar.fragment.FragmentVo;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.hx100.fishing.R;
import com.hx100.fishing.fragment.PurchaseFragment;
import com.hx100.fishing.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 购买记录
 *
 */
public class PurchaseRecordsActivity extends BaseActivity{
    @ViewInject(R.id.vp_travel)
    private ViewPager vp_travel;
    @ViewInject(R.id.hs_tab)
    private HorizontalScrollView hs_tab;
    @ViewInject(R.id.ll_tab_container)
    private LinearLayout tab_container;
    /**
     * Scroll offset last applied to hs_tab; it lets scrollToChild skip scrolling when the target
     * has not changed.
     */
    private int lastScrollX = 0;
    private int width = 0;//standard tab item width
    PurchaseFragment fragment1;
    PurchaseFragment fragment2;
    PurchaseFragment fragment3;

    @Override
    public void doBusiness() {
        new TitleBar ( activity ).setTitle ( "我的订单" ).back ();
        EventBus.getDefault ().register ( this );
        initFragment ();
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_purchase_records;
    }

    private void initFragment() {
        ArrayList<FragmentVo> list = new ArrayList<FragmentVo>();
        fragment1 = PurchaseFragment.instance(new ArrayList<>(),"allpay");
        fragment2 = PurchaseFragment.instance(new ArrayList<>(),"notpay");
        fragment3 = PurchaseFragment.instance(new ArrayList<>(),"haspay");
        list.add(new FragmentVo(fragment1, "全部"));
        list.add(new FragmentVo(fragment2, "未付款"));
        list.add(new FragmentVo(fragment3, "已付款"));
        FragPagerAdapter pagerAdapter = new FragPagerAdapter(getSupportFragmentManager(), list);
        vp_travel.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three order fragments alive, so switching tabs does not rebuild
        // them, and the forwarded cancel event reaches each one.
        vp_travel.setOffscreenPageLimit(3);
        vp_travel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeBtnBg(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        // Tabs are built after the pager is set up; addTab finishes by highlighting tab 0.
        addTab(list);
    }

    public void addTab(ArrayList<FragmentVo> data) {
        // Fewer than five tabs share the screen width evenly, for example 1080 / 3 = 360 px each.
        // Five or more tabs get a quarter of the width each and the strip scrolls.
        if (data.size() < 5) {
            width = AppUtils.getWidth(activity) / data.size();
        } else {
            width = AppUtils.getWidth(activity) / 4;
        }
        tab_container.removeAllViews();
        for (int i = 0; i < data.size(); i++ ) {
            String name = data.get(i).getTitle();
            // Each tab layout must be a LinearLayout with the title at child 0 and the indicator
            // at child 1, because changeBtnBg reads it by those indexes.
            View view = makeView(R.layout.view_purchase_tab);
            TextView text = (TextView) view.findViewById(R.id.tv_name);
            text.setText(name);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            view.setLayoutParams(lp);
            // add to tab container
            tab_container.addView(view);
            // add click listener
            final int tempP = i;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    selectItem(tempP, arg0);
                }
            });
        }
        changeBtnBg(0);
    }

    private void changeBtnBg(int position) {
        // refresh scroll position
        scrollToChild(position, (int) (0.3 * tab_container.getChildAt(position).getWidth()));
        // refresh ui
        int count = tab_container.getChildCount();
        for (int i = 0; i < count; i++ ) {
            LinearLayout v = (LinearLayout) tab_container.getChildAt(i);
            if (i == position) {
                // selected
                v.getChildAt(1).setVisibility(View.VISIBLE);
                ((TextView) v.getChildAt(0)).setTextColor(Color.parseColor("#4998e8"));
            } else {
                // unselect
                v.getChildAt(1).setVisibility(View.INVISIBLE);
                ((TextView) v.getChildAt(0)).setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Example: position 2, left 720, width 360, offset 108 gives 720 + 108 − 360 = 468.
        int newScrollX = tab_container.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            // tab item width
            newScrollX -= width;
        }
        // Tab 0 always resets the scroll to the start, whatever the offset.
        if (position == 0) {
            // recovery to start position
            lastScrollX = 0;
            hs_tab.scrollTo(0, 0);
        } else {
            // cal the scroll position
            if (newScrollX != lastScrollX) {
                lastScrollX = newScrollX;
                hs_tab.scrollTo(newScrollX, 0);
            }
        }
    }

    public void selectItem(int position, View view) {
        changeBtnBg(position);
        // setCurrentItem also fires onPageSelected when the page changes, which calls changeBtnBg
        // a second time with the same position.
        vp_travel.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    //取消成功的订单对应的fragment中条目删除
    public void onEventMainThread(OrderActivity.CancelOrderOk event) {
        // Only an event whose value is exactly "ok" is passed on to the fragments.
        if(event.getOk().equals("ok")){
            EventBus.getDefault().post(new PurchaseFragment.cancleOrderEvent());
        }
    }
}
