/*
 * Profile editor. onCreate reads the logged-in user id from the "main" preferences, posts it to
 * the profile endpoint on a worker thread, and sends the parsed UserInfo and the decoded avatar to
 * handler as messages 1 and 2. Tapping the avatar opens the gallery, and onActivityResult keeps
 * the chosen bytes in imageData. The save button posts nickname, sex, age and, if one was picked,
 * the Base64 avatar on another thread, then reports update_result as message 3. View changes from
 * the workers always go through handler or runOnUiThread.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.entity.UserInfo;
import com.drabevel.littledate.postget.ImageService;
import com.drabevel.littledate.postget.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息编辑界面：昵称、性别、年龄、头像
 * 
 */
public class UserActivity extends Activity implements View.OnClickListener {
	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	private static final int PICK_IMAGE = 1;// 从相册选头像
	SharedPreferences mShared = null;
	String userid;
	/**
	 * Static, so one parser serves every instance; makeHttpRequest builds a new client per call
	 * and keeps no state between calls.
	 */
	static JSONParser jsonParser = new JSONParser();
	ImageView userhead;
	EditText nicheng, usersex, userage;
	byte[] imageData;// 新选的头像，未选为null

	/**
	 * Created with the activity on the main thread, so messages sent from the worker threads are
	 * handled there and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 用户信息
				UserInfo userInfo = (UserInfo) msg.obj;
				// Fields the server has never set arrive as the text "null"; they are left blank
				// rather than shown.
				if (!"null".equals(userInfo.getName()))
					nicheng.setText(userInfo.getName());
				if (!"null".equals(userInfo.getSex()))
					usersex.setText(userInfo.getSex());
				if (!"null".equals(userInfo.getAge()))
					userage.setText(userInfo.getAge());
				break;
			case 2:// 头像
				// An avatar the user has already picked wins over the server's, which may arrive
				// later because it needs a second download.
				if (imageData == null)
					userhead.setImageBitmap((Bitmap) msg.obj);
				break;
			case 3:// 保存结果
				// update_result "1" means saved and closes the screen. Any other value keeps the
				// screen open for another try, including the "0" kept when the request throws.
				if ("1".equals(msg.obj)) {
					Toast.makeText(UserActivity.this, "保存成功", Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					Toast.makeText(UserActivity.this, "保存失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_userdata_layout);
		mShared = getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
		userid = mShared.getString(USER_ID, null);

		userhead = (ImageView) findViewById(R.id.userhead);
		userhead.setOnClickListener(this);
		nicheng = (EditText) findViewById(R.id.nicheng);
		usersex = (EditText) findViewById(R.id.usersex);
		userage = (EditText) findViewById(R.id.userage);
		findViewById(R.id.querenxiugai).setOnClickListener(this);

		// Without a network, networkOk shows its toast and the fields stay empty.
		if (networkOk()) {
			// 加载用户信息
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// A missing id (null from preferences) is sent as the text "null".
					params.add(new BasicNameValuePair("userid", userid + ""));
					try {
						String url_up = "http://app-server.example/xiaoyue_code/php_code/userinform.php";
						JSONObject json = jsonParser.makeHttpRequest(url_up,
								"POST", params);
						UserInfo userInfo = new UserInfo();
						JSONArray jsonArray = json.getJSONArray("user");
						// Each element overwrites the same UserInfo, so the last row wins. With no
						// rows, head stays null, the getHead().equals check below throws, and the
						// catch shows the load-failure toast.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							userInfo.setAge(jsonObject2.getString("age"));
							userInfo.setHead(jsonObject2.getString("headPortait"));
							userInfo.setSex(jsonObject2.getString("sex"));
							userInfo.setName(jsonObject2.getString("nickName"));
						}
						// Sent before the avatar download, so the text fields fill in without
						// waiting for the image.
						handler.sendMessage(handler.obtainMessage(1, userInfo));
						if (!userInfo.getHead().equals("null")) {
							byte[] data = ImageService.getImage(userInfo.getHead());
							handler.sendMessage(handler.obtainMessage(2,
									BitmapFactory.decodeByteArray(data, 0, data.length)));
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Toast.makeText needs a Looper, which this worker thread lacks, so the
						// toast is posted to the main thread.
						runOnUiThread(new Runnable() { public void run() { Toast.makeText(UserActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
					}
				}
			}).start();
		}
	}

	/**
	 * Returns whether a network is up and shows the connect-first toast when it is not, so callers
	 * only need to stop on false.
	 */
	private boolean networkOk() {
		if (NetWorkUtil.isNetworkConnected(this)) {
			return true;
		}
		Toast.makeText(this, "请先链接您的网络", Toast.LENGTH_SHORT).show();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 头像，从相册选择
		case R.id.userhead:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			break;
		// 保存
		case R.id.querenxiugai:
			if (!networkOk()) {
				break;
			}
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid + ""));
			params.add(new BasicNameValuePair("nickName", nicheng.getText().toString()));
			params.add(new BasicNameValuePair("sex", usersex.getText().toString()));
			params.add(new BasicNameValuePair("age", userage.getText().toString()));
			// Without a newly picked image, no "image" field is sent at all.
			if (imageData != null) {
				// NO_WRAP keeps the Base64 text on one line with no inserted newlines, so it
				// travels as a single form value.
				params.add(new BasicNameValuePair("image", Base64.encodeToString(
						imageData, Base64.NO_WRAP)));
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = "0";
					try {
						String url_up = "http://app-server.example/xiaoyue_code/php_code/user_update.php";
						JSONObject json = jsonParser.makeHttpRequest(url_up,
								"POST", params);
						// If makeHttpRequest returns null, getString throws and result stays "0",
						// which handler treats as a failure.
						result = json.getString("update_result");
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(handler.obtainMessage(3, result));
				}
			}).start();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled picker (result not RESULT_OK) and a missing
		// intent.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// 读取选中图片的字节
			byte[] picked = ImageService.readStream(getContentResolver().openInputStream(data.getData()));
			Bitmap bitmap = BitmapFactory.decodeByteArray(picked, 0, picked.length);
			// decodeByteArray returns null for bytes that are not an image. In that case imageData
			// keeps any earlier pick and the avatar view is unchanged.
			if (bitmap == null) {
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			imageData = picked;
			userhead.setImageBitmap(bitmap);
		} catch (Exception e) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
		}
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
