/*
 * Full-screen splash without a title bar. A Handler on the main thread waits SHOW_TIME (2000 ms),
 * then opens MainActivity and finishes this activity, so Back never returns to the splash.
 * onResume and onPause report the session to the analytics agent.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.drabevel.littledate.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动画面：显示片刻后进入主页面
 */
public class FaceActivity extends Activity {
	private static final long SHOW_TIME = 2000;// 显示时间（毫秒）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		// Must run before setContentView, because requesting a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.face_layout);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(FaceActivity.this, MainActivity.class));
				finish();
			}
		}, SHOW_TIME);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
