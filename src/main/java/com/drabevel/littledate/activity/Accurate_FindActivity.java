/*
 * Shows the exact-search result layout without a title bar. Its only behaviour is the back view,
 * which finishes the activity and returns to the screen beneath it.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.drabevel.littledate.R;

/**
 * 精确查找的结果界面，只有返回按钮。
 */
public class Accurate_FindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accurate_find_layout);

		View backbt = findViewById(R.id.ic_backbt1);
		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
