/*
 * Shares a title, text, thumbnail bitmap and link to QQ friends or QQ Zone through the Umeng
 * social SDK. Callers get the shared instance from getInstance, which rebinds it to the current
 * activity. They then pass a QqShareContent subclass and a type constant to doQQShare. Each share
 * registers the matching SSO handler with the SDK, fills a content object for that platform, sets
 * it on the controller and shares directly. Results go to a listener whose callbacks do nothing.
 */
package com.hx100.fishing.widget;

import android.graphics.Bitmap;

import com.pritaren.commonjar.activity.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

public class QqShareManager {
	private static QqShareManager instance;
	public static final int QQ_SHARE_TYPE_FRIENDS 	= 1;
	public static final int QQ_SHARE_TYPE_KONGJIAN 	= 2;
	private static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private BaseActivity mActivity ;
	
	public UMSocialService getController(){
		return mController;
	}
	
	public QqShareManager(BaseActivity activity){
		this.mActivity = activity;
	}
	
	/**
	 * Later calls return the same instance, which then shares from the activity they pass.
	 */
	public static QqShareManager getInstance(BaseActivity activity){
		// The first caller's activity creates the instance, and the next line overwrites the
		// activity on every call, the first one included.
		if(instance == null){
			instance = new QqShareManager(activity);
		}
		instance.mActivity = activity;
		return instance;
	}
	
	public void doQQShare(QqShareContent content,int TYPE){
		switch (TYPE) {
		case QQ_SHARE_TYPE_FRIENDS:{
			// The handler is registered with the SDK again on every share, before the content that
			// uses it is built.
			UMQQSsoHandler qqHandler = new UMQQSsoHandler(mActivity,QQ_APP_ID,QQ_APP_KEY);
			qqHandler.addToSocialSDK();
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setTitle(content.getTitle());
			qqShareContent.setShareContent(content.getContent());
			UMImage mediaource = new UMImage(mActivity, content.getThumb());
			qqShareContent.setShareImage(mediaource);
			qqShareContent.setTargetUrl(content.getURL());
			mController.setShareMedia(qqShareContent);
			mController.directShare(mActivity, SHARE_MEDIA.QQ, mShareListener);
			break;
		}
		case QQ_SHARE_TYPE_KONGJIAN:{
			QZoneSsoHandler qzoneHandler = new QZoneSsoHandler(mActivity,QQ_APP_ID,QQ_APP_KEY);
			qzoneHandler.addToSocialSDK();
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setTitle(content.getTitle());
			qzone.setShareContent(content.getContent());
			UMImage mediaource = new UMImage(mActivity, content.getThumb());
			qzone.setShareImage(mediaource);
			qzone.setTargetUrl(content.getURL());
			mController.setShareMedia(qzone);
			mController.directShare(mActivity, SHARE_MEDIA.QZONE, mShareListener);
			break;
		}
		// Any type other than the two constants shares nothing and raises no error.
		default:
			break;
		}
	}
	
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
        @Override
		public void onStart() {
		}		
		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
		}
	};
	
	/**
	 * Subclasses supply the four values that doQQShare reads. The thumbnail bitmap is wrapped in a
	 * UMImage for both targets.
	 */
	public static abstract class QqShareContent{
		protected abstract Bitmap getThumb();
		protected abstract String getTitle();
		protected abstract String getContent();
		protected abstract String getURL();
	}
}
