/*
 * Loads a list of UserData records for the user id stored in preferences and shows one row per
 * record. onCreate installs an adapter over the empty list and starts MyRunnable on a new thread,
 * which posts the id, parses the JSON reply and sends the list to the handler as the message
 * object. The handler swaps the list field and notifies the adapter, which binds user, phone and
 * join time into each row. The load runs once per onCreate; a failed request leaves the list
 * empty, and tapping a row only shows a toast.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

	public class ListViewActivity extends Activity
	{
		private ListView listView;
		private MyAdapter adapter;
		private SharedPreferences mShared;
		private MyRunnable runnable;
		private String userid;
		private Message msg = null;
		/**
		 * Message code the handler matches; MyRunnable is the only sender.
		 */
		public static final int LISTVIEW_UPDATA = 123;
		/**
		 * The handler replaces this field as a whole on the main thread, just before notify. The
		 * adapter reads the field on every call, so it picks up the new list.
		 */
		ArrayList<UserData> list = new ArrayList<UserData>();

		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case LISTVIEW_UPDATA:
					// The cast holds because MyRunnable always sends a non-null ArrayList of
					// UserData as the object.
					list = (ArrayList<UserData>) msg.obj;
					adapter.notifyDataSetChanged();

				break;

				}
			}
		};
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			 requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.listview_activity_layout);
			
			
			listView = (ListView)findViewById(R.id.listView);
		    adapter = new MyAdapter();
			listView.setAdapter(adapter);
			
			runnable=new MyRunnable();
			// The request runs on its own thread because the platform forbids network calls on the
			// main thread.
			new Thread(runnable).start();
			
			
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Toast.makeText(ListViewActivity.this, "还没有实现", Toast.LENGTH_SHORT).show();
					System.out.println("还没有实现");
				}
			});
		
			// The list is still empty here; rows appear only once the handler receives the reply.
			adapter.notifyDataSetChanged();
		} 
		/**
		 * Json解析,出错时返回null
		 */
		
		private ArrayList<UserData> parseUserJSON(String json){
			ArrayList<UserData> users= null;
			try {
				// A parse exception of any kind is caught below, so callers get null rather than
				// an exception.
				Reader reader = new StringReader(json);
				Type listType = new TypeToken<ArrayList<UserData>>(){}.getType(); 
				Gson gson = new Gson(); 
				users = gson.fromJson(reader, listType);
			}catch (Exception e) {
				System.out.println("服务器有误");
			}
			return users;
			
		}

		 

		class MyAdapter extends BaseAdapter
		{
			

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView==null)
				{
					// Inflated once per new row; recycled rows reuse their holder from the tag.
					convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_item_activity, null);
					holder=new ViewHolder();
					holder.tv1=(TextView)convertView.findViewById(R.id.textView1_item);
					holder.tv2=(TextView)convertView.findViewById(R.id.textView2_item);
					holder.tv3=(TextView)convertView.findViewById(R.id.textView3_item);
					convertView.setTag(holder);
				}
				else
				{
					holder=(ViewHolder) convertView.getTag();
				}

				holder.tv1.setText(list.get(position).getUser());
				holder.tv2.setText(list.get(position).getJoinphone());
				holder.tv3.setText(list.get(position).getJointime());
				return convertView;
			}
			class ViewHolder
			{
				TextView tv1;
				TextView tv2;
				TextView tv3;
			}

		}
		class MyRunnable implements Runnable {
			private final static String JOINER_URL = "http://api.example/xiaoyue_code/php_code/joiner_infom.php";
			
			@Override
			public void run() {
				//连接到网络上的的PHP页面
				HttpPost request = new HttpPost(JOINER_URL);		
				//创建ArrayList对象，用来存储发送的数据
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// If no "userid" was saved, the default null is what gets sent as the parameter.
				mShared=getSharedPreferences("main", Activity.MODE_PRIVATE);//获取保存的用户id
				if(mShared!=null)
				{
					userid=mShared.getString("userid", null);
				}
				
				params.add(new BasicNameValuePair("userid",userid));
				try {
					//创建HttpEntity对象，传入打包好的数据ArrayList
					HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");
					//给对象赋值
					request.setEntity(httpentity);
					//创建HttpClient对象，用来发送数据
					HttpClient  httpclient = new DefaultHttpClient();
					//获取服务器返回的数据
					HttpResponse response = httpclient.execute(request);
					//验证数据
					switch (response.getStatusLine().getStatusCode()) {
					case HttpStatus.SC_OK:
						String json = EntityUtils.toString(response.getEntity());
						 System.out.println(json);
						 System.out.println("12345");
						//将脚本回传的JSON内容转换为ArrayList<UserData>的形式
						ArrayList<UserData> result = parseUserJSON(json);
						// A null parse result becomes an empty list, so the handler and adapter
						// never see null.
						result = result != null ? result : new ArrayList<UserData>();
						System.out.println(result);

						    msg=handler.obtainMessage(LISTVIEW_UPDATA, result);
							handler.sendMessage(msg);
						
						break;
					}
				} catch (IOException e) {
					// Only printed; the list keeps its earlier contents and no message reaches the
					// handler.
					e.printStackTrace();
				}

				
			}
			
		}
		
		
		
		
	}
