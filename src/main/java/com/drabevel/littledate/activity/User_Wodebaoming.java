/*
 * Shows the signed-in user's joined items as a list that grows page by page from a server.
 * onCreate reads the user id from the "main" preferences and lets get() build the fetch Runnable
 * and the main-thread Handler. It then starts the first fetch only if a network is available. Each
 * fetch posts the page number and user id, turns the "img" array into ImageInfo objects off the
 * main thread and hands them to handler2, which appends them to allImage, refreshes the list and
 * wires row taps to a detail screen. Scrolling to the end while idle starts the next page, and row
 * images load through ImageDownloader keyed by URL.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.entity.ImageInfo;
import com.drabevel.littledate.listutils.ImageDownloader;
import com.drabevel.littledate.listutils.OnImageDownload;
import com.drabevel.littledate.listutils.Util;
import com.drabevel.littledate.photowallfalls.ImageDetailsActivity;
import com.drabevel.littledate.postget.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class User_Wodebaoming extends Activity{
public static final String SHARED_MAIN = "main";
public static final String USER_ID = "userid";
SharedPreferences mShared = null;
String userid;
Runnable runnable;
Thread thread;

String zuixinid="0";

/**
 * Page index sent to the server; the first fetch uses 0 and each scroll-triggered fetch raises it
 * by one before starting.
 */
int page=0;

ListView mListView;
MyListAdapter myListAdapter;
/**
 * Every item loaded so far, in page order; it backs the adapter, and row positions from the list
 * index straight into it.
 */
List<ImageInfo> allImage = new ArrayList<ImageInfo>();
ImageDownloader mDownloader;
private static final String TAG = "MainActivity";
private Handler handler2=null;
JSONParser jsonParser = new JSONParser();
int m_flag=0;
/**
 * Cleared once a page comes back shorter than 20 items, after which scrolling starts no more
 * fetches.
 */
boolean jixujiazai=true;
@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
requestWindowFeature(Window.FEATURE_NO_TITLE); 
setContentView(R.layout.userdata_wodebaoming);
mShared=getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
userid=mShared.getString(USER_ID, null);
View backbt=findViewById(R.id.ic_backbt) ;
				backbt.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) {  
						finish();
					}
				});
				get();
				// get() must run before this, since it assigns the runnable and handler2 that the
				// first fetch thread uses.
				ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					new Thread(runnable).start();
				} else {
					Toast.makeText(this, "请先链接您的网络", Toast.LENGTH_SHORT).show();
				}

				Util.flag = 0;
			
		mListView = (ListView) findViewById(R.id.mylistmessage);
		myListAdapter = new MyListAdapter();
		

}
private String getImagePath(String imageUrl) {
    int lastSlashIndex = imageUrl.lastIndexOf("/");
    String imageName = imageUrl.substring(lastSlashIndex + 1);
    // 获取项目文件地址
    String imageDir = "/mnt/sdcard/littledate/";
    File file = new File(imageDir);
    if (!file.exists()) {
        file.mkdirs();
    }
    String imgpath = imageDir + imageName;
    return imgpath;
}
/**
 * Builds the fetch Runnable and handler2 but starts nothing itself; callers run the Runnable on a
 * worker thread, and both share page, userid and allImage with the rest of the activity.
 */
public void get(){


	List<NameValuePair> params = new ArrayList<NameValuePair>();
	runnable=new Runnable(){

		@Override
		public void run() {
			// params is one list reused by every run, so it is emptied before the current page and
			// id are added.
			params.clear();
			params.add(new BasicNameValuePair("page",""+page));
			params.add(new BasicNameValuePair("id",userid));

			try {   
				String url_up = "http://app-server.example/xiaoyue_code/php_code/have_joined.php";
			
				
				JSONObject json2 = jsonParser.makeHttpRequest(url_up, "POST", params);
				
				
				Log.i("", ""+json2.toString());

				
				// A reply that serializes exactly to {"img":null} means no items; then no message
				// is sent and the list stays as it is.
				if(!"{\"img\":null}".equals(json2.toString())){
					
					JSONArray jsonArray2 = json2.getJSONArray("img");
					
					List<ImageInfo> pageImages=new ArrayList<ImageInfo>();
					for(int i=0;i<jsonArray2.length();i++){
						JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
					             ImageInfo imageinfo=new ImageInfo();
					             imageinfo.setWeizhi(jsonObject2.getString("publishplace"));
					             imageinfo.setImageurl(jsonObject2.getString("imgurl"));
					             imageinfo.setMiaoshu(jsonObject2.getString("imgdesc"));
					             imageinfo.setFabuzheid(jsonObject2.getString("userid"));
					             imageinfo.setBaomingshijian(jsonObject2.getString("joinedtime"));
					             imageinfo.setFabushijian(jsonObject2.getString("publishtime"));
					             imageinfo.setView(jsonObject2.getString("view"));
					             imageinfo.setPubcoor(jsonObject2.getString("pubcoor"));
					             imageinfo.setViewcoor(jsonObject2.getString("viewcoor"));
					             imageinfo.setYijingbaomingrenshu(jsonObject2.getString("acceptednum"));
					             imageinfo.setZuidarenshu(jsonObject2.getString("num_n"));
					             imageinfo.setZuixiaonianling(jsonObject2.getString("age"));
					             imageinfo.setZuidanianling(jsonObject2.getString("age_n"));
					             imageinfo.setImageid(jsonObject2.getString("imgid"));
					             // Entries whose imgid is the text "null" are dropped, yet they
					             // still count in the array length passed on as arg1.
					             if(!"null".equals(jsonObject2.getString("imgid"))){
					           	  pageImages.add(imageinfo);
					             }
						}

				// arg1 is the raw array length, so a page of 20 entries with two dropped still
				// counts as full: 18 items are appended and loading continues.
				handler2.sendMessage(handler2.obtainMessage(1,jsonArray2.length(),0,pageImages));
				
				}
			
				} catch (Exception e) {
				e.printStackTrace();	
				// Any failure, such as a missing JSON field or a null reply, lands here; the toast
				// is posted to the main thread because this code runs on a worker thread.
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(User_Wodebaoming.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
			}
			
		 }	
		};
		 
	
try{		
	
	// Built during onCreate, so it is bound to the main thread and handleMessage may touch the
	// views and allImage there.
	handler2=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		
		 if(msg.what==1){
			 
			 List<ImageInfo> pageImages=(List<ImageInfo>)msg.obj;
			
			 // a page shorter than 20 items is the last one (arg1: items the server sent)
			 if(msg.arg1<20){
				 jixujiazai=false;
			 }
			 
			 for(int i=0;i<pageImages.size();i++){
				 allImage.add(pageImages.get(i));
			 }
		
				// Setting the adapter again after each page redraws the list from its top, so the
				// posted step below moves it back down.
				mListView.setAdapter(myListAdapter);
				mListView.post(new Runnable() {
					@Override
					public void run() {
						// Runs after the list has laid out the new rows; with 40 items loaded it
						// selects position 18, near where the previous page ended.
						mListView.setSelection(allImage.size() - 22);

					}
				});
		
		// Positions index allImage directly, since the adapter has one row per list entry.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(User_Wodebaoming.this, ImageDetailsActivity.class);
				intent.putExtra("shijizi", "bushi");
				// Passes the local path derived from the URL alongside the URL itself.
				intent.putExtra("image_path", getImagePath(allImage.get(position).getImageurl()));
				intent.putExtra("view", allImage.get(position).getView());
				intent.putExtra("pubcoor", allImage.get(position).getPubcoor());
				intent.putExtra("viewcoor", allImage.get(position).getViewcoor());
				
				intent.putExtra("imageurl", allImage.get(position).getImageurl());
				intent.putExtra("miaoshu", allImage.get(position).getMiaoshu());
				intent.putExtra("weizhi", allImage.get(position).getWeizhi());
				intent.putExtra("imageid", allImage.get(position).getImageid());
				
				intent.putExtra("havebeenandwantto","0");
				intent.putExtra("yijingbaomingrenshu", allImage.get(position).getYijingbaomingrenshu());
				
				intent.putExtra("fabuzheid", allImage.get(position).getFabuzheid());
				
				intent.putExtra("fabushijian", allImage.get(position).getFabushijian());
				intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
				
				intent.putExtra("zuidarenshu", allImage.get(position).getZuidarenshu());
				intent.putExtra("zuidanianling", allImage.get(position).getZuidanianling());
				intent.putExtra("zuixiaonianling", allImage.get(position).getZuixiaonianling());
				
				startActivity(intent);

			}
		});
		
		
	
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// load the next page once the list has stopped at its last item
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1){

						// The page index is raised only when a fetch starts, and none starts
						// while the previous one is still running.
						if(jixujiazai&&(thread==null||!thread.isAlive())){
							// On the first scroll-triggered fetch, page goes from 0 to 1.
							page=page+1;
							// Keeping the thread lets the check above see whether this fetch is
							// still alive.
							thread=new Thread(runnable);
							thread.start();
						}
					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		}
	
	}
	};
	

	 }catch(Exception e){
			e.printStackTrace();
		}

}

/**
 * Binds each allImage entry to a row showing the joined time, description and an image; the row
 * count is always allImage.size().
 */
private class MyListAdapter extends BaseAdapter {
	/**
	 * One holder field shared by all getView calls; it points at the holder of whichever row is
	 * being bound.
	 */
	private ViewHolder mHolder;

	@Override
	public int getCount() {
		return allImage.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the image URL, not the ImageInfo.
		return allImage.get(position).getImageurl();

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.date_userdata_message_listview_item, null);
			mHolder = new ViewHolder();
			mHolder.mImageView = (ImageView) convertView.findViewById(R.id.image111);
			mHolder.mTextViewtime=(TextView) convertView.findViewById(R.id.time);
			mHolder.mTextViewmiaoshu=(TextView) convertView.findViewById(R.id.miaoshu);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		String url = allImage.get(position).getImageurl();
		// the image view is tagged with its URL so the download callback can find it
		mHolder.mImageView.setTag(allImage.get(position).getImageurl());
		mHolder.mTextViewtime.setText(allImage.get(position).getBaomingshijian());
		mHolder.mTextViewmiaoshu.setText(allImage.get(position).getMiaoshu());
		// The downloader is created on first use and kept for all later rows.
		if (mDownloader == null) {
			mDownloader = new ImageDownloader();
		}
		// A placeholder shows until the download callback sets the real bitmap.
		mHolder.mImageView.setImageResource(R.drawable.ic_launcher);
		
		if (mDownloader != null) {
			mDownloader.imageDownload(url, mHolder.mImageView, "/littledate", User_Wodebaoming.this,
					new OnImageDownload() {

						@Override
						public void onDownloadSucc(Bitmap mbitmap, String c_url, ImageView mimageView) {
							// The view is looked up by URL tag rather than taken from mimageView,
							// so a recycled row now tagged with another URL is left alone; if no
							// view carries the tag, the bitmap is not shown.
							ImageView imageView = (ImageView) mListView.findViewWithTag(c_url);
							if (imageView != null) {
								imageView.setImageBitmap(mbitmap);
								// Clearing the tag stops later callbacks for the same URL from
								// matching this view.
								imageView.setTag("");
							}

						}

					});

		}

		return convertView;
	}

	private class ViewHolder {
		ImageView mImageView;
		TextView mTextViewtime;
		TextView mTextViewmiaoshu;

	}

}
/** Umeng analytics session tracking */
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
