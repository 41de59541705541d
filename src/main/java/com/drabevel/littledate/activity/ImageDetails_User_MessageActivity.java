/*
 * Shows the posts of one publisher, whose id arrives as the "fabuzheid" extra, as a paged list of
 * rows with an image, a time and a description. onCreate calls get(), which builds a background
 * Runnable and a main-thread Handler. The Runnable posts the id and a page number to a server
 * script and parses the reply. The Handler appends each parsed page to allImage and refreshes the
 * list. A scroll listener installed by the Handler reruns the same Runnable for the next page,
 * tapping a row opens ImageDetailsActivity with that post's fields, and a broadcast receiver
 * registered while resumed closes the screen.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class ImageDetails_User_MessageActivity extends Activity {
	ListView mListView;
	MyListAdapter myListAdapter;
	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";

	SharedPreferences mShared = null;
	ImageDownloader mDownloader;          

	/**
	 * 打印标签
	 */
	private static final String TAG = "MainActivity"; 

	String zuixinid="0";
	/**
	 * Zero-based page number sent as "accept"; only the scroll listener raises it, so the first
	 * load always asks for page 0.
	 */
	int page = 0;
	/**
	 * Cleared once a page yields fewer than 20 items, after which the scroll listener starts no
	 * more loads.
	 */
	boolean jixujiazai = true;
	/**
	 * Every post loaded so far, in arrival order; it is written only by handler2 on the main
	 * thread and read by the adapter and the click listener.
	 */
	List <ImageInfo>allImage = new ArrayList<ImageInfo>();

	private Handler handler2=null;
	JSONParser jsonParser = new JSONParser();
	Runnable runnable;
	Thread thread;
	String userid;
	int m_flag=0;
	/**
	 * Registered in onResume and unregistered in onPause, so a close broadcast sent while the
	 * screen is paused is not received.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ImageDetails_User_MessageActivity.this.finish();
		}
	};
	String xiacimeiyoufabuzhexinxi = "no";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagedetails_date_userdata_message_layout);
		// Sends the bare "THISACTIVITYFINISH" action; this activity's own receiver filters on the
		// class-name-prefixed action, so this send does not close the activity itself.
		sendBroadcast(new Intent("THISACTIVITYFINISH"));
		userid = getIntent().getStringExtra("fabuzheid");
		xiacimeiyoufabuzhexinxi = getIntent().getStringExtra("xiacimeiyoufabuzhexinxi");


		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		get();
		// get() has already run, so runnable and handler2 exist before any thread uses them; with
		// no active network nothing loads and only a toast is shown.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			// This first thread is not stored in thread, so the alive check in the scroll listener
			// does not see it.
			new Thread(runnable).start();
		} else {
			Toast.makeText(ImageDetails_User_MessageActivity.this, "请先链接您的网络", Toast.LENGTH_SHORT).show();
		}
		Util.flag=0;
		mListView = (ListView) findViewById(R.id.mylistmessage);
		// The adapter is created here but only attached to the list in handler2, when the first
		// page arrives.
		myListAdapter = new MyListAdapter();
	}

	/**
	 * 获取图片的本地存储路径。
	 * 
	 * @param imageUrl
	 *            图片的URL地址。
	 * @return 图片的本地存储路径。
	 */
	private String getImagePath(String imageUrl) {
		// For "a/b/photo.jpg" the name is "photo.jpg" and the result is
		// "/mnt/sdcard/littledate/photo.jpg"; with no slash, lastIndexOf gives -1 and the whole
		// string becomes the name.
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

	/**
	 * Builds the loader and its handler without starting anything; callers start runnable on a new
	 * thread afterwards.
	 */
	public void get(){
		Log.i("222222222222222", "456464564646546");
		// One list shared by every run of the runnable; each run clears and refills it before the
		// request.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		runnable = new Runnable() { 
			@Override
			public void run() {
				params.clear();
				// page is read when the thread runs, so the increment made just before start
				// selects the next page.
				params.add(new BasicNameValuePair("accept",page+""));
				Log.i("----------", page+"");
				params.add(new BasicNameValuePair("userdynamic_id",userid));

				try {
					// getting JSON string from URL
					final String url_up="http://server.example/xiaoyue_code/php_code/dynamic.php";
					final JSONObject json = jsonParser.makeHttpRequest(url_up, "POST", params);

					// The whole reply text is compared; a reply of exactly {"img":null} sends no
					// message, so the list and jixujiazai stay as they were.
					if (!"{\"img\":null}".equals(json.toString())){
						final JSONArray api = json.getJSONArray("img");
						List<ImageInfo>pageImages = new ArrayList<ImageInfo>();
						for(int i = 0; i < api.length(); i++){
							JSONObject c = api.getJSONObject(i);
							ImageInfo imageinfo=new ImageInfo();
							imageinfo.setWeizhi(c.getString("publishplace"));
							imageinfo.setImageurl(c.getString("imgurl"));
							imageinfo.setMiaoshu(c.getString("imgdesc"));
							imageinfo.setView(c.getString("view"));
							imageinfo.setFabushijian(c.getString("publishtime"));
							imageinfo.setQumeiquguo(c.getString("ifgone"));
							imageinfo.setViewcoor(c.getString("viewcoor"));
							Log.i("444444444", c.getString("viewcoor")+"33333");
							imageinfo.setYijingbaomingrenshu(c.getString("acceptednum"));
							imageinfo.setPubcoor(c.getString("pubcoor"));
							imageinfo.setImageid(c.getString("imgid"));
							imageinfo.setZuidanianling(c.getString("age_next"));
							imageinfo.setZuixiaonianling(c.getString("age"));
							imageinfo.setZuidarenshu(c.getString("num_next"));
							// Entries whose imgid reads "null" are dropped. If the server sends 20
							// rows and one of them has a null id, the page holds 19 items, and
							// handler2 then treats it as the last page.
							if(!"null".equals(c.getString("imgid"))){
								pageImages.add(imageinfo);
							}
						}
						// what = 1 is the only code handleMessage acts on; obj carries the
						// filtered page.
						handler2.sendMessage(handler2.obtainMessage(1, pageImages));
					}

				} catch (Exception e) {
					e.printStackTrace();
					// The catch block runs on the worker thread, so the toast is posted to the UI
					// thread.
					runOnUiThread(new Runnable() { public void run() { Toast.makeText(ImageDetails_User_MessageActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
				}
			}
		};

		try{
			// The no-argument Handler binds to the looper of the thread that calls get(); that is
			// the main thread via onCreate, so handleMessage may touch views.
			handler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						List <ImageInfo>pageImages = (List)msg.obj;
						// The size is counted after the null-id filter, not on the raw server row
						// count.
						if(pageImages.size()<20){
							jixujiazai=false;
						}
						for(int i=0;i<pageImages.size();i++){
							allImage.add(pageImages.get(i));
						}
						// The adapter is set again for every page, which puts the list back at its
						// start; the posted selection below runs after that layout.
						mListView.setAdapter(myListAdapter);
						mListView.post(new Runnable() {
							@Override
							public void run() {
								// Positions the list 22 rows before the end; with 40 items loaded
								// that is row 18.
								mListView.setSelection(allImage.size()-22);
							}
						});
						// The click and scroll listeners are reinstalled on every page, and each
						// replaces the previous one.
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(ImageDetails_User_MessageActivity.this, ImageDetailsActivity.class);
								intent.putExtra("image_path", getImagePath(allImage.get(position).getImageurl()));
								intent.putExtra("imageurl", allImage.get(position).getImageurl());
								intent.putExtra("miaoshu", allImage.get(position).getMiaoshu());
								intent.putExtra("pubcoor", allImage.get(position).getPubcoor());
								intent.putExtra("weizhi", allImage.get(position).getWeizhi());
								intent.putExtra("view", allImage.get(position).getView());
								intent.putExtra("shijizi", "bushi");
								intent.putExtra("zuidarenshu", allImage.get(position).getZuidarenshu());
								intent.putExtra("zuixiaonianling", allImage.get(position).getZuixiaonianling());
								intent.putExtra("zuidanianling", allImage.get(position).getZuidanianling());
								intent.putExtra("imageid", allImage.get(position).getImageid());
								intent.putExtra("fabushijian", allImage.get(position).getFabushijian());
								intent.putExtra("viewcoor", allImage.get(position).getViewcoor());
								intent.putExtra("yijingbaomingrenshu", allImage.get(position).getYijingbaomingrenshu());
								intent.putExtra("weizhi", allImage.get(position).getWeizhi());
								intent.putExtra("xiacimeiyoufabuzhexinxi", "yes");
								// The flag is inverted: "ifgone" equal to "1" sends "0", and any
								// other value sends "1".
								if(allImage.get(position).getQumeiquguo().equals("1")){
									intent.putExtra("havebeenandwantto", "0");
								}else{
									intent.putExtra("havebeenandwantto", "1");
								}
								startActivity(intent);
							}
						});

						mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								// load the next page once scrolling stops at the last item
								if(scrollState==SCROLL_STATE_IDLE){
									if(view.getLastVisiblePosition() == view.getCount()-1){
										// The page number is raised before the runnable reads it,
										// only when a load starts: none while the previous page is
										// still loading, nor after the last page.
										if(jixujiazai && (thread == null || !thread.isAlive())){
											page++;
											if(page>0){
												thread = new Thread(runnable);
												thread.start();
											}
										}

									}
								}
							}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
												 int totalItemCount) {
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
	 * Presents allImage one post per row; getItem returns the image URL rather than the ImageInfo.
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

		private ViewHolder mHolder;

		@Override
		public View getView(int position, View convertView,
							ViewGroup parent) {
			// A recycled row keeps its ViewHolder in its tag, so the child views are looked up
			// only when a row is inflated.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.date_userdata_message_listview_item, null);
				mHolder = new ViewHolder();
				mHolder.mImageView= (ImageView) convertView.findViewById(R.id.image111);
				mHolder.mTextViewtime = (TextView) convertView.findViewById(R.id.time);
				mHolder.mTextViewmiaoshu= (TextView) convertView.findViewById(R.id.miaoshu);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			String url = allImage.get(position).getImageurl();
			// The URL tag lets the download callback find this ImageView again by its URL once the
			// image arrives.
			mHolder.mImageView.setTag(allImage.get(position).getImageurl());
			mHolder.mTextViewtime.setText(allImage.get(position).getFabushijian());
			mHolder.mTextViewmiaoshu.setText(allImage.get(position).getMiaoshu());
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			// The placeholder covers a recycled row's old bitmap until the download callback sets
			// the new one.
			mHolder.mImageView.setImageResource(R.drawable.ic_launcher);
			if (mDownloader != null) {
				mDownloader.imageDownload(url, mHolder.mImageView,
						"/littledate", ImageDetails_User_MessageActivity.this,
						new OnImageDownload() {
							@Override
							public void onDownloadSucc(Bitmap bitmap,
													   String c_url, ImageView mimageView) {
								// The lookup is by tag, not through mimageView, so a row recycled
								// to another URL no longer matches and is not overwritten;
								// clearing the tag afterwards stops a later callback for the same
								// URL from matching this view.
								ImageView mImageView = (ImageView) mListView.findViewWithTag(c_url);
								if (mImageView != null) {
									mImageView.setImageBitmap(bitmap);
									mImageView.setTag("");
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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		IntentFilter filter = new IntentFilter();
		// The action is "ImageDetails_User_MessageActivityTHISACTIVITYFINISH", distinct from the
		// plain action sent in onCreate.
		filter.addAction("ImageDetails_User_MessageActivity"+"THISACTIVITYFINISH");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// This must pair with the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(broadcastReceiver);
	}

}
