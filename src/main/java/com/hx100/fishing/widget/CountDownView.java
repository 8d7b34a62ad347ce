/*
 * Runs a countdown in seconds, shown as a title plus two-digit hour, minute and second fields.
 * setCountDownTime stores the start and end epoch seconds, classifies the moment with calTime,
 * binds the views, then starts a Handler loop that lowers the remainder and redraws once per
 * second. When the remainder runs out, the state is recomputed, so a to-start count turns into a
 * to-end count and then into a frozen ended display.
 */
package com.hx100.fishing.widget;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaren.commonjar.activity.BaseActivity;
import com.hx100.fishing.R;

public class CountDownView {
	private BaseActivity mActivity;
	private View mParentView;
	private boolean isStart = false;	//	false 未开始    true  正在进行
	private boolean isEnd = false; 		//	false 为未结束  true  已经结束
	private Long currentTime; 			//当前时间
	private Long mStartTime;
	private Long mEndTime;
	private Long mTime; 				//倒计时剩余时间 秒
	private Long hour;
	private Long min;
	private Long second;
	
	private LinearLayout ll_countdown;
	private TextView tv_countdown_title;
	private TextView tv_countdown_hour;
	private TextView tv_countdown_min;
	private TextView tv_countdown_second;
	
	public CountDownView(BaseActivity activity){
		this.mActivity = activity;
	}
	public CountDownView(BaseActivity activity,View parentView){
		this.mActivity = activity;
		this.mParentView = parentView;
	}
	public void setCountDownTime(Long startTime ,Long endTime){
		mStartTime = startTime;
		mEndTime = endTime;
		calTime(startTime,endTime);
		initView();
		if(runnable != null){
        	// Removing a pending tick stops repeated calls from running two loops over the same
        	// mTime.
        	handler.removeCallbacks(runnable);
        }
		handler.postDelayed(runnable, 0);
	}
	
	/**
	 * Compares in seconds, so both times must be epoch seconds. With start 1000 and end 2000: now
	 * 900 gives not started with 100 left, now 1500 gives running with 500 left, and now 2000 or
	 * later gives ended with 0 left.
	 */
	private void calTime(Long startTime ,Long endTime){
		currentTime = System.currentTimeMillis() / 1000;
		if(startTime > currentTime){//未开始
			this.isEnd = false;
			this.isStart = false;
			this.mTime = startTime - currentTime;
		}else if(currentTime < endTime){//正在开始
			this.isStart = true;
			this.isEnd = false;
			this.mTime = endTime - currentTime;
		}else if(currentTime >= endTime){//已经结束
			this.isEnd = true;
			this.isStart = true;
			this.mTime = 0l;
		}
	}
	
	private void showTime(Long time){
		if(time <= 0){
			// At zero, the state and mTime are refreshed from the clock, so later ticks count
			// toward the end or show ended.
			calTime(mStartTime,mEndTime);
		}
		if(!isStart && !isEnd){
			tv_countdown_title.setText("距开始");
		}else if(isStart && !isEnd){
			tv_countdown_title.setText("距结束");
		}else if(isEnd){
			// 时分秒过期了 就显示已结束
			tv_countdown_title.setText("已结束");
			tv_countdown_hour.setText("00");
			tv_countdown_min.setText("00");
			tv_countdown_second.setText("00");
			return ;
		}
		// 1小时=60分钟 =3600秒
		hour = time/3600;
		if (hour<10) tv_countdown_hour.setText("0"+hour);
		else tv_countdown_hour.setText("" +hour);
		//(%3600)是减去小时后所剩下的秒数之和,然后除以60得到的是分钟数
		min = time%3600/60;
		if (min < 10) tv_countdown_min.setText("0"+min);
		else tv_countdown_min.setText(""+min);
		//(%3600%60)是减去小时和分钟后所剩下的秒数
		second = time%3600%60;
		if (second < 10) tv_countdown_second.setText("0"+second);
		else tv_countdown_second.setText(""+second);
	}
	
	/**
	 * Must run before the first tick, because showTime writes into these views. It searches the
	 * parent view when one was given and the whole activity otherwise.
	 */
	private void initView(){
    	if(mParentView != null){
			ll_countdown = (LinearLayout) mParentView.findViewById(R.id.ll_countdown);
			ll_countdown.setVisibility(View.VISIBLE);
			tv_countdown_title = (TextView) mParentView.findViewById(R.id.tv_countdown_title);
			tv_countdown_hour = (TextView) mParentView.findViewById(R.id.tv_countdown_hour);
			tv_countdown_min = (TextView) mParentView.findViewById(R.id.tv_countdown_min);
			tv_countdown_second = (TextView) mParentView.findViewById(R.id.tv_countdown_second);
		}else{
			ll_countdown = (LinearLayout) mActivity.findViewById(R.id.ll_countdown);
			ll_countdown.setVisibility(View.VISIBLE);
			tv_countdown_title = (TextView) mActivity.findViewById(R.id.tv_countdown_title);
			tv_countdown_hour = (TextView) mActivity.findViewById(R.id.tv_countdown_hour);
			tv_countdown_min = (TextView) mActivity.findViewById(R.id.tv_countdown_min);
			tv_countdown_second = (TextView) mActivity.findViewById(R.id.tv_countdown_second);
		}
	}
	
	
	public interface RushBuyEndTimeDoThingsListener{
		void RushBuyEndTimeDoThings();
	}
	
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
        	mTime --;
            showTime(mTime);
            // The loop reschedules itself every second and stops once the end is reached or the
            // activity is closing.
            if(!isEnd && !mActivity.isFinishing())
            	handler.postDelayed(this, 1000);
        }
    };
}
