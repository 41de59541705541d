/*
 * Shows a signed-in user's own posts as a paged list, fetching pages from a PHP endpoint on a
 * worker thread and handing each parsed page to a UI-thread Handler. The Runnable and the Handler
 * are both built in get(); the Runnable posts the page number and user id, turns the JSON rows
 * into ImageInfo objects and sends them as one message. The Handler appends them to allImage,
 * rebinds the adapter and installs click and scroll listeners. The scroll listener requests the
 * next page when the list rests at its last row. The adapter fills rows from allImage and loads
 * thumbnails through ImageDownloader.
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

public class User_MessageActivity extends Activity {
	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	SharedPreferences mShared = null;
	ListView mListView;
	private static final String TAG = "MainActivity";
	ImageDownloader mDownloader;
	String userid;
	MyListAdapter myListAdapter;
	String zuixinid = "0";
	/**
	 * Zero-based page index sent to the server as "accept"; only the scroll listener advances it,
	 * right before it starts a load thread.
	 */
	int page = 0;
	/**
	 * Stays true until a page reports fewer than 20 rows; once false, reaching the bottom of the
	 * list starts no more loads.
	 */
	boolean jixujiazai = true;
	Runnable runnable;
	/**
	 * Latest scroll-triggered load thread, checked with isAlive so a new page is not requested
	 * while one is running; the first load from onCreate is started on an unstored thread.
	 */
	Thread thread;
	List<ImageInfo> allImage = new ArrayList<ImageInfo>();// 包含了所有的JSON信息的数组
	/**
	 * Created in get() on the UI thread, so handleMessage runs there, and it is the only code that
	 * changes allImage and the list's adapter and listeners.
	 */
	private Handler handler2 = null; 
	JSONParser jsonParser = new JSONParser();
	int m_flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_userdata_message_layout);
		mShared = getSharedPreferences(SHARED_MAIN, Activity.MODE_PRIVATE);
		// Null when no id has been saved under USER_ID.
		userid = mShared.getString(USER_ID, null);
		View backbt = this.findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		get();
		// get() must already have built runnable and handler2 here; without an available network
		// no request starts and the list stays empty.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			new Thread(runnable).start();
		} else {
			Toast.makeText(this, "请先链接您的网络", Toast.LENGTH_SHORT).show();
		}
		Util.flag = 0;
		// Assigning these after starting the thread still works because handler2 delivers on the
		// UI thread, which cannot process the page message until onCreate returns.
		mListView = (ListView) findViewById(R.id.mylistmessage);
		myListAdapter = new MyListAdapter();
		
	}
	
	private String getImagePath(String imageUrl){
		int lastSlashIndex = imageUrl.lastIndexOf("/");
		String imageName = imageUrl.substring(lastSlashIndex + 1);
		String diskDir = "/mnt/sdcard/littledate/";
		File file = new File(diskDir);
		// Creates the directory as a side effect on every call, including calls made only to build
		// a click intent.
		if(!file.exists()){
			file.mkdirs();
		}
		String imagePath = diskDir + imageName;
		return imagePath;
	}
	
	public void get() {
		// One list shared by every run of the Runnable, so it is cleared first to keep repeated
		// loads from piling up parameters.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
  
		runnable = new Runnable() {
			@Override
			public void run() {
				
				params.clear();
				params.add(new BasicNameValuePair("accept", "" + page));//用来控制获取第几页
				params.add(new BasicNameValuePair("userdynamic_id", userid));
					try {
						
						String url_up = "http://api.example/xiaoyue_code/php_code/dynamic.php"; 
						JSONObject json = jsonParser.makeHttpRequest(
								url_up, "POST", params);

						
						// Exact text match on the server's empty reply; in that case the run ends
						// without sending a message, leaving jixujiazai unchanged.
						if (!"{\"img\":null}".equals(json.toString())) {							
							JSONArray jsonArray = json.getJSONArray("img");								
							List<ImageInfo> pageImages = new ArrayList<ImageInfo>();
							// A row that lacks any of these keys throws JSONException, which drops
							// the whole page and reaches the catch below.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(i);
								ImageInfo imageinfo = new ImageInfo();
								imageinfo
										.setImageid(jsonObject2.getString("imgid"));
								imageinfo.setImageurl(jsonObject2
										.getString("imgurl"));
								imageinfo.setMiaoshu(jsonObject2
										.getString("imgdesc"));
								imageinfo.setFabuzheid(jsonObject2
										.getString("userid"));
								imageinfo
										.setFabushijian(jsonObject2
												.getString("publishtime"));
								imageinfo.setQumeiquguo(jsonObject2.getString("ifgone"));
								imageinfo.setWeizhi(jsonObject2.getString("publishplace"));
								imageinfo.setZuidarenshu(jsonObject2.getString("num_next"));
								imageinfo.setZuixiaonianling(jsonObject2.getString("age"));
								imageinfo.setZuidanianling(jsonObject2.getString("age_next"));
								imageinfo.setView(jsonObject2.getString("view"));
								imageinfo.setPubcoor(jsonObject2.getString("pubcoor"));
								imageinfo.setViewcoor(jsonObject2.getString("viewcoor"));
								imageinfo.setYijingbaomingrenshu(jsonObject2.getString("acceptednum"));
								// Rows whose id is the literal text "null" are parsed but not
								// kept.
								if(!"null".equals(jsonObject2.getString("imgid"))){
								pageImages.add(imageinfo);									
								}
							}
							// arg1 carries the raw row count, so skipped rows still count toward
							// the 20-row page test.
							handler2.sendMessage(handler2.obtainMessage(1,
									jsonArray.length(), 0, pageImages));
							
						} else {
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// This runs on the worker thread, so the Toast is posted to the UI thread.
						runOnUiThread(new Runnable() { public void run() { Toast.makeText(User_MessageActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
					}
				}
		};
		try {
			handler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						List<ImageInfo> pageImages = (List<ImageInfo>) msg.obj;
						// A page shorter than 20 rows is taken as the last one, and scrolling
						// stops requesting more. arg1 is the count the server sent, before null
						// ids were filtered out.
						if (msg.arg1 < 20) {
							jixujiazai = false;
						}
																
						// Pages are appended in arrival order, so positions in allImage match list
						// positions across pages.
						for (int i = 0; i < pageImages.size() ; i++) {
							allImage.add(pageImages.get(i));
						}
						
						// Setting the adapter again each page rebinds the list to the grown
						// allImage, which moves the view back to the top, so the selection is
						// restored after layout.
						mListView.setAdapter(myListAdapter);
						mListView.post(new Runnable() {
						    	@Override
								public void run() {
					    		// Example: after two 20-row pages allImage has 40 rows, so the
					    		// list jumps to row 18, two rows above the start of the new page.
					    		mListView.setSelection(allImage.size()-22);
					    	}
						});
					    
						// Listeners are reinstalled with every page; they read allImage by
						// position at click time, so they always see the current list.
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Log.i("1111", ""+getImagePath(allImage.get(position).getImageurl()));
								if(getImagePath(allImage.get(position).getImageurl()).length()!= 0){
								Intent intent = new Intent(User_MessageActivity.this, ImageDetailsActivity.class);	
								intent.putExtra("shijizi", "shi");
								intent.putExtra("image_path", getImagePath(allImage.get(position).getImageurl()));
								intent.putExtra("imageurl", allImage.get(position).getImageurl());
								intent.putExtra("miaoshu", allImage.get(position).getMiaoshu());
								intent.putExtra("weizhi", allImage.get(position).getWeizhi());
								intent.putExtra("imageid",
										allImage.get(position).getImageid());
								intent.putExtra("fabushijian",
										allImage.get(position).getFabushijian());
								intent.putExtra("fabuzheid",
										allImage.get(position).getFabuzheid());
								intent.putExtra("zuidarenshu",
										allImage.get(position).getZuidarenshu());
								intent.putExtra("zuidanianling",
										allImage.get(position).getZuidanianling());
								intent.putExtra("zuixiaonianling",
										allImage.get(position).getZuixiaonianling());
								intent.putExtra("view",
										allImage.get(position).getView());
								intent.putExtra("pubcoor", allImage.get(position).getPubcoor());
								intent.putExtra("viewcoor", allImage.get(position).getViewcoor());
								intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
								intent.putExtra("yijingbaomingrenshu", allImage.get(position).getYijingbaomingrenshu());
								// Inverts the flag: a row with "1" is sent as "0", any other value
								// as "1".
								if(allImage.get(position).getQumeiquguo().equals("1")){
									intent.putExtra("havebeenandwantto", "0");
								}else {
									intent.putExtra("havebeenandwantto", "1");
								}
								startActivity(intent);
								}
							}

						});
						
						mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,int scrollState) {
								// Fires only when scrolling has stopped with the final row on
								// screen, not on every scroll movement.
								if (scrollState ==  AbsListView.OnScrollListener.SCROLL_STATE_IDLE  && view.getLastVisiblePosition() == view.getCount() - 1  ) {

									// The page counter advances only when a request starts, and
									// none starts while the previous page is still loading.
									if (jixujiazai == true && (thread == null || !thread.isAlive())) {
										// Incremented before the thread starts so the Runnable
										// reads the new page number when it builds its parameters.
										page++;
										thread = new Thread(runnable);
										thread.start();
									}
								} 
							}
							
							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
							}
						});
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen to the Umeng analytics agent; the onPause call below closes that
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class MyListAdapter extends BaseAdapter {
		private ViewHolder mHolder;

		@Override
		public int getCount() {
			return allImage.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the image URL string rather than the ImageInfo object.
			return allImage.get(position).getImageurl();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled: a new one is inflated and given a ViewHolder only when the
			// list has none to reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.date_userdata_message_listview_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.image111);
				mHolder.mTextViewtime = (TextView) convertView
						.findViewById(R.id.time);
				mHolder.mTextViewmiaoshu = (TextView) convertView
						.findViewById(R.id.miaoshu);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			String url = allImage.get(position).getImageurl();

			// Tagging the ImageView with its URL lets the download callback find the view that
			// still shows this URL.
			mHolder.mImageView.setTag(allImage.get(position).getImageurl());
			mHolder.mTextViewtime.setText(allImage.get(position).getFabushijian());
			mHolder.mTextViewmiaoshu.setText(allImage.get(position).getMiaoshu());

			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			// A placeholder is shown first so a recycled row does not keep the previous row's
			// image while the new one loads.
			mHolder.mImageView.setImageResource(R.drawable.ic_launcher);

			if (mDownloader != null) {
				mDownloader.imageDownload(url, mHolder.mImageView,"/littledate", User_MessageActivity.this,
						new OnImageDownload() {
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageView) {
								
								// Looks the view up by URL instead of using the passed-in view; if
								// the row was recycled for another URL, no match is found and the
								// bitmap is not applied.
								ImageView imageV = (ImageView) mListView.findViewWithTag(c_url);
								if (imageV != null) {

									imageV.setImageBitmap(bitmap);
									// Clearing the tag after setting the bitmap means a later
									// callback for the same URL will not match this view.
									imageV.setTag("");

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

}
