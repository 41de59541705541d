/*
 * A phone-number login screen: it prefills the fields from the "main" preferences file, checks the
 * input, and sends the credentials from a worker thread to the login URL as a form POST. The JSON
 * reply is parsed with Gson into a User, and each outcome is handed to the UI thread as a handler
 * message whose what value is one of the LOGIN_* codes. On success the handler opens MainActivity,
 * saves name, password and userid, and registers the username as a push alias in an AsyncTask. The
 * push agent is enabled in onCreate, so it is ready before any alias task runs.
 */
package com.drabevel.littledate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class LoginActivity extends Activity {

	// 保存用户名和密码
	public static final String SHARED_MAIN = "main";
	public static final String KEY_NAME = "name";
	public static final String KEY_PASSWORD = "password";
	public static final String USER_ID = "userid";
	// 登录返回的消息类型
	public static final int LOGIN_SUCCESS = -1;// 登录成功
	public static final int LOGIN_FAIL = 1; // 登录失败
	private static final int LOGIN_FAIL_500 = 2;// 服务器内部错误
	protected static final int LOGIN_FAIL_400 = 3;// 异常
	private static final int LOGIN_FAIL_FAIL = 4;// 异常
	private static final int LOGIN_FAIL_404 = 0;// 服务器没有找到资源
	/**
	 * This field is static and is assigned again on every initEditText and saveUserTorF call.
	 */
	static SharedPreferences mShared;// 保存用户名和密码的配置文件
	private EditText password, username;// 密码，用户名
	private ProgressDialog dialog;// 正在登录
	private User userlogin;// 登录成功后服务器返回的用户

	/**
	 * The worker thread and parseUserJSON store the message they build here and then send it to
	 * the handler.
	 */
	private Message msg = null;// 消息
	private String usernameValue;
	private String passwordValue;
	private String userphone;
	/**
	 * The worker thread sets this from the parsed User before it posts LOGIN_SUCCESS, and the
	 * handler then reads it when saving.
	 */
	private String userid;
	private PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, so the title removal must
		// stay ahead of the layout call.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		dialog = new ProgressDialog(this);// 正在登录的对话框

		initEditText();

		/**
		 * 消息推送进程启动
		 */
		mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.enable();

	}

	/**
	 * 设置文本框内容
	 */
	private void initEditText() {
		password = (EditText) findViewById(R.id.login_password);
		username = (EditText) findViewById(R.id.login_username);
		mShared = getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
		if (mShared != null) {
			// With a null default, a first launch with nothing saved shows empty fields.
			username.setText(mShared.getString(KEY_NAME, null));
			password.setText(mShared.getString(KEY_PASSWORD, null));
		}

		// 激活文本框并设置输入类型
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The type is only switched when the field gains focus, so the phone keypad
					// appears from the first tap.
					username.setInputType(InputType.TYPE_CLASS_PHONE);
				}

			}
		});
	}

	/**
	 * 登录
	 * 
	 * @param v
	 */
	public void loginClick(View v) {

		login();
	}

	private void login() {
		// If the network check fails, only a toast is shown and no request is made.
		if (!NetWorkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
		} else {
			// 获取用户名密码
			usernameValue = username.getText().toString();
			passwordValue = password.getText().toString();

			// For example, "13812345678" has 11 characters and prefix "13", so it passes; a
			// 10-digit entry reaches the "用户名输入有误" toast.
			if (!TextUtils.isEmpty(usernameValue)
					&& usernameValue.length() == 11) {
				String prefix = usernameValue.substring(0, 2);
				// 判断用户名是否合法
				if (!(prefix.equals("13") | prefix.equals("15") | prefix.equals("14") | prefix
						.equals("18"))) {
					Toast.makeText(this, "请输入有效的用户名", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (passwordValue.length() >= 6
						&& !TextUtils.isEmpty(passwordValue)) {
					// The spinner is shown before the thread starts, and the handler dismisses it
					// when a result message arrives.
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setCancelable(true);
					dialog.setMessage("正在登录");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					// 开启线程请求网络
					new Thread(new UserLoginThread(usernameValue, passwordValue))
							.start();
				} else {
					Toast.makeText(this, "请输入有效的密码", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "用户名输入有误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 解析登录获得的json串
	private User parseUserJSON(String str) {
		// On a parse exception this method posts LOGIN_FAIL_FAIL itself and returns null, which is
		// why the caller skips sending a second message when it gets null.
		Reader in = null;
		User user = null;
		try {
			in = new StringReader(str);
			Gson g = new Gson();
			user = g.fromJson(in, User.class);

		} catch (Exception e) {

			System.out.println("服务器有误");
			msg = handler.obtainMessage(LOGIN_FAIL_FAIL);
			handler.sendMessage(msg);
		}

		return user;
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread, where views and dialogs may be touched.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case LOGIN_SUCCESS:// 登录成功
				// finish only schedules the activity's destruction, so the save, dismiss and alias
				// steps below still run.
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
				saveUserTorF(usernameValue, passwordValue, userid);
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
						.show();
				// The alias is the phone number the user typed; the task's result is ignored here.
				new AddAliasTask(usernameValue, "SINA_WEIBO").execute();

				break;
			case LOGIN_FAIL:// 登录失败
				Toast.makeText(LoginActivity.this, "用户名或密码错误",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;

			case LOGIN_FAIL_404:
			case LOGIN_FAIL_500:
			case LOGIN_FAIL_FAIL:

				Toast.makeText(LoginActivity.this, "登录失败,请联系客服",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			default:

				break;
			}

		};
	};

	public void forgetPasswordClick(View view) {
		// This is an implicit intent, so whatever activity declares this action string is the one
		// that opens.
		startActivity(new Intent("com.drabevel.date.PASSWORD"));
	}

	class UserLoginThread implements Runnable {

		private String user;
		private String pass;

		public UserLoginThread(String user, String pass) {
			this.user = user;// 用户名
			this.pass = pass;// 用户密码
		}

		private static final String LOGIN_URL = "http://service.example/php_code/user_login.php";// 登录的URL

		public void run() {

			// 发送登录请求
			HttpPost httpPost = new HttpPost(LOGIN_URL);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The server reads the phone number and the password from these two form field names.
			pairs.add(new BasicNameValuePair("userloginid", user));// 用户名
			pairs.add(new BasicNameValuePair("userloginpassword", pass));// 密码
			// 将用户名和密码以请求体的形式携带过去
			try {
				HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
				httpPost.setEntity(entity);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpPost);
				// Only the 200, 404 and 500 statuses build a message here.
				switch (response.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_OK:
					String str = EntityUtils.toString(response.getEntity());
					System.out.println(str);
					System.out.println("12345");

					userlogin = parseUserJSON(str);// 解析json串为user
					System.out.println(userlogin);
					// A CRresult of 1 means success, 0 means wrong credentials, and any other
					// value on a parsed user becomes LOGIN_FAIL_FAIL.
					if (userlogin != null && userlogin.getCRresult() == 1) {// 登录返回的数据不为null且CRresult为1即登录成功

						userid = userlogin.getUserid();
						Log.i("userid", userid);
						System.out.println(userlogin);
						msg = handler.obtainMessage(LOGIN_SUCCESS);

					} else if (userlogin != null && userlogin.getCRresult() == 0)
						msg = handler.obtainMessage(LOGIN_FAIL);
					else if (userlogin != null)
						msg = handler.obtainMessage(LOGIN_FAIL_FAIL);

					// 解析失败时已由parseUserJSON发送过消息
					if (userlogin != null)
						handler.sendMessage(msg);

					break;
				case HttpStatus.SC_NOT_FOUND:// 服务端返回的错误

					msg = handler.obtainMessage(LOGIN_FAIL_404);

					handler.sendMessage(msg);

					break;
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:// 服务器内部错误
					msg = handler.obtainMessage(LOGIN_FAIL_500);
					handler.sendMessage(msg);
					break;
				}
				// This releases the client's connections once the status has been handled.
				client.getConnectionManager().shutdown();

			} catch (IOException e) {

				e.printStackTrace();
				// An IOException from encoding, execute or reading the body is reported with the
				// same generic failure code.
				handler.sendEmptyMessage(LOGIN_FAIL_FAIL);

			}

		}
	}

	/**
	 * 保存用户名和密码
	 * 
	 * @param userName
	 * @param password
	 * @param userid 
	 */
	public void saveUserTorF(String userName, String password, String userid) {
		// 使用配置文件SharedPreferences保存用户名和密码
		mShared = getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);

		// 获取Editor对象
		Editor editor = mShared.edit();
		// 设置参数
		editor.putString(KEY_NAME, userName);
		// These keys are the ones initEditText reads, so the next launch shows these values in the
		// fields.
		editor.putString(KEY_PASSWORD, password);
		editor.putString(USER_ID, userid);
		// 提交
		editor.commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics onResume and onPause calls are paired so that the session time of this
		// screen is tracked.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 友盟推送设置别名
	 * 
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

		String alias;
		String aliasType;

		public AddAliasTask(String uid, String type) {
			this.alias = uid;
			this.aliasType = type;

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSuc;
			try {
				// Any exception from addAlias is turned into false, so doInBackground always
				// returns a value.
				isSuc = mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
				isSuc = false;
			}

			return isSuc;

		}

	}

}
