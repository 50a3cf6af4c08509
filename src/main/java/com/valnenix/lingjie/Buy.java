/*
 * Runs the checkout screen for a single item or a cart, then creates an order on the server and
 * hands off to a payment screen. onCreate reads the item list and order kind from the launching
 * Intent, and show() lays out the goods, totals and remark. show() also starts showAddres(), which
 * loads the default delivery address on a background thread and posts view updates through
 * mHandler. Address and coupon picks come back through onActivityResult, which overwrites the
 * address fields and recomputes totalPrice from goodsPrice. Submitting sends those fields to
 * BaseDataService.order_genOrder off the main thread and, on code 100, starts ZHFBPayActivity or
 * WXPayActivity.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.pay.zfb.ZHFBPayActivity;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.wxapi.WXPayActivity;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//支付
public class Buy extends Activity{
	private LinearLayout layoutBuy_address;
	private TextView tvBuy_address1;
	private TextView tvBuy_name;
	private TextView tvBuy_tel;
	private TextView tvBuy_address;
	private int provinceId;
	private int cityId;
	private int areaId;
	private String recipients;
	private String phone;
	private String detailAddr;
	private String address;
	private LinearLayout layoutBuy_address1;
	private LinearLayout layoutBuy_item;
	private ImageView ivBuy_Img;
	private TextView tvBuy_item;
	private TextView tvBuy_price;
	private TextView tvBuy_num;
	private Double totalPrice;
	private Double goodsPrice;
	private LinearLayout layoutBuy_itemsCart;
	private TextView tvBuy_total;
	private TextView tvBuy_total1;
	private LinearLayout layoutBuy_total;
	private LinearLayout layoutBuy_total1;
	private TextView tvBuy_submit;
	private TextView tvBuy_submitNo;
	private View vgou_buy_dialog;
	private String amount;
	private String quantity;
	private String remark = "";
	private int orderType = 1;
	private int orderPaymentTypeName = 4;//4支付宝//2微信
	private int genType = 2;//2单项商品//1购物车商品
	private int itemkey;
	/**
	 * For genType 2, index 0 is a Map with itemImg, itemName and itemPrice. For genType 1, index 0
	 * is the cart total as text and each later entry is a Map for one cart row.
	 */
	private List listItemss = new ArrayList();
	private Timer timer = new Timer();
	private String itemIds;
	private int itemNum;
	private int couponskey;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private String reallyPay;
	private String ValCode;
	private TextView tvBuy_codeSend1;
	private TextView tvBuy_codeSend2;
	private LayoutInflater factory;
	
	public Buy() {			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xian_buy);
		// Missing extras default to 0, so the field initializers for orderType and genType are
		// replaced even when the caller sends nothing.
		itemkey = getIntent().getIntExtra("itemkey",0);
		listItemss = getIntent().getStringArrayListExtra("listItemss");	
		orderType = getIntent().getIntExtra("orderType",0);
		genType = getIntent().getIntExtra("genType",0);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(Buy.this,mHandler);	
		// show() must run before the tvBuy_submit listener below is set, because show() is what
		// assigns the tvBuy_submit field; it also starts the default-address request.
		show();
		//返回
		ImageView ivBuy_back = (ImageView)findViewById(R.id.ivBuy_back);
		ivBuy_back.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v){
				Buy.this.finish();
			}
	    });	
		//选择地址
		TextView tvBuy_choose = (TextView)findViewById(R.id.tvBuy_choose);
		tvBuy_choose.setOnClickListener(new View.OnClickListener(){ 
			@SuppressWarnings("rawtypes")
			public void onClick(View v){
				// Both address views open Address with isChoose=1 and request code 0; a chosen
				// address comes back through onActivityResult as resultCode 45.
				int isChoose = 1;
				Intent intent = new Intent();
				intent.putExtra("isChoose",isChoose);
				intent.setClass(Buy.this, Address.class);	
				Buy.this.startActivityForResult(intent, 0);						
			}
	    });		
		// This local shadows the field of the same name but finds the same view, so this tap
		// behaves exactly like tvBuy_choose.
		TextView tvBuy_address1 = (TextView)findViewById(R.id.tvBuy_address1);
		tvBuy_address1.setOnClickListener(new View.OnClickListener(){ 
			@SuppressWarnings("rawtypes")
			public void onClick(View v){
				int isChoose = 1;
				Intent intent = new Intent();
				intent.putExtra("isChoose",isChoose);
				intent.setClass(Buy.this, Address.class);	
				Buy.this.startActivityForResult(intent, 0);				
			}
	    });	
		//优惠券
		LinearLayout layoutBuy_coupons = (LinearLayout)findViewById(R.id.layoutBuy_coupons);
		layoutBuy_coupons.setOnClickListener(new View.OnClickListener(){ 
			@SuppressWarnings("rawtypes")
			public void onClick(View v){
				// Coupons reports a pick back as resultCode 62, handled in onActivityResult.
				int isBuyChoose = 1;
				Intent intent = new Intent();
				intent.putExtra("isBuyChoose",isBuyChoose);
				intent.setClass(Buy.this, Coupons.class);	
				Buy.this.startActivityForResult(intent, 0);			
			}
	    });	
		//选择支付方式
		LinearLayout layoutBuy_ZFB = (LinearLayout)findViewById(R.id.layoutBuy_ZFB);
		LinearLayout layoutBuy_WX = (LinearLayout)findViewById(R.id.layoutBuy_WX);
		final ImageView ivBuy_ZFBImg = (ImageView)findViewById(R.id.ivBuy_ZFBImg);
		final ImageView ivBuy_WXImg = (ImageView)findViewById(R.id.ivBuy_WXImg);
		layoutBuy_ZFB.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v){
				// Swaps the two icons so the tapped option shows fz_010 and the other fz_011,
				// keeping the icon and orderPaymentTypeName in step.
				ivBuy_ZFBImg.setImageResource(R.drawable.fz_010);
				ivBuy_WXImg.setImageResource(R.drawable.fz_011);
				orderPaymentTypeName = 4;		
			}
	    });	
		layoutBuy_WX.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v){
				ivBuy_ZFBImg.setImageResource(R.drawable.fz_011);
				ivBuy_WXImg.setImageResource(R.drawable.fz_010);
				orderPaymentTypeName = 2;				
			}
	    });	
		//提交订单
		tvBuy_submit.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v){
				// Reads the shown name rather than the field, so it stays empty until showAddres
				// or an address pick (resultCode 45) has filled the view.
				recipients = tvBuy_name.getText().toString();
				if(recipients.equals("")){
					DialogUtils.showPopMsgInHandleThread(Buy.this,mHandler,"请添加收货人信息！");				
				}else{
					// For a single item the quantity is always "1". For cart orders (genType 1)
					// the amounts come from the shown total and quantity is as show() set it.
					if(genType == 2){//单项商品
						// String.valueOf on the Double gives text such as "15.5"; a whole price of
						// 20 becomes "20.0".
						reallyPay = "" + String.valueOf(totalPrice);
						amount = reallyPay;
						quantity = "1";
					}else if(genType == 1){//购物车商品
						reallyPay = "" + String.valueOf(totalPrice);
						amount = reallyPay;
					}else if(genType == 0){
						reallyPay = "" + String.valueOf(totalPrice);
						amount = reallyPay;
						quantity = "";
					}
					//创建订单
					new Thread(new Runnable(){
						public void run(){
							try{							
								progressDlgEx.simpleModeShowHandleThread();							
								final JSONObject jsobj = BaseDataService.order_genOrder(Data.getInstance().memberkey,
										orderType, orderPaymentTypeName, genType,
										amount, reallyPay, 
										itemIds, itemkey,
										quantity,
										provinceId, cityId, areaId, 
										recipients, phone, 
										detailAddr, 
										remark,
										couponskey, 
										0, 0, 0);
								// Code 100 is the only success path here; any other code, a
								// network failure or a JSON error shows the same retry message.
								int code = jsobj.getInt("code");
								if(code == 100){
									mHandler.post(new Runnable(){ 
										public void run(){
											try {
												String solution = jsobj.getString("solution");
												String orderNum = jsobj.getString("orderNum");
												// Only one of the two branches fires, because
												// orderPaymentTypeName is set only to 4 or 2 by the
												// payment listeners. Each pay screen takes its own
												// extra names for the order number, text and price.
												if(orderPaymentTypeName == 4){
													Intent intent = new Intent();
													intent.putExtra("orderNum", orderNum);
													intent.putExtra("remark", remark); 
													intent.putExtra("reallyPay", totalPrice);
													intent.putExtra("payType", orderPaymentTypeName);
													intent.setClass(Buy.this, ZHFBPayActivity.class);
													Buy.this.startActivityForResult(intent, 0);
												}
												if(orderPaymentTypeName == 2){
													Intent intent = new Intent(Buy.this,WXPayActivity.class);
													intent.putExtra("orderNum", orderNum); 
													intent.putExtra("Name", remark); 
													intent.putExtra("Desc", remark); 
													intent.putExtra("PayPrice", totalPrice);
													intent.putExtra("type", 2);
													intent.putExtra("IsWay", 1);
													Buy.this.startActivityForResult(intent, 0);
												} 
												// The server's solution text is shown after the pay
												// screen has been started.
												DialogUtils.showPopMsgInHandleThread(Buy.this,mHandler,solution);
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
										}
									});
								}else{
									DialogUtils.showPopMsgInHandleThread(Buy.this,mHandler,"请稍后重试！");	
								}			
							}catch (NetConnectionException e1){e1.printStackTrace();
								DialogUtils.showPopMsgInHandleThread(Buy.this,mHandler,"请稍后重试！");
							}catch (JSONException e1) {e1.printStackTrace();
								DialogUtils.showPopMsgInHandleThread(Buy.this,mHandler,"请稍后重试！");
							}finally{
								// Runs on every path, but on success it only follows the queuing
								// of the posted runnable, not its completion.
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();			
				}
			}
	    });	
	}

	/**
	 * Binds the shared views, starts the address load, and then shows either the single-item block
	 * or the cart rows. It also sets totalPrice, goodsPrice and remark, and for carts itemIds and
	 * quantity. With any other genType only the views are bound.
	 */
	private void show(){
		//判断默认地址
		layoutBuy_address = (LinearLayout)findViewById(R.id.layoutBuy_address);
		layoutBuy_address1 = (LinearLayout)findViewById(R.id.layoutBuy_address1);
		tvBuy_address1 = (TextView)findViewById(R.id.tvBuy_address1);
		tvBuy_name = (TextView)findViewById(R.id.tvBuy_name);
		tvBuy_tel = (TextView)findViewById(R.id.tvBuy_tel);
		tvBuy_address = (TextView)findViewById(R.id.tvBuy_address);
		layoutBuy_item = (LinearLayout)findViewById(R.id.layoutBuy_item);
		layoutBuy_itemsCart = (LinearLayout)findViewById(R.id.layoutBuy_itemsCart);
		layoutBuy_total = (LinearLayout)findViewById(R.id.layoutBuy_total);
		layoutBuy_total1 = (LinearLayout)findViewById(R.id.layoutBuy_total1);
		tvBuy_total = (TextView)findViewById(R.id.tvBuy_total);
		tvBuy_total1 = (TextView)findViewById(R.id.tvBuy_total1);
		tvBuy_submit = (TextView)findViewById(R.id.tvBuy_submit);
		tvBuy_submitNo = (TextView)findViewById(R.id.tvBuy_submitNo);	
		showAddres();
		layoutBuy_total.setVisibility(View.VISIBLE);
		layoutBuy_total1.setVisibility(View.GONE);
		if(genType == 2){//单项商品
			layoutBuy_item.setVisibility(View.VISIBLE);
			layoutBuy_itemsCart.setVisibility(View.GONE);
			ivBuy_Img = (ImageView)findViewById(R.id.ivBuy_Img);
			tvBuy_item = (TextView)findViewById(R.id.tvBuy_item);
			tvBuy_price = (TextView)findViewById(R.id.tvBuy_price);
			tvBuy_num = (TextView)findViewById(R.id.tvBuy_num);
			Map itemMap = (Map)listItemss.get(0);
			// A failed image load is caught here, so the name, price and total are still shown.
			try {
				//图片地址
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+itemMap.get("itemImg").toString(), ivBuy_Img, Define.getDisplayImageOptions());
			} catch (Exception e) {e.printStackTrace();}
			tvBuy_item.setText(itemMap.get("itemName").toString());
			tvBuy_price.setText(itemMap.get("itemPrice").toString());
			// goodsPrice stays the coupon-free base while totalPrice is what gets shown and paid;
			// an itemPrice of "19.9" sets both to 19.9.
			goodsPrice = totalPrice = new Double(itemMap.get("itemPrice").toString());
			tvBuy_total.setText(""+totalPrice);
			remark = "领街商品购买（"+itemMap.get("itemName").toString()+"x 1）";
		}else if(genType == 1){//购物车商品
			layoutBuy_item.setVisibility(View.GONE);
			layoutBuy_itemsCart.setVisibility(View.VISIBLE);
			// Index 0 holds the cart total, which onActivityResult uses as the base for any
			// coupon.
			goodsPrice = totalPrice = new Double(listItemss.get(0).toString());
			tvBuy_total.setText(""+totalPrice);
			@SuppressWarnings("unused")
			List listItemss = this.listItemss;
			String itemIdstr = "";
			String itemNumstr = "";
			String itemNamestr = "";
			// Starts at 1 to skip the total. Each row inflates its own view and adds its values to
			// the comma-joined strings.
			for(int i=1; i<this.listItemss.size(); i++){
				final Map map = (Map)this.listItemss.get(i);
				final LinearLayout buy_view = (LinearLayout)factory.inflate(R.layout.xian_buy_view, null);  	
	        	layoutBuy_itemsCart.addView(buy_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        	ImageView ivBuy_Img = (ImageView)buy_view.findViewById(R.id.ivBuy_Img);
				TextView tvBuy_item = (TextView)buy_view.findViewById(R.id.tvBuy_item);
				TextView tvBuy_price = (TextView)buy_view.findViewById(R.id.tvBuy_price);
				TextView tvBuy_num = (TextView)buy_view.findViewById(R.id.tvBuy_num);
				try {
					//图片地址
					ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("itemImg").toString(), ivBuy_Img, Define.getDisplayImageOptions());
				} catch (Exception e) {e.printStackTrace();}
				tvBuy_item.setText(map.get("itemName").toString());
				tvBuy_price.setText(map.get("itemPrice").toString());
				tvBuy_num.setText(map.get("itemNum").toString());
				String strnum = map.get("itemNum").toString();//每个的数量
				itemNumstr +=strnum+",";
				String strid = map.get("shopcarkey").toString();
				itemIdstr +=strid+",";
				String itemName = map.get("itemName").toString();
				String strname = itemName+"x"+strnum;
				itemNamestr +=strname+",";
			}		
			// Trims the trailing comma. Rows with shopcarkey 11 and 12 and itemNum 2 and 1 give
			// itemIds "11,12" and quantity "2,1". At least one row must follow the total: with
			// none, lastIndexOf returns -1 and substring throws.
			itemIds = itemIdstr.substring(0, itemIdstr.lastIndexOf(",")); 			
			quantity = itemNumstr.substring(0, itemNumstr.lastIndexOf(",")); 
			String remk = itemNamestr.substring(0, itemNamestr.lastIndexOf(",")); 
			remark = "领街商品购买（"+remk+"）";//remark 要把名称和数量体现出来
		}
	}
	
	/**
	 * Fetches the member's default address. On code 100 it fills the address fields used by submit
	 * and shows the address block. On 101 it shows the empty-address prompt instead, and any other
	 * code leaves both layouts as they were.
	 */
	private void showAddres(){
		new Thread(new Runnable(){
			@SuppressWarnings("null")
			public void run(){
				try{							
					progressDlgEx.simpleModeShowHandleThread();							
					final JSONObject jsobj = BaseDataService.gr_getDefaultDevAddr(Data.getInstance().memberkey);
					int code = jsobj.getInt("code");
					if(code == 100){
						final JSONObject result = jsobj.getJSONObject("result");
						mHandler.post(new Runnable(){ 
							public void run(){
								layoutBuy_address1.setVisibility(View.GONE);
								layoutBuy_address.setVisibility(View.VISIBLE);
								// The map read from result must hold the ids and names used below;
								// the ids are parsed from their text form.
								final Map map = JsonUtils.parseJson(result);
								provinceId = new Integer(map.get("provinceId").toString());
								cityId = new Integer(map.get("cityId").toString());
								areaId = new Integer(map.get("areaId").toString());
								recipients = map.get("recipients").toString();
								phone = map.get("phone").toString();
								detailAddr = map.get("detailAddr").toString();
								address = map.get("provinceName").toString()+
										map.get("cityName").toString()+
										map.get("areaName").toString()+
										detailAddr;
								tvBuy_name.setText(recipients);
								tvBuy_tel.setText(phone);
								tvBuy_address.setText(address);
							}
						});
					}
					if(code == 101){
						mHandler.post(new Runnable(){
							public void run(){
								layoutBuy_address1.setVisibility(View.VISIBLE);
								layoutBuy_address.setVisibility(View.GONE);
							}
						});
					}
				} catch (NumberFormatException e){e.printStackTrace();
				}catch (NetConnectionException e1){e1.printStackTrace();
				}catch (JSONException e1) {e1.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();	
	}
	
	/**
	 * Counts recLen down from timeToNow once per second on the main thread. Submit is enabled only
	 * once the count reaches 0 and leftNum is above 0. Otherwise the disabled button and the
	 * alternate total show, with sold-out text when recLen is negative and leftNum is 0. With
	 * timeToNow 3 and leftNum 5, the ticks at 1, 2 and 3 seconds see 3, 2 and 1, and the tick at 4
	 * seconds enables submit.
	 */
	private void timeShow(final int timeToNow,final int leftNum){
		TimerTask task = new TimerTask(){
			int recLen = timeToNow;
			public void run(){
				mHandler.post(new Runnable(){
					public void run(){
						if(leftNum>0 && recLen<=0){
							tvBuy_submit.setVisibility(View.VISIBLE);
							tvBuy_submitNo.setVisibility(View.GONE);
						}else{
							tvBuy_submit.setVisibility(View.GONE);
							tvBuy_submitNo.setVisibility(View.VISIBLE);
							layoutBuy_total.setVisibility(View.GONE);
							layoutBuy_total1.setVisibility(View.VISIBLE);
							if(recLen<0 && leftNum==0){
								tvBuy_total1.setText("商品已被抢光");	
							}
						}
						// The decrement happens inside the posted runnable, so each tick reads the
						// value left by the tick before.
						recLen--;
					}
				});
			}
		};	
		// The first run comes after one second and then repeats every second until the timer is
		// cancelled.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so no more view updates are posted after the activity is gone.
		timer.cancel();
	}
	
	/**
	 * Every launch here uses request code 0, so results are told apart by resultCode alone: 2 ends
	 * checkout, 62 is a coupon and 45 is an address.
	 */
	@SuppressWarnings("rawtypes")
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if(resultCode == 2){
			// Passes 71 back to whoever started Buy and closes this screen.
			setResult(71);
			Buy.this.finish();
		}		
		// An empty couponsPrice leaves the previous coupon and couponskey unchanged. This branch
		// reads data, so the coupon screen must return an Intent with these extras. A coupon
		// comes off the goods' price (never below 0), replacing any coupon picked before.
		if(resultCode == 62){//优惠券
			String couponsPrice = data.getStringExtra("couponsPrice");
			if(!couponsPrice.equals("")){
				TextView tvBuy_coupons = (TextView)findViewById(R.id.tvBuy_coupons);
				tvBuy_coupons.setText("￥"+couponsPrice);
				tvBuy_coupons.setTextColor(0xFFF25455);
				// couponskey arrives as text and is parsed to an int, so it must be numeric.
				couponskey = new Integer(data.getStringExtra("couponskey"));
				// Works from goodsPrice, then rounds to cents and clamps at zero. With goodsPrice
				// 19.9 and a coupon of "5", 14.8999… times 100 rounds to 1490, giving 14.9. A
				// coupon of 10 on goods of 8 gives 0.0.
				totalPrice = Math.max(0, Math.round((goodsPrice - new Double(couponsPrice)) * 100) / 100.0);
				tvBuy_total.setText(""+totalPrice);
			}
		}
		// Overwrites every address field that submit sends to order_genOrder. Missing ids default
		// to 0.
		if(resultCode == 45){//设置地址
			layoutBuy_address1.setVisibility(View.GONE);
			layoutBuy_address.setVisibility(View.VISIBLE);
			provinceId = data.getIntExtra("provinceId", 0);
			cityId = data.getIntExtra("cityId", 0);
			areaId = data.getIntExtra("areaId", 0);
			recipients = data.getStringExtra("recipients"); 
			phone = data.getStringExtra("phone"); 
			detailAddr = data.getStringExtra("detailAddr");
			address = data.getStringExtra("address"); 								
			tvBuy_name.setText(recipients);	
			tvBuy_tel.setText(phone);			
			tvBuy_address.setText(address);	
			Map map = new HashMap();		
			map.put("provinceId",provinceId);	
			map.put("cityId",cityId);	
			map.put("areaId",areaId);	
			map.put("recipients",recipients);	
			map.put("phone",phone);	
			map.put("detailAddr",detailAddr);	
			map.put("address",address);		
		}
	}	
}
