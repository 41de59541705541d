/*
 * Posts a comment on an image. The user id comes from the "main" preferences and the image id from
 * the intent's "image_id" extra. On submit, blank text shows a dialog. Otherwise a worker thread
 * sends imgid, replyperson and replydesc through JSONParser and passes the server's
 * insert_reply_result string to handler2 on the main thread. handler2 closes the screen on "1" and
 * shows a failure toast for anything else. The back view simply finishes.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PublishCommentActivity extends Activity{
	public static final String KEY_NAME = "name";
	public static final String KEY_PASSWORD = "password";
	/**
	 * SHARED_MAIN and USER_ID name the preferences file and key the poster's id is read from.
	 */
	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	SharedPreferences mShared = null;
	String imageid;
	String userid;
	EditText pingluntext; 
	Button bttijiao;
	Runnable runnable;
	
	private Handler handler2 = null;
	JSONParser jsonParser = new JSONParser(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.publish_comment_layout);
		
		mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
		// userid stays null when no id was saved.
		userid = mShared.getString(USER_ID, null);
		
		imageid =  getIntent().getStringExtra("image_id"); //获取发送给服务器的image_id
		
		pingluntext = (EditText) findViewById(R.id.text);
		bttijiao = (Button) findViewById(R.id.startbtn0); //点击提交按钮后发表评论
		bttijiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Trimming makes whitespace-only text such as "   " count as empty.
				if(pingluntext.getText().toString().trim().equals("")){
					Dialog dialog = new AlertDialog.Builder(PublishCommentActivity.this).setTitle("温馨提示").setMessage("请输入评论再提交")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create();// 创建对话框
					dialog.show();
				}else{
					// A fresh list is built per click and is final so the runnable can fill it.
					final List<NameValuePair> params = new ArrayList<NameValuePair>(); 
							runnable = new Runnable(){

							@Override
							public void run() {
							// Concatenating with "" turns a missing image_id into the text "null"
							// instead of a null value.
							params.add(new BasicNameValuePair("imgid", ""+imageid));
							params.add(new BasicNameValuePair("replyperson", userid));
							// The comment text is read on the worker thread at send time.
							params.add(new BasicNameValuePair("replydesc", ""+pingluntext.getText()));
							String url_up ="http://api.example/xiaoyue_code/php_code/insertreply.php";
							try {
								JSONObject json = jsonParser.makeHttpRequest(url_up, "POST", params);
				  
								// Message code 1 carries the server's result string as obj.
								handler2.sendMessage(handler2.obtainMessage(1, json.getString("insert_reply_result")));

							}   catch (Exception e) {  
								e.printStackTrace();  
								// Any failure, including a null response or a missing key, is
								// mapped to "0", so the handler always receives a String.
								handler2.sendMessage(handler2.obtainMessage(1, "0"));
							}  
						}};
						try {

	                            // handler2 is assigned on the main thread before the thread
	                            // starts, so the runnable finds it non-null; each submit creates a
	                            // new handler and runnable.
	                            handler2 = new Handler() {

	                                @Override
	                                public void handleMessage(Message msg) {
	                                    switch (msg.what) {
	                                    case 1:
	                                            
	                                            String comment_result = (String) msg.obj;
	                                            // Only the exact string "1" counts as success.
	                                            if(comment_result.equals("1")){
	                                            	finish();
	                                            	// The application context is used so the toast can
	                                            	// still show after finish closes this screen.
	                                            	Toast.makeText(getApplicationContext(),"评论成功" ,Toast.LENGTH_SHORT).show();
	                                            }else{
	                                            	Toast.makeText(getApplicationContext(),"对不起，您的评论消失在二次元" ,Toast.LENGTH_SHORT).show();
	                                            }
	                                    	break;

	                                   }

	                                }

	                            };
	                            new Thread(runnable).start();

	                    } catch (Exception e) {
	                            e.printStackTrace();
	                    }
				}

			}
		});
		
		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
