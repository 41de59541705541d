/*
 * Screen with a back button, a text field and a search button. An empty field brings up a notice
 * dialog, and any entered text opens Accurate_FindActivity. Each resume and pause is reported to
 * the analytics agent.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.drabevel.littledate.R;
import com.umeng.analytics.MobclickAgent;

public class AccurateActivity extends Activity {
	private Button find;
	private EditText number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accurate_layout);

		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccurateActivity.this.finish();
			}
		});
		
		number=(EditText) findViewById(R.id.number);
		
		find=(Button) findViewById(R.id.findbtn);
		find.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Only the length is checked, so a field holding just spaces counts as filled and
				// moves on to the next screen.
				if (number.getText().length() == 0) {
					Dialog dialog = new AlertDialog.Builder(AccurateActivity.this)
							.setTitle("温馨提示")
							.setMessage("请输入账号。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										// The empty handler leaves the positive button to do
										// nothing beyond dismissing the dialog, as AlertDialog
										// does after any button click.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create();
					dialog.show();
				}else{
					
					Intent intent=new Intent().setClass(AccurateActivity.this, Accurate_FindActivity.class);
					startActivity(intent);
					
				}
			}
		});

	}

	/**
	 * onResume and onPause are paired so the Umeng agent can open and close a session for this
	 * screen.
	 */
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
