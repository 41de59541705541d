/*
 * Lets a user set a new password after recovery: it checks two entries, then posts the phone name
 * and new password as UTF-8 form fields from a worker thread and reports the outcome to the main
 * thread through handler. On a success reply the screen closes, opens the login screen and stores
 * the name and new password in the "main" preferences; otherwise a failure toast is shown. The
 * phone name comes from the launching intent's "phonename" extra. onResume and onPause report the
 * screen's session to the analytics agent.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PasswordEmailActivity extends Activity {
    //定义常量
	private static final int Find_SUCCESS = 1;
	/**
	 * Find_SUCCESS and Find_FAIL are the only message codes the worker thread sends; handler's
	 * switch ignores any other value.
	 */
	private static final int Find_FAIL = 0;
	private String newPassword;
	private String newPassword2;
	private EditText edpassword;
	private EditText edpassword2;
	private String phonename;
	private TextView tv_password_hint;
	private User user;

	private Message msg = null;
	/**
	 * Created during field initialisation on the main thread, so messages sent from the worker
	 * thread are handled there and may touch the UI.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Find_SUCCESS:
				finish(); // 密码修改成功 关闭本页面 并且保存密码

				Intent intent = new Intent("com.drabevel.date.LOGIN");
				startActivity(intent);
				// newPassword still holds the value validated in ResetPasswordClick; saveUserTorF
				// takes the stored name from the intent extra rather than from its first argument.
				saveUserTorF(phonename, newPassword);
				Toast.makeText(PasswordEmailActivity.this, "密码修改成功",
						Toast.LENGTH_SHORT).show();
				break;
			case Find_FAIL:
				Toast.makeText(PasswordEmailActivity.this, "密码修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.passwordemail);
		initview();
	}

	/**
	 *定义初始化
	 */
		private void initview() {
			edpassword = (EditText) findViewById(R.id.edemail);
			edpassword2 = (EditText) findViewById(R.id.edemail1);
			tv_password_hint = (TextView) findViewById(R.id.textViewhint1);
		}

	/*
	 * 点击事件
	 */
		public void ResetPasswordClick(View v) {
			newPassword = edpassword.getText().toString();
			newPassword2 = edpassword2.getText().toString();
			// Empty input and anything shorter than six characters get the length hint; for
			// example "12345" is rejected and "123456" passes.
			if (!TextUtils.isEmpty(newPassword) && (newPassword.length() >= 6)) {
			// The match check runs only after the first entry passes the length rule.
			if (!newPassword.equals(newPassword2)) {
				tv_password_hint.setText("两次密码输入不一致");
			} else {
				// 找回密码,用intent取值
				phonename = getIntent().getStringExtra("phonename");

				// The request runs off the main thread because Android does not allow network
				// calls on it; the result comes back later through handler.
				new Thread(new FindPasswordGetThread(phonename, newPassword)).start();
				System.out.println(phonename);
				new PasswordActivity().finish();
			}
		}else{
		 	tv_password_hint.setText("请输入大于6位的密码");
		}
	}
		/**
		 * ActionBar 按钮监听
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// ActionBar 图标被点击的对应处理
			switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent("com.drabevel.date.PASSWORD");
				startActivity(intent);
				break;
		
			}
			// The super result is returned even for the home item, so default handling still runs
			// after the password screen is started.
			return super.onOptionsItemSelected(item);
		}

	/*
	 * 查找密码
	 */
	class FindPasswordGetThread implements Runnable {
		private static final String FINDPASSWORD = "http://api.example/xiaoyue_code/php_code/passwor_lost_deal.php";// 修改密码的接口
		private String username;
		private String password;

		public FindPasswordGetThread(String user, String password) {
			this.username = user;
			this.password = password;
		}

		@Override
		public void run() {
			HttpPost request = new HttpPost(FINDPASSWORD);
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("phone", username));
			params1.add(new BasicNameValuePair("password", password));
			// 发送数据
			try {
				// An unsupported charset raises an IOException subtype, which the catch below
				// turns into Find_FAIL.
				HttpEntity entity = new UrlEncodedFormEntity(params1, HTTP.UTF_8);
				request.setEntity(entity);
				// 发送修改密码请求
				System.out.println("7899");
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				int code = response.getStatusLine().getStatusCode();

				// Only status 200 has its body parsed; every other status reports failure.
				switch (code) {
				case HttpStatus.SC_OK:
					// 联网成功
					String result = EntityUtils.toString(response.getEntity());
					System.out.println("12345678");
					user = parseUserJSON(result);
					System.out.println(code);
					// Success needs both a parsed body and a lost_dealresult of exactly "1";
					// malformed JSON yields null from parseUserJSON and so Find_FAIL.
					msg = handler.obtainMessage(user != null && "1".equals(user.getLost_dealresult()) ? Find_SUCCESS : Find_FAIL);
					handler.sendMessage(msg);
					break;

				default:
					handler.sendEmptyMessage(Find_FAIL);
					break;
				}
			} catch (IOException e) {

				e.printStackTrace();
				handler.sendEmptyMessage(Find_FAIL);
			}
		}
	}

	/**
	 * 保存用户信息
	 * 
	 */
	public void saveUserTorF(String userId, String userpassword) {
		// 实例化SharedPreferences操作编辑器
		SharedPreferences.Editor editer = getSharedPreferences("main", MODE_PRIVATE).edit();
		String phonename = getIntent().getStringExtra("phonename");
		// If the launching intent had no "phonename" extra, nothing is written.
		if (phonename != null) {
			editer.putString("name", phonename);
			editer.remove("password");
			editer.putString("password", userpassword);
			// commit writes synchronously on the calling thread; its boolean result is ignored.
			editer.commit();
		}
	}
	

	/**
	 * * 解析json
	 */
	private User parseUserJSON(String jsonString) {
		// Any parse exception is swallowed and null is returned, which the caller treats as
		// failure.
		User user = null;
		try {
			Reader reader = new StringReader(jsonString);
			Gson gson = new Gson();
			user = gson.fromJson(reader, User.class);

		} catch (Exception e) {
			System.out.println("服务器有误");
		}
		return user;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
