/*
 * Shows a two-column, paged list of pictures fetched from a server, and opens a detail screen when
 * a picture is tapped. onCreate calls get() to build a background runnable and a main-thread
 * handler, then starts the runnable if a network is available. The runnable posts the current page
 * number, parses the returned img array into ImageInfo objects and hands the list to the handler.
 * The handler splits the list between allImage and allImage2, attaches MyListAdapter and installs
 * a scroll listener. When scrolling stops on the last row, page is advanced and the same runnable
 * runs again, until a page comes back with fewer than 20 entries.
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

public class Square_HaveBeenToActivity extends Activity{
   /**
    * Preferences file named by SHARED_MAIN; onCreate reads the user id from it under the USER_ID
    * key.
    */
   SharedPreferences mShared = null;
	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	private static final String TAG = "MainActivity";
	ListView mListView;
	/**
	 * The left and right columns have separate downloaders, each created the first time getView
	 * needs it.
	 */
	ImageDownloader mDownloader;
	ImageDownloader  mDownloader2;
	MyListAdapter myListAdapter; // 适配器
	 /**
	  * runnable is built once in get() and reused for every page load; thread holds only loads
	  * started from the scroll listener, so it can be checked for a load still running.
	  */
	 Runnable runnable;
	 Thread thread;
	 String userid;
	 TextView message;
	 String zuixinid = "0";
	 /**
	  * Zero-based page number sent to the server as accept; a full page holds 20 entries, which
	  * make 10 rows.
	  */
	 int page = 0;// 第几页
	 /**
	  * Set to false once a page returns fewer than 20 entries, and after that the scroll listener
	  * starts no more loads.
	  */
	 boolean jixujiazai = true;// 是否继续加载

	 List<ImageInfo> allImage = new ArrayList<ImageInfo>(); // 存放下标为偶数的图片
	 List<ImageInfo> allImage2 = new ArrayList<ImageInfo>(); // 存放下标为奇数的图片

	 /**
	  * Created in get() on the main thread, so its messages are handled there; the runnable sends
	  * to it, so get() must run before the first load.
	  */
	 private Handler handler2 = null;
		JSONParser jsonParser = new JSONParser();
		
		
		int m_flag=0;

	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.guangchang_layout);
			mShared = getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
			userid = mShared.getString(USER_ID, null);
			View backbt=findViewById(R.id.ic_backbt);
			backbt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Square_HaveBeenToActivity.this.finish();
				}
			});
			
			message=(TextView)findViewById(R.id.message);
		    message.setText("Ta们去过");		
		    EditText editext=(EditText)findViewById(R.id.etsearch);
		    editext.setVisibility(View.GONE);
		    View editext2=findViewById(R.id.etsearch2);
		    editext2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(Square_HaveBeenToActivity.this,ImageSearchActivity.class);
					intent.putExtra("havebeenanwantto", "havebeen");
					startActivity(intent);
				}
			});
		
			get();
			ConnectivityManager connectivityManager = (ConnectivityManager) Square_HaveBeenToActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectivityManager.getActiveNetworkInfo();
			// Without an available network only the toast is shown and no load is started.
			if (network != null&& network.isAvailable()) { 
				new Thread(runnable).start();
			} else {
				Toast.makeText(Square_HaveBeenToActivity.this, "请先链接您的网络", Toast.LENGTH_SHORT).show();
			}
			Util.flag = 0;
			
			// These are assigned after the thread starts, which is still in time: the handler's
			// message is processed on the main thread only after onCreate returns.
			mListView = (ListView) findViewById(R.id.mylistmessage);
			myListAdapter = new MyListAdapter();
		}
		/**
		 * Holds a row's left and right picture and caption, found once per inflated row and kept
		 * as the row view's tag.
		 */
		private class ViewHolder {
			ImageView mImageView;
			ImageView mImageView2;
			
			TextView mTextViewzheshimiaoshu;
			TextView mTextViewzheshimiaoshu2;
		}

		/*
		 * @获取ListView内容的适配器 @MyListAdapter
		 */
		private class MyListAdapter extends BaseAdapter {

			/**
			 * Holder of the row currently being bound; it is reassigned at each getView call.
			 */
			private ViewHolder mHolder;

			@Override
			public int getCount() {

				// One row per left-column picture; the right column never holds more, so this
				// counts every row.
				return allImage.size();

			}

			@Override
			public Object getItem(int i) {
				// The item is the left picture's URL, and getItemId simply returns the position.
				return allImage.get(i).getImageurl();
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			// ListView在加载getView
			@Override
			public View getView(final int i, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.havebeen_listview,null);
					mHolder = new ViewHolder();
					mHolder.mImageView = (ImageView) view.findViewById(R.id.image111);
					mHolder.mImageView2 = (ImageView) view.findViewById(R.id.image1112);
					mHolder.mTextViewzheshimiaoshu2 = (TextView) view.findViewById(R.id.zheshimiaoshu2);
					mHolder.mTextViewzheshimiaoshu = (TextView) view.findViewById(R.id.zheshimiaoshu);
						
					view.setTag(mHolder);
				} else {
					mHolder = (ViewHolder) view.getTag();
				}	
				// 0.现获得URl地址
				String url = allImage.get(i).getImageurl();
				// The URL tag lets the download callback find this view later; if the row is
				// recycled for another picture the tag changes, and the old callback no longer
				// finds it.
				mHolder.mImageView.setTag(allImage.get(i).getImageurl());
				// i is captured, so a tap reads the entry at that index when it happens and
				// forwards its fields, together with the local cache path from getImagePath, to
				// the detail screen.
				mHolder.mImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Square_HaveBeenToActivity.this,
								ImageDetailsActivity.class);
						intent.putExtra("image_path",
								getImagePath(allImage.get(i).getImageurl()));
						intent.putExtra("xiacimeiyoufabuzhexinxi","no");
						intent.putExtra("shijizi","bushi");
						intent.putExtra("imageurl",allImage.get(i).getImageurl());
						intent.putExtra("miaoshu",allImage.get(i).getMiaoshu());
						intent.putExtra("weizhi",allImage.get(i).getWeizhi());
						intent.putExtra("imageid",allImage.get(i).getImageid());
						intent.putExtra("fabushijian",allImage.get(i).getFabushijian());
						intent.putExtra("fabuzheid",allImage.get(i).getFabuzheid());
						intent.putExtra("view",allImage.get(i).getView());
						intent.putExtra("pubcoor",allImage.get(i).getPubcoor());
						Log.i("fabuzheid",""+allImage.get(i).getFabuzheid());
						intent.putExtra("havebeenandwantto","1");
						startActivity(intent);
					}
				});
				mHolder.mTextViewzheshimiaoshu.setText(allImage.get(i).getMiaoshu());	
				Log.i("position",""+i);
				Log.i("allImage2", ""+allImage2.size());
				// allImage2 is never longer than allImage. For example, 5 items give 3 left and 2
				// right pictures, so the third row has no right picture and hides its right half.
				((View) mHolder.mImageView2.getParent()).setVisibility(i < allImage2.size() ? View.VISIBLE : View.GONE);
				if (i < allImage2.size()) {
					Log.i("allImage2", "55555555555555555555555555555"+allImage2.size());
					String url2 = allImage2.get(i).getImageurl();
					mHolder.mImageView2.setTag(allImage2.get(i).getImageurl());
					mHolder.mTextViewzheshimiaoshu2.setText(allImage2.get(i).getMiaoshu());
					mHolder.mImageView2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Square_HaveBeenToActivity.this,
									ImageDetailsActivity.class);
							intent.putExtra("image_path",
									getImagePath(allImage2.get(i).getImageurl()));
							intent.putExtra("xiacimeiyoufabuzhexinxi","no");
							intent.putExtra("shijizi","bushi");
							intent.putExtra("imageurl",allImage2.get(i).getImageurl());
							intent.putExtra("miaoshu",allImage2.get(i).getMiaoshu());
							intent.putExtra("weizhi",allImage2.get(i).getWeizhi());
							intent.putExtra("imageid",allImage2.get(i).getImageid());
							intent.putExtra("fabushijian",allImage2.get(i).getFabushijian());
							intent.putExtra("fabuzheid",allImage2.get(i).getFabuzheid());
							intent.putExtra("view",allImage2.get(i).getView());
							intent.putExtra("pubcoor",allImage2.get(i).getPubcoor());
							Log.i("fabuzheid",""+allImage2.get(i).getFabuzheid());
							intent.putExtra("havebeenandwantto","1");
							startActivity(intent);
						}
					});
					
					if (mDownloader2 == null) {
						mDownloader2 = new ImageDownloader();
					}
					// 2.先设置一个默认图片
					mHolder.mImageView2.setImageResource(R.drawable.ceshi);
					// 3.下载图片
					if (mDownloader2 != null) {
						mDownloader2.imageDownload(url2, mHolder.mImageView2,
								"/littledate", Square_HaveBeenToActivity.this,
								new OnImageDownload() {
									@Override
									public void onDownloadSucc(Bitmap data,
											String c_url, ImageView imageView) {
										// The view is looked up by URL in the list rather than
										// taken from the callback argument. Clearing its tag
										// afterwards stops it matching again, so findViewWithTag,
										// which returns the first match, can reach another view
										// still tagged with the same URL.
										ImageView mImageView = (ImageView) mListView
												.findViewWithTag(c_url);
										if (mImageView != null) {
											mImageView.setImageBitmap(data);
											mImageView.setTag("");
										}
									}
								});
					}

				}
				// Row i always has a left picture, so it is bound on every call; the default
				// drawable shows until the download callback replaces it.
				if (mDownloader == null) {
					mDownloader = new ImageDownloader();
				}
				mHolder.mImageView.setImageResource(R.drawable.ceshi);
				if (mDownloader != null) {
					mDownloader.imageDownload(url, mHolder.mImageView,
							"/littledate", Square_HaveBeenToActivity.this,
							new OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap data,
										String c_url, ImageView imageView) {
									ImageView mImageView = (ImageView) mListView
											.findViewWithTag(c_url);
									if (mImageView != null) {
										mImageView.setImageBitmap(data);
										mImageView.setTag("");
									}
								}
							});
				}
				return view;
			}

		}

		/*
		 * 由图片网址得到本地缓存路径，必要时创建缓存目录
		 */
		private String getImagePath(String imageUrl) {
			int lastSlashIndex = imageUrl.lastIndexOf("/");
			String imageName = imageUrl.substring(lastSlashIndex + 1);
			String imageDir = "/mnt/sdcard/littledate/";
			File file = new File(imageDir);
			// Creates the cache folder, with any missing parents, before the path is handed out.
			if (!file.exists()) {
				file.mkdirs();
			}
			String imagePath = imageDir + imageName;
			return imagePath;
		}
		
		/*
		 * 联网请求，解析JSON数据封装在对象中，在放入集合中
		 */
		
		public void get() {
			// params is created once and reused by every run of the runnable, which empties it
			// before adding this page's values.
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			runnable = new Runnable() {
				public void run() {
					// Runs on a worker thread; accept carries the current page, for example 0 for
					// the first load and 1 after the first stop at the bottom.
					params.clear();
					params.add(new BasicNameValuePair("accept",page+""));
					params.add(new BasicNameValuePair("type","1"));
					
					try {
						String url_up = "http://server.example/xiaoyue_code/php_code/ifloginedshow.php";
						// Any network or parse failure, including a key that getString cannot
						// find, lands in the catch below, so a page is either delivered whole or
						// not at all.
						JSONObject json = jsonParser.makeHttpRequest(url_up,"POST", params);
						JSONArray my_string = json.getJSONArray("img");
						List<ImageInfo> pageImages = new ArrayList<ImageInfo>();
						for (int i = 0; i < my_string.length(); i++) {
							JSONObject c2 = my_string.getJSONObject(i);// 数据进行分段
							ImageInfo imageinfo = new ImageInfo();
							imageinfo.setWeizhi(c2.getString("publishplace"));
							imageinfo.setImageurl(c2.getString("imgurl"));
							imageinfo.setMiaoshu(c2.getString("imgdesc"));
							imageinfo.setFabuzheid(c2.getString("userid"));
							imageinfo.setImageid(c2.getString("imgid"));
							imageinfo.setFabushijian(c2.getString("publishtime"));
							imageinfo.setView((c2.getString("view")));
							imageinfo.setPubcoor((c2.getString("pubcoor")));
							// Entries whose imgid reads as the text null are dropped, so a page
							// can deliver fewer objects than the array holds, and that smaller
							// count is what the under-20 check sees.
							if(!"null".equals(c2.getString("imgid"))){
								pageImages.add(imageinfo);
							}
						}
						// The list is handed to the main thread instead of being added here, so
						// allImage and allImage2 change only on the thread that runs getView.
						handler2.sendMessage(handler2.obtainMessage(1, pageImages));
					} catch (Exception e) {

						e.printStackTrace();
						// This page was not loaded, so the next stop at the bottom asks for it again
						runOnUiThread(new Runnable() { public void run() { if (page > 0) page--; Toast.makeText(Square_HaveBeenToActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
					}
				}
			};
			try {
				handler2 = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// 在主线程中跟新数据
						if (msg.what == 1) {
							List<ImageInfo> pageImages = (List<ImageInfo>) msg.obj;// 获取解析出的图片集合
							// A short page means the server has nothing more: a page of 20 keeps
							// loading on, while a page of 13 stops it.
							if(pageImages.size()<20){jixujiazai = false;}
							// Entries alternate between the columns: positions 0, 2, 4 go left and
							// 1, 3, 5 go right, so a full page of 20 adds 10 rows.
							for (int i = 0; i < pageImages.size(); i++) {
								if (i == 0) {
									allImage.add(pageImages.get(i));

								} else if (i % 2 == 0) { // 偶数下标
									allImage.add(pageImages.get(i));
								} else {
									allImage2.add(pageImages.get(i));// 奇数下标
								}
							}

							Log.i("allimage", ""+allImage.size());
							// The adapter is set again for every page, and the selection is posted
							// so that it runs after layout. page * 10 is the first new row; for
							// example, page 2 selects row 20 once 30 rows exist.
							mListView.setAdapter(myListAdapter);// 装载集合适配器；
							mListView.post(new Runnable() {
								@Override
								public void run() {
									mListView.setSelection(page * 10);
								}
							});

							// Each page installs a new listener in place of the old one; it reads
							// page and jixujiazai when scrolling stops, not when it is installed.
							mListView.setOnScrollListener(new OnScrollListener() {
								@Override
								// 滚动停在底部时加载下一页
								public void onScrollStateChanged(AbsListView view,
										int scrollState) {

									// The bottom is reached when the last visible row is the
									// adapter's last row; with 20 rows this fires while row 19 is
									// on screen.
									if (scrollState == SCROLL_STATE_IDLE
											&& view.getLastVisiblePosition() == view.getCount() - 1) {
										// page is advanced only when no earlier load is still
										// running, and a failed load takes it back.
										if (jixujiazai == true && (thread == null || !thread.isAlive())) {
											page++;
											thread = new Thread(runnable);
											thread.start();
										}
									}
								}

								@Override
								// ListView 滚动是调用
								public void onScroll(AbsListView view,
										int firstVisibleItem, int visibleItemCount,
										int totalItemCount) {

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
			// Reports this screen's resume to the Umeng analytics library, paired with the pause
			// report in onPause.
			MobclickAgent.onResume(this);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
