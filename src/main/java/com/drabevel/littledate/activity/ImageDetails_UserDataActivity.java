/*
 * Shows the profile of the person who published an image and, only if the server says the current
 * user has signed up, also that person's contact numbers. onCreate reads the publisher id and
 * image id from the Intent and the current user id from preferences. With a network connection it
 * starts a worker thread that posts the three ids, fills a UserInfo from the reply, downloads the
 * avatar, and posts messages 2, 1 and 3 to a Handler on the UI thread. Tapping the message area
 * opens ImageDetails_User_MessageActivity for the same publisher.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Context;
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
import android.view.View.OnClickListener;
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

public class ImageDetails_UserDataActivity extends Activity {
	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	SharedPreferences mShared = null;
	String fabuzheid;
	String imageid;
	String userid;
	static JSONParser jsonParser = new JSONParser();
	Runnable runnable;
	private Handler handler = null;
	Bitmap bitmap;
	ImageView headim;
	TextView name;
	TextView sex;
	TextView age;
	View usermessage;
	TextView zhanghao;
	TextView publish_phoneNumber;
	/**
	 * Filled by message 1 and read again by message 3, which relies on message 1 having been
	 * handled first.
	 */
	UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagedetails_userdata_layout);
		Intent intent = this.getIntent();
		// A missing extra leaves the field null, and the request then sends the text "null" for
		// it.
		fabuzheid = intent.getStringExtra("fabuzheid");
		imageid = intent.getStringExtra("image_id");
		mShared = this.getSharedPreferences(SHARED_MAIN,Context.MODE_PRIVATE);
		userid = mShared.getString(USER_ID, null);
		name = (TextView) findViewById(R.id.username);
		sex = (TextView) findViewById(R.id.sexx);
		age = (TextView) findViewById(R.id.agee);
		headim = (ImageView) findViewById(R.id.headim);
		zhanghao=(TextView) findViewById(R.id.zhanghao);
		publish_phoneNumber=(TextView) findViewById(R.id.publish_phoneNumber);
		usermessage = findViewById(R.id.usermessage);

		usermessage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent().setClass(ImageDetails_UserDataActivity.this, ImageDetails_User_MessageActivity.class);
				// Passes the publisher id so the message screen targets the same person shown
				// here.
				intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
				intent.putExtra("fabuzheid", fabuzheid);
				ImageDetails_UserDataActivity.this.startActivity(intent);
			}
		});

		// 判断是否有网络链接
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			runnable = new Runnable() {
				public void run() {
					Looper.prepare();
					JSONObject json = null;
					final List<NameValuePair> params3 = new ArrayList<NameValuePair>();
					Log.i("fabuzheid", "" + fabuzheid);
					Log.i("iamgeid", "" + imageid);
					Log.i("userid", "" + userid);

					// "id" is the publisher, while "j_id" and "j_imgid" identify the viewer and
					// the image for the server's sign-up check.
					params3.add(new BasicNameValuePair("id", "" + fabuzheid));
					params3.add(new BasicNameValuePair("j_id", "" + userid));
					params3.add(new BasicNameValuePair("j_imgid", "" + imageid));
					try {
						String url_up = "http://app.example/xiaoyue_code/php_code/ifjoined_userform.php";// 定义发送方，向服务器发送数据
						json = jsonParser.makeHttpRequest(url_up, "POST",params3);
						
						UserInfo userInfo = new UserInfo();
						
						// Each entry overwrites the same UserInfo, so with several entries only
						// the last one is shown.
						JSONArray jsonArray_search = json.getJSONArray("inform");
						for (int i = 0; i < jsonArray_search.length(); i++) {
							JSONObject jsonObject_search = jsonArray_search.getJSONObject(i);
							userInfo.setAge(jsonObject_search.getString("age"));
							Log.i("age", "" + jsonObject_search.getString("age"));
							userInfo.setHead(jsonObject_search.getString("headPortait"));
							userInfo.setSex(jsonObject_search.getString("sex"));
							userInfo.setName(jsonObject_search.getString("nickName"));
							userInfo.setNumber(jsonObject_search.getString("phoneNumber"));
							userInfo.setPublish_phoneNumber(jsonObject_search.getString("publish_phoneNumber"));
							
						}

						try {
							// An IOException here skips only the avatar; messages 1 and 3 are
							// still sent below.
							byte[] data = ImageService.getImage(userInfo.getHead());
							final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							handler.sendMessage(handler.obtainMessage(2,bitmap));
						} catch (IOException e) {
							Toast.makeText(ImageDetails_UserDataActivity.this, "获取头像失败", Toast.LENGTH_LONG).show();
						}
						
						// Sent before message 3 on the same handler, so userInfo is already set
						// when message 3 reads the numbers.
						handler.sendMessage(handler.obtainMessage(1,userInfo));
						handler.sendMessage(handler.obtainMessage(3,json.getString("ifjoined")));
						
					} catch (Exception e) {
						e.printStackTrace();
						// Any other failure, such as a failed request or a missing key, shows this
						// toast through the UI thread, and no labels are filled.
						runOnUiThread(new Runnable() { public void run() { Toast.makeText(ImageDetails_UserDataActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			};

			try {
				Thread thread = new Thread(runnable);
				// Assigned before thread.start(), so the worker's sendMessage calls always find a
				// handler bound to the UI thread.
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {

						if (msg.what == 1) {
							userInfo = (UserInfo) msg.obj;
							Log.i("setText", "" + userInfo.getSex());
							sex.setText(userInfo.getSex());
							name.setText(userInfo.getName());
							age.setText(userInfo.getAge());
						}
						
						if (msg.what == 2) {
							bitmap = (Bitmap)msg.obj;
							headim.setImageBitmap(bitmap);
						}
						if (msg.what == 3) {
							// The contact numbers are revealed only when "ifjoined" is "1"; any
							// other value leaves those labels unchanged.
							if(((String)msg.obj).equals("1")){
							zhanghao.setText(userInfo.getNumber());
							publish_phoneNumber.setText(userInfo.getPublish_phoneNumber());
							}
						}
					}
				};
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(ImageDetails_UserDataActivity.this, "请先链接您的网络",
					Toast.LENGTH_SHORT).show();
		}
		
		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageDetails_UserDataActivity.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can measure how long this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
