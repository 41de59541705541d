/*
 * Shows a text screen whose action bar has an up button captioned "返回"; pressing it starts the
 * activity for the com.drabevel.date.REGISTER action and closes this one, and resume and pause are
 * forwarded to MobclickAgent.
 */
package com.drabevel.littledate.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.drabevel.littledate.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class Registerpro extends Activity {
	private ActionBar actionBar;
	private TextView tv;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerpro_layout);
		tv = (TextView) findViewById(R.id.textView1_pro);
		actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("返回");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Only the home/up item is handled here; every other item falls through to the default
		// handling.
		case android.R.id.home:
			Intent intent = new Intent("com.drabevel.date.REGISTER");
			startActivity(intent);
			finish();// 关闭掉Actvitity
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
