/*
 * Shows one posted image with its place, description, age and head-count limits, all taken from
 * Intent extras, and lets the user open the map, sign up, comment, view the poster or toggle a
 * collect star. Each onResume resets the paging state, then fetches a page of comments and the
 * collect state on a worker thread. The results come back to handler2 on the main thread, which
 * appends them to allComment and rebuilds the list. Tapping the "load more" row starts the same
 * runnable for the next page. shoucang posts the collect change on another thread, and handler3
 * sets the star from the reply. A "THISACTIVITYFINISH" broadcast closes the activity.
 */
package com.drabevel.littledate.photowallfalls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.activity.ChakanBaomingActivity;
import com.drabevel.littledate.activity.ImageDetails_BaomingActivity;
import com.drabevel.littledate.activity.ImageDetails_UserDataActivity;
import com.drabevel.littledate.activity.PublishCommentActivity;
import com.drabevel.littledate.entity.CommentInfo;
import com.drabevel.littledate.map.Scenic_MapActivity;
import com.drabevel.littledate.postget.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImageDetailsActivity extends Activity
{
	private ZoomImageView zoomImageView;
	private Bitmap bitmap;
	
	/**
	 * Registered in onResume and unregistered in onDestroy; any sender of the "THISACTIVITYFINISH"
	 * action closes this screen.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			ImageDetailsActivity.this.finish();
		}
	};
	ImageView xingxing;
	SharedPreferences mShared = null;
	/**
	 * 1 means the next star tap collects the image and 0 means it un-collects it. It is reset to 1
	 * in onResume and then corrected from the server's "ifcollet" value.
	 */
	int nextCollectType = 1;
	String userid, imageid, weizhi1, weizhi2;
	JSONParser jsonParser = new JSONParser();
	// 图片对应地点经纬度数据
	String weizhidata1, weizhidata2;
	private Button woyaobaoming, publishcomment;
	String zuidarenshu, zuixiaonianling, yijingbaomingrenshu, zuidanianling;
	TextView weizhi, weizhi_map, miaoshu, nianlingxianzhi, yijingbaoming,
			renshuxianzhi;
	String fabuzheid;
	View havebeenandwantto;
	View tousermessage;
	/**
	 * Holds the id of the last comment in the most recently delivered page.
	 */
	String zuixinid = "0";
	private ListView commentListView;
	private SimpleAdapter simplead;
	private List<Map<String, Object>> listems;
	List<CommentInfo> allComment;
	private Handler handler2 = null;
	private Handler handler3 = null;
	boolean sss;
	Runnable runnable;
	Runnable runnable2;
	Thread thread;
	/**
	 * Turns false once a page contains a reply whose text is the literal "null". handler2 then
	 * changes the load label, and that stops further loads.
	 */
	boolean jixujiazai = true;
	/**
	 * Page index sent to the server. It starts at 0 and goes up by one after each page is shown.
	 */
	int pages = 0;
	TextView jiazaitext;
	String xiacimeiyoufabuzhexinxi = "no";
	View jiazaigengduo;
	private View map_layout_map; // 地图
	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	public static final String ZHESHIWEIZHI_MAP_ADDRESS = "ZHESHIWEIZHI_MAP_ADDRESS";
	public static final String ZHESHIWEIZHI_MAP_CITY = "ZHESHIWEIZHI_MAP_CITY";
	View zheshiweizhi_map; // 这是地图
	TextView text_look;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_details);
		jiazaigengduo = findViewById(R.id.jiazaigengduo);
		mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
		userid = mShared.getString(USER_ID, null);
		jiazaitext = (TextView) findViewById(R.id.jiazaitext);
		fabuzheid = getIntent().getStringExtra("fabuzheid");
		xiacimeiyoufabuzhexinxi = getIntent().getStringExtra(
				"xiacimeiyoufabuzhexinxi");
		sss = false;
		jiazaigengduo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 如果数据为空则不加载，上一页还在加载时也不加载
				if (jiazaitext.getText().equals("加载更多....") && (thread == null || !thread.isAlive())) {
					// 进行解析
					thread = new Thread(runnable);
					thread.start();
				}
			}
		});

		zheshiweizhi_map = findViewById(R.id.zheshiweizhi_map);
		zheshiweizhi_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ImageDetailsActivity.this,
						Scenic_MapActivity.class);
				// The publish-place row sends the "pubcoor" extra, while the view row below sends
				// "viewcoor". Scenic_MapActivity parses either one as latitude;longitude.
				intent.putExtra(ZHESHIWEIZHI_MAP_CITY, weizhidata1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		map_layout_map = findViewById(R.id.map_layout_map);
		map_layout_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ImageDetailsActivity.this,
						Scenic_MapActivity.class);
				intent.putExtra(ZHESHIWEIZHI_MAP_CITY, weizhidata2);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		woyaobaoming = (Button) findViewById(R.id.woyaobaoming);
		havebeenandwantto = findViewById(R.id.havabeenandwantto);
		// 如果我去过或者想去，隐藏地点控件和报名按钮
		String havebeenandwanttoExtra = getIntent().getStringExtra("havebeenandwantto");
		// The caller must supply this extra, as well as "shijizi" and "xiacimeiyoufabuzhexinxi"
		// below, because equals is called on each value directly.
		if (havebeenandwanttoExtra.equals("1")) {
			havebeenandwantto.setVisibility(View.GONE);
			map_layout_map.setVisibility(View.GONE);
			woyaobaoming.setVisibility(View.GONE);
		}

		imageid = getIntent().getStringExtra("imageid");
		View fabuzhexinxi = findViewById(R.id.fabuzhexinxi111);
		Button shibushiziji = (Button) findViewById(R.id.shibushiziji);
		String shijizi = getIntent().getStringExtra("shijizi");
		// "bushi" marks an image posted by someone else. For the user's own image, the poster
		// block and sign-up button are hidden and the button opens the list of sign-ups.
		if (shijizi.equals("bushi")) {
			shibushiziji.setVisibility(View.GONE);
		} else {
			// 如果是自己发的
			fabuzhexinxi.setVisibility(View.GONE);
			woyaobaoming.setVisibility(View.GONE);
			shibushiziji.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ImageDetailsActivity.this,
							ChakanBaomingActivity.class);
					intent.putExtra("image_id", imageid);
					startActivity(intent);
				}
			});
		}

		TextView fabushijian = (TextView) findViewById(R.id.timee);
		String publishTime = getIntent().getStringExtra("fabushijian");
		fabushijian.setText(publishTime);

		publishcomment = (Button) findViewById(R.id.gopublishcomment);
		publishcomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent().setClass(
						ImageDetailsActivity.this,
						PublishCommentActivity.class);
				intent.putExtra("image_id", imageid);
				startActivity(intent);
			}
		});

		View backbt = findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ImageDetailsActivity.this.finish();
			}
		});

		if (xiacimeiyoufabuzhexinxi.equals("yes")) {
			View fabuzheview = findViewById(R.id.fabuzhexinxi111);
			fabuzheview.setVisibility(View.GONE);
		} else {

			tousermessage = findViewById(R.id.touser);
			tousermessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent().setClass(
							ImageDetailsActivity.this, ImageDetails_UserDataActivity.class);
					intent.putExtra("image_id", imageid);
					intent.putExtra("fabuzheid", fabuzheid);
					intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
					startActivity(intent);
				}
			});
		}

		woyaobaoming.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent()
						.setClass(ImageDetailsActivity.this,
								ImageDetails_BaomingActivity.class);
				intent.putExtra("imageid", imageid);
				startActivity(intent);
			}
		});
		// 收藏的一个方法
		xingxing = (ImageView) findViewById(R.id.xingxing);
		xingxing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The star icon changes at once, before the request in shoucang finishes. handler3
				// then sets the icon and nextCollectType again from the server's reply.
				if (nextCollectType == 1) {
					shoucang(1);
					xingxing.setImageResource(R.drawable.xingxing2);
					nextCollectType = 0;
				} else if (nextCollectType == 0) {
					shoucang(0);
					xingxing.setImageResource(R.drawable.xingxing1);
					nextCollectType = 1;
				}

			}
		});
		zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
		String imagePath = getIntent().getStringExtra("image_path");
		// 图片对应地点描述
		String miaoshu1 = getIntent().getStringExtra("miaoshu");
		weizhi1 = getIntent().getStringExtra("weizhi");
		weizhi2 = getIntent().getStringExtra("view");
		weizhidata1 = getIntent().getStringExtra("pubcoor");
		weizhidata2 = getIntent().getStringExtra("viewcoor");
		zuidarenshu = getIntent().getStringExtra("zuidarenshu");
		zuixiaonianling = getIntent().getStringExtra("zuixiaonianling");
		yijingbaomingrenshu = getIntent().getStringExtra("yijingbaomingrenshu");
		zuidanianling = getIntent().getStringExtra("zuidanianling");
		nianlingxianzhi = (TextView) findViewById(R.id.nianlingxianzhi);
		yijingbaoming = (TextView) findViewById(R.id.yijingbaomingrenshu);
		renshuxianzhi = (TextView) findViewById(R.id.renshuxianzhi);
		yijingbaoming.setText("(已有" + yijingbaomingrenshu + "人报名)");
		nianlingxianzhi.setText(zuixiaonianling + "-" + zuidanianling + "岁");
		renshuxianzhi.setText(zuidarenshu + "人");
		miaoshu = (TextView) findViewById(R.id.zheshimiaoshu);
		miaoshu.setText(miaoshu1);
		// 图片对应地点
		weizhi = (TextView) findViewById(R.id.zheshiweizhi);
		weizhi.setText(weizhi1);
		// 下面这个确实是view_map
		weizhi_map = (TextView) findViewById(R.id.view_map);
		weizhi_map.setText(weizhi2);
		// This bitmap is recycled in onDestroy.
		bitmap = BitmapFactory.decodeFile(imagePath);
		zoomImageView.setImageBitmap(bitmap);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("THISACTIVITYFINISH");
		registerReceiver(broadcastReceiver, intentFilter);
		// 这里是重新返回这个界面的
		nextCollectType = 1;
		pages = 0;
		jixujiazai = true;
		jiazaitext.setText("加载更多....");
		allComment = new ArrayList<CommentInfo>();
		final List<NameValuePair> parames = new ArrayList<NameValuePair>();
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		// Without an active network, no runnable or handler is created and nothing is loaded.
		if (netInfo != null && netInfo.isAvailable()) {
			// 第二个线程,从参数parames里面拿东西，参数是imgid,cuser,pages
			runnable = new Runnable() {
				@Override
				public void run()
				{
					parames.add(new BasicNameValuePair("imgid", imageid + ""));
					parames.add(new BasicNameValuePair("cuser", userid));
					parames.add(new BasicNameValuePair("pages", pages + ""));
					try {
						String url_up = "http://api.example/xiaoyue_code/php_code/comment.php";
						JSONObject json = jsonParser.makeHttpRequest(url_up,
								"POST", parames);
						// 解析评论数据
						JSONArray jsonArray = json.getJSONArray("reply");
						List<CommentInfo> commentList = new ArrayList<CommentInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobs = jsonArray.getJSONObject(i);
							CommentInfo commentInfo = new CommentInfo();
							commentInfo.setPinglun(jsonobs
									.getString("replydesc"));
							commentInfo
									.setPinglunid(jsonobs.getString("replyid"));
							commentList.add(commentInfo);
						}
						// 如果replydesc = null,那么应该吧commentList里面这个数值删除掉
						for (int i = 0; i < commentList.size(); i++) {
							if ("null".equals(commentList.get(i).getPinglun())) {
								commentList.remove(i);
								i--;
								jixujiazai = false;
							}
						}
						// 传回commentList,以及表明这张图片是否已经被当前用户收藏的字符串
						// CollectType为1，是已经收藏了
						handler2.sendMessage(handler2.obtainMessage(1,
								commentList));
						handler2.sendMessage(handler2.obtainMessage(2, json
								.getString("ifcollet")));
						Log.i("ifcollet", json.getString("ifcollet"));
					} catch (Exception e) {
						e.printStackTrace();
						// The toast is posted to the main thread because this code runs on the
						// worker thread.
						runOnUiThread(new Runnable() { public void run() { Toast.makeText(ImageDetailsActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
					}

				}

			};
			try {
				// 界面显示从第二个线程返回的数值
				handler2 = new Handler() {
					@Override
					public void handleMessage(Message msg)
					{
						if (msg.what == 1) {
							List<CommentInfo> messageComments = (List<CommentInfo>) msg.obj;
							// 获取最新pinglunid
							for (int i = 0; i < messageComments.size(); i++) {
								// Each pass assigns the last element's id, so after the loop
								// zuixinid is the id of the final comment in the page.
								zuixinid = messageComments.get(
										messageComments.size() - 1)
										.getPinglunid();
								allComment.add(messageComments.get(i));
							}
							// The whole list is rebuilt from allComment, not just the new page.
							// The height is then recomputed to fit every row.
							listems = new ArrayList<Map<String, Object>>();
							getItems();
							commentListView = (ListView) findViewById(R.id.mylist);
							commentListView.setAdapter(simplead);
							setListViewHeightBasedOnChildren(commentListView);
							pages = pages + 1;
							if (!jixujiazai) {
								jiazaitext.setText("没有更多评论了");
							}
						}
						// 收藏状态
						if (msg.what == 2) {
							String collectType = (String) msg.obj;
							// Only "1" and "0" change the star. Any other value leaves it as it
							// is.
							if (collectType.equals("1")) {
								xingxing.setImageResource(R.drawable.xingxing2);
								nextCollectType = 0;
							} else {
								if (collectType.equals("0")) {
									xingxing.setImageResource(R.drawable.xingxing1);
									nextCollectType = 1;
								}
							}
						}
					};

				};
				thread = new Thread(runnable);
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// SimpleAdadter的getItems方法
	private void getItems()
	{
		// The adapter is built over listems before listems is filled, so the rows added below are
		// the ones it shows. listems must be a fresh list, or earlier rows would repeat.
		simplead = new SimpleAdapter(this, listems, R.layout.list_comment,
				new String[] { "yonghu", "pinglun" }, new int[] { R.id.useraa,
						R.id.comment });
		for (int i = 0; i < allComment.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("yonghu", "评论  :");
			map.put("pinglun", allComment.get(i).getPinglun());
			listems.add(map);
		}
	}

	// 动态设置listview的高度
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		// 取出每一项，测量之后，相加所有高度
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// 获取listview的布局的参数，在设置回去
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds the dividers between rows. For example, 3 rows of 60 px with a 2 px divider give
		// 180 + 2×2 = 184 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	// 收藏的方法
	// 收藏的话要传图片id，用户id,和收藏类型(收藏或取消收藏)类型用int表示0为取消收藏，1为收藏
	public void shoucang(final int i)
	{
		final int shifoushoucang = i;
		final List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		runnable2 = new Runnable() {
			@Override
			public void run()
			{
				params2.add(new BasicNameValuePair("cimgid", imageid + ""));
				params2.add(new BasicNameValuePair("userid", userid));
				// 0为取消收藏
				params2.add(new BasicNameValuePair("type", shifoushoucang + ""));
				String url_up = "http://api.example/xiaoyue_code/php_code/delet_collect.php";
				try {
					JSONObject json = jsonParser.makeHttpRequest(url_up, "POST",
							params2);
					handler3.sendMessage(handler3.obtainMessage(1,
							json.getString("collect")));

				} catch (Exception e) {
					e.printStackTrace();
					// On failure it sends the opposite of the requested type, which sets the star
					// back. For example, a failed collect (i=1) sends "0": empty star, next tap
					// collects.
					handler3.sendMessage(handler3.obtainMessage(1, (1 - shifoushoucang) + ""));
				}
			}

		};
		try {
			// Built on the main thread before the worker starts, so replies update the star there.
			handler3 = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						String collectType = (String) msg.obj;
						xingxing.setImageResource(collectType.equals("1") ? R.drawable.xingxing2 : R.drawable.xingxing1);
						nextCollectType = collectType.equals("1") ? 0 : 1;
					}
				}

			};
			new Thread(runnable2).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
