/*
 * Lists the users who joined the item whose id arrives as the "image_id" extra. onCreate checks
 * connectivity and builds a worker Runnable that posts the id to a PHP endpoint and parses its
 * "inform" array into UserInfo objects. It also builds a main-thread Handler that receives that
 * list, appends it to allUser and attaches the adapter. The adapter draws allUser rows and loads
 * each avatar through ImageDownloader, matching a finished download to its row by URL tag. Tapping
 * a row opens ChakanBaomingzheXinxiActivity with that user's phone and id.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.entity.UserInfo;
import com.drabevel.littledate.listutils.ImageDownloader;
import com.drabevel.littledate.listutils.OnImageDownload;
import com.drabevel.littledate.postget.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChakanBaomingActivity extends Activity {
	ListView mListView;
	MyListAdapter myListAdapter;
	String imageid;
	private Bitmap bitmap;
	Runnable runnable, runnable2;
	private Handler handler2 = null, handler22 = null, handler3 = null;
	/**
	 * Backing list for the adapter. It is written only on the main thread by handler2, then read
	 * by the adapter and the row click listener.
	 */
	List<UserInfo> allUser = new ArrayList<UserInfo>();
	JSONParser jsonParser = new JSONParser();
	ImageDownloader mDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chakanbaoming);
		mListView = (ListView) findViewById(R.id.mylistmessage);
		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChakanBaomingActivity.this.finish();
			}
		});
		// Sent to the server as the "imgid" form field.
		imageid = getIntent().getStringExtra("image_id");
		myListAdapter = new MyListAdapter();
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			// Runs on a worker thread. The looper quits before Looper.loop(), so the loop drains
			// what was posted and returns, and the thread ends after the request.
			runnable2 = new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					List<NameValuePair> params3 = new ArrayList<NameValuePair>();

					// Concatenating with "" turns a null extra into the text null rather than
					// throwing.
					params3.add(new BasicNameValuePair("imgid", imageid + ""));
					try {
						String url_up = "http://api.example/xiaoyue_code/php_code/join_butten.php";
						JSONObject json = jsonParser.makeHttpRequest(url_up,
								"POST", params3);

						// getJSONArray and getString throw if a key is missing, so one malformed
						// entry abandons the whole list and lands in the catch, which shows the
						// failure toast.
						JSONArray jsonArray = json.getJSONArray("inform");
						Log.i("json.getJSONArray", "" + json.getJSONArray("inform"));
						List<UserInfo> joinedUsers = new ArrayList<UserInfo>();

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							UserInfo userInfo = new UserInfo();
							Log.i("jsonObject2", "" + jsonArray.getJSONObject(i));
							userInfo.setId(jsonObject2.getString("userid"));
							userInfo.setHead(jsonObject2.getString("head"));
							userInfo.setJointime(jsonObject2.getString("jointime"));
							userInfo.setName(jsonObject2.getString("user"));
							userInfo.setJoinphone(jsonObject2.getString("joinphone"));
							 //将用户的信息放入集合中。
							joinedUsers.add(userInfo);
						}

						 for(int i=0;i<joinedUsers.size();i++){
							 Log.i("listaaa", ""+joinedUsers.get(i).getName());
						 }

						//将列表中的数据发送出去。
						handler2.sendMessage(handler2.obtainMessage(1,
								joinedUsers));
					} catch (Exception e) {
						e.printStackTrace();
						// A Toast has to be shown from the main thread, hence runOnUiThread from
						// this worker.
						runOnUiThread(new Runnable() { public void run() { Toast.makeText(ChakanBaomingActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			};
			try {
				// The Handler is created on the main thread inside onCreate, so it binds to the
				// main looper and handleMessage may touch the views. It is assigned before the
				// worker thread starts at the end of onCreate, so the worker sees it set.
				handler2 = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							List<UserInfo> joinedUsers = (List<UserInfo>) msg.obj;
							for (int i = 0; i < joinedUsers.size(); i++) {
								// Appends rather than replaces: each message with what 1 adds to
								// whatever allUser already holds.
								allUser.add(joinedUsers.get(i));
							}
							for (int i = 0; i < allUser.size(); i++) {
								Log.i("pppppppp",
										allUser.get(i).getHead());
							}

							// The adapter and click listener are attached only once data has
							// arrived, so the list stays empty until then.
							mListView.setAdapter(myListAdapter);
							mListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											Intent intent = new Intent(
													ChakanBaomingActivity.this,
													ChakanBaomingzheXinxiActivity.class);
											// position indexes allUser directly, matching the
											// adapter, which shows allUser in order.
											intent.putExtra("baomingdianhua",
													allUser.get(position).getJoinphone());
											intent.putExtra("baomingzheid", allUser.get(position).getId());
											startActivity(intent);
										}
									});
						}
					};
				};
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Log.i("imgid", "222222222222222");

		}
		new Thread(runnable2).start();
	}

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

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView mImageView;
		TextView mTextViewtime, mTextViewmiaoshu;
	}

	private class MyListAdapter extends BaseAdapter {

		/**
		 * Holds the row most recently bound; getView refills it on every call before using it.
		 */
		private ViewHolder mHolder;

		@Override
		public int getCount() {
			Log.i("allUser.size()", ""+allUser.size());
			return allUser.size();
		}

		@Override
		public Object getItem(int position) {
			Log.i("allUser.get(position).getHead()", ""+allUser.get(position).getHead());
			// Returns the avatar URL string rather than the UserInfo for this position.
			return allUser.get(position).getHead();
		}

		@Override
		public long getItemId(int position) {
			Log.i("position", ""+position);
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A null convertView means no recycled row is available, so a new one is inflated and
			// its holder built. Otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.baoming_listview_item, null);
				mHolder = new ViewHolder();
				Log.i("2222222222", "11111111"+position);
				mHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.image111);
				Log.i("2222222222222", "222222222222"+position);
				mHolder.mTextViewtime = (TextView) convertView
						.findViewById(R.id.time);
				Log.i("2222222222222", "33333333333333"+position);
				mHolder.mTextViewmiaoshu = (TextView) convertView
						.findViewById(R.id.miaoshu);
				Log.i("2222222222222", "4444444444"+position);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			final String url = allUser.get(position).getHead();
			Log.i("allUser.get(position).getHead()", ""+allUser.get(position).getHead());
			// The image view's tag carries the URL it is waiting for. When a row is recycled for
			// another user the tag changes, so a late download for the old URL no longer finds
			// this view.
			mHolder.mImageView.setTag(allUser.get(position).getHead());
			Log.i("url", ""+url);
			mHolder.mTextViewtime.setText(allUser.get(position).getJointime());
			mHolder.mTextViewmiaoshu.setText(allUser.get(position).getName());

			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}

			// Placeholder shown until the download callback replaces it, so a recycled row does
			// not keep the previous user's avatar.
			mHolder.mImageView.setImageResource(R.drawable.ic_launcher);

			if (mDownloader != null) {
				mDownloader.imageDownload(url, mHolder.mImageView,
						"/littledate", ChakanBaomingActivity.this,
						new OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageView) {

								// Looks the view up by URL instead of using mimageView, so the
								// bitmap only lands in a row still showing that URL. Clearing the
								// tag afterwards stops the view from matching that URL again.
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
}
