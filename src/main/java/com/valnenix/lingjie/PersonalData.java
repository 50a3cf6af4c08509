/*
 * Edits the user's profile: a nickname and a province, city and area chosen on three linked
 * wheels. Province names are copied from Data's shared listProvince when the screen opens. show()
 * then fetches the current user on a worker thread, filling in the nickname and keeping the
 * password to pass to ChangePwd. Wheel listeners cascade: a province change rebuilds the city
 * wheel, a city change rebuilds the area wheel, and each records its index. OK validates those
 * indexes and stores the ids. Save sends the nickname and ids to BaseDataService.gr_changeinfo
 * and, on code 100, updates Data's name, sets result 4 and finishes.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalData extends Activity {
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private InputMethodManager imm;
	
	private EditText etPD_nick;
	
	/**
	 * Filled by show() from the server's pwd field; until that response arrives it is null, and a
	 * null extra is what ChangePwd would receive.
	 */
	private String pwd;// 原密码
	//下面变量为城市控件数据定义 
	private LinearLayout layoutProvince;
	/**
	 * Current wheel positions; the OK handler uses them as indexes into both the name arrays and
	 * listP, listC and listA, so each pair must stay in step.
	 */
	private int indexP = 0,indexC = 0,indexA = 0;
	/**
	 * Remain 0 until OK succeeds, and save sends whatever values they hold at that moment.
	 */
	private int provinceId,cityId,areaId;
	private List listP;	
	private String[] nameProv;
	private List listC;
	/**
	 * A single empty string stands for "nothing to choose", which the OK handler rejects.
	 */
	private String[] nameCC={""};	
	private List listA;
	private String[] nameAA={""};		
	private String nameprovince = ""; //保存当前选定的中国省份、自治区、直辖市名称；
	private String namecity = ""; //保存当前选定的中国城市（地区）级别名称；
	private String namearea = ""; //保存当前选定的中国市、县、镇级别名称；
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xian_personal_data);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		etPD_nick = (EditText)findViewById(R.id.etPD_nick);

		//获取地区数据以及弹框内控件
		layoutProvince = (LinearLayout)findViewById(R.id.layoutProvince);
		// Each province map carries id, name and cityArray; city maps carry id, name and
		// areaArray; area maps carry id and name.
		listP = Data.getInstance().listProvince;
		nameProv = new String[listP.size()];
		for (int i = 0; i < listP.size(); i++) {        
			final Map mapP = (Map)listP.get(i);
			final int id = new Integer(mapP.get("id").toString());
			final String name = mapP.get("name").toString();
			// nameProv[i] matches listP entry i, so a province wheel position maps straight back
			// to its map.
			nameProv[i] = name;			
		}
		
        ImageView ivPD_back = (ImageView)findViewById(R.id.ivPD_back);//返回
        ivPD_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalData.this.finish();
				imm.hideSoftInputFromWindow(etPD_nick.getWindowToken(), 0); //隐藏软键盘 
			}
		});
        
        TextView tvPD_changePwd = (TextView)findViewById(R.id.tvPD_changePwd);//修改密码
        tvPD_changePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PersonalData.this, ChangePwd.class);
				// Request code 32; onActivityResult ignores the codes and simply reloads.
				intent.putExtra("pwd", pwd);
				PersonalData.this.startActivityForResult(intent, 32);
			}
		});
        
        final TextView tvPD_city = (TextView)findViewById(R.id.tvPD_city);//城市
        tvPD_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 is View.VISIBLE, which opens the picker panel.
				layoutProvince.setVisibility(0);//省市区
        		
        		final WheelView province = (WheelView)findViewById(R.id.id_province);
        		final WheelView city = (WheelView)findViewById(R.id.id_city);
        		final WheelView area = (WheelView)findViewById(R.id.id_district);
        		
        		String provinces[] = nameProv;        		
        		province.setVisibleItems(3);
        		city.setVisibleItems(3);
        		area.setVisibleItems(3);
        		province.setAdapter(new ArrayWheelAdapter<String>(provinces));
                // Rebuilds the city wheel from the selected province's cityArray; an empty array
                // becomes one blank entry, so the wheel is never empty and OK can detect the
                // missing city.
                OnWheelChangedListener lPChanger = new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {   
                    	indexP = newValue;
						Map mapP = (Map)listP.get(newValue);
						listC = (List)mapP.get("cityArray");
						if(listC.size()!=0){
							nameCC = new String[listC.size()];
							for (int i = 0; i < listC.size(); i++) {           
					        	Map mapC = (Map)listC.get(i);
					        	int	id = new Integer(mapC.get("id").toString());
					        	String name = mapC.get("name").toString();
					        	nameCC[i] = name;			
							}
						}else{
							nameCC = new String[]{""};
						}						
			            city.setAdapter(new ArrayWheelAdapter<String>(nameCC));
			            // Resets the city wheel to its first entry, because the old index may not
			            // exist in the new list.
			            city.setCurrentItem(0);
                    }
                };
                OnWheelChangedListener lCChanger = new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {      
                    	indexC = newValue;
                    	// Guards an index past the end of listC; for example, a province with no
                    	// cities leaves listC empty, index 0 fails the check, and the area wheel
                    	// gets one blank entry.
                    	if (listC.size() <= newValue) {
							nameAA = new String[]{""};
							area.setAdapter(new ArrayWheelAdapter<String>(nameAA));
							area.setCurrentItem(0);
						}else{						
							Map mapC = (Map)listC.get(newValue);
							listA = (List)mapC.get("areaArray");
							if(listA.size()!=0){
								nameAA = new String[listA.size()];
								for (int i = 0; i < listA.size(); i++) {       
						        	Map mapA = (Map)listA.get(i);
						        	int	id = new Integer(mapA.get("id").toString());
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
                };
                OnWheelChangedListener lAChanger = new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {         
                    	indexA = newValue;
                    	// Only indexA matters to later code; the bounds check skips the blank
                    	// placeholder entry.
                    	if (listA.size() > newValue) {
							Map mapA = (Map)listA.get(newValue);
				        	int	id = new Integer(mapA.get("id").toString());
				        	String name = mapA.get("name").toString();
						}
                    }
                };
                
                province.addChangingListener(lPChanger);
                city.addChangingListener(lCChanger);
                area.addChangingListener(lAChanger);
        		
        		// The listeners are added before this call so that any change event it raises
        		// reaches lPChanger.
        		province.setCurrentItem(0);
			}
		});
        
        LinearLayout layoutProvince_empty = (LinearLayout)findViewById(R.id.layoutProvince_empty);//弹框空
        // An empty listener still makes the view clickable, so taps on it are consumed and do not
        // reach views underneath.
        layoutProvince_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
        
        TextView id_tvOK = (TextView)findViewById(R.id.id_tvOK);//确定
        id_tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names are read by index before validation; for example, if indexC points at the
				// blank city entry, namecity is "", the city prompt shows and the panel stays
				// open.
				nameprovince = nameProv[indexP].toString();
				namecity = nameCC[indexC].toString();
				namearea = nameAA[indexA].toString();	
				if (namecity.equals("")) {
					DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler,"请选择市");
				}else if (namearea.equals("")) {
					DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler,"请选择区");
				}else{
					// Joined with no separator, as province, then city, then area.
					String name = nameprovince + namecity + namearea ;
					tvPD_city.setText(name);
					
					Map mapP = (Map)listP.get(indexP);
					provinceId = new Integer(mapP.get("id").toString());
					
					// Ids come from listC and listA as last rebuilt by the wheel listeners, so
					// they belong to the currently shown province and city.
					Map mapC = (Map)listC.get(indexC);
					cityId = new Integer(mapC.get("id").toString());					
					
					Map mapA = (Map)listA.get(indexA);
					areaId = new Integer(mapA.get("id").toString());
					
					// 8 is View.GONE; the panel hides only after ids are stored, and Cancel hides
					// it without touching them.
					layoutProvince.setVisibility(8);
				}
			}
		});
        
        TextView id_tvCancel = (TextView)findViewById(R.id.id_tvCancel);//取消
        id_tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutProvince.setVisibility(8);;
			}
		});
        
        TextView tvPD_save = (TextView)findViewById(R.id.tvPD_save);//保存
        tvPD_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {					
					@Override
					public void run() {		
						final String name = etPD_nick.getText().toString();
						// An empty nickname stops before the request, so no dialog is shown and no
						// network call is made.
						if(name.equals("")){
							DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, "请输入昵称！");
						}else{
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService.gr_changeinfo(new Integer(Data.getInstance().memberkey).intValue(), name, provinceId, cityId);					
								int status = jsobj.getInt("code");
				 	            if(status == 100){
				 	            	// Success handling is posted to the UI thread. Data's name is
				 	            	// updated so other screens reading it see the new nickname,
				 	            	// and setResult(4) is set before finish so the caller receives
				 	            	// it.
				 	            	mHandler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, "修改成功！");
											Data.getInstance().name = name;
											setResult(4);
				 	            			finish();	
											imm.hideSoftInputFromWindow(etPD_nick.getWindowToken(), 0);
										}
									});
				 	            }else{
				 	            	// Any code other than 100 counts as a failed change.
				 	            	DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, "修改失败！");
				 	            }		
				 				
							} catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(PersonalData.this, mHandler, Text.ParseFault);
								e.printStackTrace();
							}finally{
								progressDlgEx.closeHandleThread();
							}		
						}
					}
				}).start(); 	
			}
		});
        
        show();          
	}
	 
	
	/**
	 * 拿取昵称数据
	 */
	private void show(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Same pattern as the save request: the dialog is shown on the worker thread
					// and closed in finally.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_getUser(Data.getInstance().memberkey);					
					if(jsobj.getInt("code") == 100){						
						final JSONObject result = jsobj.getJSONObject("result");
						mHandler.post(new Runnable() {							
							@Override
							public void run() {
								// Parsing happens inside the posted Runnable, on the UI thread.
								Map map = JsonUtils.parseJson(result);
								String name = map.get("name").toString();		
								pwd = map.get("pwd").toString();
								// A name that parses to the text "null" or to empty leaves the
								// field as it is.
								if(!name.equals("null") && !name.equals("")){
									etPD_nick.setText(name);		
								}
							}
						});		 	            
				 	}
				} catch (NetConnectionException e) {
					// Load failures are only logged; unlike save, no message is shown.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}		
			}
		}).start();
	}
	
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Runs whatever the request or result code, so returning from ChangePwd refreshes the
    	// stored password and nickname.
    	show(); 
    }
}
