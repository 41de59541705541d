/*
 * Searches images by typed text against a remote endpoint, shows the results in a ListView and
 * requests another page when the user scrolls to the end. Each text change or scroll-end runs
 * MyImageThread off the main thread. That thread posts the form fields and reads the JSON reply;
 * on the main thread the reply refills allImage, the first item is split into allImage2 and the
 * rest into allImage3, and a message to the handler installs a fresh MyImageAdapter. The adapter
 * reads those lists directly, and tapping a picture opens ImageDetailsActivity with that item's
 * fields. The starting intent must carry the "havebeenanwantto" extra, because onCreate, the
 * adapter and each request read it.
 */
package com.drabevel.littledate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevel.littledate.R;
import com.drabevel.littledate.entity.ImageInfo1;
import com.drabevel.littledate.photowallfalls.ImageDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

/**
 * 分页加载图片
 *
 */

public class ImageSearchActivity extends Activity implements AbsListView.OnScrollListener  {
	//初始化变量
	private EditText editText;//编辑框
	private ListView myListView;//listView控件
    /**
     * Latest full text of the edit box, untrimmed; scroll-end loads reuse it as the search term.
     */
    private String searchText;
	private MyImageAdapter adapter;//适配器

	private List<ImageInfo1> allImage = new ArrayList<ImageInfo1>();//存储刚获取来,未整理过的图片,相当于缓存
	
	private List<ImageInfo1> allImage2 = new ArrayList<ImageInfo1>();//第一张图片
	private List<ImageInfo1> allImage3 = new ArrayList<ImageInfo1>();//其余图片
	protected static final int SUCCESS = 0;//成功标识
	private Message msg = null;
    /**
     * Page number sent as "accept". It starts at 0 for each new text and grows by one per
     * scroll-to-end.
     */
    private int page=0;
    /**
     * Gates text-change searches; it starts true and is set true again whenever the box is
     * emptied.
     */
    private boolean searchEnabled = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Window features must be requested before setContentView adds content, as the platform
		 // requires.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.guangchang_layout);
		

		myListView = (ListView) findViewById(R.id.mylistmessage);
		myListView.setOnScrollListener(this);
		// The image loader is a process-wide singleton, so only the first activity to reach this
		// line configures it; later ones reuse that configuration.
		if (!ImageLoader.getInstance().isInited()) {
			// Pictures are kept on disc where getImagePath looks, so details show the photo.
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
					.discCache(new UnlimitedDiscCache(new File(getImagePath("")), new FileNameGenerator() {
						@Override
						public String generate(String imageUri) {
							// Names each cached file after the last URL segment, the same rule
							// getImagePath uses, so "x/y/pic.jpg" is stored as
							// "/mnt/sdcard/littledate/pic.jpg".
							return imageUri.substring(imageUri.lastIndexOf("/") + 1);
						}
					}))
					.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisc().build()).build());
		}
		
		editText = (EditText) findViewById(R.id.etsearch);
		editText.setVisibility(View.VISIBLE);
		findViewById(R.id.etsearch2).setVisibility(View.GONE);
	    //去过界面的标题
		if (getIntent().getStringExtra("havebeenanwantto").equals("havebeen")) {
			TextView tv=(TextView)findViewById(R.id.message);
			tv.setText("Ta们去过");
		}			
		
		View backbt=findViewById(R.id.ic_backbt);
		backbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		
		
		//文本监听
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchText= s.toString();
				// Reset before the searchEnabled check, so any edit restarts paging from page 0
				// even when no request is sent.
				page = 0;
			if (searchEnabled==false) {
				return ;
			}
				// Blank or whitespace-only text sends no request and leaves the rows already
				// shown.
				if(searchText.trim().length() > 0){
					
					// A new pool is made per change, so requests for successive texts can run at
					// once; whichever reply is handled last sets the lists.
					ExecutorService fixedThreadPool = Executors.newFixedThreadPool(2);  
					fixedThreadPool.execute(new MyImageThread(s.toString().trim(), Integer.toString(page)));
					fixedThreadPool.shutdown();//任务完成后线程结束
					 
					System.out.println(s.toString());
				}
				if(searchText.length() == 0|| s.toString() == null){
					
					searchEnabled=true;
					System.out.println(s.toString()+"111111111111");
				}
				}
			

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	
	
	/*********************************缓存目录************************************************/
	private String getImagePath(String url){
		// With an empty url, lastIndexOf gives -1 and substring(0) gives "", so the result is the
		// cache directory itself; this is how onCreate gets the disc cache root.
		int lastSlashIndex=url.lastIndexOf("/");
		String imageName=url.substring(lastSlashIndex + 1);
		String imageDir="/mnt/sdcard/littledate/";
		File file = new File(imageDir);
	     if (!file.exists()) {
	    	 // Creates the directory as a side effect, so every caller can rely on it existing.
	    	 file.mkdirs();
	     }
	     String imagePath=imageDir+imageName;
		return imagePath;
	}
	
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case SUCCESS://获取到图片数据
				
				// A fresh adapter for each reply; setAdapter makes the ListView rebuild its rows
				// from the current lists.
				adapter =new MyImageAdapter();
				myListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			
			}
		}
	};
	
	//只展示一次瀑布流效果
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of already-faded URIs outlives any listener and the activity; the
		 * synchronized wrapper lets loader threads call it together.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				// 在图片首次显示才有动画,瀑布流效果
				if (firstDisplay) {
					// The fade runs only on the first completed load of a URI; later loads of the
					// same URI show without animation.
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * getCount is allImage2's size, which is 1 or 0, so there is at most one row; that row pairs
	 * allImage2 and allImage3 at the same position, so with four results row 0 shows result 0 in
	 * the first picture and result 1 in the second.
	 */
	class MyImageAdapter extends BaseAdapter {	
		int flag = 0;
		
		@Override
		public int getCount() {
			
			return allImage2.size();
		}
		@Override
		public Object getItem(int position) {
			// Reads allImage rather than allImage2; at position 0 both hold the same first result.
			return allImage.get(position).getImgurl();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		 class ViewHolder{
			ImageView mImageView,mImageView2;
			 TextView mTextViewmiaoshu,mTextViewzheshimiaoshu,mTextViewmiaoshu2,mTextViewzheshimiaoshu2;
		}
		 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their child views in the tag, so findViewById runs only when a
			// row is first inflated.
			final ViewHolder mHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.usermessage_listview, null);
				mHolder = new ViewHolder();		
				mHolder.mImageView = (ImageView) convertView.findViewById(R.id.image111);
				mHolder.mTextViewmiaoshu = (TextView) convertView.findViewById(R.id.miaoshu);
				mHolder.mTextViewzheshimiaoshu = (TextView) convertView.findViewById(R.id.zheshimiaoshu);
			
				mHolder.mImageView2 = (ImageView) convertView.findViewById(R.id.image1112);
				mHolder.mTextViewmiaoshu2 = (TextView) convertView.findViewById(R.id.miaoshu2);
				mHolder.mTextViewzheshimiaoshu2= (TextView) convertView.findViewById(R.id.zheshimiaoshu2);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			 ImageLoader imageloader =ImageLoader.getInstance();
			 // Views are filled only when the item has a URL; otherwise a recycled row keeps what
			 // it showed before.
			 if (allImage2.size()!=0) {
			 if (allImage2.get(position).getImgurl()!=null) {
			imageloader.displayImage(allImage2.get(position).getImgurl(), mHolder.mImageView);
			mHolder.mTextViewmiaoshu.setText(allImage2.get(position).getAcceptednum());
			mHolder.mTextViewzheshimiaoshu.setText(allImage2.get(position).getImgdesc());
			
			}
			 }
			if (allImage3.size()!=0) {
			 if (allImage3.get(position).getImgurl()!=null) {
			imageloader.displayImage(allImage3.get(position).getImgurl(), mHolder.mImageView2);
			mHolder.mTextViewmiaoshu2.setText(allImage3.get(position).getAcceptednum());
			mHolder.mTextViewzheshimiaoshu2.setText(allImage3.get(position).getImgdesc());
			
			}
			}
			 // Listeners are set again on every bind so they capture this call's position.
			 mHolder.mImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ImageSearchActivity.this, ImageDetailsActivity.class);
						intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
						// Passes the local cache path, which matches the disc cache file name, so
						// the details screen can open the photo already on disc.
						intent.putExtra("image_path", getImagePath(allImage2.get(position).getImgurl()));
						intent.putExtra("imageurl", allImage2.get(position).getImgurl());
						intent.putExtra("miaoshu", allImage2.get(position).getImgdesc());
						intent.putExtra("weizhi", allImage2.get(position).getPublishplace());
						intent.putExtra("imageid", allImage2.get(position).getImgid());
						intent.putExtra("fabuzheid", allImage2.get(position).getUserid());
						intent.putExtra("zuidarenshu", allImage2.get(position).getNum_next());
						intent.putExtra("yijingbaomingrenshu", allImage2.get(position).getAcceptednum());
						intent.putExtra("shijizi", "bushi");
						intent.putExtra("zuixiaonianling", allImage2.get(position).getAge());
						intent.putExtra("zuidanianling", allImage2.get(position).getAge_next());
						intent.putExtra("fabushijian", allImage2.get(position).getPublishtime());
						intent.putExtra("view", allImage2.get(position).getView());
						intent.putExtra("pubcoor", allImage2.get(position).getPubcoor());
						intent.putExtra("viewcoor", allImage2.get(position).getViewcoor());
						// Passes "1" for the have-been view and "0" otherwise, from the same extra
						// that sets the title and the request type.
						intent.putExtra("havebeenandwantto", getIntent().getStringExtra("havebeenanwantto").equals("havebeen") ? "1" : "0");
				
						
						startActivity(intent);
					}
				});
			 
			 mHolder.mImageView2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Guarded because allImage3 is empty when the reply held only one result.
						if (allImage3.size()!=0) {
							Intent intent=new Intent(ImageSearchActivity.this, ImageDetailsActivity.class);
							intent.putExtra("xiacimeiyoufabuzhexinxi", "no");
							intent.putExtra("image_path", getImagePath(allImage3.get(position).getImgurl()));
							intent.putExtra("imageurl", allImage3.get(position).getImgurl());
							intent.putExtra("miaoshu", allImage3.get(position).getImgdesc());
							intent.putExtra("weizhi", allImage3.get(position).getPublishplace());
							intent.putExtra("imageid", allImage3.get(position).getImgid());
							intent.putExtra("fabuzheid", allImage3.get(position).getUserid());
							intent.putExtra("zuidarenshu", allImage3.get(position).getNum_next());
							intent.putExtra("yijingbaomingrenshu", allImage3.get(position).getAcceptednum());
							intent.putExtra("shijizi", "bushi");
							intent.putExtra("zuixiaonianling", allImage3.get(position).getAge());
							intent.putExtra("zuidanianling", allImage3.get(position).getAge_next());
							intent.putExtra("fabushijian", allImage3.get(position).getPublishtime());
							intent.putExtra("view", allImage3.get(position).getView());
							intent.putExtra("pubcoor", allImage3.get(position).getPubcoor());
							intent.putExtra("viewcoor", allImage3.get(position).getViewcoor());
							intent.putExtra("havebeenandwantto", getIntent().getStringExtra("havebeenanwantto").equals("havebeen") ? "1" : "0");
					
							
							startActivity(intent);
						}
					}
				});
			
			return convertView;
		}
	
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page once the last visible row equals the row count, scrolling has
		// stopped and no earlier page load is still running.
		if((visible == adapter.getCount())&&(scrollState == SCROLL_STATE_IDLE)&&(thread == null || !thread.isAlive())){
			//加载新数据
			page++;
			
				 // Sends searchText as typed, untrimmed, with the incremented page number.
				 thread = new Thread(new MyImageThread(searchText, Integer.toString(page)));
				 // Kept in a field so the isAlive check above sees it and a second scroll-end load
				 // cannot start while this one runs.
				 thread.start();
			
		}
	}

	int visible = 0;
	private Thread thread;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With row 0 on screen, firstVisibleItem 0 plus visibleItemCount 1 gives 1, matching
		// getCount 1, so the next idle stop requests page 1.
		visible = firstVisibleItem + visibleItemCount;
	}
	 /**
	  * Holds one request's search text and page string; each run sends one POST and hands any
	  * parsed reply to the main thread.
	  */
	 class MyImageThread implements Runnable {
		 private String likedesc,accept;
		 	public MyImageThread( String likedesc,String accept) {
			super();
			
			this.likedesc = likedesc;
			this.accept=accept;
		}
			private final static String SEARCH_URL = "http://api.example/xiaoyue_code/php_code/likeselect.php";
			@Override
			public void run() {
				//连接到网络上的的PHP页面
				HttpPost request = new HttpPost(SEARCH_URL);		
				//创建ArrayList对象，用来存储发送的数据
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				//为ArrayList赋值
				if (getIntent().getStringExtra("havebeenanwantto").equals("havebeen")) {
					// Type "2" for the have-been view, "1" for everything else.
					params.add(new BasicNameValuePair("type","2"));
				}else {
					params.add(new BasicNameValuePair("type", "1"));
				}
				
				params.add(new BasicNameValuePair("likedesc", likedesc));
				 // The page number as a string, "0" for the first page.
				 params.add(new BasicNameValuePair("accept", accept));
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
					// Only status 200 is handled. Other statuses and IOExceptions leave the lists
					// as they were; an IOException is shown as a toast.
					case HttpStatus.SC_OK:
						// The whole body is read here on the background thread, before switching
						// to the main thread.
						String json = EntityUtils.toString(response.getEntity());
						 System.out.println(json);						
						// 列表只在主线程修改，ListView 读取时不会变
						runOnUiThread(new Runnable() { public void run() {
							// The lists are cleared before parsing, so a 200 reply with no hits
							// or an unusable body leaves all three empty.
							allImage.clear();
							allImage2.clear();
							allImage3.clear();
							
							// Each 200 reply replaces the rows rather than adding to them, so a
							// later page replaces the one shown before.
							allImage = parseImageJSON(json);
							if (allImage == null) {
								allImage = new ArrayList<ImageInfo1>();
							}
							// An empty list, or a first item whose URL is null or empty, splits
							// nothing, so both display lists stay empty.
							if (allImage.isEmpty()||allImage.get(0).getImgurl()==null||allImage.get(0).getImgurl().equals("")) {
								
							}else {
								for (int i = 0; i < allImage.size(); i++) {//第一张图片单独存储,其余存到另一个数组
									
									if(i == 0){					
										allImage2.add(allImage.get(i));
									}else{							
										allImage3.add(allImage.get(i));
									}
									
								}
							}
								
							
							for(ImageInfo1 imageInfo:allImage){
								System.out.println(imageInfo.getImgurl());
							}
							
							
							
							// Sent for every reply, so no hits also rebuild the adapter and empty
							// the list.
							msg = handler.obtainMessage(SUCCESS);//消息		
							handler.sendMessage(msg);	//向handler发送消息msg;						
						}});
					break;
					}
					httpclient.getConnectionManager().shutdown();
				} catch (IOException e) {
					e.printStackTrace();
					// The toast is posted to the main thread because it cannot be shown from this
					// worker thread.
					runOnUiThread(new Runnable() { public void run() { Toast.makeText(ImageSearchActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show(); } });
				}
			
			}

		
		/**
		 * Json解析,出错时返回null
		 */
			
			private ArrayList<ImageInfo1> parseImageJSON(String json){
				ArrayList<ImageInfo1> images= null;
				try {
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds ImageInfo1 objects instead of plain maps.
					Type listType = new TypeToken<ArrayList<ImageInfo1>>(){}.getType(); 
					Gson gson = new Gson(); 
					images = gson.fromJson(json, listType);
				}catch (Exception e) {
					// Any exception, such as a malformed body, ends here and leaves images null.
					System.out.println("服务器有误");
				}
				return images;			
			}
			
		}
	 
	 // 友盟统计
			@Override
			public void onResume() {
				super.onResume();
				// Paired with onPause so the analytics agent can time this screen's sessions.
				MobclickAgent.onResume(this);
			}

			@Override
			public void onPause() {
				super.onPause();
				MobclickAgent.onPause(this);
			}
	
}
