/*
 * Publishing screen. It gathers a picked photo, a description, a been/want-to-go choice, the
 * people and age spinners, a phone number, the current place from LocationUtil and a destination
 * chosen in MyActivity, then posts them as one form. publish validates and builds the parameters
 * on the main thread and runs the request on a worker thread. handler shows the outcome and closes
 * the screen on publish_result "1". Both pickers come back through onActivityResult, told apart by
 * PICK_IMAGE and PICK_PLACE.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.map.LocationUtil;
import com.drabevel.littledate.map.MyActivity;
import com.drabevel.littledate.postget.ImageService;
import com.drabevel.littledate.postget.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 发布约会：图片、描述、想去/去过、最多人数、年龄范围、联系电话、当前位置和目的地，一起发到 publish.php。
 */
public class User_ReleaseActivity extends Activity {
	public static final String SHARED_MAIN = "main";
	public static final String USER_ID = "userid";
	private static final int PICK_IMAGE = 1;
	private static final int PICK_PLACE = 2;
	ImageView picc;
	EditText miaoshutext, number2;
	RadioButton havebeen;
	Spinner peoplenum, cage;
	TextView tv_map, tv1_map;
	LocationUtil locationUtil;
	// 选中的图片字节，目的地名称和 "lat;lng"
	byte[] image;
	/**
	 * Both stay "" until a destination is picked, and are sent as "" in that case.
	 */
	String view = "", viewcoor = "";
	String userid;
	JSONParser jsonParser = new JSONParser();
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_userdata_release);
		// Null when no user id is stored; publish then sends the text "null".
		userid = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE).getString(USER_ID, null);
		picc = (ImageView) findViewById(R.id.picc);
		miaoshutext = (EditText) findViewById(R.id.miaoshutext);
		havebeen = (RadioButton) findViewById(R.id.havebeen);
		peoplenum = (Spinner) findViewById(R.id.peoplenum);
		cage = (Spinner) findViewById(R.id.cage);
		number2 = (EditText) findViewById(R.id.number2);
		tv_map = (TextView) findViewById(R.id.tv_map);
		tv1_map = (TextView) findViewById(R.id.tv1_map);
		// 当前位置
		locationUtil = new LocationUtil(this, tv_map);
		locationUtil.initLocation();
		// 从图库选图
		findViewById(R.id.addpic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			}
		});
		// 在地图页选目的地
		findViewById(R.id.input_map_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(User_ReleaseActivity.this, MyActivity.class), PICK_PLACE);
			}
		});
		// Built here, on the main thread, so the worker's message is handled where toasts and
		// finish may run.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ("1".equals(msg.obj)) {
					Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "发布失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		findViewById(R.id.publishcomment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	private void publish() {
		String desc = miaoshutext.getText().toString();
		// A missing picture or a description of only spaces stops here, before anything is sent.
		// The other fields may be empty.
		if (image == null || desc.trim().equals("")) {
			Toast.makeText(this, "请添加图片并填写描述", Toast.LENGTH_SHORT).show();
			return;
		}
		// 年龄范围形如 "18-25"
		String[] age = cage.getSelectedItem().toString().split("-");
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid + ""));
		params.add(new BasicNameValuePair("imgdesc", desc));
		// Checked means "been there" and sends ifgone "0"; unchecked sends "1".
		params.add(new BasicNameValuePair("ifgone", havebeen.isChecked() ? "0" : "1"));
		params.add(new BasicNameValuePair("publishplace", tv_map.getText().toString()));
		// A null coor is sent as an empty string.
		params.add(new BasicNameValuePair("pubcoor", locationUtil.coor == null ? "" : locationUtil.coor));
		params.add(new BasicNameValuePair("view", view));
		params.add(new BasicNameValuePair("viewcoor", viewcoor));
		// With the spinner on "18-25", this sends age=18 and age_next=25.
		params.add(new BasicNameValuePair("age", age[0]));
		params.add(new BasicNameValuePair("age_next", age[1]));
		params.add(new BasicNameValuePair("num_next", peoplenum.getSelectedItem().toString()));
		params.add(new BasicNameValuePair("publish_phoneNumber", number2.getText().toString().trim()));
		// NO_WRAP keeps the encoded image on one line inside the form body.
		params.add(new BasicNameValuePair("image", Base64.encodeToString(image, Base64.NO_WRAP)));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "0";
				try {
					String url = "http://littledate.example/xiaoyue_code/php_code/publish.php";
					JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
					// If makeHttpRequest returns null, getString throws and result stays "0",
					// which shows the failure toast.
					result = json.getString("publish_result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The 1 in what is ignored; handleMessage only looks at obj.
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled gallery pick fails the RESULT_OK test and leaves any earlier image in place.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			try {
				image = ImageService.readStream(getContentResolver().openInputStream(data.getData()));
				picc.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
			} catch (Exception e) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PICK_PLACE && resultCode == MyActivity.resultCode_OK) {
			// MyActivity 返回 result1 名称、result2 "lat;lng"
			view = data.getStringExtra("result1");
			viewcoor = data.getStringExtra("result2");
			tv1_map.setText(view);
		}
	}

	/**
	 * Umeng analytics session tracking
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
