/*
 * Shows a province and city picker and returns the chosen area to the caller. On first display it
 * fetches the full province list on a worker thread. It splits that list into parallel lists of
 * province names and their "mapList" sub-lists, which AreaWindowsBase uses to fill the layout.
 * When the user picks a city, the area key and city name go back in the result Intent as "areakey"
 * and "cityname", and the activity finishes. The back button returns RESULT_CANCELED.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.AreaWindowsBase.SelCityImp;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City extends Activity{

	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private LinearLayout layoutCity;
	/**
	 * Province names. Index i here matches index i in subList, which holds that province's
	 * "mapList".
	 */
	private List list=new ArrayList();
	private List subList = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_city);
		
		this.progressDlgEx =new ProgressDialogEx(this, mHandler);
		
		layoutCity=(LinearLayout) findViewById(R.id.layoutCity);
		
		// The remote fetch runs only while no provinces are held; otherwise the picker is rebuilt
		// from the lists already loaded.
		if(list.size()==0){
			initView();
		}else{
			AreaWindowsBase view = new AreaWindowsBase(City.this, 
					list, subList);
			view.setSelCityImp(new SelCityImp() {
				@Override
				public void selCity(int areakey, String cityname) {
					Intent d = new Intent();
					d.putExtra("areakey", areakey);
					d.putExtra("cityname", cityname);
					// This branch reports RESULT_OK, while the path in initView reports result
					// code 56 with the same extras.
					setResult(Activity.RESULT_OK, d);
					City.this.finish();
				}
			});
			layoutCity.removeAllViews();
			// -1 is MATCH_PARENT, so the picker fills the container in both directions.
			layoutCity.addView(view, new LayoutParams(-1, -1));
		}
		
		ImageView ivCity_Back=(ImageView) findViewById(R.id.ivCity_Back);
		ivCity_Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			
		});
	}
	/**
	 * 查所有省市区
	 */
	public void initView(){
		// The request runs off the UI thread; parsing and view building are posted back through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.gr_provinceAllList();
					if(jsobj.getInt("code")==100){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									JSONArray results = jsobj.getJSONArray("results");
									// Each element is read as a Map holding a "name" and a
									// "mapList". Both are appended in the same order, which keeps
									// list and subList aligned.
									final List Alllist=JsonUtils.parseJsonArray(results);
									for (int i = 0; i < Alllist.size(); i++) {
										Map map=(Map) Alllist.get(i);
										String name=map.get("name").toString();
										list.add(name);
										List mapList=(List)map.get("mapList");
										subList.add(mapList);
									}
									layoutCity.removeAllViews();
									AreaWindowsBase view = new AreaWindowsBase(City.this, 
											list, subList);
									layoutCity.addView(view, new LayoutParams(-1, -1));
									view.setSelCityImp(new SelCityImp() {
										@Override
										public void selCity(int areakey, String cityname) {
											Intent d = new Intent();
											d.putExtra("areakey", areakey);
											d.putExtra("cityname", cityname);
											// Result code 56 is returned here, carrying the same
											// "areakey" and "cityname" extras.
											setResult(56, d);
											City.this.finish();
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					// Only a network failure shows a message. A JSON error or a non-100 code
					// leaves the layout as it was.
					DialogUtils.showPopMsgInHandleThread(City.this, mHandler, Text.NetConnectFault);
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs on the worker once the request returns, which can be before the posted
					// view-building runnable has run.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
}
