/*
 * Shows the member's saved addresses in a list whose rows can be swiped open, loading them from
 * the server on a background thread. The user can delete a row by tapping its revealed delete
 * holder, or add an address through AddAddress. initView both starts the fetch and attaches a
 * fresh adapter, and it runs again after a deletion and on any activity result, so the list is
 * reloaded each time. mList holds the raw server maps and mMessageItems the display rows built
 * from them in the same order, so one list position indexes both. When the "isChoose" extra is 1,
 * tapping a row returns that address to the caller and closes the screen.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.ryg.slideview.ListViewCompat;
import com.ryg.slideview.SlideView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,SlideView.OnSlideListener{

	private final static String TAG = "Address";
	private ListViewCompat mListView;
	/**
	 * Display rows, one per entry of mList and in the same order; the adapter reads only this
	 * list.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	/**
	 * Raw maps from the server's "results" array; null until the first fetch's posted runnable
	 * runs, and read by position in onItemClick and in the delete handler.
	 */
	private List mList;
	private LinearLayout layoutAddress_main;
	private LinearLayout layoutAddress_empty;
	/**
	 * Row that last reported being slid open, kept so onSlide can close it when a different row
	 * slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	SlideAdapter mSlideAdapter;
	
	/**
	 * Key of the address being deleted, read from mList and sent by the delete request thread.
	 */
	private int devaddrkey;
	
	/**
	 * Selection mode flag from the "isChoose" intent extra; only 1 makes a row tap return a
	 * result, and the default 0 leaves taps without effect.
	 */
	private int isChoose = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_address);
		
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		isChoose = this.getIntent().getIntExtra("isChoose", 0);
		layoutAddress_main = (LinearLayout)this.findViewById(R.id.layoutAddress_main);
		layoutAddress_empty = (LinearLayout)this.findViewById(R.id.layoutAddress_empty);
		
		initView();
		
		ImageView ivAddress_back = (ImageView) this.findViewById(R.id.ivAddress_back);
		ivAddress_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView tvAddress_add = (TextView) this.findViewById(R.id.tvAddress_add);
		tvAddress_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(Address.this, AddAddress.class);
				Address.this.startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * Each call builds a new adapter and starts a new fetch, so calling it again replaces the
	 * shown rows once that fetch completes.
	 */
	private void initView() {
		mListView = (ListViewCompat) findViewById(R.id.list);
		
		new Thread(new Runnable(){
			public void run(){
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_getDevAddr(Data.getInstance().memberkey);
					// Only code 100 counts as success; any other code leaves the current rows and
					// layouts as they were, with no message.
					if(jsobj.getInt("code") == 100){
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						// Replaced on the main thread together with the matching mMessageItems
						// rebuild, so a shown row always maps to its own address.
						mHandler.post(new Runnable(){
							@SuppressWarnings({ "rawtypes" })
							@Override
							public void run() {
								Address.this.mList = list;
								mMessageItems.clear();
								
								if(list.size() != 0){
									layoutAddress_main.setVisibility(View.VISIBLE);
									layoutAddress_empty.setVisibility(View.GONE);
									
									for(int i=0;i<list.size();i++){
										Map map = (Map) list.get(i);
										MessageItem item = new MessageItem();
										
										String province = map.get("province").toString();
										String city = map.get("city").toString();
										String area = map.get("area").toString();
										String detailAddr = map.get("detailAddr").toString();
										item.name = map.get("recipients").toString();
										item.tel = map.get("phone").toString();
										// The parts are joined with no separator, e.g. province
										// "A", city "B", area "C" and detail "12 Road" give "ABC12
										// Road".
										item.address = province+city+area+detailAddr;
										mMessageItems.add(item);
									}
									mSlideAdapter.notifyDataSetChanged();
								}else{
									layoutAddress_main.setVisibility(View.GONE);
									layoutAddress_empty.setVisibility(View.VISIBLE);
								}
								
								
							}
						});
					}
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NetConnectionException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(Address.this,mHandler,"请稍后再试！");
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(Address.this,mHandler,"请稍后再试！");
				}finally{
					// Runs on every path, including a non-100 code, so the progress dialog shown
					// at the start of this thread is closed.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		
		
		mSlideAdapter = new SlideAdapter();
		mListView.setAdapter(mSlideAdapter);
		mListView.setOnItemClickListener(this);
	}


	/**
	 * Wraps each inflated row in a SlideView, so the row can be swiped sideways to reveal its
	 * delete holder.
	 */
	private class SlideAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		SlideAdapter() {
			super();
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			// A new row gets a SlideView wrapper and a ViewHolder stored as its tag; a recycled
			// row reuses its holder, so the child lookups are not repeated.
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.slide_list_item, null);
				slideView = new SlideView(Address.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(Address.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			MessageItem item = mMessageItems.get(position);
			item.slideView = slideView;
			// A recycled view may still be slid open from the row it showed before, so each bound
			// row is closed first.
			item.slideView.shrink();

			holder.icon.setImageResource(item.iconRes);
			holder.name.setText(item.name);
			holder.address.setText(item.address);
			holder.tel.setText(item.tel);
			holder.deleteHolder.setOnClickListener(Address.this);
			// The tag is reset on each bind because recycled views move between positions, and
			// onClick uses it to find the matching map in mList.
			holder.deleteHolder.setTag(position);

			return slideView;
		}

	}

	/**
	 * 选择模式下返回所点击的地址
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e(TAG, "onItemClick position=" + position);
		switch (view.getId()) {
		
		}
		// Values come from the raw map rather than from the MessageItem, because the ids exist
		// only there; a non-numeric id makes new Integer throw NumberFormatException.
		if(isChoose == 1){
			@SuppressWarnings("rawtypes")
			Map map = (Map)mList.get(position);
			int provinceId = new Integer(map.get("provinceId").toString());
			int cityId = new Integer(map.get("cityId").toString());
			int areaId = new Integer(map.get("areaId").toString());
			String recipients = map.get("recipients").toString();
			String phone = map.get("phone").toString();
			String province = map.get("province").toString();
			String city = map.get("city").toString();
			String area = map.get("area").toString();
			String detailAddr = map.get("detailAddr").toString();
			String address = province+city+area+detailAddr;
			
			Intent intent = new Intent();
			intent.putExtra("provinceId", provinceId);
			intent.putExtra("cityId", cityId);
			intent.putExtra("areaId", areaId);
			intent.putExtra("recipients", recipients);
			intent.putExtra("phone", phone);
			intent.putExtra("address", address);
			intent.putExtra("detailAddr", detailAddr);
			// The caller receives result code 45 together with these extras.
			this.setResult(45, intent);
			finish();
		}
		
		
	}

	@Override
	public void onSlide(View view, int status) {
		// Closes the previously open row when a different row reports a slide, so at most one row
		// stays open at a time.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: the item is slid open
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.holder:
			// Position stored on the delete holder by getView.
			int position = (Integer) v.getTag();
			@SuppressWarnings("rawtypes")
			Map map = (Map)mList.get(position);
			devaddrkey = new Integer(map.get("devaddrkey").toString());
			
			new Thread(new Runnable(){
				public void run(){
					try {
						// This request runs on its own thread with no progress dialog.
						JSONObject jsobj = BaseDataService.gr_delDevAddr(devaddrkey);
						if(jsobj.getInt("code") == 100){
							mHandler.post(new Runnable(){
								public void run() {
									// Posted to the main thread because initView touches views; it
									// reloads the list, so the deleted row disappears once the new
									// fetch completes.
									initView();
									DialogUtils.showPopMsgInHandleThread(Address.this,mHandler,"删除成功！");
								}
							});
						}else{
							DialogUtils.showPopMsgInHandleThread(Address.this,mHandler,"请稍后再试！");
						}
					} catch (NetConnectionException e) {
						e.printStackTrace();
						DialogUtils.showPopMsgInHandleThread(Address.this,mHandler,"请稍后再试！");
					} catch (JSONException e) {
						// A JSON parse error here is only logged, with no message to the user.
						e.printStackTrace();
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request or result code, triggers a reload, so an address
		// added in AddAddress appears on return.
		initView();
    }
	
	/**
	 * Caches the child views of one slide_list_item row; deleteHolder is the view with id holder,
	 * which is the id matched in onClick.
	 */
	private static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView tel;
		public TextView address;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
			address = (TextView) view.findViewById(R.id.address);
			tel = (TextView) view.findViewById(R.id.tel);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	public class MessageItem {
		public int iconRes;
		public String name;
		public String tel;
		public String address;
		/**
		 * Set by getView to the SlideView that is currently showing this item.
		 */
		public SlideView slideView;
	}
	
}
