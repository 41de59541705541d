/*
 * Shows the details of one posting. If a network is available, onCreate starts a background thread
 * that posts the stored user id to a server script, reads the returned "img" array into ImageInfo
 * objects and downloads the picture of each usable entry. Results reach the screen through
 * handler22, which is created on the main thread before the thread starts, so its handleMessage
 * runs there. Message 2 carries a decoded Bitmap for the image view. Message 1 carries the chosen
 * ImageInfo, which fills the text views and wires the map and sign-up buttons.
 */
package com.drabevel.littledate.photowallfalls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.activity.ChakanBaomingActivity;
import com.drabevel.littledate.entity.CommentInfo;
import com.drabevel.littledate.entity.ImageInfo;
import com.drabevel.littledate.map.Scenic_MapActivity;
import com.drabevel.littledate.postget.ImageService;
import com.drabevel.littledate.postget.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImageDetailsActivity2 extends Activity{
	public static final String SHARED_MAIN = "main";    //sharedpreferences文件名
	public static final String USER_ID = "userid";
	private SimpleAdapter simplead;
	private ListView commentListView;
	private List<Map<String,Object>> listems;
	private ScrollView scrollview1;
	List<CommentInfo> allComment;
	
	String imageid;
	TextView nianlingxianzhi;
	TextView weizhi;
	TextView miaoshu;
	TextView renshuxianzhi;
	TextView yijingbaoming;
	
	String zuixiaonianling;
	String zuidanianling;
	String yijingbaomingrenshu;
	String userid;
	private ImageView zoomImageView;
	private Bitmap bitmap;
	String zuidarenshu;
	String pubcoor;
	String viewcoor;
	Button chakansuoyoubaoming;
	TextView weizhimap;
	String weizhi_map;
	
	private View tousermessage;
	View jiazaigengduo;
	TextView jiazaitext;
	
	View havebeenandwantto;
	
	View lookmap_layout;
	
	Runnable runnable;
	
	Runnable runnable2;
	
	boolean sss;
	TextView text_look;
    ImageView xingxing;
	
	//收到广播时关闭当前界面
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			finish();
		}
	};
	SharedPreferences 	mShared 	= null;
	int i =1;
	JSONParser jsonParser = new JSONParser();
	
	String zuixinid = "0" ;
	
	private Handler handler2 = null;
	private Handler handler22 = null;
	private Handler handler3 = null;
	
	boolean jixujiazai = true;
	int pages = 0;
	/**
	 * Starts as an empty ImageInfo and is replaced on each message 1; the sign-up button reads the
	 * image id from it at click time, not when the listener is set.
	 */
	ImageInfo imageinfo222 = new ImageInfo();
	String fabuzheid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_details2);
		
  		mShared 	= getSharedPreferences( SHARED_MAIN, MODE_PRIVATE );
  		userid 		= mShared.getString( USER_ID, null );
  		
  		weizhimap = (TextView) findViewById(R.id.weizhi_map_map);
		
        View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
        
        nianlingxianzhi = (TextView) findViewById(R.id.nianlingxianzhi);
        yijingbaoming = (TextView) findViewById(R.id.yijingbaomingrenshu);
        renshuxianzhi = (TextView) findViewById(R.id.renshuxianzhi);
        weizhi = (TextView) findViewById(R.id.zheshiweizhi);
        miaoshu = (TextView) findViewById(R.id.zheshimiaoshu);
        final TextView fabushijian = (TextView) findViewById(R.id.timee);
        
        zoomImageView = (ImageView) findViewById(R.id.zoom_image_view);
		
		// Declared final so the runnable can capture it; each run of the runnable adds one more
		// "userid" pair.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		
		
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService
				   (Context.CONNECTIVITY_SERVICE);
				   NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				   // getActiveNetworkInfo returns null when no network is active, so both checks
				   // are needed before hasNetwork can be true.
				   boolean hasNetwork = (activeNetInfo != null && activeNetInfo.isAvailable());
				   if (hasNetwork) {
					   
					   runnable2 = new Runnable() {
							
							@Override
							public void run() {
								params.add(new BasicNameValuePair("userid",""+userid));
								try {
									
									String url_up = "http://littledate.example/xiaoyue_code/php_code/joiner_infom.php";
									// A missing "img" key throws JSONException, and so does a null
									// response; either way the outer catch shows the load-failure
									// toast and no message 1 is sent.
									JSONObject json = jsonParser.makeHttpRequest(url_up, "POST", params);
									JSONArray json2 = json.getJSONArray("img");
									
									ImageInfo lastImageInfo = new ImageInfo();
									// lastImageInfo ends as the last entry whose imgid is not "null". If
									// there is none, it stays an empty ImageInfo.
									for (int i = 0; i < json2.length(); i++) {
										
										
									JSONObject jsonObject2= json2.getJSONObject(i);
									
									// getString throws if any of these keys is missing from an
									// entry, which aborts the whole loop at that entry.
									ImageInfo imageinfo = new ImageInfo();
									
									imageinfo.setImageid(jsonObject2.getString("imgid"));
									imageinfo.setImageurl(jsonObject2.getString("imgurl"));
									imageinfo.setWeizhi(jsonObject2.getString("publishplace"));
									imageinfo.setFabushijian(jsonObject2.getString("publishtime"));
									imageinfo.setMiaoshu(jsonObject2.getString("imgdesc"));
									imageinfo.setZuidanianling(jsonObject2.getString("age_next"));
									imageinfo.setZuixiaonianling(jsonObject2.getString("age"));
									imageinfo.setYijingbaomingrenshu(jsonObject2.getString("accepted"));
									imageinfo.setZuidarenshu(jsonObject2.getString("num"));
									imageinfo.setView(jsonObject2.getString("view"));
									imageinfo.setPubcoor(jsonObject2.getString("pubcoor"));
									imageinfo.setViewcoor(jsonObject2.getString("viewcoor"));
									
									// org.json's getString returns the text "null" for a JSON
									// null, so entries with a null imgid are skipped for both the
									// download and the result.
									if (!"null".equals(jsonObject2.getString("imgid"))) {
										
										lastImageInfo = imageinfo;

										try {
											byte[] data = ImageService.getImage(lastImageInfo.getImageurl());
											bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
										} catch (IOException e) {
											// A worker thread has no Looper, so the toast is
											// posted to the main thread instead.
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(ImageDetailsActivity2.this, "获取头像失败", Toast.LENGTH_LONG).show();
												}
											});
										}
										// Sent once per usable entry, so with several entries the
										// view ends on the last picture, which matches
										// lastImageInfo. After an IOException this still sends
										// whatever bitmap held before, which is null if nothing
										// was decoded yet.
										handler22.sendMessage(handler22.obtainMessage(2,bitmap));
									}
									
									}
									handler22.sendMessage(handler22.obtainMessage(1,lastImageInfo));
								} catch (Exception e) {

									e.printStackTrace();
									runOnUiThread(new Runnable() { public void run() { Toast.makeText(ImageDetailsActivity2.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
								}
							}
						};

							try {
								// The no-argument Handler binds to the Looper of the thread that
								// creates it, here the main thread, so views can be touched in
								// handleMessage.
								handler22 = new Handler(){
									public void handleMessage(android.os.Message msg) {
										
										if (msg.what==1) {
												imageinfo222 = (ImageInfo) msg.obj;
												fabushijian.setText(imageinfo222.getFabushijian());
												// Example: accepted "3" gives "(已有3人报名)"; age "18"
												// and age_next "25" give "18-25岁" on the next line.
												yijingbaoming.setText("(已有"+imageinfo222.getYijingbaomingrenshu()+"人报名)");
												nianlingxianzhi.setText(imageinfo222.getZuixiaonianling()+"-"+imageinfo222.getZuidanianling()+"岁");
												
													renshuxianzhi.setText(imageinfo222.getZuidarenshu()+"人");
												
												miaoshu.setText(imageinfo222.getMiaoshu());
												weizhi_map = imageinfo222.getWeizhi();
												weizhi.setText(weizhi_map);
												
												weizhimap.setText(imageinfo222.getView());
												pubcoor = imageinfo222.getPubcoor();
												viewcoor = imageinfo222.getViewcoor();
												
												
												// Listeners are set again on each message 1;
												// setOnClickListener replaces the previous listener
												// rather than adding another.
												lookmap_layout = findViewById(R.id.lookmap_layout);
												lookmap_layout.setOnClickListener(new OnClickListener() {
													
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(ImageDetailsActivity2.this,Scenic_MapActivity.class);
														// Reads the pubcoor field at click time, so it uses
														// the coordinate from the latest message 1.
														intent.putExtra("ZHESHIWEIZHI_MAP_CITY", pubcoor);
														// CLEAR_TOP closes an existing map screen in the
														// task, and anything above it, before a new one starts.
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(intent);
													}
												});
												
									        	weizhimap.setOnClickListener(new OnClickListener() {
													
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(ImageDetailsActivity2.this,Scenic_MapActivity.class);
														// The view-place text opens the map at viewcoor,
														// while lookmap_layout above opens it at pubcoor.
														intent.putExtra("ZHESHIWEIZHI_MAP_CITY", viewcoor);
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(intent);
													}
												});
												
												//查看所有已报名人
												chakansuoyoubaoming = (Button) findViewById(R.id.chakansuoyoubaoming);
												chakansuoyoubaoming.setOnClickListener(new OnClickListener() {
													
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(ImageDetailsActivity2.this,ChakanBaomingActivity.class);
														intent.putExtra("image_id",imageinfo222.getImageid());
														startActivity(intent);
													}
												});
										}
										if (msg.what==2) {
											// The field is updated here on the main thread so that
											// onDestroy can recycle the bitmap that was shown
											// last.
											bitmap = (Bitmap) msg.obj;
											zoomImageView.setImageBitmap(bitmap);
										}
									};
								};

							} catch (Exception e) {
								e.printStackTrace();
							}
					}
			   
				   // With no network, runnable2 is still null, and a Thread given a null Runnable
				   // starts and ends without doing anything.
				   new Thread(runnable2).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics library can time the
		// visit.
		MobclickAgent.onResume(this);
	}
	
	
	@SuppressWarnings("deprecation")
	private void getItems(){
		// Needs listems and allComment to be non-null. Each comment becomes one row, with "yonghu"
		// bound to useraa and "pinglun" bound to comment; rows are appended and never cleared, so
		// a second call adds every comment again.
		simplead=new SimpleAdapter(this, listems, R.layout.list_comment, new String[]{"yonghu","pinglun"}, new int[]{R.id.useraa,R.id.comment});
		for (int i = 0; i < allComment.size(); i++) {
	
			  Map<String,Object> item=new HashMap<String, Object>();
			  item.put("yonghu", "评论  :");
			  item.put("pinglun", allComment.get(i).getPinglun());
			  listems.add(item);
		}
		

	}
	
	/*更新一个ListView项目的高度作为一个ScrollView项目的一部分*/
	public void setListViewHeightBasedOnChildren(ListView listView) {
	    // 找到ListView项目
	    ListAdapter listAdapter = listView.getAdapter();
	    // Without an adapter there are no rows to measure, so the height is left as it is.
	    if (listAdapter == null) {
	          
	        return;
	    }
	     
	    // 设置合计高度
	    int totalHeight = 0;
	    int len = listAdapter.getCount();
	    for (int i = 0; i < len; i++) {
	        // A null convertView makes the adapter build a fresh row. measure(0,0) passes
	        // UNSPECIFIED specs, so each row reports its natural height.
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0);  
	        totalHeight += listItem.getMeasuredHeight();  
	    }
	     
	    //获取LayoutParams对象
	    android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
	     
	    //设置新的ListView项目的高度
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	     
	    //设置新的ListView项目的高度
	    listView.setLayoutParams(params);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recycle frees the pixel memory; the check is needed because no image may have arrived.
		if (bitmap != null) {
			bitmap.recycle();
		}

	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
