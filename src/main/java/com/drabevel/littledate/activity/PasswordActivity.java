/*
 * First step of password recovery. It reads a phone number, checks that it has 11 characters and
 * starts with 13, 14, 15 or 18, and passes it as the "phonename" extra to PasswordEmailActivity.
 * The length check and the prefix check fail with different toasts. The activity finishes after
 * forwarding, so Back skips it.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码第一步：输入手机号
 */
public class PasswordActivity extends Activity {
	private EditText edname;
	private Button next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.password);

		edname = (EditText) findViewById(R.id.edname);
		edname.setInputType(InputType.TYPE_CLASS_PHONE);
		next = (Button) findViewById(R.id.button_password);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phonename = edname.getText().toString();
				// 与登录时相同的手机号判断
				if (!TextUtils.isEmpty(phonename) && phonename.length() == 11) {
					// Example: "13812345678" has length 11 and prefix "13", so it goes on;
					// "12345678901" has the right length but fails on prefix "12". Only the length
					// and the first two characters are checked.
					String prefix = phonename.substring(0, 2);
					if (!(prefix.equals("13") | prefix.equals("15") | prefix.equals("14") | prefix
							.equals("18"))) {
						Toast.makeText(PasswordActivity.this, "请输入有效的用户名",
								Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(PasswordActivity.this,
							PasswordEmailActivity.class);
					intent.putExtra("phonename", phonename);
					startActivity(intent);
					// Finishing here means the next step's Back leads past this screen rather than
					// to it.
					finish();
				} else {
					Toast.makeText(PasswordActivity.this, "用户名输入有误",
							Toast.LENGTH_SHORT).show();
				}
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
