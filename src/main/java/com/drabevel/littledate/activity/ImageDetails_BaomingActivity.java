/*
 * Runs the sign-up screen for one event image: it checks the phone number the user typed, posts it
 * with the stored user id and the image id to the server on a background thread, and reports the
 * server's answer. The click listener creates both a Runnable and a Handler on each valid tap. The
 * worker thread sends a single message 1 holding the server's "ret" string, or "0" on any failure.
 * The Handler then shows the matching dialog, or finishes the activity on success. onResume and
 * onPause only forward to the analytics agent.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.postget.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ImageDetails_BaomingActivity extends Activity{
	
	/**
	 * Static, so every instance of this activity sends its sign-up requests through this one
	 * parser.
	 */
	static JSONParser jsonParser = new JSONParser();
	String imageid;
	String userid;
	/**
	 * Stays null until the first valid submission; it is assigned on the UI thread before the
	 * worker thread starts, and the worker posts its result through it.
	 */
	private Handler handler = null;
	Button baominganniu;
	Runnable runnable;
	/**
	 * Preference file and key holding the logged-in user's id; ImageDetails_UserDataActivity reads
	 * the same pair.
	 */
	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	SharedPreferences mShared = null;
	EditText dianhua;
	EditText dianhua2;
	/** 验证手机格式 */
	 public static final String REGEX_MOBILE = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagedetails_baoming);

		mShared = this.getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
		// Null when nothing is stored, in which case the request later sends the text "null" as
		// the id.
		userid = mShared.getString(USER_ID, null);
		
		Intent intent = this.getIntent();
		imageid = intent.getStringExtra("imageid");
		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageDetails_BaomingActivity.this.finish();
			}
		});
		
		baominganniu = (Button) findViewById(R.id.baoming);
		dianhua = (EditText) findViewById(R.id.phonenumber);
		dianhua2 = (EditText) findViewById(R.id.phonenumber2);
		
		baominganniu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 联系电话为空时弹出提示窗口
				if (dianhua.getText().toString().trim().equals("")) {
					Dialog dialog = new AlertDialog.Builder(ImageDetails_BaomingActivity.this)
							.setTitle("温馨提示").setMessage("请输入您的联系电话。")
							// 設定显示的文字
							.setPositiveButton("确定",// 設定結束鈕
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();// 建立
					dialog.show();
				}
			else if (!Pattern.matches(REGEX_MOBILE, dianhua.getText().toString().trim())){
				Toast.makeText(ImageDetails_BaomingActivity.this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
			}
				else if (!dianhua.getText().toString().equals(dianhua2.getText().toString())) {
					Dialog dialog = new AlertDialog.Builder(ImageDetails_BaomingActivity.this)
							.setTitle("温馨提示").setMessage("两次输入的联系方式不一样。")
							// 設定显示的文字
							.setPositiveButton("确定",// 設定結束鈕
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();// 建立
					dialog.show();
				} else {
					ConnectivityManager connectivityManager = (ConnectivityManager) 
							getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager
							.getActiveNetworkInfo(); 
					// Without an active, available connection no thread is started and only a
					// toast is shown.
					if (activeNetInfo != null && activeNetInfo.isAvailable()) { 
						// A new list is built for each submission, so each request carries exactly
						// these three pairs.
						final List<NameValuePair> params3 = new ArrayList<NameValuePair>();
						runnable = new Runnable() {
							public void run() {
								params3.add(new BasicNameValuePair("id", ""+ userid));
								params3.add(new BasicNameValuePair("imgid", ""+ imageid));
								// The number is sent as typed, without the trim applied during
								// validation.
								params3.add(new BasicNameValuePair("phonenum", ""+ dianhua.getText().toString()));
								String url_up = "http://app.example/xiaoyue_code/php_code/join.php";// 定义发送方，向服务器发送数据
								String join_result;
								
								try {
									JSONObject json = jsonParser
											.makeHttpRequest(url_up, "POST", params3);
									// A failed request or a reply without "ret" throws, and the
									// catch below reports "0" instead.
									join_result = json.getString("ret");
									Log.i("ret", ""+join_result );
									handler.sendMessage(handler.obtainMessage(1,join_result));
									
								} catch (Exception e) {
									e.printStackTrace();
									// Any failure is reported with the same code as the server's
									// "0", so the user sees the unknown-error dialog.
									handler.sendMessage(handler.obtainMessage(1,"0"));
								}
							}
						};

						try {
							Thread thread = new Thread(runnable);
							// Created on the UI thread and assigned before thread.start(), so the
							// worker never sees a null handler and handleMessage runs where
							// dialogs can be shown.
							handler = new Handler() {

								@Override
								public void handleMessage(Message msg) {
									// "0" means unknown error, "2" event full, "3" already signed
									// up, "4" own event, "5" age not allowed; any other value
									// shows nothing.
									if (msg.what == 1) {
										Log.i("88888888888","00"+(String)msg.obj);
										if (((String)msg.obj).equals("0")) {
											Dialog dialog = new AlertDialog.Builder(ImageDetails_BaomingActivity.this)
													.setTitle("温馨提示").setMessage("未知错误报名失败。")
													// 設定显示的文字
													.setPositiveButton("确定",// 設定結束鈕
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).create();// 建立
											dialog.show();
										}
										else if (((String)msg.obj).equals("2")) {
											Dialog dialog = new AlertDialog.Builder(ImageDetails_BaomingActivity.this)
													.setTitle("温馨提示").setMessage("对不起，报名人数已满。")
													// 設定显示的文字
													.setPositiveButton("确定",// 設定結束鈕
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).create();// 建立
											dialog.show();
										}
										else if (((String)msg.obj).equals("3")) {
											Dialog dialog = new AlertDialog.Builder(ImageDetails_BaomingActivity.this)
													.setTitle("温馨提示").setMessage("您已经报过名。")
													// 設定显示的文字
													.setPositiveButton("确定",// 設定結束鈕
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).create();// 建立
											dialog.show();
										}
										else if (((String)msg.obj).equals("4")) {
											Dialog dialog = new AlertDialog.Builder(ImageDetails_BaomingActivity.this)
													.setTitle("温馨提示").setMessage("对不起，您不能报名参加自己的活动。")
													// 設定显示的文字
													.setPositiveButton("确定",// 設定結束鈕
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).create();// 建立
											dialog.show();
										}
										else if (((String)msg.obj).equals("5")) {
											Dialog dialog = new AlertDialog.Builder(ImageDetails_BaomingActivity.this)
													.setTitle("温馨提示").setMessage("对不起，您不符合报名的年龄。")
													// 設定显示的文字
													.setPositiveButton("确定",// 設定結束鈕
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).create();// 建立
											dialog.show();
										}
										else if (((String)msg.obj).equals("SUCCESS")) {
											Toast.makeText(ImageDetails_BaomingActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
											ImageDetails_BaomingActivity.this.finish();
										}
										
									}
								}
							};
							thread.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast
								.makeText(ImageDetails_BaomingActivity.this, "请先链接您的网络",
										Toast.LENGTH_SHORT).show();
					}
				}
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
