/*
 * Loads one order's details on a worker thread and renders them on the UI thread. The key from the
 * launching intent goes to BaseDataService.order_detail. A response with code 100 is parsed by
 * JsonUtils into a Map, and a Runnable posted to mHandler fills the screen from it. Each goodsList
 * entry becomes an inflated row, the status and payType codes pick label text, and the remaining
 * fields are copied as strings. A progress dialog covers the request, and network or JSON failures
 * pop a message through the handler.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderView_details extends Activity {
	private LayoutInflater factory;
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted to it
	 * runs on the UI thread, where views may be touched.
	 */
	private Handler mHandler = new Handler();
	
	private LinearLayout layoutOrderView_detailsMain;//订单详情所有控件
	/**
	 * Rows are only appended, never removed; show() is called once from onCreate, so each goods
	 * entry appears once.
	 */
	private LinearLayout iayoutOrderView_detailsItem;//循环添加商品项
	
	private int memberorderkey;
	private ProgressDialogEx progressDlgEx;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xian_order_view_details);
        factory = LayoutInflater.from(this);     
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        
        // Falls back to 0 when the intent carries no such extra, and 0 is then sent as the order
        // key.
        memberorderkey = getIntent().getIntExtra("memberorderkey", 0);
        
		layoutOrderView_detailsMain = (LinearLayout)findViewById(R.id.layoutOrderView_detailsMain);
		iayoutOrderView_detailsItem = (LinearLayout)findViewById(R.id.iayoutOrderView_detailsItem);
		
        ImageView ivOrderView_detailsBack = (ImageView)findViewById(R.id.ivOrderView_detailsBack);//返回
        ivOrderView_detailsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});    
        
        show();//详情
    }
    
	/**
	 * 详情
	 */
	private void show(){
		// The request runs off the main thread because Android rejects network access on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Paired with closeHandleThread in the finally block, so the dialog is closed
					// on success, on a non-100 code and on either caught exception.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.order_detail(memberorderkey);					
					// Any other code posts nothing, so the detail layout is never made visible by
					// this method.
					if(jsobj.getInt("code") == 100){						
						JSONObject result = jsobj.getJSONObject("result");
		            	// Declared final so the posted Runnable can read it after this worker
		            	// method returns.
		            	final Map map = JsonUtils.parseJson(result);
		            	mHandler.post(new Runnable(){
							@Override
							public void run() {
								layoutOrderView_detailsMain.setVisibility(View.VISIBLE);
								
								List listMap = (List)map.get("goodsList");
								for(int i=0; i<listMap.size() ; i++)
								{
									Map mapList = (Map)listMap.get(i);
									LinearLayout buy_view = (LinearLayout)factory.inflate(R.layout.xian_buy_view, null);
									iayoutOrderView_detailsItem.addView(buy_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
									
					        		ImageView ivBuy_Img = (ImageView)buy_view.findViewById(R.id.ivBuy_Img);
					        		TextView tvBuy_item = (TextView)buy_view.findViewById(R.id.tvBuy_item);
					        		TextView tvBuy_price = (TextView)buy_view.findViewById(R.id.tvBuy_price);
					        		TextView tvBuy_num = (TextView)buy_view.findViewById(R.id.tvBuy_num);
					        	
					        		try{					        			
					        			// The try keeps a bad image entry from blocking the row;
					        			// for example, a missing img key makes toString throw, the
					        			// exception is swallowed, and name, price and count are
					        			// still filled.
					        			ImageLoader.getInstance().displayImage(Define.BASEADDR1 + mapList.get("img").toString(), ivBuy_Img, Define.getDisplayImageOptions());					        			
					        		}catch(Exception e){}
					        		tvBuy_item.setText(mapList.get("name").toString());
					        		tvBuy_price.setText(mapList.get("price").toString());
					        		int num = Integer.parseInt(mapList.get("num").toString());
					        		// Counts below 1 are shown as 1, so a server value of 0
					        		// displays as 1.
					        		if(num < 1){num = 1;}
					        		tvBuy_num.setText(num + "");
								}
                            	
								TextView tvNumber = (TextView)findViewById(R.id.tvOrderView_detailsNumber);//订单编号
								TextView tvState = (TextView)findViewById(R.id.tvOrderView_detailsState);//状态
								TextView tvPrices = (TextView)findViewById(R.id.tvOrderView_detailsPrices);//价格
								TextView tvPayTerms = (TextView)findViewById(R.id.tvOrderView_detailsPayTerms);//付款方式
								TextView tvPayStatus = (TextView)findViewById(R.id.tvOrderView_detailsPayStatus);//付款状态
								TextView view = (TextView)findViewById(R.id.tvOrderView_detailsCompany);//收货单位
								TextView tvOederNum = (TextView)findViewById(R.id.tvOrderView_detailsOederNum);//订货日期
								TextView tvPerson = (TextView)findViewById(R.id.tvOrderView_detailsPerson);//收货人
								TextView tvPhone = (TextView)findViewById(R.id.tvOrderView_detailsPhone);//收货人电话
								TextView tvReceiveAdd = (TextView)findViewById(R.id.tvOrderView_detailsReceiveAdd);//收货地址
								
								// Each status test is checked on its own; a code outside 1 to 10
								// leaves both the state and payment-status text as the layout
								// defines them.
								int status = Integer.parseInt(map.get("status").toString());
						        if(status == 1){
						        	tvState.setText("待付款");
						        	tvPayStatus.setText("尚未支付");
						        }
						        if(status == 2){	
						        	tvState.setText("申请撤销");
						        	tvPayStatus.setText("已支付");
						        }
						        if(status == 3){	
						        	tvState.setText("已撤销");
						        	tvPayStatus.setText("尚未支付");
						        }
						        if(status == 4){	
						        	tvState.setText("申请退款");
						        	tvPayStatus.setText("已支付");
						        }
						        if(status == 5){
						        	tvState.setText("待发货");
						        	tvPayStatus.setText("已支付");
						        }
						        if(status == 6){
						        	tvState.setText("待收货");
						        	tvPayStatus.setText("已支付");
						        }
						        if(status == 7){	
						        	tvState.setText("待评价");
						        	tvPayStatus.setText("已支付");
						        }
						        if(status == 8){	
						        	tvState.setText("已完成");
						        	tvPayStatus.setText("已支付");
						        }
						        if(status == 9){
						        	tvState.setText("已退款");
						        	tvPayStatus.setText("已退款");
						        }		
						        if(status == 10){
						        	tvState.setText("申请换货");
						        	tvPayStatus.setText("已支付");
						        }
						        // Same scheme for the payment method: only 1 to 4 set text,
						        // anything else leaves the view unchanged.
						        int payType = Integer.parseInt(map.get("payType").toString());
						        if(payType == 1){tvPayTerms.setText("货到付款");}
						        if(payType == 2){tvPayTerms.setText("微信支付");}
						        if(payType == 3){tvPayTerms.setText("余额支付");}
						        if(payType == 4){tvPayTerms.setText("支付宝支付");}	
						        
						        // These fields are copied verbatim as the string form of whatever
						        // JsonUtils produced.
						        tvNumber.setText(map.get("orderNum").toString());//订单编号
						        tvPrices.setText(map.get("reallyPay").toString());//价格
						        tvOederNum.setText(map.get("orderDate").toString());//订货日期
						        tvPerson.setText(map.get("recipients").toString());//收货人		
						        tvPhone.setText(map.get("phone").toString());//收货人电话		
						        tvReceiveAdd.setText(map.get("detailAddr").toString());//收货地址
							}
		            	});
		            }
				} catch (NetConnectionException e) {
					e.printStackTrace();
					// Reported through mHandler because this catch runs on the worker thread,
					// which cannot show UI itself.
					DialogUtils.showPopMsgInHandleThread(OrderView_details.this, mHandler, Text.NetConnectFault);
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(OrderView_details.this, mHandler, Text.ParseFault);
				}finally{
					progressDlgEx.closeHandleThread();
				}		
			}
		}).start();
	}
}
