/*
 * Shows the signed-in user's collected images as a scrolling list, loaded page by page from a
 * server endpoint. onCreate reads the user id from shared preferences, calls get() to build the
 * background loader and its main-thread Handler, then starts the first load only if a network is
 * active. The loader posts each parsed page to the Handler, which appends it to allImage, attaches
 * the adapter and installs click and scroll listeners. Reaching the bottom of the list starts the
 * next page on a new thread. The adapter reads allImage on the main thread and fetches thumbnails
 * asynchronously, matching finished downloads to rows by URL tag.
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

public class User_CollectionActivity extends Activity {
	
	/**
	 * Opened in onCreate; the user id read from it is sent with every page request.
	 */
	SharedPreferences mShared = null;

	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	private static final String TAG = "MainActivity";
	ListView mListView;
	MyListAdapter myListAdapter;
	ImageDownloader mDownloader;
	Runnable runnable;
	Thread thread;
	String userid;
	String zuixinid="0";
	/**
	 * Zero-based page index sent to the server; it is raised by one before each later load.
	 */
	int page=0;
	/**
	 * Every loaded row in display order; only handler2 appends to it, on the main thread, and the
	 * adapter and click listener read it.
	 */
	List<ImageInfo> allImage=new ArrayList<ImageInfo>();
	/**
	 * Created in get(), which must run before the loader thread starts, because the loader
	 * delivers its pages through it.
	 */
	private Handler handler2 = null;
	JSONParser jsonParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_userdata_collection_layout);
		mShared = getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
		// Null when no id has been stored.
		userid= mShared.getString(USER_ID, null);

		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		get();
		// get() has just built runnable and handler2, so the thread started below has somewhere to
		// deliver results. Without an active network no load starts, and the adapter and
		// listeners, which are only set when a page arrives, stay uninstalled.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null&&networkInfo.isAvailable()) {
			new Thread(runnable).start();
		} else {
			Toast.makeText(this, "请先链接您的网络", Toast.LENGTH_SHORT).show();
		}
		Util.flag = 0;
		// Assigned after the loader thread starts; this is still in time because handler2 runs on
		// the main thread and cannot handle the loader's message until onCreate returns.
		mListView = (ListView) findViewById(R.id.mylistmessage);
		myListAdapter = new MyListAdapter();
		

	}

	/**
	 * Binds each ImageInfo in allImage to a row; getItem returns the row's image URL rather than
	 * the object, and ids are just positions.
	 */
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allImage.size();
		}

		@Override
		public Object getItem(int position) {
			return allImage.get(position).getImageurl();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
private class ViewHolder {
		    ImageView mImageView;
		    TextView mTextViewtime;
			TextView mTextViewmiaoshu;
		}
		/**
		 * One holder shared by the adapter; getView reassigns it on every call, so it only ever
		 * refers to the row being bound.
		 */
		private ViewHolder mHolder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The three views are inflated and looked up only for a new row; recycled rows carry
			// their holder as the tag.
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.date_userdata_message_listview_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.image111);
				mHolder.mTextViewtime=(TextView) convertView
						.findViewById(R.id.time);
				mHolder.mTextViewmiaoshu=(TextView) convertView
						.findViewById(R.id.miaoshu);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();

			}

			String url = allImage.get(position).getImageurl();
			// Tagging the image view with its URL lets the download callback find the row that
			// still shows this URL after recycling.
			mHolder.mImageView.setTag(allImage.get(position).getImageurl());
			mHolder.mTextViewtime.setText(allImage.get(position).getShoucangshijian());
			mHolder.mTextViewmiaoshu.setText(allImage.get(position).getMiaoshu());
			
			// Created lazily for the first row and reused for all later downloads.
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();

			}


			
			
			// The placeholder is set first, so a recycled row does not keep showing the previous
			// row's picture while this one downloads.
			mHolder.mImageView.setImageResource(R.drawable.ic_launcher);
			if (mDownloader != null) {

				mDownloader.imageDownload(url, mHolder.mImageView, "/littledate",
						User_CollectionActivity.this, new OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageView) {
								
								// The row may have been recycled, so look the view up by its URL tag
								ImageView imageView = (ImageView) mListView
										.findViewWithTag(c_url);
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
									// Clearing the tag stops a later download of the same URL from
									// finding this view once it has been reused for another row.
									imageView.setTag("");
								}
								
								
									
							}
						});
			}

			return convertView;
		}

	}
	
	
	
	private String getImagePath(String imageUrl) {
		int lastSlashIndex = imageUrl.lastIndexOf("/");
		String imageName = imageUrl.substring(lastSlashIndex + 1);
		String imageDir = "/mnt/sdcard/littledate/";
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String imagePath = imageDir + imageName;
		return imagePath;
	}

	
	int m_flag=0;
	boolean jixujiazai=true;
	/**
	 * Builds the loader runnable and handler2 without starting anything; each run of runnable
	 * performs one POST for the current page value.
	 */
	public void get() {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		runnable = new Runnable() {
			@Override
			public void run() {
				
				// params is one list shared by every run, so it is emptied before this page's
				// values are added.
				params.clear();
				params.add(new BasicNameValuePair("page", ""+page));
				params.add(new BasicNameValuePair("userid", userid));

				try {
					

					String url_up = "http://api.example/xiaoyue_code/php_code/collect_list.php";

					JSONObject json = jsonParser.makeHttpRequest(url_up,
							"POST", params);
					// A response whose text is exactly an img of null sends no message, so the
					// list and jixujiazai stay as they are.
					if("{\"img\":null}".equals(json.toString())){
						
					}else{
						JSONArray jsonArray = json.getJSONArray("img");
						List<ImageInfo> pageImages = new ArrayList<ImageInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);

							ImageInfo imageinfo = new ImageInfo();

							imageinfo.setWeizhi(jsonObject2
									.getString("publishplace"));
							imageinfo.setImageurl(jsonObject2
									.getString("imgurl"));
							imageinfo.setMiaoshu((jsonObject2
							.getString("imgdesc")));
							imageinfo.setFabuzheid(jsonObject2
									.getString("userid"));
							imageinfo.setFabushijian(jsonObject2
									.getString("real_time"));
							imageinfo.setShoucangshijian(jsonObject2
									.getString("pulishtime"));
							imageinfo.setQumeiquguo(jsonObject2
									.getString("ifgone"));
							imageinfo.setZuidarenshu(jsonObject2
									.getString("num_n"));
							imageinfo.setZuixiaonianling(jsonObject2
									.getString("age"));
							imageinfo.setZuidanianling(jsonObject2
									.getString("age_n"));
							imageinfo.setYijingbaomingrenshu(jsonObject2
									.getString("acceptednum"));
							imageinfo
									.setView(jsonObject2.getString("view"));
							imageinfo.setPubcoor(jsonObject2.getString("pubcoor"));
							imageinfo.setViewcoor(jsonObject2.getString("viewcoor"));
							imageinfo
							.setImageid(jsonObject2.getString("imgid"));
							
							
							
							// Rows whose imgid is the text "null" are parsed but not shown.
							if(!"null".equals(jsonObject2.getString("imgid"))){
								pageImages.add(imageinfo);
							}
							
						}
						// what 1 marks a page; arg1 carries the raw entry count and obj the
						// filtered rows, handled on the main thread.
						handler2.sendMessage(handler2.obtainMessage(1, jsonArray.length(), 0, pageImages));
						}

				} catch (Exception e) {
					// A network or parse failure sends no message, so the list stays unchanged;
					// the user is told with a toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() { public void run() { Toast.makeText(User_CollectionActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
				}

			}
		};

		try {
			// Built on the main thread during onCreate, so handleMessage runs there and may touch
			// allImage and the list view.
			handler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						List<ImageInfo> pageImages = (List<ImageInfo>) msg.obj;
						// Fewer than 20 entries from the server (arg1, counted before rows with a
						// "null" imgid were dropped) is taken as the last page and stops loading.
						if(msg.arg1<20){
							jixujiazai=false;
						}
						for (int i = 0; i < pageImages.size(); i++) {
							allImage.add(pageImages.get(i));
						}
						
						// The adapter and both listeners are set again for every page; setting the
						// adapter rebuilds the list, so the next step restores a scroll position.
						mListView.setAdapter(myListAdapter);
						// Posted so it runs after the list lays out the new adapter; it selects
						// size minus 22, e.g. row 18 after a second page brings allImage to 40,
						// placing the view near where the previous page ended.
						mListView.post(new Runnable() {
							public void run() {
								mListView.setSelection(allImage.size() - 22);
							}
						});
						mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Opens the detail screen for the tapped row, passing its fields
								// as string extras and a local cache path for the image.
								Intent intent = new Intent(
										User_CollectionActivity.this,
										ImageDetailsActivity.class);
								intent.putExtra("image_path",
										getImagePath(allImage.get(position)
												.getImageurl()));
								intent.putExtra("imageurl", allImage.get(position)
										.getImageurl());
								intent.putExtra("miaoshu", allImage.get(position)
										.getMiaoshu());
								intent.putExtra("shijizi", "bushi");
								intent.putExtra("weizhi", allImage.get(position)
										.getWeizhi());
								intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
								
								intent.putExtra("imageid", allImage.get(position)
										.getImageid());
								intent.putExtra("fabushijian", allImage.get(position)
										.getFabushijian());
								intent.putExtra("fabuzheid", allImage.get(position)
										.getFabuzheid());
								intent.putExtra("yijingbaomingrenshu", allImage.get(position)
										.getYijingbaomingrenshu());
								intent.putExtra("zuidarenshu", allImage.get(position)
										.getZuidarenshu());
								intent.putExtra("view", allImage.get(position)
										.getView());
								intent.putExtra("pubcoor", allImage.get(position).getPubcoor());
								intent.putExtra("viewcoor", allImage.get(position).getViewcoor());
								intent.putExtra("zuidanianling", allImage.get(position)
										.getZuidanianling());
								
								intent.putExtra("zuixiaonianling", allImage.get(position)
										.getZuixiaonianling());
								
								// The gone flag is inverted for the detail screen: "1" becomes
								// "0", any other value becomes "1".
								if(allImage.get(position)
										.getQumeiquguo().equals("1")){
									intent.putExtra("havebeenandwantto", "0");
								}else{
									intent.putExtra("havebeenandwantto", "1");
									}
								
								startActivity(intent);
							}
						});
						
						
						mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								// A load is considered only when scrolling stops with the last row
								// visible.
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
										&& view.getLastVisiblePosition() == view.getCount() - 1) {    
                                    //加载更多功能的代码  
									
									
									// page goes up only when a load starts, and none starts
									// while the previous page is still loading.
									if (jixujiazai&&(thread==null||!thread.isAlive())) {
										
										page++;
										thread=new Thread(runnable);
										thread.start();
										
										
									}
									
								}
								
								
							}

							// Left empty; loads start only from onScrollStateChanged.
							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								
								}});
						
						
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports resume and pause to the MobclickAgent analytics library for each visit to this
	 * screen.
	 */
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
