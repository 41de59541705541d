/*
 * Routes app start-up on a stored name. With no "name" value in the "main" preferences it opens
 * WelcomeActivity, otherwise it opens FaceActivity. It finishes itself in both cases, so it never
 * stays on the back stack.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

public class StarActivity extends Activity {
	SharedPreferences mShared = null;
	public static final String KEY_NAME = "name";
	public static final String SHARED_MAIN = "main";	
	String nametorf;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mShared = getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
		nametorf = mShared.getString(KEY_NAME, null);
		if(nametorf == null) {
			Intent intent = new Intent().setClass(StarActivity.this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		}//如果nametorf是null也就意味着用户是第一次登陆，进入欢迎页面
		else {
			Intent intent = new Intent().setClass(StarActivity.this, FaceActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session calls, paired between onResume and onPause as in the other screens.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
