/*
 * Collects a phone number, a verification code and a password, checks them on the UI thread and
 * posts them to a server from a background RegisterThread. A code request has to run first: its
 * JSON reply, parsed by parseUserJSON, stores the server's code in gister_code, and the register
 * button later compares the typed code with it. The worker thread writes userr and gister_code
 * directly and reports every other outcome as a handler message. The handler shows toasts,
 * dismisses the shared progress dialog and, on success, saves the credentials and opens the login
 * screen. The phone field's text is written to preferences in onStop and put back in onResume.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.photowallfalls.TimeCountUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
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

public class RegisterActivity extends Activity {
	/**
	 * Phone number read from the field on the latest button press; the success handler saves this
	 * value, so it is what was sent to the server.
	 */
	private String gisetinphone;
	private EditText inphone;
	private CheckBox checkBox;
	private EditText incode;
	private EditText inpassword;
	private EditText intopassword;
	private Button buttoncode;
	private Button buttonregister;
	private String gisetpassword1;
	private String gisetpassword2;
	private String gisetincode;
	/**
	 * Code returned by the server for the last code request, null until one succeeds; registration
	 * goes ahead only when the typed code equals it and it is four characters long.
	 */
	private String gister_code;
	private SharedPreferences mShared;
	private User userr;
	private ProgressDialog dialog;
	/**
	 * What-values understood by handler; the value 10 is also sent, for server errors, and has no
	 * named constant.
	 */
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_FAIL = -1;
	protected static final int LOGIN_FAIL_NAME = 2;
	protected static final int GISTER_CODE = 3;
	private TextView tv;
	/**
	 * Mirrors the agreement checkbox; the register listener checks it again on each click because,
	 * once attached, the listener stays in place after the box is unchecked.
	 */
	private boolean isChecked1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		// requestWindowFeature has to be called before setContentView, so the layout is set only
		// after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// One dialog is reused for both the code request and registration; each handler case
		// dismisses it.
		dialog = new ProgressDialog(this);
		setContentView(R.layout.registerregister);

		initView();
	}

	private void initView() {
		inphone = (EditText) findViewById(R.id.inphone);
		// Switches the field to the phone keypad whenever it gains focus.
		inphone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					inphone.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
		});
		buttoncode = (Button) findViewById(R.id.outtime);
		buttoncode.setOnClickListener(new View.OnClickListener() {
			// 验证码接口
			@Override
			public void onClick(View v) {
				if (!NetWorkUtil.isNetworkConnected(RegisterActivity.this)) {
					Toast.makeText(RegisterActivity.this, "无网络",
							Toast.LENGTH_SHORT).show();
				} else {
					gisetinphone = inphone.getText().toString();
					// Accepts only 11-character numbers starting with 13, 14, 15 or 18:
					// 13812345678 gives prefix "13" and passes, 12812345678 is rejected; the
					// length check keeps substring(0, 2) in range.
					if (!TextUtils.isEmpty(gisetinphone)
							&& gisetinphone.length() == 11) {
						String prefix = gisetinphone.substring(0, 2);
						if (prefix.equals("13") | prefix.equals("15") | prefix.equals("14")
								| prefix.equals("18")) {
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dialog.setCancelable(true);// 设置进度条可以按退回键取消
							dialog.setMessage("正在获取验证码");
							dialog.show();
							// The one-argument constructor makes the worker request a verification
							// code instead of registering.
							new Thread(new RegisterThread(inphone.getText()
									.toString())).start();
						} else {
							Toast.makeText(RegisterActivity.this, "请输入有效的用户名",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(RegisterActivity.this, "请输入有效的用户名",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		buttonregister = (Button) findViewById(R.id.buttonregister);
		incode = (EditText) findViewById(R.id.incode);
		incode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					incode.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
		});
		inpassword = (EditText) findViewById(R.id.inpassword);
		intopassword = (EditText) findViewById(R.id.intopassword);
		tv = (TextView) findViewById(R.id.loa);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.drabevel.date.REGISTEPRO");
				startActivity(intent);
			}
		});
		checkBox = (CheckBox) findViewById(R.id.gistercheckBox);

		// The register listener is attached only when the box becomes checked, so register does
		// nothing until the user first ticks it; later ticks replace it with an identical
		// listener.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isChecked1 = isChecked;
				if (isChecked1 == true) {
					buttonregister.setOnClickListener(new View.OnClickListener() {// 填写注册内容
						@Override
						public void onClick(View v) {
							if (isChecked1 == true) {
								if (!NetWorkUtil
										.isNetworkConnected(RegisterActivity.this)) {
									Toast.makeText(RegisterActivity.this, "无网络",
											Toast.LENGTH_SHORT).show();
								} else {
									gisetinphone = inphone.getText().toString();
									if (!TextUtils.isEmpty(gisetinphone)
											&& gisetinphone.length() == 11) {
										String prefix = gisetinphone.substring(0, 2);
										if (prefix.equals("13") | prefix.equals("15")
												| prefix.equals("14")
												| prefix.equals("18")) {
											// 验证码判断
											gisetincode = incode.getText()
													.toString();
											// The typed code must be four characters and equal
											// gister_code; equals returns false while gister_code
											// is still null, so without a code reply the && stops
											// before gister_code.length() is called.
											if (!TextUtils.isEmpty(gisetincode)
													&& gisetincode.length() == 4) {
												if (gisetincode
														.equals(gister_code)
														&& gister_code.length() == 4) {
													if (!TextUtils
															.isEmpty(gister_code)) {
														if (gister_code.length() == 1) {// 已经注册
															Toast.makeText(
																	RegisterActivity.this,
																	"号码已经被注册",
																	Toast.LENGTH_SHORT)
																	.show();
														} else {// 进行注册
															gisetpassword1 = inpassword
																	.getText()
																	.toString();
															gisetpassword2 = intopassword
																	.getText()
																	.toString();
															// The password needs at least six characters and
															// must match the confirmation: "abc123" typed twice
															// passes, "abc12" gets the invalid-password toast.
															if (!TextUtils
																	.isEmpty(gisetpassword1)
																	&& gisetpassword1
																			.length() >= 6) {
																if (!gisetpassword1
																		.equals(gisetpassword2)) {
																	Toast.makeText(
																			RegisterActivity.this,
																			"两次密码输入不一致",
																			Toast.LENGTH_SHORT)
																			.show();
																} else {// 注册
																	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
																	dialog.setCancelable(true);// 设置进度条可以按退回键取消
																	dialog.setMessage("正在注册");
																	dialog.show();
																	// The two-argument constructor selects the
																	// registration request.
																	new Thread(
																			new RegisterThread(
																					gisetinphone,
																					gisetpassword1))
																			.start();

																}
															} else {
																Toast.makeText(
																		RegisterActivity.this,
																		"请输入有效的密码",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													}
												} else {
													Toast.makeText(
															RegisterActivity.this,
															"验证码输入有误",
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												Toast.makeText(
														RegisterActivity.this,
														"请输入有效的验证码",
														Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(
													RegisterActivity.this,
													"请输入有效的用户名",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(RegisterActivity.this,
												"请输入有效的用户名",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}

					});
				}
			}
		});
	}

	/**
	 * Deserialises a server reply into a User with Gson; any exception, such as malformed JSON, is
	 * printed and gives null, so callers must check for null.
	 */
	private User parseUserJSON(String jsonData) {
		User user = null;
		try {
			StringReader sr = new StringReader(jsonData);
			Gson gson = new Gson();
			user = gson.fromJson(sr, User.class);
		} catch (Exception e) {
			System.out.println("服务器有误");
		}
		return user;
	}

	/**
	 * Stores phone and password under "name" and "password" in the "main" preferences; commit
	 * writes synchronously before returning.
	 */
	public void saveUserTorF(String userName, String userPass) {
		SharedPreferences sp = getSharedPreferences("main",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("name", userName);
		editor.putString("password", userPass);
		editor.commit();
	}

	/**
	 * Runs on a plain thread so the blocking HTTP call stays off the UI thread; it touches no
	 * views and hands results to handler.
	 */
	class RegisterThread implements Runnable {
		private static final String REGISTER_URL = "http://registration.example/xiaoyue_code/php_code/phoneregister_deal.php";// 正式注册
		private static final String REGISTER_CODE = "http://registration.example/xiaoyue_code/php_code/registered_send.php";// 发送验证码
		private String user;
		private String pass;
		/**
		 * Set by the constructor used: true posts phone and password to the registration URL,
		 * false posts only the phone to the code URL.
		 */
		private boolean isRegister;
		private Message msg = null;

		public RegisterThread(String user, String pass) {
			this.user = user;
			this.pass = pass;
			isRegister = true;
		}

		public RegisterThread(String user) {

			this.user = user;
			isRegister = false;
		}

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (isRegister) {
				HttpPost request;
				try {
					request = new HttpPost(REGISTER_URL);
					params.add(new BasicNameValuePair("registerphone", user));
					params.add(new BasicNameValuePair("password", pass));
					// Every registration also carries a fixed U_leat_id form value.
					params.add(new BasicNameValuePair("U_leat_id", "xiaomi"));
					HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
							params, HTTP.UTF_8);
					request.setEntity(requestHttpEntity);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);
					int resCode = response.getStatusLine().getStatusCode();
					// Only the listed status codes produce a message; any other status sends none.
					switch (resCode) {
					case HttpStatus.SC_OK:

						String str = EntityUtils.toString(response.getEntity());
						User user = parseUserJSON(str);
						System.out.println("200成功");
						System.out.println(resCode);// 查看服务器返回的状态码
						System.out.println(user);
						// CRresult 1 means success and carries the User as msg.obj, 2 means the
						// number is taken; a null parse or any other value becomes LOGIN_FAIL.
						if (user != null && user.getCRresult() == 1) {
						msg =	handler.obtainMessage(LOGIN_SUCCESS, user);
						} else if (user != null && user.getCRresult() == 2) {
							msg =	handler.obtainMessage(LOGIN_FAIL_NAME);
						}else{
							msg =	handler.obtainMessage(LOGIN_FAIL);
						}
						handler.sendMessage(msg);
						break;
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						// Server errors map to what-value 10, which the handler shows as a
						// server-error toast.
						msg = handler.obtainMessage(10);
						handler.sendMessage(msg);
						break;
					case HttpStatus.SC_NOT_FOUND:
						msg = handler.obtainMessage(10);
						handler.sendMessage(msg);
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOGIN_FAIL);
				}
			} else {
				HttpPost request = null;
				try {
					request = new HttpPost(REGISTER_CODE);
					params.add(new BasicNameValuePair("registerphone", user));
					HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
							params, HTTP.UTF_8);
					request.setEntity(requestHttpEntity);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);

					int resCode = response.getStatusLine().getStatusCode();
					switch (resCode) {
					case HttpStatus.SC_OK:
						String str = EntityUtils.toString(response.getEntity());
						// userr and gister_code are activity fields written here on the worker
						// thread and read later by the register click on the UI thread.
						userr = parseUserJSON(str);
						System.out.println(str);
						System.out.println("200成功");
						System.out.println(userr);
						if (userr != null) {
							gister_code = userr.getRuturnCode();// 获取服务器判断是否已经被注册的状态码
						}
						System.out.println(gister_code);
						// The returned code's length decides the outcome: one character means the
						// number is already registered, four means a code was sent and the
						// countdown should start, and a null parse or any other length reports a
						// server error.
						if (userr != null && gister_code.length() == 1) {
							msg = handler.obtainMessage(LOGIN_FAIL_NAME);
							handler.sendMessage(msg);
						} else if (userr != null && gister_code.length() == 4) {
							msg = handler.obtainMessage(GISTER_CODE);
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(10);
						}

						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failed code request reports a server error rather than a registration
					// failure.
					handler.sendEmptyMessage(10);
				}
			}
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				Toast.makeText(RegisterActivity.this, "注册成功",
						Toast.LENGTH_SHORT).show();
				// Saves the phone and password read at click time, not the User carried in
				// msg.obj.
				saveUserTorF(gisetinphone, gisetpassword1);// 保存账号和密码
				Intent intent = new Intent("com.drabevel.date.LOGIN");
				startActivity(intent);
				finish();
				dialog.dismiss();
				break;
			case LOGIN_FAIL_NAME:
				Toast.makeText(RegisterActivity.this, "帐号已被注册",Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			case LOGIN_FAIL:
				Toast.makeText(RegisterActivity.this, "注册失败",Toast.LENGTH_SHORT)
				.show();
				dialog.dismiss();
				break;
			case GISTER_CODE:
				// Hands the code button to TimeCountUtil with 60000 and 1000 once a four-character
				// code has arrived.
				TimeCountUtil timeCountUtil = new TimeCountUtil(RegisterActivity.this,
						60000, 1000, buttoncode);
				timeCountUtil.start();
				dialog.dismiss();
				break;
			case 10:
				Toast.makeText(RegisterActivity.this, "服务器有误请联系客服人员",Toast.LENGTH_SHORT)
				.show();
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
		// Restores the phone number that onStop saved, so a number typed before leaving the screen
		// reappears.
		mShared = getSharedPreferences("REGISTER_CODE", Context.MODE_PRIVATE);

		if (mShared != null && mShared.getString("inphone", null) != null) {
			inphone.setText(mShared.getString("inphone", null));

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the phone text on every stop, even when it is empty; onResume puts an empty string
		// back as well, because only a missing key is skipped there.
		mShared = getSharedPreferences("REGISTER_CODE", Context.MODE_PRIVATE);
		Editor edit = mShared.edit();
		if (inphone.getText().toString() != null) {
			edit.putString("inphone", inphone.getText().toString());
		}
		edit.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
