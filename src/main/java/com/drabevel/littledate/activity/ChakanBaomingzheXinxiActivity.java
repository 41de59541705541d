/*
 * Shows the profile of one joined user, whose id and phone arrive as the "baomingzheid" and
 * "baomingdianhua" extras. When a network is available, a worker thread posts the id to a PHP
 * endpoint, fills a UserInfo from the "user" array and downloads the avatar bytes. It then sends
 * two messages to a main-thread Handler: the decoded bitmap (what 2), then the UserInfo (what 1).
 * Tapping the user area opens ImageDetails_User_MessageActivity for the same id.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.entity.UserInfo;
import com.drabevel.littledate.postget.ImageService;
import com.drabevel.littledate.postget.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChakanBaomingzheXinxiActivity extends Activity {
	TextView age, name, sex,zhanghao,publish_phoneNumber;
	UserInfo userInfo;
	// 本地共享文件中的key值
	public static final String USER_ID = "userid";
	String baomingzheid,baomingdianhua;
	// 本地共享文件的名字
	public static final String SHARED_MAIN = "main";
	SharedPreferences mShared = null;
	View usermessage;
	ImageView headim;
	Bitmap bitmap;
	Runnable runnable;
	private Handler handler = null;
	String userid;
	/**
	 * Static, so one parser is shared by every instance of this activity.
	 */
	static JSONParser jsonParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagedetails_userdata_layout2);
		baomingzheid = getIntent().getStringExtra("baomingzheid");
		baomingdianhua = getIntent().getStringExtra("baomingdianhua");
		// Private preferences file named main; the stored user id reads as null when absent.
		mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
		userid = mShared.getString(USER_ID, null);
		name = (TextView) findViewById(R.id.username);

		sex = (TextView) findViewById(R.id.sexx);
		age = (TextView) findViewById(R.id.agee);
		headim = (ImageView) findViewById(R.id.headim);

		zhanghao = (TextView) findViewById(R.id.zhanghao);
		publish_phoneNumber = (TextView) findViewById(R.id.publish_phoneNumber);

		usermessage = findViewById(R.id.usermessage);
		usermessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(
						ChakanBaomingzheXinxiActivity.this,
						ImageDetails_User_MessageActivity.class);
				// The joined user's id is forwarded under the "fabuzheid" key, together with a
				// "xiacimeiyoufabuzhexinxi" flag set to yes.
				intent.putExtra("fabuzheid", baomingzheid);

				intent.putExtra("xiacimeiyoufabuzhexinxi", "yes");
				startActivity(intent);

			}
		});
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			runnable = new Runnable() {

				@Override
				public void run() {
					// Prepares a looper on this worker thread; it is quit and drained at the end
					// of run so the thread can finish.
					Looper.prepare();

					List<NameValuePair> params3 = new ArrayList<NameValuePair>();
					Log.i("fabuzheid", "" + baomingzheid);
					params3.add(new BasicNameValuePair("userid", ""
							+ baomingzheid));
					try {
						// 连接服务器地址存入
						String url_up = "http://api.example/xiaoyue_code/php_code/userinform.php";

						JSONObject json = jsonParser.makeHttpRequest(url_up,
								"POST", params3);

						// One UserInfo is reused for every array entry, so each field ends up
						// holding the last entry's value. With two entries, the second user's name
						// and age are shown.
						UserInfo userInfo = new UserInfo();
						JSONArray jsonArray = json.getJSONArray("user");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);

							userInfo.setAge(jsonObject2.getString("age"));
							userInfo.setHead(jsonObject2
									.getString("headPortait"));
							userInfo.setSex(jsonObject2.getString("sex"));
							userInfo.setName(jsonObject2.getString("nickName"));
							userInfo.setNumber(jsonObject2
									.getString("phoneNumber"));
						}

						try {
							// getImage may throw IOException, which is caught right here so the
							// text fields are still sent even without an avatar.
							byte[] data = ImageService.getImage(userInfo
									.getHead());
							Bitmap bitmap = BitmapFactory.decodeByteArray(data,
									0, data.length);

							// The bitmap message is sent before the user info, so the avatar may
							// appear before the text fields.
							handler.sendMessage(handler.obtainMessage(2,
									bitmap));

						} catch (IOException e1) {
							Toast.makeText(
									ChakanBaomingzheXinxiActivity.this,
									"获取头像失败",
									Toast.LENGTH_LONG).show();
						}

						handler.sendMessage(handler.obtainMessage(1,
								userInfo));

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure in the request or parsing ends here, so no what 1 message is
						// sent and the fields stay as inflated.
						runOnUiThread(new Runnable() { public void run() { Toast.makeText(ChakanBaomingzheXinxiActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			};
			try {
				// Created on the main thread before the worker starts, so the Handler runs on the
				// main looper and the worker sees it already set.
				handler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {

							userInfo = (UserInfo) msg.obj;
							sex.setText(userInfo.getSex());
							name.setText(userInfo.getName());
							age.setText(userInfo.getAge());
							zhanghao.setText(userInfo.getNumber());
							
							// The phone number comes from the intent extra, not from the server
							// response.
							publish_phoneNumber.setText(baomingdianhua);
						}
						if (msg.what == 2) {

							bitmap = (Bitmap) msg.obj;
							headim.setImageBitmap(bitmap);

						}

					};
				};
				new Thread(runnable).start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			// Without a network no thread is started and the screen keeps its inflated
			// placeholders.
			Toast.makeText(ChakanBaomingzheXinxiActivity.this, "请先链接您的网络", Toast.LENGTH_SHORT)
					.show();
		}
		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChakanBaomingzheXinxiActivity.this.finish();
			}
		});

	}

	/**
	 * Paired with onPause so the analytics agent records a session for this screen.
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
