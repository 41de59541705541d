/*
 * Lets the user pick a place and returns it to the calling activity. On create it asks the Baidu
 * location client for one fix, reverse-geocodes it, and fills the upper list with a
 * current-position entry followed by nearby points of interest. Typing in the search box runs a
 * point-of-interest search and replaces that list with the results list; clearing the box switches
 * back. Tapping a row in either list copies the row's three text fields into the result intent and
 * finishes.
 */
package com.drabevel.littledate.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.drabevel.littledate.R;

import java.util.ArrayList;
import java.util.List;

public class MyActivity extends Activity {
   
	/**
	 * Result code set by both list click handlers. Extras: result1 is the name text, result2 is
	 * the "lat;lng" text and result3 is the address text.
	 */
	public static final int resultCode_OK = 102;
	public static final int resultCode_OK_ = 103;
	private ListView MylistView ;
	private EditText editText;
	private ListView searchPoi;
	private LatLng latlngLocation;
	private static final int SHOW_SEARCH_RESULT = 0;
	/**
	 * Created on the first successful search and handed by reference to SearchPoiAdapter, so it
	 * must be cleared and refilled in place, never replaced, or the adapter would keep showing the
	 * old list.
	 */
	private ArrayList<LocationBean> searchPoiList;
	private PoiInfo mCurrentInfo;
	private SearchPoiAdapter searchPoiAdapter;
	/**
	 * Backs Myadapter; after a reverse geocode, index 0 is always the current-position entry.
	 */
	private ArrayList<PoiInfo> InfoList;
	private String infoname;
	private String infoaddress;
	private Context mContext;
	private String infoadd;
	private String beanname;
	private String beanaddress;
	private String beanadd;
	private Myadapter adapter;
	
	private LocationClient mLocationClient = null;
	private MyLocationListener myLocationListener;
	private GeoCoder mSearch = null;


	 
	private double currentLat;
	private double currentLng;
	private String currentAddr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map SDK is initialised before the layout is inflated and before GeoCoder is used.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.mymap);
		mContext = this;
		// InfoList and adapter are created in iniEvent, and the reverse-geocode callback uses
		// both, so they must exist before that callback arrives.
		initLocation();
		iniEvent();
		
	}
	private void iniEvent() {
		MylistView = (ListView) findViewById(R.id.lvMLCityPoi);
		MylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					TextView tv = (TextView) arg1.findViewById(R.id.tvMLIPoiName);
					infoname = tv.getText().toString();
					TextView tv2 = (TextView) arg1.findViewById(R.id.ivMLISelected);	
					TextView tv3 = (TextView) arg1.findViewById(R.id.tvMLIPoiAddress);
					infoadd = tv3.getText().toString();
					// The view with id ivMLISelected holds the "lat;lng" text written by getView,
					// so result2 carries coordinates, for example "39.9;116.4".
					infoaddress = tv2.getText().toString();
					if(infoaddress != null){
						Intent intent = new Intent();
						intent.putExtra("result1", infoname);
						intent.putExtra("result2", infoaddress);
						intent.putExtra("result3", infoadd);
						setResult(resultCode_OK,intent);
						MyActivity.this.finish();
					}
					
			}
		});
		
		searchPoi = (ListView) findViewById(R.id.searchPoi);
		searchPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					TextView tv = (TextView) arg1.findViewById(R.id.tvMLIPoiName);
					beanname = tv.getText().toString();
					TextView tv2 = (TextView) arg1.findViewById(R.id.ivMLISelected);
					infoaddress = tv2.getText().toString();
					beanaddress = tv2.getText().toString();
					TextView tv3 = (TextView) arg1.findViewById(R.id.tvMLIPoiAddress);
					beanadd = tv3.getText().toString();
					if(beanaddress != null){
						Intent intent = new Intent();
						intent.putExtra("result1", beanname);
						intent.putExtra("result2", beanaddress);
						intent.putExtra("result3", beanadd);
						setResult(resultCode_OK,intent);
						MyActivity.this.finish();
					}
					
				
			}
		});
				// Starts empty; the nearby list shows no rows until the reverse-geocode result
				// fills it.
				InfoList = new ArrayList<PoiInfo>();
				adapter = new Myadapter();
				MylistView.setAdapter(adapter);
		editText = (EditText) findViewById(R.id.etMLCityPoi);
		// A tap on the box searches again only when the trimmed text is non-empty; it also
		// overwrites currentAddr with that text.
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAddr = editText.getText().toString().trim();
				if (currentAddr.length() > 0) {
					getPoiByPoiSearch();
				}
			}

		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				// Whitespace-only input counts as empty: it clears the search results and shows
				// the nearby list.
				if (cs.toString().trim().length() > 0) {
					getPoiByPoiSearch();
				} else {
					if (searchPoiList != null) {
						searchPoiList.clear();
					}
					showMapOrSearch(1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}
	

	/**
	 * Scan span 0 requests a single fix in bd09ll coordinates with an address; MyLocationListener
	 * receives it.
	 */
	public void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		myLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.requestLocation();
	}

	@Override
	protected void onDestroy() {
		// mLocationClient is always created in onCreate; mSearch exists only after a fix has
		// arrived.
		mLocationClient.stop();
		if (mSearch != null) mSearch.destroy();
		super.onDestroy();
	}
	
	public void getPoiByPoiSearch() {
		
		// Searches with a fixed city name and the trimmed box text; a failure leaves both lists as
		// they were.
		BaiduMapUtilByRacer.getPoiByPoiSearch("北京",
				editText.getText().toString().trim(), 0, 
				new BaiduMapUtilByRacer.PoiSearchListener() {
				
					@Override
					public void onGetFailed() {

					}
				
					@Override
					public void onGetSucceed(List<LocationBean> locationList, PoiResult res) {
						// The box may have been cleared while the search ran; this check stops
						// stale results from replacing the nearby list.
						if (editText.getText().toString().trim().length() > 0) {
							if (searchPoiList == null) {
								searchPoiList = new ArrayList<LocationBean>();
							}
							// Clear and addAll keep the same list instance that SearchPoiAdapter
							// holds.
							searchPoiList.clear();
							searchPoiList.addAll(locationList);
							updateCityPoiListAdapter();
						}
					}
				});
	}
	private void updateCityPoiListAdapter() {
		// The first result creates the adapter bound to searchPoiList; later results only notify
		// it.
		if (searchPoiAdapter == null) {
			searchPoiAdapter = new SearchPoiAdapter(mContext, searchPoiList);
			searchPoi.setAdapter(searchPoiAdapter);
		} else {
			searchPoiAdapter.notifyDataSetChanged();
		}
		showMapOrSearch(SHOW_SEARCH_RESULT);
	}
	/**
	 * SHOW_SEARCH_RESULT shows the search results. Any other value shows the nearby list and
	 * empties the search results.
	 */
	private void showMapOrSearch(int index) {
		if (index == SHOW_SEARCH_RESULT) {
			MylistView.setVisibility(View.GONE);
			searchPoi.setVisibility(View.VISIBLE);
		} else {
			searchPoi.setVisibility(View.GONE);
			MylistView.setVisibility(View.VISIBLE);
			if(searchPoiList != null){
				searchPoiList.clear();
			}
		}
	}
	/**
	 * Each fix replaces the GeoCoder, destroying the previous one, and starts a reverse geocode.
	 * With scan span 0 this happens once per request.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			currentLat = location.getLatitude();
			currentLng = location.getLongitude();
			currentAddr = location.getAddrStr();
			latlngLocation = new LatLng(currentLat, currentLng);
			// Only one GeoCoder is kept, so the earlier one is released before a new one is made.
			if (mSearch != null) mSearch.destroy();
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(GeoListener);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlngLocation));

		}

	}
	OnGetGeoCoderResultListener GeoListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On a null result or any error the nearby list keeps its previous contents.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			{
				// A synthetic entry with a fixed label carries the reverse-geocoded address and
				// location of the fix itself.
				mCurrentInfo = new PoiInfo();
				mCurrentInfo.address = result.getAddress();
				mCurrentInfo.location = result.getLocation();
				mCurrentInfo.name = "[当前位置]";
				// Clearing first keeps the current-position entry at index 0 and stops repeated
				// results from piling up.
				InfoList.clear();
				InfoList.add(mCurrentInfo);
			
				
				// The POI list can be null, and then only the current-position entry is shown.
				if (result.getPoiList() != null) {
					InfoList.addAll(result.getPoiList());
					for (PoiInfo poiInfo : InfoList) {
						System.out.println(poiInfo);
					}
					
				}
			
				adapter.notifyDataSetChanged();
			}

		}

		
	};
	class Myadapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Relies on InfoList already existing, which iniEvent ensures.
			return InfoList.size();
		}
		@Override
		public Object getItem(int position) {
			return InfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Reuses a recycled row and its cached TextViews; a new row is inflated only when none
			// is passed in.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.mapview_location_poi_lv_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tvMLIPoiName);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tvMLIPoiAddress);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.ivMLISelected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// These activity fields are overwritten on every bind, but the click handler reads the
			// row's text again before sending, so these values never reach the result.
			infoname = InfoList.get(position).name;
			infoaddress = InfoList.get(position).address;
			Double latitude = InfoList.get(position).location.latitude;
			Double longitude = InfoList.get(position).location.longitude;
			viewHolder.tv1.setText(InfoList.get(position).name);
			viewHolder.tv2.setText(InfoList.get(position).address);
			// Stores latitude and longitude joined by ";" in the third view; the click handler
			// sends this text back as result2.
			viewHolder.tv3.setText(String.valueOf(latitude)+";"+String.valueOf(longitude));

			return convertView;
		}
		class ViewHolder{
			TextView tv1;
			TextView tv2;
			TextView tv3;
		}

	}
	
	class SearchPoiAdapter extends BaseAdapter {
		private Context mContext;
		private List<LocationBean> cityPoiList;
		private CityPoiHolder holder;

		public SearchPoiAdapter(Context context, List<LocationBean> list) {
			this.mContext = context;
			cityPoiList = list;
		}

		@Override
		public int getCount() {
			// With no list yet, the adapter reports zero rows instead of failing.
			return cityPoiList != null ? cityPoiList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return cityPoiList != null ? cityPoiList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			
			if (convertView == null) {
				holder = new CityPoiHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mapview_location_poi_lv_item, null);
				holder.tvMLIPoiName = (TextView) convertView.findViewById(R.id.tvMLIPoiName);
				holder.tvMLIPoiAddress = (TextView) convertView.findViewById(R.id.tvMLIPoiAddress);
				holder.tv3 = (TextView) convertView.findViewById(R.id.ivMLISelected);
				convertView.setTag(holder);
			} else {
				holder = (CityPoiHolder) convertView.getTag();
			}
			LocationBean cityPoi = cityPoiList.get(position);
			// Side effect only: the search click handler reads beanname and beanaddress from the
			// row's views instead.
			beanname = cityPoi.getLocName();
			beanaddress = cityPoi.getAddStr();

			holder.tvMLIPoiName.setText(cityPoi.getLocName());
			holder.tvMLIPoiAddress.setText(cityPoi.getAddStr());
			// Uses the same "lat;lng" format as the nearby list, so both click handlers return
			// coordinates the same way.
			holder.tv3.setText(String.valueOf(cityPoi.getLatitude())+";"+String.valueOf(cityPoi.getLongitude()));
			return convertView;
		}

		public class CityPoiHolder {
			public TextView tvMLIPoiName;
			public TextView tvMLIPoiAddress;
			public TextView tv3;
		}
	}

}
