/*
 * Shows a paged, two-column list of posts fetched from a server, and opens a detail screen when an
 * image is tapped. get() builds a Runnable that posts the current page number, parses the "img"
 * array into ImageInfo objects and hands them to a Handler. That Handler splits each page between
 * allImage (left column) and allImage2 (right column), rebinds the adapter and installs a scroll
 * listener that starts the next load when the list reaches its end. The fields page, jixujiazai
 * and thread are shared between the loader and the listener. get() must run before any thread
 * starts, because it assigns both runnable and handler2.
 */
package com.drabevel.littledate.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

/**
 *	广场显示想去界面
 */

public class Square_WantToGoActivity extends Activity {
	SharedPreferences mShared = null;
	public static final String SHARED_MAIN = "main";	
	public static final String USER_ID = "userid";
	String userid;
	
	ListView mListView;
	MyListAdapter myListAdapter;
	String zuixinid="0";
	private static final String TAG = "MainActivity";
	Runnable runnable ;
	/**
	 * Thread of the latest scroll-triggered load. The first load, started in onCreate, is not kept
	 * here.
	 */
	Thread thread;
	ImageDownloader mDownloader2,mDownloader;
	/**
	 * Zero-based number of the page most recently requested, sent as the "accept" parameter. The
	 * scroll listener raises it before each load, and it is lowered again when a load fails.
	 */
	int page=0;
	/**
	 * Cleared when a page brings fewer than 20 entries, which stops the scroll listener from
	 * loading more. Nothing in this class sets it back to true.
	 */
	boolean jixujiazai=true;
	/**
	 * Left-column entries. Its size is the row count, so row k shows allImage[k] and, when
	 * present, allImage2[k].
	 */
	List<ImageInfo> allImage = new ArrayList<ImageInfo>();
	/**
	 * Right-column entries. It is never longer than allImage, because each page gives its first
	 * entry to the left side.
	 */
	List<ImageInfo> allImage2 = new ArrayList<ImageInfo>();
	private Handler handler2= null;
	JSONParser jsonParser = new JSONParser();
	int m_flag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guangchang_layout);
		mShared = getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);		
		userid = mShared.getString(USER_ID, null);
		get();
		//检查网络连接
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo net = connectivityManager.getActiveNetworkInfo(); 
		if (net != null && net.isAvailable()) {  
			// get() above has already built runnable and handler2, so the first load can start
			// here. handleMessage runs on the main thread only after onCreate returns, and by then
			// mListView and myListAdapter are assigned below.
			new Thread(runnable).start();
		} else {  
			// With no usable network no load starts and the scroll listener is never installed, so
			// the list stays empty.
			Toast.makeText(this, "请先链接您的网络", Toast.LENGTH_SHORT).show();  
		}  
		Util.flag=0;
		//定义listview用来显示图片 
		mListView = (ListView) findViewById(R.id.mylistmessage);
		myListAdapter = new MyListAdapter();//定义adapter
		
		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
	            finish();
			}
		});	
		// The in-place search field is hidden. Tapping the second search view opens
		// ImageSearchActivity with "havebeenanwantto" set to "wantto".
		EditText editext =(EditText)findViewById(R.id.etsearch);
		editext.setVisibility(View.GONE);
		View editext2 = findViewById(R.id.etsearch2);
		editext2.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(Square_WantToGoActivity.this, ImageSearchActivity.class);	
				intent.putExtra("havebeenanwantto", "wantto");	
				startActivity(intent);
			}
		});
	}
	/*
	 * 根据图片url生成图片存放路径
	 */
	private String getImagePath(String url)
	{
		int lastSlashIndex = url.lastIndexOf("/");
		String imageName = url.substring(lastSlashIndex + 1);
		String dirPath ="/mnt/sdcard/littledate/";
		File file = new File(dirPath);
		// Creates the directory on demand, so each call may touch storage even though only the
		// path string is returned.
		if (!file.exists())
		{
			file.mkdirs();
		}
		String imagePath = dirPath + imageName;
		return imagePath;
	}
	/*
	 * 获取数据
	 */
	public void get()
	{
		// The loader runs off the main thread, so it only builds the page list and passes it to
		// handler2 without touching any views.
		runnable = new Runnable(){
			@Override  
			public void run()
			{
				try
				{
					// Built on each run so the current page is requested
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("accept", page+""));
					params.add(new BasicNameValuePair("type","0"));
					// Holds only this page's entries. Merging them into the shared lists happens
					// on the main thread in handleMessage.
					List<ImageInfo> pageImages = new ArrayList<ImageInfo>();
					String url_up = "http://littledate.example/xiaoyue_code/php_code/ifloginedshow.php";
					JSONObject jsonObj = jsonParser.makeHttpRequest(url_up, "POST", params);
					// A missing "img" array or a missing field throws, the catch below logs it
					// and takes the page back, no message is sent, and the list keeps what it had.
					JSONArray jsonArray = jsonObj.getJSONArray("img");
					for (int i = 0; i < jsonArray.length(); i++) { 
	 		
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						ImageInfo imageinfo = new ImageInfo();
						imageinfo.setWeizhi(jsonObject2.getString("publishplace"));
						imageinfo.setImageurl(jsonObject2.getString("imgurl"));
						imageinfo.setMiaoshu(jsonObject2.getString("imgdesc"));
						imageinfo.setImageid(jsonObject2.getString("imgid"));
						imageinfo.setFabuzheid(jsonObject2.getString("userid"));
						imageinfo.setZuidanianling(jsonObject2.getString("age_next"));
						imageinfo.setZuixiaonianling(jsonObject2.getString("age"));
						imageinfo.setZuidarenshu(jsonObject2.getString("num_next"));
						imageinfo.setFabushijian(jsonObject2.getString("publishtime"));
						imageinfo.setYijingbaomingrenshu(jsonObject2.getString("acceptednum"));
						imageinfo.setView(jsonObject2.getString("view"));
						imageinfo.setPubcoor(jsonObject2.getString("pubcoor"));
						imageinfo.setViewcoor(jsonObject2.getString("viewcoor"));
						// Entries whose imgid is the literal string "null" are dropped. A page of
						// 20 with one such entry therefore counts as 19 and ends further loading.
						if(!"null".equals(jsonObject2.getString("imgid"))){
							pageImages.add(imageinfo);	
						}
					}  
					handler2.sendMessage(handler2.obtainMessage(1,pageImages)); 
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Runs on the main thread, so page changes on the same thread as the scroll
					// listener. Undoing the increment lets the next scroll to the end retry the
					// same page.
					runOnUiThread(new Runnable() { public void run() { if (page > 0) page--; Toast.makeText(Square_WantToGoActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
				}
			}
		};
		try{
			// Created inside get(), which onCreate calls on the main thread. The handler is
			// therefore bound to the main looper, and handleMessage may update views.
			handler2 =new Handler(){
				@Override
				public void handleMessage(Message msg){
					if(msg.what==1){
						List<ImageInfo> pageImages=(List<ImageInfo>) msg.obj;
						// A page of fewer than 20 entries is taken as the last one.
						if(pageImages.size()<20){
							jixujiazai=false;
						}
						// Entry 0 and every even index go left, odd indices go right. A page of 5
						// gives indices 0, 2 and 4 to allImage and 1 and 3 to allImage2, so the
						// rows pair 0 with 1 and 2 with 3, and 4 sits alone.
						for(int i=0;i<pageImages.size();i++){
							
							if(i==0){
								allImage.add(pageImages.get(i));
							}
							else{
								if(i%2==0){
									allImage.add(pageImages.get(i));
								}
								else{
									allImage2.add(pageImages.get(i));
								}
							}
						}
						Log.i("allimage",allImage.size()+"");
						// Setting the adapter again on each page rebuilds the list from the top,
						// so the selection below restores the scroll position.
						mListView.setAdapter(myListAdapter);
						mListView.post(new Runnable() {   
			                public void run() {   
			                	// A full page of 20 fills 10 rows, so page*10 is the first row of
			                	// the newest page: after page 2 loads, the list jumps to row 20.
			                	// The call is posted so it runs after this message, once the new
			                	// adapter is in place.
			                	mListView.setSelection(page*10);   
			                }   
			        	});   
						// A fresh listener replaces the old one on every page. It reads the shared
						// fields, so their state carries over.
						mListView.setOnScrollListener(new OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								// Fires only when scrolling stops with the last row visible.
								// getCount here is the number of rows, which is allImage.size().
								if(scrollState == OnScrollListener.SCROLL_STATE_IDLE &&  
			                            view.getLastVisiblePosition() == view.getCount() - 1) {  
									 
			                    // Only one page load runs at a time
			                    if(jixujiazai&&(thread==null||!thread.isAlive())){
			                    	// Raised before the thread starts so the runnable requests the
			                    	// next page. A failed load lowers it again.
			                    	page++;
			                    	thread=new Thread(runnable);
			                    	thread.start();
			                    }

			                        }  
								
							}
							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
							}
						});
					}
					
				}
			};
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * Maps each row to a pair of entries: position k takes allImage[k] on the left, and
	 * allImage2[k] on the right when that index exists.
	 */
	private class MyListAdapter extends BaseAdapter {
		
		
		/**
		 * Holder of the row bound in the latest getView call, reassigned on every call.
		 */
		private ViewHolder mHolder;

		@Override
		public int getCount() {
			return allImage.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the image url, not the ImageInfo itself.
			return allImage.get(position).getImageurl();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById. qwer is the right-half
		 * view whose visibility getView toggles.
		 */
		class ViewHolder {
			ImageView mImageView;
			ImageView mImageView2;
			TextView mTextViewmiaoshu;
			TextView mTextViewmiaoshu2;
			TextView mTextViewzuidarenshu;
			TextView mTextViewzuidarenshu2;
			View qwer;
			TextView mTextViewzheshimiaoshu;
			TextView mTextViewzheshimiaoshu2;
		}

		@SuppressLint("ShowToast") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			//判断是不是第一次显示
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.usermessage_listview, null);
				mHolder = new ViewHolder();

				mHolder.mImageView = (ImageView) convertView.findViewById(R.id.image111);
				mHolder.mTextViewmiaoshu=(TextView)convertView.findViewById(R.id.miaoshu);
				mHolder.mTextViewzuidarenshu=(TextView)convertView.findViewById(R.id.zuidarenshu);
				mHolder.qwer=convertView.findViewById(R.id.qwer);
				// The right half is shown below only when a right item exists for the row.
				mHolder.qwer.setVisibility(View.GONE);
				mHolder.mImageView2 = (ImageView) convertView.findViewById(R.id.image1112);
				mHolder.mTextViewzuidarenshu2=(TextView)convertView.findViewById(R.id.zuidarenshu2);
				mHolder.mTextViewmiaoshu2=(TextView)convertView.findViewById(R.id.miaoshu2);
				mHolder.mTextViewzheshimiaoshu2=(TextView)convertView.findViewById(R.id.zheshimiaoshu2);
				mHolder.mTextViewzheshimiaoshu=(TextView)convertView.findViewById(R.id.zheshimiaoshu);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			

			String url =allImage.get(position).getImageurl();

			// The url tag lets the download callback find this ImageView with findViewWithTag. If
			// the row is recycled for another url before the download ends, the lookup misses and
			// the bitmap does not land in the wrong row.
			mHolder.mImageView.setTag(allImage.get(position).getImageurl());

		
			// The listener captures position and re-reads allImage on click, so it opens whatever
			// entry sits at that index when tapped.
			mHolder.mImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Square_WantToGoActivity.this, ImageDetailsActivity.class);
					intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
					intent.putExtra("image_path", getImagePath(allImage.get(position).getImageurl()));
					intent.putExtra("imageurl", allImage.get(position).getImageurl());
					intent.putExtra("miaoshu", allImage.get(position).getMiaoshu());
					intent.putExtra("weizhi", allImage.get(position).getWeizhi());
					intent.putExtra("imageid", allImage.get(position).getImageid());
					intent.putExtra("fabuzheid", allImage.get(position).getFabuzheid());
					intent.putExtra("zuidarenshu", allImage.get(position).getZuidarenshu());
					intent.putExtra("yijingbaomingrenshu", allImage.get(position).getYijingbaomingrenshu());
					intent.putExtra("shijizi", "bushi");
					intent.putExtra("zuixiaonianling", allImage.get(position).getZuixiaonianling());
					intent.putExtra("zuidanianling", allImage.get(position).getZuidanianling());
					intent.putExtra("fabushijian", allImage.get(position).getFabushijian());
					intent.putExtra("view", allImage.get(position).getView());
					intent.putExtra("pubcoor", allImage.get(position).getPubcoor());
					intent.putExtra("viewcoor", allImage.get(position).getViewcoor());
					intent.putExtra("havebeenandwantto", "0");
					startActivity(intent);
				}
			});
			// The first two text fields show the joined count and the maximum count. The
			// description goes into the zheshimiaoshu field.
			mHolder.mTextViewmiaoshu.setText(allImage.get(position).getYijingbaomingrenshu());
			mHolder.mTextViewzuidarenshu.setText(allImage.get(position).getZuidarenshu());
			mHolder.mTextViewzheshimiaoshu.setText(allImage.get(position).getMiaoshu());
			Log.i("position",position+"");
			Log.i("allImage2",allImage2.size()+"");
			// The last row of an odd-sized final page has no right-hand entry, so the else branch
			// hides the right half. Because views are recycled, both branches must set visibility.
			if(position<allImage2.size()){
				mHolder.qwer.setVisibility(View.VISIBLE);
				Log.i("allImage2","55555555555555555555555555555"+allImage2.size());
				String url2=allImage2.get(position).getImageurl();
				mHolder.mImageView2.setTag(allImage2.get(position).getImageurl());
				mHolder.mTextViewmiaoshu2.setText(allImage2.get(position).getYijingbaomingrenshu());
				 
				mHolder.mTextViewzuidarenshu2.setText(allImage2.get(position).getZuidarenshu());
				mHolder.mTextViewzheshimiaoshu2.setText(allImage2.get(position).getMiaoshu());
				mHolder.mImageView2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Square_WantToGoActivity.this, ImageDetailsActivity.class);
						intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
						intent.putExtra("image_path", getImagePath(allImage2.get(position).getImageurl()));
						intent.putExtra("imageurl", allImage2.get(position).getImageurl());
						intent.putExtra("miaoshu", allImage2.get(position).getMiaoshu());
						intent.putExtra("weizhi", allImage2.get(position).getWeizhi());
						intent.putExtra("imageid", allImage2.get(position).getImageid());
						intent.putExtra("fabuzheid", allImage2.get(position).getFabuzheid());
						intent.putExtra("zuidarenshu", allImage2.get(position).getZuidarenshu());
						intent.putExtra("yijingbaomingrenshu", allImage2.get(position).getYijingbaomingrenshu());
						intent.putExtra("shijizi", "bushi");
						intent.putExtra("zuixiaonianling", allImage2.get(position).getZuixiaonianling());
						intent.putExtra("zuidanianling", allImage2.get(position).getZuidanianling());
						intent.putExtra("fabushijian", allImage2.get(position).getFabushijian());
						intent.putExtra("view", allImage2.get(position).getView());
						intent.putExtra("pubcoor", allImage2.get(position).getPubcoor());
						intent.putExtra("viewcoor", allImage2.get(position).getViewcoor());
						intent.putExtra("havebeenandwantto", "0");
						startActivity(intent);
					}
				});
				// The downloader is created on the first row that needs it and then reused for
				// every later row.
				if (mDownloader2 == null) {
					mDownloader2 = new ImageDownloader();
				}
				// The placeholder is set before each download so a recycled row does not keep the
				// previous row's image while the new one loads.
				mHolder.mImageView2.setImageResource(R.drawable.ceshi);
				if (mDownloader2 != null) {
					mDownloader2.imageDownload(url2, mHolder.mImageView2, "/littledate", Square_WantToGoActivity.this, new OnImageDownload() {
						
							@Override
							public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {

							ImageView task ;
							// Looks the view up by url across the whole list, not through
							// mimageView, because the row may have been rebound since the request.
							task = (ImageView) mListView.findViewWithTag(c_url);
							if (task != null) {

								task.setImageBitmap(bitmap);
								// Clearing the tag stops a later callback for the same url from
								// finding this view again.
								task.setTag("");
							}
							}
					});
				}
			
			} else {
				mHolder.qwer.setVisibility(View.GONE);
			}
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			mHolder.mImageView.setImageResource(R.drawable.ceshi);
			if (mDownloader != null) {
				// Uses the same lookup-by-tag scheme as the right image, with its own downloader.
				mDownloader.imageDownload(url, mHolder.mImageView, "/littledate", Square_WantToGoActivity.this, new OnImageDownload() {
					
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {

						ImageView task ;
						task = (ImageView) mListView.findViewWithTag(c_url);
						if (task != null) {
							

							task.setImageBitmap(bitmap);
							task.setTag("");
						}
						}
				});
			}
			
			return convertView;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the Umeng analytics session for this screen, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
