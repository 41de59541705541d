/*
 * Shows a paged feed of posted images from a remote recommend endpoint as a two-column list, where
 * each row holds one left item and an optional right item. onCreate builds a background Runnable
 * and a main-thread Handler through get(), then starts the first fetch if a network is available.
 * The Runnable posts the current page number, turns the JSON "img" array into ImageInfo objects
 * and passes them to the Handler. The Handler splits them between allImage and allImage2, binds
 * the adapter again and installs a scroll listener that fetches the next page when the list stops
 * at its last row. Tapping either image opens ImageDetailsActivity with that item's fields as
 * extras.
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

public class Square_SystemTaskActivity extends Activity {
	private static final String TAG = "MainActivity";
	ListView mListView;

	MyListAdapter myListAdapter;

	Runnable runnable;
	/**
	 * Holds the latest load-more thread so the scroll listener can skip starting another while it
	 * is alive; the first fetch started in onCreate is not stored here.
	 */
	Thread thread;

	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	String userid;

	SharedPreferences mShared = null;

	String zuixinid = "0";

	/**
	 * Zero-based page index sent as the "accept" parameter; it is raised before each load-more
	 * fetch and lowered again when that fetch fails.
	 */
	int page = 0;

	/**
	 * Stays true until a page arrives with fewer than 20 kept items; once it is false, reaching
	 * the bottom starts no more fetches.
	 */
	boolean jixujiazai = true;
	/**
	 * Left-column items. Row n of the list shows allImage[n] and, when it exists, allImage2[n];
	 * both lists are changed only in the Handler on the main thread.
	 */
	List<ImageInfo> allImage = new ArrayList<ImageInfo>();
	List<ImageInfo> allImage2 = new ArrayList<ImageInfo>();

	/**
	 * Created lazily in getView, one per column, and reused for every row after that.
	 */
	ImageDownloader mDownloader, mDownloader2;
	/**
	 * Created in get() on the main thread, so handleMessage runs there; the fetch Runnable needs
	 * this set before it first runs.
	 */
	private Handler handler2 = null;
	JSONParser jsonParser = new JSONParser();

	int m_flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.square_systemtask_layout);
		mShared = getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);

		// Null when no user id has been saved under USER_ID.
		userid = mShared.getString(USER_ID, null);

		get();
		// get() has already built runnable and handler2, so the thread started below has a handler
		// to post to; without a usable network only a toast is shown and the list stays empty.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {

			// mListView and the adapter are assigned only after this start, which still works
			// because the result arrives through handler2 and is handled on the main thread after
			// onCreate returns.
			new Thread(runnable).start();

		} else {
			Toast.makeText(Square_SystemTaskActivity.this, "请先链接您的网络", Toast.LENGTH_SHORT).show();
		}
		Util.flag = 0;

		mListView = (ListView) findViewById(R.id.mylistmessage);
		myListAdapter = new MyListAdapter();
		
		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Square_SystemTaskActivity.this.finish();
			}
		});
	}

	/**
	 * Counts one row per left-column item; the right half of a row is filled from allImage2 at the
	 * same index when that list is long enough.
	 */
	private class MyListAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call to the holder of the row being bound.
		 */
		private ViewHolder mHolder;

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

		class ViewHolder {
			ImageView mImageView, mImageView2;
			TextView mTextViewmiaoshu;
			TextView mTextViewmiaoshu2;
			TextView mTextViewzheshimiaoshu, mTextViewzheshimiaoshu2;
			TextView mTextViewzuidarenshu, mTextViewzuidarenshu2;
			View qwer;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Views are inflated and looked up only for new rows; recycled rows get their
			// ViewHolder back from the tag and are fully rebound below.
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.usermessage_listview, null);

				mHolder = new ViewHolder();
				mHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.image111);
				mHolder.mTextViewmiaoshu = (TextView) convertView
						.findViewById(R.id.miaoshu);
				mHolder.mTextViewzuidarenshu = (TextView) convertView
						.findViewById(R.id.zuidarenshu);
				
				mHolder.qwer = convertView.findViewById(R.id.qwer);
				// Hidden by default; the right column is shown again below only when a right item
				// exists for the row.
				mHolder.qwer.setVisibility(View.GONE);
				mHolder.mImageView2 = (ImageView) convertView
						.findViewById(R.id.image1112);
				
				mHolder.mTextViewzuidarenshu2 = (TextView) convertView
						.findViewById(R.id.zuidarenshu2);
				
				mHolder.mTextViewmiaoshu2 = (TextView) convertView
						.findViewById(R.id.miaoshu2);
				
				mHolder.mTextViewzheshimiaoshu2 = (TextView) convertView
						.findViewById(R.id.zheshimiaoshu2);
				
				mHolder.mTextViewzheshimiaoshu = (TextView) convertView
						.findViewById(R.id.zheshimiaoshu);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			String url = allImage.get(position).getImageurl();
			// The URL is stored as the view's tag so the download callback can find the view still
			// showing this URL after rows have been recycled.
			mHolder.mImageView.setTag(allImage.get(position).getImageurl());
			mHolder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Square_SystemTaskActivity.this,
							ImageDetailsActivity.class);
					intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
					// image_path is the local file path that getImagePath derives from the URL.
					intent.putExtra("image_path", getImagePath(allImage.get(position).getImageurl()));
					intent.putExtra("imageurl", allImage.get(position)
							.getImageurl());
					intent.putExtra("miaoshu", allImage.get(position)
							.getMiaoshu());
					intent.putExtra("weizhi",
							allImage.get(position).getWeizhi());
					intent.putExtra("imageid",
							allImage.get(position).getImageid());
					intent.putExtra("fabuzheid",
							allImage.get(position).getFabuzheid());
					intent.putExtra("zuidarenshu",
							allImage.get(position).getZuidarenshu());
					intent.putExtra("yijingbaomingrenshu",
							allImage.get(position).getYijingbaomingrenshu());
					intent.putExtra("shijizi", "bushi");
					intent.putExtra("zuixiaonianling", allImage.get(position)
							.getZuixiaonianling());
					intent.putExtra("zuidanianling", allImage.get(position)
							.getZuidanianling());
					intent.putExtra("fabushijian",
							allImage.get(position).getFabushijian());
					intent.putExtra("view", allImage.get(position).getView());
					intent.putExtra("pubcoor",
							allImage.get(position).getPubcoor());
					intent.putExtra("viewcoor",
							allImage.get(position).getViewcoor());
					intent.putExtra("havebeenandwantto", "0");

					startActivity(intent);

				}
			});

			mHolder.mTextViewmiaoshu.setText(allImage.get(position)
					.getYijingbaomingrenshu());
			mHolder.mTextViewzuidarenshu.setText(allImage.get(position)
					.getZuidarenshu());
			mHolder.mTextViewzheshimiaoshu.setText(allImage.get(position)
					.getMiaoshu());
			Log.i("position", position + "");
			Log.i("allImage2", allImage2.size() + "");
			// The right column is only shown when a second-column item exists for this row
			if (position < allImage2.size()) {
				mHolder.qwer.setVisibility(View.VISIBLE);
				Log.i("allImage2",
						"55555555555555555555555555555"
								+ allImage2.size());
				String url2 = allImage2.get(position).getImageurl();
				mHolder.mImageView2
						.setTag(allImage2.get(position).getImageurl());
				mHolder.mTextViewmiaoshu2.setText(allImage2.get(position)
						.getYijingbaomingrenshu());
				mHolder.mTextViewzuidarenshu2.setText(allImage2.get(position)
						.getZuidarenshu());
				mHolder.mTextViewzheshimiaoshu2.setText(allImage2.get(position)
						.getMiaoshu());
				mHolder.mImageView2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Square_SystemTaskActivity.this,
								ImageDetailsActivity.class);
						intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
						intent.putExtra("image_path",
								getImagePath(allImage2.get(position).getImageurl()));
						intent.putExtra("imageurl", allImage2.get(position)
								.getImageurl());
						intent.putExtra("miaoshu", allImage2.get(position)
								.getMiaoshu());
						intent.putExtra("weizhi",
								allImage2.get(position).getWeizhi());
						intent.putExtra("imageid",
								allImage2.get(position).getImageid());
						intent.putExtra("fabuzheid",
								allImage2.get(position).getFabuzheid());
						intent.putExtra("zuidarenshu",
								allImage2.get(position).getZuidarenshu());
						intent.putExtra("yijingbaomingrenshu",
								allImage2.get(position).getYijingbaomingrenshu());
						intent.putExtra("shijizi", "bushi");
						intent.putExtra("zuixiaonianling", allImage2
								.get(position).getZuixiaonianling());
						intent.putExtra("zuidanianling", allImage2
								.get(position).getZuidanianling());
						intent.putExtra("fabushijian", allImage2
								.get(position).getFabushijian());
						intent.putExtra("view",
								allImage2.get(position).getView());
						intent.putExtra("pubcoor",
								allImage2.get(position).getPubcoor());
						intent.putExtra("viewcoor",
								allImage2.get(position).getViewcoor());
						intent.putExtra("havebeenandwantto", "0");

						startActivity(intent);

					}
				});

				if (mDownloader2 == null) {
					mDownloader2 = new ImageDownloader();
				}
				// Placeholder shown until the bitmap arrives, so a recycled row does not keep the
				// previous item's picture.
				mHolder.mImageView2.setImageResource(R.drawable.ceshi);
				if (mDownloader2 != null) {
					mDownloader2.imageDownload(url2, mHolder.mImageView2,
							"/littledate", Square_SystemTaskActivity.this,
							new OnImageDownload() {

								@Override
								public void onDownloadSucc(Bitmap bitmap,
										String c_url, ImageView mimageView) {
									// Looks the view up by its URL tag instead of using the
									// captured view, so a row recycled for another URL in the
									// meantime is left alone; clearing the tag afterwards stops a
									// later lookup of the same URL from matching this view.
									ImageView imageView = (ImageView) mListView
											.findViewWithTag(c_url);
									if (imageView != null) {
										imageView.setImageBitmap(bitmap);
										imageView.setTag("");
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
			// Same placeholder-then-download step as the right column, keyed by the left item's
			// URL tag.
			mHolder.mImageView.setImageResource(R.drawable.ceshi);
			if (mDownloader != null) {
				mDownloader.imageDownload(url, mHolder.mImageView,
						"/littledate", Square_SystemTaskActivity.this,
						new OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageView) {
								ImageView imageView = (ImageView) mListView
										.findViewWithTag(c_url);
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
									imageView.setTag("");
								}
							}
						});
			}

			return convertView;
		}

	}

	private String getImagePath(String url) {
		int lastSlashIndex = url.lastIndexOf("/");
		String imageName = url.substring(lastSlashIndex + 1);
		String imageDir = "/mnt/sdcard/littledate/";
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String imagePath = imageDir + imageName;
		return imagePath;
	}

	/**
	 * Must run before any fetch. It builds the Runnable that loads one page and the Handler that
	 * merges that page into the list, but starts neither.
	 */
	public void get() {

		runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// Built on each run so the current page is requested
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					// page is read when the thread runs, so the value the scroll listener sets
					// just before starting the thread is the one sent.
					params.add(new BasicNameValuePair("accept", page + ""));

					String url_up = "http://api.example/xiaoyue_code/php_code/recommend.php";
					JSONObject json = jsonParser.makeHttpRequest(url_up,
							"POST", params);
					// A failed request or a missing "img" key throws into the catch below, and no
					// message is sent.
					JSONArray ja = json.getJSONArray("img");
					List<ImageInfo> pageImages = new ArrayList<ImageInfo>();
					for (int i = 0; i < ja.length(); i++) {

						JSONObject jsonObject2 = ja.getJSONObject(i);
						ImageInfo imageinfo = new ImageInfo();

						imageinfo.setWeizhi(jsonObject2
								.getString("publishplace"));
						imageinfo.setImageurl(jsonObject2.getString("imgurl"));
						imageinfo.setMiaoshu(jsonObject2.getString("imgdesc"));
						imageinfo.setImageid(jsonObject2.getString("imgid"));
						imageinfo.setFabuzheid(jsonObject2.getString("userid"));
						imageinfo.setZuidanianling(jsonObject2
								.getString("age_next"));
						imageinfo.setZuixiaonianling(jsonObject2
								.getString("age"));
						imageinfo.setZuidarenshu(jsonObject2
								.getString("num_next"));
						imageinfo.setFabushijian(jsonObject2
								.getString("publishtime"));
						imageinfo.setYijingbaomingrenshu(jsonObject2
								.getString("acceptednum"));

						imageinfo.setView(jsonObject2.getString("view"));
						imageinfo.setPubcoor(jsonObject2.getString("pubcoor"));
						imageinfo
								.setViewcoor(jsonObject2.getString("viewcoor"));

						// Items whose imgid is the text "null" are dropped, so the size the
						// Handler checks against 20 counts only kept items.
						if (!"null".equals(jsonObject2.getString("imgid"))) {
							pageImages.add(imageinfo);
						}

					}

					// Message what 1 carries the page list to the main thread, where all list
					// changes happen.
					handler2.sendMessage(handler2.obtainMessage(1, pageImages));

				} catch (Exception e) {

					e.printStackTrace();
					// This page was not loaded, so the next stop at the bottom asks for it again
					runOnUiThread(new Runnable() { public void run() { if (page > 0) page--; Toast.makeText(Square_SystemTaskActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
				}
			}
		};

		try {
			handler2 = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					if (msg.what == 1) {
						List<ImageInfo> pageImages = (List<ImageInfo>) msg.obj;

						// A short page means there is nothing more to load
						if (pageImages.size() < 20) {

							jixujiazai = false;

						}

						// Even indices go to the left column, odd ones to the right
						for (int i = 0; i < pageImages.size(); i++) {
							// A full page of 20 puts items 0, 2, ..., 18 in allImage and 1, 3,
							// ..., 19 in allImage2, which adds 10 rows.
							if (i == 0) {
								allImage.add(pageImages.get(i));
							} else {
								if (i % 2 == 0) {
									allImage.add(pageImages.get(i));
								} else {
									allImage2.add(pageImages.get(i));
								}

							}

						}

						Log.i("allimage", allImage.size() + "");

						// Setting the adapter again redraws the list from the top, so the posted
						// setSelection jumps to the first row of the newest page: page 2 gives row
						// 20, since each full page adds 10 rows.
						mListView.setAdapter(myListAdapter);
						mListView.post(new Runnable() {

							@Override
							public void run() {
								mListView.setSelection(page * 10);
							}
						});

						// A fresh listener replaces the previous one each time a page arrives.
						mListView
								.setOnScrollListener(new AbsListView.OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {

										// Fires only when scrolling has stopped with the last row
										// visible; page is raised before the thread starts, so the
										// request asks for the next page.
										if (scrollState == SCROLL_STATE_IDLE
												&& view.getLastVisiblePosition() == view
														.getCount() - 1) {

											if (jixujiazai && (thread == null || !thread.isAlive())) {
												page = page + 1;
												thread = new Thread(runnable);
												thread.start();
											}
										}
									}

									@Override
									public void onScroll(AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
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
		// Reports resume and pause to the Umeng analytics agent, paired with the activity
		// lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
