/*
 * Screen for adding a delivery address: a receiver name, a phone number, a province/city/area
 * chosen on three linked wheels, and a street address. Province maps come from the shared Data
 * list; each one holds a "cityArray" list, and each city holds an "areaArray" list. Changing the
 * province wheel refills the city wheel, and changing the city wheel refills the area wheel. OK
 * turns the wheel positions into ids. Submit checks the fields, sends the address on a worker
 * thread, and closes with RESULT_OK when the reply code is 100.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.wheel.ArrayWheelAdapter;
import com.valnenix.utils.wheel.OnWheelChangedListener;
import com.valnenix.utils.wheel.WheelView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddress extends Activity{

	private LinearLayout layoutProvince;
	
	private TextView tvAdd_addressArea;
	
	private EditText etAdd_addressName;
	private EditText etAdd_addressTel;
	private EditText etAdd_addressArea2;
	
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	
	/**
	 * Province names in the same order as listP, so wheel row i names listP.get(i).
	 */
	private String[] nameProv = {""};
	private String[][] nameCity;
	private String[][] nameArea; 
	// 变量
	private int indexP = 0;
	/**
	 * Current wheel rows. The OK handler uses them to index both the name arrays and listP, listC
	 * and listA.
	 */
	private int indexC = 0;
	private int indexA = 0;
	private String nameprovince = "";
	private String namecity = "";
	private String namearea = "";
	/**
	 * These start as a single blank entry. If OK is pressed before a province is loaded, index 0
	 * gives "" and the user is asked to choose a city instead of the lookup failing.
	 */
	private String[] nameCC = {""};
	private String[] nameAA = {""};
	
	/**
	 * listC and listA are replaced by the wheel listeners, so they always hold the nested lists of
	 * the province and city currently selected.
	 */
	private List listP;
	private List listC;
	private List listA;
	
	/**
	 * Region ids sent on submit. They stay 0 until a selection is confirmed with OK.
	 */
	private int province;
	private int city;
	private int area;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_add_address);
		
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		layoutProvince = (LinearLayout) findViewById(R.id.layoutProvince);
		
		tvAdd_addressArea = (TextView) findViewById(R.id.tvAdd_addressArea);
		
		etAdd_addressName = (EditText) findViewById(R.id.etAdd_addressName);
		etAdd_addressTel = (EditText) findViewById(R.id.etAdd_addressTel);
		etAdd_addressArea2 = (EditText) findViewById(R.id.etAdd_addressArea2);
		
		// Data.listProvince must be filled before this screen opens; if it is null, size() throws.
		// Each entry needs "id" and "name".
		listP = Data.getInstance().listProvince;
		
		nameProv = new String[listP.size()];
		for (int i = 0; i < listP.size(); i++) {
			Map mapP = (Map) listP.get(i);
			int id = new Integer(mapP.get("id").toString()).intValue();
			String name = mapP.get("name").toString();
			nameProv[i] = name;
		}
		
		
		// 返回
		ImageView ivAdd_addressBack = (ImageView) findViewById(R.id.ivAdd_addressBack);
		ivAdd_addressBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddAddress.this.finish();
			}
		});
		
		// 地区选择
		tvAdd_addressArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text fields are disabled while the picker is open. OK (after a valid pick)
				// and Cancel enable them again.
				layoutProvince.setVisibility(View.VISIBLE);
				etAdd_addressName.setEnabled(false);
				etAdd_addressTel.setEnabled(false);
				etAdd_addressArea2.setEnabled(false);
				
				final WheelView		province			= (WheelView)	findViewById(R.id.province);
				final WheelView		city				= (WheelView)	findViewById(R.id.city);
				final WheelView		area				= (WheelView)	findViewById(R.id.area);
				
				String provinces[] = nameProv;
				province.setVisibleItems(3);
				city.setVisibleItems(3);
				area.setVisibleItems(3);
				province.setAdapter(new ArrayWheelAdapter<String>(provinces));
				
				// Provinces Wheel
				 province.addChangingListener(new OnWheelChangedListener() {
		             // Builds the city names from the "cityArray" of province newValue. An empty
		             // list becomes one blank row, so the wheel always has a row and OK can detect
		             // that no city was chosen. The city wheel is then moved back to its first
		             // row.
		             public void onChanged(WheelView wheel, int oldValue, int newValue) {
		            	 indexP = newValue;
		            	 
		            	 Map mapP = (Map) listP.get(newValue);
		            	 
		            	 // 解析省下面的市
		            	 listC = (List) mapP.get("cityArray");
		            	 
		            	 if(listC.size()!=0){
		            		 nameCC = new String[listC.size()];
		            		 for (int i = 0; i < listC.size(); i++) {
								Map mapC = (Map) listC.get(i);
								int id = new Integer(mapC.get("id").toString()).intValue();
								String name = mapC.get("name").toString();
								nameCC[i] = name;
							}
		            	 }else{
		            		 nameCC = new String[]{""};
		            	 }
		            	 
		            	 city.setAdapter(new ArrayWheelAdapter<String>(nameCC));
							city.setCurrentItem(0);
		             }
		        });
				
				// Cities Wheel
				city.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						indexC = newValue;
						// A row past the end of listC is the blank placeholder; for example, listC
						// is empty and newValue is 0. The area wheel then gets a blank row too.
						if(listC.size()<=newValue){
							nameAA = new String[]{""};
							area.setAdapter(new ArrayWheelAdapter<String>(nameAA));
							area.setCurrentItem(0);
						}else{
						Map mapC = (Map) listC.get(newValue);
	            	 
		            	 // 解析市下面的区
		            	 listA = (List) mapC.get("areaArray");
		            	 
		            	 // An empty "areaArray" gives one blank row, which OK rejects with the
		            	 // choose-area prompt.
		            	 if(listA.size()!=0){
		            		 nameAA = new String[listA.size()];
		            		 for (int i = 0; i < listA.size(); i++) {
		            			 Map mapA = (Map) listA.get(i);
		            			 int id = new Integer(mapA.get("id").toString()).intValue();
		            			 String name = mapA.get("name").toString();
		            			 nameAA[i] = name;
		            		 }
		            	 }else{
		            		 nameAA = new String[]{""};
		            	 }
		            	 
		            	 area.setAdapter(new ArrayWheelAdapter<String>(nameAA));
		            	 area.setCurrentItem(0);
						}
					}
				});
				
				// Areas Wheel
				area.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						indexA = newValue;
						// Skips the lookup when the selected row is the blank placeholder. Only
						// indexA is needed later.
						if(listA.size()>newValue){
						Map mapA = (Map) listA.get(newValue);
						int id = new Integer(mapA.get("id").toString()).intValue();
						String name = mapA.get("name").toString();
						}
					}
				});
				
				// Selects the first province after all listeners are attached, so any change
				// events this raises reach them.
				province.setCurrentItem(0);
			}
		});
		
		// 地区选择确定
		TextView tvOK = (TextView) findViewById(R.id.tvOK);
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etAdd_addressName.setEnabled(true);
				etAdd_addressTel.setEnabled(true);
				etAdd_addressArea2.setEnabled(true);
				
				// Example: with indexC 0 and nameCC {""}, namecity is "". The city prompt appears
				// and the picker stays open. The city check runs before the area check.
				nameprovince = nameProv[indexP].toString();
				namecity = nameCC[indexC].toString();
				namearea = nameAA[indexA].toString();
				
				if(namecity.equals("")){
		    		DialogUtils.showPopMsgInHandleThread(AddAddress.this, mHandler, "请选择市");
		    	}else if(namearea.equals("")){
		    		DialogUtils.showPopMsgInHandleThread(AddAddress.this, mHandler, "请选择区");
		    	}else{
		    		// The label is the three names joined with no separator. A non-empty label is
		    		// what submit later treats as a chosen region.
		    		String NAME = nameprovince + namecity + namearea;
		    		tvAdd_addressArea.setText(NAME);
		    		
		    		// The ids are found with the same indexes as the names. Because blank entries
		    		// were rejected above, listC and listA are not empty here and hold those rows.
		    		Map map1 = (Map) listP.get(indexP);
		    		province = new Integer(map1.get("id").toString());
		    		Map map2 = (Map) listC.get(indexC);
		    		city = new Integer(map2.get("id").toString());
		    		Map map3 = (Map) listA.get(indexA);
		    		area = new Integer(map3.get("id").toString());
		    		
		    		layoutProvince.setVisibility(View.GONE);
		    	}
			}
		});

		// 地区选择取消
		TextView tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel changes neither the ids nor the label, so a previously confirmed region
				// is kept.
				layoutProvince.setVisibility(View.GONE);
				etAdd_addressName.setEnabled(true);
				etAdd_addressTel.setEnabled(true);
				etAdd_addressArea2.setEnabled(true);
			}
		});
		
		// 确定提交
		TextView tvAdd_addressOK = (TextView) findViewById(R.id.tvAdd_addressOK);
		tvAdd_addressOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in this order: name, phone, region, street. The first empty
				// one shows a prompt and stops. Only an exactly empty string is rejected.
				final String Name = etAdd_addressName.getText().toString();
				if(Name.equals("")){
					DialogUtils.showPopMsgInHandleThread(AddAddress.this, mHandler, "请输入收货人姓名！");
				}else{
					final String phone = etAdd_addressTel.getText().toString();
					if(phone.equals("")){
						DialogUtils.showPopMsgInHandleThread(AddAddress.this, mHandler, "请输入联系电话！");
					}else {
						String province_city_area = tvAdd_addressArea.getText().toString();
						if(province_city_area.equals("")){
							DialogUtils.showPopMsgInHandleThread(AddAddress.this, mHandler, "请选择省市区！");
						}else{
							final String area2 = etAdd_addressArea2.getText().toString();
							if(area2.equals("")){
								DialogUtils.showPopMsgInHandleThread(AddAddress.this, mHandler, "请输入收货地址！");
							}else{
								
								// The request runs off the main thread. Dialogs and finishing go
								// through mHandler.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// The finally block closes this progress dialog on
											// every outcome, including the caught exceptions.
											progressDlgEx.simpleModeShowHandleThread();
											JSONObject jsobj = BaseDataService.gr_addDevAddr(Data.getInstance().memberkey, province, city, area, area2, Name, phone);

											// Only code 100 counts as success. Any other code or a
											// caught exception just closes the progress dialog,
											// shows no message, and leaves the form open.
											if(jsobj.getInt("code") == 100) {
												mHandler.post(new Runnable() {
													
													@Override
													public void run() {
														DialogUtils.showPopMsgInHandleThread(AddAddress.this, mHandler, "添加成功！");
														// The result is set before finish so the calling
														// activity receives RESULT_OK.
														AddAddress.this.setResult(RESULT_OK);
														AddAddress.this.finish();
													}
												});
											}
										} catch (NetConnectionException e) {
											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										} finally {
											progressDlgEx.closeHandleThread();
										}
									}
								}).start();
							}
						}
					}
				}
			}
		});
		
		
		
	}

	/**
	 * Fetches the province list from the service on a worker thread and replaces listP there. The
	 * name array is rebuilt afterwards on the main thread through mHandler. Only a reply code of
	 * 100 changes either one.
	 */
	private void showProvince() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsobj = BaseDataService.gr_provinceList();

					if(jsobj.getInt("code") == 100) {

						JSONArray results = jsobj.getJSONArray("results");
						List list = JsonUtils.parseJsonArray(results);
						
						listP = list;

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								nameProv = new String[list.size()];
								for (int i = 0; i < list.size(); i++) {
									Map mapP = (Map) list.get(i);
									int id = new Integer(mapP.get("id").toString()).intValue();
									String name = mapP.get("name").toString();
									nameProv[i] = name;
								}
							}
						});
						
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	
}
