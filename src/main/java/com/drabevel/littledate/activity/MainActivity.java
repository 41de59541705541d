/*
 * Home screen that reads the saved user id and login name from private preferences, wires every
 * menu view to one click handler and registers the login name as a push alias in the background.
 * When a network is available, a background runnable posts the user id to the server, fills a
 * UserInfo from the "user" array, downloads the avatar and hands both to a main-thread Handler as
 * message codes 2 (avatar) and 1 (profile). Code 1 sets keyitiaozhuan, which gates the "want to
 * go", "have been" and publish actions in onClick until the profile has arrived and is complete.
 * The same runnable is started again in onResume, and toRoundBitmap crops the avatar to a centred
 * square masked to a circle.
 */
package com.drabevel.littledate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.entity.UserInfo;
import com.drabevel.littledate.listutils.ImageDownloader;
import com.drabevel.littledate.menu.SlidingMenu;
import com.drabevel.littledate.postget.ImageService;
import com.drabevel.littledate.postget.JSONParser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页界面
 * 
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Side menu opened by the top-right button in onClick and closed by toggleMenu.
	 */
	private SlidingMenu mMenu;

	/**
	 * Preferences file named by SHARED_MAIN; holds the user id and the login name.
	 */
	SharedPreferences mShared = null;

	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	/**
	 * Static handle to the running instance, set in onCreate and cleared in onDestroy.
	 */
	public static Activity mainactivity;
	String userid;
	String userphone;
	Bitmap bitmap;

	Runnable runnable;
	private Handler handler = null;
	private Handler handler2 = null;
	UserInfo userInfo;
	ImageView top_right;
	ImageView userhead;
	View wodedongtai, wodeshoucang, wodebaoming, woyaofabu, fankuijianyi,
			tamenxiangqu, tamenquguo, xitongtuijian;
	ImageDownloader mDownloader;
	// ----------------------------------友盟----------------------------------
	PushAgent mPushAgent;
	static JSONParser jsonParser = new JSONParser();

	// -----------------------------分页-----------------------------------
	static int page = 0;
	public static int PAGE_SIZE = 20;// 加载页数大小
	// -----------------------------分页-----------------------------------

	Boolean wantzhengzaijiazai = false;
	/**
	 * Guard for the "have been" jump; set and cleared inside the same onClick branch.
	 */
	Boolean beenzhengzaijiazai = false;
	/**
	 * Shared by both list jumps; while true, a second jump request does nothing.
	 */
	Boolean tianzhuanwancheng = false;

	/**
	 * Becomes true only when the handler receives message code 1; until then gated buttons show a
	 * waiting toast instead of opening a screen.
	 */
	Boolean keyitiaozhuan = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ---------------------------------去掉系统默认的标题栏-------------------
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ---------------------------------去掉系统默认的标题栏-------------------

		setContentView(R.layout.activity_main);

		mShared = this.getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
		// Null when no id has been saved.
		userid = mShared.getString(USER_ID, null);

		// Assigned before initViews so the static reference exists as soon as the views do.
		mainactivity = MainActivity.this;
		initViews();
		if (mShared != null) {

			// This login name doubles as the push alias below; it may be null if never saved.
			userphone = mShared.getString(LoginActivity.KEY_NAME, null);
		}

		// ----------------------------------友盟推送---------------------------------
		mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.enable();
		// Registers the alias off the main thread, because addAlias performs network work.
		new AddAliasTask(userphone, "SINA_WEIBO").execute();

		// 用户信息。需要用户id去服务器加载用户头像，nike name，年龄，性别
		// ----------------联网判断----------------
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so both checks are needed.
		if (networkInfo != null && networkInfo.isAvailable()) { // 有连接状况

			// ----------------用户个人信息检测---------------------------------------

			runnable = new Runnable() {

				@Override
				public void run() {

					List<NameValuePair> params3 = new ArrayList<NameValuePair>();
					// String concatenation turns a null id into the text "null" rather than
					// failing.
					params3.add(new BasicNameValuePair("userid", userid + ""));
					params3.add(new BasicNameValuePair("U_leat_id", "xiaomi"));
					try {
						String url_up = "http://app-server.example/xiaoyue_code/php_code/userinform.php";

						JSONObject json = jsonParser.makeHttpRequest(url_up,
								"POST", params3);

						UserInfo userInfo = new UserInfo();
						Bitmap bitmap = null;
						// Each array element overwrites the same UserInfo, so when several are
						// returned the last one wins.
						JSONArray jsonArray = json.getJSONArray("user");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							userInfo.setAge(jsonObject2.getString("age"));
							userInfo.setHead(jsonObject2.getString("headPortait"));
							userInfo.setSex(jsonObject2.getString("sex"));
							userInfo.setName(jsonObject2.getString("nickName"));
							userInfo.setNumber(jsonObject2
									.getString("phoneNumber"));
						}

						// The server marks a missing avatar with the literal string "null", so
						// this is a text comparison, not a null check.
						if (!userInfo.getHead().equals("null")) {
							// 设置头像
							try {
								byte[] data = ImageService.getImage(userInfo
										.getHead());// 获取byte[]格式头像图片
								// decodeByteArray returns null for bytes that are not an image;
								// the handler ignores a code-2 message whose object is null.
								bitmap = BitmapFactory.decodeByteArray(data, 0,
										data.length);
							} catch (IOException e) {
								// Toasts must be shown on the UI thread, hence the hop from this
								// worker thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(MainActivity.this, "获取头像失败",
												Toast.LENGTH_LONG).show();
									}
								});
							}
							// Code 2 carries the avatar and is sent before the profile message.
							handler.sendMessage(handler.obtainMessage(2,
									bitmap));
						}
						// Code 1 is sent whether or not an avatar was loaded, so the gated buttons
						// still unlock.
						handler.sendMessage(handler.obtainMessage(1,
								userInfo));

					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() { public void run() { Toast.makeText(MainActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
					}

				}

			};

			try {
				new Thread(runnable).start();

				// Created on the main thread, so handleMessage runs there and may touch views.
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {

						if (msg.what == 1) {
							// Replaces the field, which onClick reads for the completeness checks.
							userInfo = (UserInfo) msg.obj;
							keyitiaozhuan = true;
						}

						if (msg.what == 2 && msg.obj != null) {
							bitmap = (Bitmap) msg.obj;
							// The raw downloaded image is rounded before display, matching the
							// default avatar set in initViews.
							Bitmap bmBitmap = toRoundBitmap(bitmap);
							userhead.setImageBitmap(bmBitmap);

						}

					}
				};

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} else { // 没有网络连接

			// Here runnable stays null, so the Thread started in onResume has no task and does
			// nothing.
			Toast.makeText(this, "请先链接您的网络", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows the rounded default avatar, then registers this activity as the click listener on
	 * every menu view; onClick tells them apart by id.
	 */
	public void initViews() {

		// userhead
		Bitmap bmBitmap = toRoundBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.userhead000));
		userhead = (ImageView) findViewById(R.id.userhead222);
		userhead.setImageBitmap(bmBitmap);
		userhead.setOnClickListener(this);

		wodedongtai = (RelativeLayout) findViewById(R.id.wodedongtai);
		wodedongtai.setOnClickListener(this);
		wodeshoucang = (RelativeLayout) findViewById(R.id.wodeshoucang);
		wodeshoucang.setOnClickListener(this);

		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		top_right = (ImageView) findViewById(R.id.top_right);
		top_right.setOnClickListener(this);

		wodebaoming = (RelativeLayout) findViewById(R.id.wodebaoming);
		wodebaoming.setOnClickListener(this);
		woyaofabu = (RelativeLayout) findViewById(R.id.woyaofabu);
		woyaofabu.setOnClickListener(this);
		fankuijianyi = (RelativeLayout) findViewById(R.id.fankuijianyi);
		fankuijianyi.setOnClickListener(this);
		tamenxiangqu = (LinearLayout) findViewById(R.id.tamenxiangqu);
		tamenxiangqu.setOnClickListener(this);
		tamenquguo = (LinearLayout) findViewById(R.id.tamenquguo);
		tamenquguo.setOnClickListener(this);
		xitongtuijian = (LinearLayout) findViewById(R.id.xitongtuijian);
		xitongtuijian.setOnClickListener(this);
	}

	public void onPause() {
		super.onPause();
		// Analytics pause paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not outlive the activity.
		mainactivity = null;
	}

	@Override
	public void onClick(View v) {
		// A single handler serves every view registered in initViews.
		switch (v.getId()) {
		case R.id.top_right:
			mMenu.openMenu();
			break;
		// 头像，个人信息
		case R.id.userhead222:
			// 获取个人界面信息
			/**
			 * 跳转个人信息edit
			 */
			newIntent(UserActivity.class);

			break;
		// 你想去哪种，已去哪里的跳转
		case R.id.tamenxiangqu:
			// Profile counts as complete only when name, age, sex and avatar are all something
			// other than the text "null".
			if (keyitiaozhuan) {
				if (!userInfo.getName().equals("null")
						&& !userInfo.getAge().equals("null")
						&& !userInfo.getSex().equals("null")
						&& !userInfo.getHead().equals("null")) {
					// 想去列表线程或加载中处理

					if (!wantzhengzaijiazai) {

						// The flags below are set and then cleared before the activity starts, so
						// they only block a jump within this one call.
						if (!tianzhuanwancheng) {

							ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
							NetworkInfo networkInfo = connectivityManager
									.getActiveNetworkInfo();
							// Network is checked again at click time, since it may have dropped
							// since onCreate.
							if (networkInfo != null && networkInfo.isAvailable()) {
								wantzhengzaijiazai = true;
								tianzhuanwancheng = true;
								/**
								 * 想去列表跳转
								 */
								try {

									tianzhuanwancheng = false;
									wantzhengzaijiazai = false;

									newIntent(Square_WantToGoActivity.class);

								} catch (Exception e1) {
									e1.printStackTrace();
								}

							} else { // 没有网络连接

								Toast.makeText(this, "请先链接您的网络",
										Toast.LENGTH_SHORT).show();
							}
						}

					} else {
						// Reached only while wantzhengzaijiazai is true.
						Toast.makeText(this, "网络缓慢，正在加载···",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请先点击头像完善个人信息",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "网速有点慢，正在判断您的个人信息是否完善",
						Toast.LENGTH_SHORT).show();
			}
			break;

		// 你已去哪里的跳转
		case R.id.tamenquguo:
			if (keyitiaozhuan) {
				if (!userInfo.getName().equals("null")
						&& !userInfo.getAge().equals("null")
						&& !userInfo.getSex().equals("null")
						&& !userInfo.getHead().equals("null")) {

					if (!beenzhengzaijiazai) {

						if (!tianzhuanwancheng) {

							ConnectivityManager connectivityManager2 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
							NetworkInfo networkInfo2 = connectivityManager2
									.getActiveNetworkInfo();
							if (networkInfo2 != null
									&& networkInfo2.isAvailable()) {
								// Same flag pattern as the "want to go" branch, using its own
								// loading flag.
								beenzhengzaijiazai = true;
								tianzhuanwancheng = true;
								/**
								 * 已去列表跳转
								 */
								try {

									tianzhuanwancheng = false;
									beenzhengzaijiazai = false;
									// 跳转
									newIntent(Square_HaveBeenToActivity.class);

								} catch (Exception e) {
									e.printStackTrace();
								}

							} else { // 没有网络连接

								Toast.makeText(this, "请先链接您的网络",
										Toast.LENGTH_SHORT).show();
							}
						}

					} else {
						Toast.makeText(this, "网络缓慢，正在加载···",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请先点击头像完善个人信息",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "网速有点慢，正在判断您的个人信息是否完善",
						Toast.LENGTH_SHORT).show();
			}

			break;

		// 系统推荐
		case R.id.xitongtuijian:
			newIntent(Square_SystemTaskActivity.class);
			break;

		// 我的动态
		case R.id.wodedongtai:
			newIntent(User_MessageActivity.class);

			break;
		// 我的收藏
		case R.id.wodeshoucang:
			newIntent(User_CollectionActivity.class);

			break;
		// 我的报名
		case R.id.wodebaoming:
			newIntent(User_Wodebaoming.class);
			break;
		// 我要发布
		case R.id.woyaofabu:
			// Publishing needs the same complete profile but performs no network check.
			if (keyitiaozhuan) {
				if (!userInfo.getName().equals("null")
						&& !userInfo.getAge().equals("null")
						&& !userInfo.getSex().equals("null")
						&& !userInfo.getHead().equals("null")) {
					// 跳转
					/**
					 * 我的发布跳转
					 */
					newIntent(User_ReleaseActivity.class);
				} else {
					Toast.makeText(this, "请先点击头像完善个人信息",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "网速有点慢，正在判断您的个人信息是否完善",
						Toast.LENGTH_SHORT).show();
			}

			break;

		// 意见反馈
		case R.id.fankuijianyi:
			newIntent(User_YijianfankuiActivity.class);

			break;

		default:
			break;
		}
	}

	/**
	 * 新建意图
	 * 
	 * @param cls
	 */
	public void newIntent(Class<?> cls) {
		// Opens the given activity class from this context, with no extras.
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 用户信息。需要用户id去服务器加载用户头像，nike name，年龄，性别
		MobclickAgent.onResume(this);

		// Reloads the profile each time the screen returns to the front, so changes made in
		// UserActivity are picked up.
		new Thread(runnable).start();
	}

	
	   /**
	    * Crops a centred square and masks it to a circle; for example, 200x300 uses source
	    * (0,0,200,200), while 300x200 uses clip 50, source (50,0,250,200). Either way the output
	    * is 200x200 with radius 100.
	    */
	   public Bitmap toRoundBitmap(Bitmap bitmap) {  
           int width = bitmap.getWidth();  
           int height = bitmap.getHeight();  
           float roundPx;  
           float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;  
           if (width <= height) {  
               // Integer division happens before the float assignment: width 201 gives radius 100.
               roundPx = width / 2;  
               top = 0;  
               bottom = width;  
               left = 0;  
               right = width;         
               height = width;  
               dst_left = 0;  
               dst_top = 0;  
               dst_right = width;  
               dst_bottom = width;  
           } else {  
               roundPx = height / 2;  
                 
               // Odd differences round down: 301x200 gives clip 50 and source width 201, scaled
               // into the 200-pixel destination.
               float clip = (width - height) / 2;  
               left = clip;  
               right = width - clip;  
               top = 0;  
               bottom = height;  
               width = height;  
               dst_left = 0;  
               dst_top = 0;  
               dst_right = height;  
               dst_bottom = height;  
           }  
             
           Bitmap output = Bitmap.createBitmap(width,  
                   height, Bitmap.Config.ARGB_8888);  
           Canvas canvas = new Canvas(output);  
   
           // Only the circle's coverage matters, because SRC_IN below keeps bitmap pixels solely
           // where the circle was drawn.
           final int color = 0xff424242;  
           final Paint paint = new Paint();  
           final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);  
           final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);  
   
           paint.setAntiAlias(true);  
   
           // Starts from fully transparent, so everything outside the circle stays clear.
           canvas.drawARGB(0, 0, 0, 0);  
           paint.setColor(color);
           canvas.drawCircle(roundPx, roundPx, roundPx, paint);   
   
           // With SRC_IN, the bitmap appears only inside the circle drawn above.
           paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
           canvas.drawBitmap(bitmap, src, dst, paint);  
           return output;  
    } 
	
	// 返回键时将应用移到后台
	@Override
	public void onBackPressed() {
		// Sends the whole task to the background instead of finishing this activity.
		moveTaskToBack(true);

	}

	// 关闭侧滑菜单
	public void toggleMenu(View view) {
		// Closes the side menu; the view argument goes unused.
		mMenu.closeMenu();
	}

	// 友盟注册别名
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Alias value and its type label, passed to addAlias.
		 */
		String alias;
		String aliasType;

		public AddAliasTask(String aliasString, String aliasTypeString) {
			this.alias = aliasString;
			this.aliasType = aliasTypeString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			try {
				// Any exception leaves result false, so the task reports failure instead of
				// crashing.
				result = mPushAgent.addAlias(alias, aliasType);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	
}
