/*
 * Lets the user send feedback text tagged with their stored user id. Tapping submit with blank
 * text shows a dialog; otherwise it builds a Runnable that posts id and desc to the opinion
 * endpoint, plus a main-thread Handler that reads the reply. A result of "1" closes the screen
 * with a success toast, and any other result or error shows a failure toast.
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

public class User_YijianfankuiActivity extends Activity{
	Button bttijiao;
	EditText yijiantext;
	 public static final String SHARED_MAIN = "main";  
	 public static final String USER_ID = "userid";  
	 SharedPreferences mShared = null;  
	    public static final String KEY_NAME = "name";
		  public static final String KEY_PASSWORD = "password";

		   String imageid;
		   String userid;
		   Runnable runnable;
		   /**
		    * Text captured at tap time; the worker thread sends this copy.
		    */
		   String yijian;
		   private Handler handler2=null;
				
				JSONParser jsonParser = new JSONParser();
@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
requestWindowFeature(Window.FEATURE_NO_TITLE); 
setContentView(R.layout.yijianfankui_layout);
View backbt=findViewById(R.id.ic_backbt) ;
				backbt.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) {  
						finish();
					}
				});
				
				mShared=getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
				userid=mShared.getString(USER_ID, null);
				bttijiao=(Button)findViewById(R.id.yijiantijiao);
				yijiantext=(EditText)findViewById(R.id.text);
				bttijiao.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) {  
						// The raw text is sent, surrounding spaces included; only the empty check
						// trims it.
						yijian=yijiantext.getText().toString();
						
						// Whitespace-only input counts as empty, so "   " opens the dialog and
						// nothing is sent.
						if( yijiantext.getText().toString().trim().equals("")){
							Dialog dialog = new AlertDialog.Builder(User_YijianfankuiActivity.this)
									.setTitle("温馨提示")
									.setMessage("请输入意见再提交")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										// The button only closes the dialog.
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).create();
							dialog.show();
							
							
						}else{
						
	// A fresh list on each tap, so a second submission does not resend the first one's fields.
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	runnable=new Runnable(){

	@Override
	public void run() {
	// A missing id, null from the preferences, is sent as the text "null" through the
	// concatenation.
	params.add(new BasicNameValuePair("id",userid+""));
	params.add(new BasicNameValuePair("desc",yijian));
			
			
			try {   
				String url_up = "http://app-server.example/xiaoyue_code/php_code/opinion.php";
				JSONObject json2 = jsonParser.makeHttpRequest(url_up, "POST", params);
				
				   // If the request or the opinion_result field fails, the failure toast is shown.
				   handler2.sendMessage(handler2.obtainMessage(1,json2.getString("opinion_result")));
			
				} catch (Exception e) {
				e.printStackTrace();	
				// Any value other than "1" makes the handler show the failure toast.
				handler2.sendMessage(handler2.obtainMessage(1,"0"));
			}
			
		 }	
		};
		 
	
try {
	// A new handler is created on every tap, on the main thread, so its toasts and finish run
	// there.
	handler2=new Handler(){
	@Override
	public void handleMessage(Message msg) {
	 if(msg.what==1){
		 if(((String) msg.obj).equals("1")){
			 
			 // The application context keeps the toast showing after the activity finishes.
			 finish();
			 Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
		 }else{
			 Toast.makeText(getApplicationContext(), "对不起，提交意外失败", Toast.LENGTH_SHORT).show();
		 }
		
	 }
	
	}
	};
  // 新建子现成，并执行（handler2 已建好）
  new Thread(runnable).start();

 }catch(Exception e){
		e.printStackTrace();
	}
}
					}
				});

}
/**
 * Umeng analytics session tracking
 */
@Override
public void onResume(){
  super.onResume();
  MobclickAgent.onResume(this);
}
@Override
public void onPause(){
  super.onPause();
  MobclickAgent.onPause(this);
}

}
