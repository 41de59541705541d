/*
 * Entry screen offering login and registration. The button and the text view each start a screen
 * through an implicit intent action instead of a class, so whichever activity declares that action
 * in its intent filter is opened. The lifecycle callbacks report the session to the analytics
 * agent.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drabevel.littledate.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎页面：第一次使用时进入，可以登录或注册
 */
public class WelcomeActivity extends Activity {
	private Button login;
	private TextView register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag and the no-title request both come before setContentView; window
		// features cannot be requested once content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_layout);

		login = (Button) findViewById(R.id.welcome_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no activity declares this action, startActivity throws
				// ActivityNotFoundException.
				startActivity(new Intent("com.drabevel.date.LOGIN"));
			}
		});
		register = (TextView) findViewById(R.id.register_tv);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent("com.drabevel.date.REGISTER"));
			}
		});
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
