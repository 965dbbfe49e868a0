/*
 * Splash screen that prepares local directories and analytics, registers the device for push
 * messages, and opens MainTabActivity three seconds after its first resume. startPushService sends
 * the user's uid, or "0" without a profile, to the server and starts PushService only when the
 * reply status is 1. startAction runs a sleeping worker thread that posts a message back to a
 * main-thread Handler, which launches the tab activity and finishes this one. startAnimals plays a
 * frame animation through the handler field before calling startAction, guarded by the flags
 * mStartingEnd and mWillStart.
 */
package com.soldebex.phoneclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.activity.fragment.record.PrivateRecordFragment;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.push.PushService;
import com.umeng.analytics.MobclickAgent;

import org.obvazo.event.ICallBack;
import org.obvazo.utils.AsyncImageLoader;
import org.obvazo.utils.FileUtils;

public class WelcomeActivity extends BaseActivity  {
	private ImageView startImg;
	private FrameLayout container;
	private boolean mStartingEnd = false;
	private boolean mWillStart = false;
	private Handler handler;
	private AnimationDrawable startAnim;
	private String mDeviceID;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// Turns off Umeng's automatic activity duration tracking and fetches its online settings
		// using the application context.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this.getApplicationContext());
		initHomeDirs();
		container = (FrameLayout) findViewById(R.id.container);
		handler = new Handler();
      	startPushService();
	}

 @Override
 public void onResume(){
	 super.onResume();
	 // Only the first resume starts the 3 second timer; a later resume finds it running.
	 if (!mWillStart) startAction();
	 mWillStart = true;
 }
	
	// 延时3秒后进入主页面
	private void startAction() {
		// Created on the UI thread, so handleMessage runs there and may start an activity; this
		// local shadows the handler field.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Intent mainIntent = new Intent(WelcomeActivity.this, MainTabActivity.class);
					WelcomeActivity.this.startActivity(mainIntent);
					WelcomeActivity.this.finish();
				}
			}
		};

		new Thread(new Runnable() {
			public void run() {
				try {
					// Sleeps on a worker thread so the UI thread stays free during the 3000 ms
					// wait; if interrupted, no message is sent and the screen stays.
					Thread.sleep(3000);
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	@SuppressWarnings("deprecation")
	private void startAnimals() {
		// Runs only while neither the animation has ended nor a start is pending; mWillStart is
		// set at once so a second call does nothing.
		if (mStartingEnd == false && mWillStart == false) {				
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startImg.setBackgroundResource(R.drawable.anim_start);

					startAnim = (AnimationDrawable) startImg
							.getBackground();
					ViewTreeObserver viewTreeObserver = startImg
							.getViewTreeObserver();
					if (viewTreeObserver != null) {
						// The animation is started from a pre-draw callback, once the view is
						// about to draw.
						viewTreeObserver
								.addOnPreDrawListener(onPreDrawListener);
					}
					// After 5000 ms the animation views are dropped and the 3 second timer begins,
					// so the main screen opens about 8.5 s after the call (500 + 5000 + 3000).
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startImg = null;
							startAnim = null;
							if (container != null) {
								container.removeAllViews();
							}
							mStartingEnd = true;
							startAction();
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					}, 5000);
					PrivateRecordFragment.setIsReadable(false);
					initHomeDirs();
					AsyncImageLoader.setCachePath(getImageCacheDir());
				}
			}, 500);
			mWillStart = true;
		}
	}

	private ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Returning false while no animation exists cancels that draw pass; once startAnim is
			// set every draw goes ahead.
			if (startAnim != null) {
				startAnim.start();
				return true;
			}
			return false;
		}
	};
	
	
	private void startPushService() {
		// "0" is sent when UserHelper has no profile.
		String uid = "0";
		if(UserHelper.getProfile() == null) {
			
		}else {
			uid = UserHelper.getProfile().getUid();
		}
		SharedPreferences sp = getSharedPreferences(PushService.PREFS,
				MODE_PRIVATE);
		sp.getBoolean("isStarted", false);
		ICallBack<APIManagerEvent<APIResult<String>>> onRegistered = new ICallBack<APIManagerEvent<APIResult<String>>>() {

			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<String>> event) {
				// Only status 1 starts the push service; any other status leaves it unstarted.
				if (event.data.getStatus() == 1) {
					PushService.actionStart(getApplicationContext());
				}

			}
		};

		new APIManager("regist_push_info", onRegistered).RegistPushInfo(uid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, back included, so the splash screen cannot be left before the timer
		// fires.
		return true;
	};
	
	/**
	 * Creates the home, image cache and data cache directories returned by the inherited getters.
	 */
	protected void initHomeDirs() {
		FileUtils.CreatDir(getHomeDir());
		FileUtils.CreatDir(getImageCacheDir());
		FileUtils.CreatDir(getDataCacheDir());		
	}
}
