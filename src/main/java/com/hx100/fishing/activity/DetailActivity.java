/*
 * Shows one article inside a DetailFragment and lets the user share it through Weixin or QQ from a
 * popup. doBusiness reads the article id from the launch data, registers with EventBus and
 * installs the fragment. The fragment's scroll reports come back through onScroll, which fades the
 * top bar and swaps icon and title states. A later ArticleDetail event fills article and starts
 * fetching the share thumbnail into shareBit. Sharing stays blocked until that event has set
 * article.
 */
package com.hx100.fishing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.pritaren.commonjar.application.BaseApplication;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.utils.AppUtils;
import com.pritaren.commonjar.xutils.view.annotation.ViewInject;
import com.pritaren.commonjar.xutils.view.annotation.event.OnClick;
import com.hx100.fishing.R;
import com.hx100.fishing.fragment.DetailFragment;
import com.hx100.fishing.utils.SimpleUtils;
import com.hx100.fishing.vo.Article;
import com.hx100.fishing.vo.ArticleDetail;
import com.hx100.fishing.widget.QqShareManager;
import com.hx100.fishing.widget.WeixinShareManager;

import de.greenrobot.event.EventBus;

public class DetailActivity extends BaseActivity implements DetailFragment.OnScrollListener{
	
	
	/**
	 * Set once in doBusiness and exposed through getArticle_id.
	 */
	int Article_id ;
	@ViewInject(R.id.btn_back)
	private ImageButton btn_back;
	@ViewInject(R.id.btn_share)
	private ImageButton btn_share;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.top_bar)
	RelativeLayout top_bar;
	@ViewInject(R.id.view_divide)
	private View view_divide;
	
	@ViewInject(R.id.rl_main)
	private RelativeLayout rl_main;
	/**
	 * Thumbnail for both share paths: the launcher icon until the article's own thumbnail finishes
	 * downloading.
	 */
	private Bitmap shareBit;
	
	private View popupView;
	private PopupWindow popupWindow;
	
	/**
	 * Null until onEventMainThread receives the detail; share() checks it, so the share builders
	 * can dereference it.
	 */
	ArticleDetail article = null;
	@Override
	protected int setLayoutResID() {
		return R.layout.activity_detail;
	}
	
	@Override
	public void doBusiness() {
		// Must come before the fragment starts, so an ArticleDetail posted early is not missed;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		// The value stored under "0" is the article id, or the Article itself (list, rush-buy and
		// order screens pass the whole article).
		Object vo = getVo("0");
		// An Article yields its id through Integer.valueOf; any other value is cast straight to
		// Integer, and a value of another type throws ClassCastException.
		Article_id = vo instanceof Article ? Integer.valueOf(((Article) vo).getId()) : (Integer) vo;
		DetailFragment mDetailFragment = new DetailFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_detail, mDetailFragment);
		// Allows the commit even if state was already saved, instead of throwing.
		ft.commitAllowingStateLoss();
		// Default thumbnail, so a share made before the download finishes, or after it fails,
		// still has an image.
		shareBit = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
	}


	/**
	 * Left empty, so the superclass never saves state for this screen.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	
	public int getArticle_id(){
		return Article_id;
	}
	
	@OnClick(R.id.btn_back)
	void back(View v){
		finish();
	}
	@OnClick(R.id.btn_share)
	void share(View v){
		// Taps before the detail event arrives are ignored.
		if(article!=null)
		showWindow();
	}
	
	
	@Override
	public void onScroll(int scrollY, int maxY,int titleHeight,String title) {
		// Fraction of the fade range scrolled; only used in the middle band, where 0 < scrollY <
		// maxY, so maxY is positive there.
		float scale = (float) (scrollY*1.0/maxY);
		// Three bands: at or above the top the bar is transparent with light icons; past maxY it
		// is opaque with dark icons; in between it fades.
		if(scrollY<=0){
			top_bar.setBackgroundColor(Color.TRANSPARENT);
			btn_back.setImageResource(R.drawable.back_w);
			btn_share.setImageResource(R.drawable.share_w);
			view_divide.setVisibility(View.INVISIBLE);
			tv_title.setText("");
		}else if(scrollY>=maxY){
			top_bar.setBackgroundColor(Color.argb(255, 248, 248, 248));
			view_divide.setVisibility(View.VISIBLE);
			btn_back.setImageResource(R.drawable.back_b);
			btn_share.setImageResource(R.drawable.share_b);
			// The title appears only once the in-page title has also scrolled away, plus a 16dp
			// margin; e.g. maxY 500, titleHeight 60 and 16dp = 48px gives a threshold of 608.
			if(scrollY>=maxY+titleHeight+AppUtils.dip2px(this, 16.0F)){
				tv_title.setText(title);
			}else{
				tv_title.setText("");
			}
		}else{
			tv_title.setText("");
			// Alpha grows with scroll.
			top_bar.setBackgroundColor(Color.argb((int)(255.0F*scale), 248, 248, 248));
			// Icons switch at 80%: with maxY 500, scrollY 200 gives scale 0.4, alpha 102 and light
			// icons; scrollY 400 gives 0.8, alpha 204 and dark icons.
			if(scale<0.8){
				btn_back.setImageResource(R.drawable.back_w);
				btn_share.setImageResource(R.drawable.share_w);
				view_divide.setVisibility(View.INVISIBLE);
			}else{
				btn_back.setImageResource(R.drawable.back_b);
				btn_share.setImageResource(R.drawable.share_b);
				view_divide.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * 显示弹出窗口
	 */
	public void showWindow() {
		// The popup and its listeners are built on the first call only and reused afterwards.
		if(popupView==null){
			popupView = makeView(R.layout.window_share);
			
			// 获取状态栏高度
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The top of the visible frame is taken as the status bar height.
			int statusBarHeight = frame.top;
			int heightPixels = AppUtils.getHeight(activity);
			
			// Fills the screen below the status bar, so the dimmed backdrop covers the whole
			// content area.
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					heightPixels - statusBarHeight);
			
			LinearLayout window = (LinearLayout) popupView.findViewById(R.id.ll_window);
			LinearLayout content = (LinearLayout) popupView.findViewById(R.id.ll_content);
			ImageView iv_close = (ImageView) popupView.findViewById(R.id.iv_close);
			TextView tv_wx = (TextView) popupView.findViewById(R.id.tv_wx);
			TextView tv_friends = (TextView) popupView.findViewById(R.id.tv_friends);
			
			iv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
			tv_wx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doWXShare(0);
				}
			});
			
			tv_friends.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doWXShare(1);
				}
			});
			
			// Tapping the backdrop outside the content dismisses.
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
			// 拦截内容区域的点击，避免关闭窗口
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			TextView tv_qq = (TextView) popupView.findViewById(R.id.tv_qq);
			TextView tv_qqkongjian = (TextView) popupView.findViewById(R.id.tv_qqkongjian);
			tv_qq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doQQShare(QqShareManager.QQ_SHARE_TYPE_FRIENDS);
				}
			});
			tv_qqkongjian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doQQShare(QqShareManager.QQ_SHARE_TYPE_KONGJIAN);
				}
			});
		}
		
		
		// Repeated calls toggle the popup.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation(rl_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
	}
	
	/**
	 * 执行QQ分享
	 * 
	 * @param way
	 *            分享方式
	 */
	private void doQQShare(int way) {
		// The getters read article when the share manager calls them, so article must be set; the
		// share() guard ensures that.
		QqShareManager.QqShareContent shareContent = new QqShareManager.QqShareContent() {
			@Override
			protected String getContent() {
				return article.getDesc();
			}
			
			@Override
			protected String getTitle() {
				return article.getTitle(); 
			}
			
			@Override
			protected String getURL() {
				// Share link formed from the article id.
				return "https://m.share-host.example//index.php?s=/api/cdfer/detail/_f/wap/show_thumb/1/id/"+article.getId()+".html";
			}

			@Override
			protected Bitmap getThumb() {
				
				return shareBit;
			}
		};
		QqShareManager.getInstance(activity).doQQShare(shareContent, way);
	}
	
	/**
	 * 执行微信分享
	 * 
	 * @param way
	 *            分享方式
	 */
	private void doWXShare(int way) {
		WeixinShareManager.ShareContent shareContent = new WeixinShareManager.ShareContent() {
			@Override
			protected int getShareWay() {
				// Fixed share way passed as-is; the caller's way argument travels separately to
				// shareByWeixin.
				return 3;
			}

			@Override
			protected String getContent() {
				return article.getDesc();
			}

			@Override
			protected String getTitle() {
				return article.getTitle(); 
			}

			@Override
			protected String getURL() {
				return "https://m.share-host.example//index.php?s=/api/cdfer/detail/_f/wap/show_thumb/1/id/"+article.getId()+".html";
			}

			@Override
			protected Bitmap getThumb() {
				return shareBit;
			}
		};
		// way is 0 from tv_wx and 1 from tv_friends.
		WeixinShareManager.getInstance(activity).shareByWeixin(shareContent, way);
	}
	
	/**
	 * EventBus calls this on the main thread. A null payload clears article and disables sharing
	 * again.
	 */
	public void onEventMainThread(ArticleDetail articleDetail){
		article = articleDetail;
		if(article!=null){
			// 获取分享用的缩略图
	        RequestQueue mQueue = BaseApplication.getRequestQueue(activity);
			// Requests the thumbnail scaled to at most 100x100 in ARGB_8888; the success listener
			// replaces shareBit.
			ImageRequest imgRequest = new ImageRequest(SimpleUtils.getUrl(article.getThumb()), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                	shareBit = response;
                }
            }, 100, 100, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            // Errors are ignored, so shareBit keeps its previous bitmap.
            @Override
            public void onErrorResponse(VolleyError volleyError){
            	}
       		 });
			mQueue.add(imgRequest);
			mQueue.start();
		}
		
		

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register in doBusiness so the bus drops its reference to this activity.
		EventBus.getDefault().unregister(this);
	}
	
}
