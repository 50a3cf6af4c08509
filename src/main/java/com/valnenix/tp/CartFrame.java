/*
 * Shows the member's shopping cart, with quantity changes, per-row and select-all selection,
 * deletion and checkout. show() fetches the cart on a background thread and posts the rebuild to
 * mHandler, inflating one row per item. listView, listItem, cartid and selectStates are parallel
 * lists indexed by row position, so all four must be rebuilt together. checkCartList pushes the
 * displayed quantities to the server. When isAccountBtn is set, it also opens Buy with the
 * selected rows. onResume and onActivityResult reload the cart and reset the total and the
 * select-all state.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.Buy;
import com.valnenix.lingjie.R;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车界面 <br>
 * 对应文件： frame_cart
 */
public class CartFrame extends WindowsBase{
	/******************** 控件 ********************/
	private  LinearLayout layoutCart_full;
	private  LinearLayout layoutCart_main;
	private  LinearLayout layoutCart_empty;
	private  TextView tvCart_total;
	/******************** 其它变量 ********************/
	private Handler mHandler = new Handler();
	/**
	 * Parsed cart entries from the last load; index i matches row i in listView.
	 */
	private List listItem = new ArrayList();
	private List listView = new ArrayList();
	/**
	 * The shopcarkey of each row, in row order, joined by checkCartList for the quantity update.
	 */
	private List cartid = new ArrayList();
	/**
	 * Selection counter: raised or lowered by row clicks, set to the row count by select-all, and
	 * zeroed on resets.
	 */
	private int btn = 0;
	/**
	 * Select-all state: 1 while the select-all icon shows selected, 0 otherwise; check_all toggles
	 * on it.
	 */
	private int p = 0;
	private double totleprice = 0.00;
	/**
	 * Set by the checkout button so that checkCartList goes on to build the order; cleared once
	 * Buy is started.
	 */
	private boolean isAccountBtn = false;
	private LayoutInflater factory = LayoutInflater.from(getContext());
	private ProgressDialogEx progressDlgEx;
	private Activity cartFrameActivity;
	private int backButtonMode;
	private ImageView ivCart_select;
	/**
	 * Summed from the row quantities on each back press and returned to the caller as the
	 * "totalnum" extra.
	 */
	private int totalnum;
	/**
	 * Per-row selection flags. Entries may be the strings "0"/"1" or the Integers 0/1 set by row
	 * clicks, so every read compares through toString().
	 */
	public static List selectStates = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param backButtonMode
	 *            返回按钮模式：1 显示，其它隐藏
	 */
	public CartFrame(Context context,int backButtonMode) {
		super(context);
		LinearLayout layout = (LinearLayout) factory.inflate(
				R.layout.frame_cart, null);
		this.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		// The context must be an Activity; the back handler uses it for setResult and finish.
		cartFrameActivity = (Activity)context;
		this.backButtonMode = backButtonMode;
		
		//订单返回
		ImageView ivCart_back = (ImageView)findViewById(R.id.ivCart_back);
        if(backButtonMode == 1){
        	
        	ivCart_back.setVisibility(View.VISIBLE);
        }else{
        	
        	ivCart_back.setVisibility(View.GONE);
        }
		ivCart_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				
				// Back press first syncs quantities to the server, then adds up the displayed
				// quantities. For example, rows showing 2 and 3 add 5 to totalnum. It then
				// finishes with result code 3.
				if (listView.size() > 0) {		
					checkCartList();
					for (int k = 0; k < listView.size(); k++) {
    					
		    			LinearLayout layout_view = (LinearLayout) listView.get(k);
    					TextView tvCart_viewNum = (TextView)layout_view.findViewById(R.id.tvCart_viewNum);
    					// Row quantities are read back from the TextView text, so that text must
    					// stay a plain integer.
    					int stnum = (new Integer(tvCart_viewNum.getText().toString())).intValue();
    					totalnum = totalnum + stnum;
    				 }
				}
				Intent intent = new Intent();
				intent.putExtra("totalnum", totalnum);
				cartFrameActivity.setResult(3, intent);
				
				cartFrameActivity.finish();
			}
		});
		//订单结算
		TextView tvCart_account = (TextView)findViewById(R.id.tvCart_account);
		tvCart_account.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){			
				// countPrice writes "0.0" when nothing is selected (Math.round(0)/100.0), and
				// every reset writes the same text; this check relies on that exact string.
				if(tvCart_total.getText().toString().equals("0.0")){
                     //显示错误"请选择需要购买的商品！"
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "请选择需要购买的商品！");
				}else{
					// The flag must be set before checkCartList runs, or that call only syncs
					// quantities and never opens the order screen.
					isAccountBtn = true;//为真
					checkCartList();
				}
			}
		});		
		//订单全选
		LinearLayout layoutCart_selectAll = (LinearLayout)findViewById(R.id.layoutCart_selectAll);
		layoutCart_selectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if (listView.size() > 0) {
					check_all();
				}
			}
		});
	}

	/**
	 * 显示
	 */
	public void show() {
		 // The views are looked up here rather than in the constructor. countPrice and the
		 // checkout handler therefore need show() to have run first.
		 layoutCart_full = (LinearLayout)findViewById(R.id.layoutCart_full);
		 layoutCart_main = (LinearLayout)findViewById(R.id.layoutCart_main);
		 layoutCart_empty = (LinearLayout)findViewById(R.id.layoutCart_empty);
		 tvCart_total = (TextView)findViewById(R.id.tvCart_total);
		 ivCart_select = (ImageView)findViewById(R.id.ivCart_select);
		// The network call runs off the UI thread, and all view changes are posted back through
		// mHandler.
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_cartList(
							Data.getInstance().memberkey, 1, 999);
					// Only code 100 rebuilds the list; any other code leaves the previous rows in
					// place and just closes the progress dialog.
					if (jsobj.getInt("code") == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List resultsArr = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							public void run() {
                                //清空
								layoutCart_main.removeAllViews();
								//重建选中状态列表
								selectStates = new ArrayList();
								listItem = resultsArr;
								listView.clear();
								cartid.clear();
								// An empty result hides the cart layout and shows the empty-cart
								// layout instead.
								if(resultsArr.size() == 0){//如果数据为空
									//空布局可视
									layoutCart_full.setVisibility(View.GONE);
									layoutCart_empty.setVisibility(View.VISIBLE);
								}else{
									layoutCart_full.setVisibility(View.VISIBLE);
									layoutCart_empty.setVisibility(View.GONE);
								for (int i = 0; i < resultsArr.size(); i++) {
									//实例化vgou_cartframe_view.xml
									LinearLayout cartframe_view = (LinearLayout) factory
											.inflate(R.layout.vgou_cartframe_view,
													null);
									// Rows are added in result order, so index i in listView,
									// selectStates and cartid always refers to the same item.
									listView.add(cartframe_view);
									//放进CartFrame
									layoutCart_main.addView(cartframe_view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
									//默认初始都不选中
									selectStates.add("0");
									//获得列表中的数据put进map，提供给LinearLayout赋值
									Map map = (Map) resultsArr.get(i);
									ImageView ivCart_viewImage = (ImageView)cartframe_view.findViewById(R.id.ivCart_viewImage);
									TextView tvCart_viewName = (TextView)cartframe_view.findViewById(R.id.tvCart_viewName);
									final TextView tvCart_viewNum = (TextView)cartframe_view.findViewById(R.id.tvCart_viewNum);
									TextView tvCart_viewPrice = (TextView)cartframe_view.findViewById(R.id.tvCart_viewPrice);
									final ImageView ivCart_viewSelect = (ImageView)cartframe_view.findViewById(R.id.ivCart_viewSelect);	
									// The row index is stored as the tag so the select handler can
									// find its slot in selectStates.
									ivCart_viewSelect.setTag(i);
									//设置图片
									try{
										// Image errors are caught here so that one bad thumbnail
										// does not stop the remaining rows from being built.
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("thumb").toString(), ivCart_viewImage, Define.getDisplayImageOptions());
									}catch(Exception e){
										e.printStackTrace();
									}
									tvCart_viewName.setText(map.get("goodName").toString());
									tvCart_viewNum.setText(map.get("num").toString());
									tvCart_viewPrice.setText(map.get("price").toString());
									String shopcarkey = map.get("shopcarkey").toString();
									cartid.add(shopcarkey);
									//加
									TextView tvCart_viewJia = (TextView)cartframe_view.findViewById(R.id.tvCart_viewJia);
									tvCart_viewJia.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v){
											// Only the displayed quantity changes; the server
											// learns of it later through checkCartList.
											int shu = (new Integer(tvCart_viewNum.getText().toString())).intValue();
											shu = shu+1;
											tvCart_viewNum.setText(""+shu);
											countPrice();
										}
									});
									//减
									TextView tvCart_viewJian = (TextView)cartframe_view.findViewById(R.id.tvCart_viewJian);
									tvCart_viewJian.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v){
											int shu = (new Integer(tvCart_viewNum.getText().toString())).intValue();
											shu = shu-1;
											// The quantity never drops below 1. For example, 1
											// gives 0, which is clamped back to 1, while 3 gives
											// 2.
											if(shu<=1){
												shu = 1;
												tvCart_viewNum.setText(""+shu);
											}
											else{
												tvCart_viewNum.setText(""+shu);
											}
											countPrice();
										}
									});
									//删除
									LinearLayout layoutCart_viewDelete = (LinearLayout)cartframe_view.findViewById(R.id.layoutCart_viewDelete);
									layoutCart_viewDelete.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v){
											// Deletion is keyed by the entry's "id" field, not by
											// its shopcarkey.
											emptyShow(new Integer(map.get("id").toString()).intValue());
										}
									});
									
									ivCart_viewSelect.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v){
											Integer tag = (Integer) v.getTag();
											// s is read once before either branch runs, so after
											// the first branch sets 1, the second check still sees
											// "0" and does not undo it.
											String s = selectStates.get(tag.intValue()).toString();
											if(s.equals("0")){//如果0
												selectStates.set(tag.intValue(), 1);
												//改变图片
												ivCart_viewSelect.setImageResource(R.drawable.fz_010);
												btn=btn+1;
												//选中1个或多个，总计变化，总选框变化
												ischeck_all();
											}
											
											if(s.equals("1")){//如果1
												selectStates.set(tag.intValue(), 0);
												//改变图片变为未被选中
												ivCart_viewSelect.setImageResource(R.drawable.fz_011);
												btn=btn-1;
												//选中1个或多个，总计变化，总选框变化
												ischeck_all();
											}
											countPrice();
										}	
									});
								  }
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(),
							mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(),
							mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	//计算总和
	public void countPrice() {
		// Recomputes the total from the visible rows. Any unselected row also clears the
		// select-all icon and p.
		totleprice=0.0;
		for (int i = 0; i < listView.size(); i++) {
   				LinearLayout layout = (LinearLayout) listView.get(i);

	  			TextView more_num = (TextView) layout
		    			.findViewById(R.id.tvCart_viewNum);

	   			TextView more_price = (TextView) layout
	    				.findViewById(R.id.tvCart_viewPrice);

    			ImageView view = (ImageView) layout
		    			.findViewById(R.id.ivCart_viewSelect);
    			double price = (new Double(more_price.getText().toString())).doubleValue();
    			int num = (new Integer(more_num.getText().toString())).intValue();
    			String ss = selectStates.get(i).toString();
		    	int ms = new Integer(ss).intValue();
    			// Only selected rows count. For example, 2 × 12.5 and 1 × 3.333 give 28.333, and
    			// rounding gives round(2833.3)/100.0 = 28.33.
    			if(ms==1){
    				totleprice = totleprice + num*price;		    	
     			}else{
     				ivCart_select.setImageResource(R.drawable.fz_011);
     				p = 0;
     			}
	     	}
		// Rounds to two decimals and shows the Double's text, so an empty selection shows "0.0".
		tvCart_total.setText(new Double(Math.round(totleprice * 100) / 100.0).toString());	    			
   	 }

     public void check_all() {
    	 
			// Toggles on p: from 0, every row and the select-all icon become selected; from 1, all
			// are cleared.
			if (p == 0) {

				for (int i = 0; i <listView.size(); i++) {
								
					LinearLayout layout = (LinearLayout) listView
							.get(i);

					ImageView ivCart_viewSelect = (ImageView) layout
							.findViewById(R.id.ivCart_viewSelect);
					
					selectStates.set( i, "1");
					ivCart_viewSelect.setImageResource(R.drawable.fz_010);
				}
				ivCart_select.setImageResource(R.drawable.fz_010);
				btn = listView.size();
				p = 1;
			} else if (p == 1) {
				for (int i = 0; i < listView.size(); i++) {
					LinearLayout layout = (LinearLayout) listView
							.get(i);

					ImageView ivCart_viewSelect = (ImageView) layout
							.findViewById(R.id.ivCart_viewSelect);					
					selectStates.set(i,"0");
					ivCart_viewSelect.setImageResource(R.drawable.fz_011);				
				}
				ivCart_select.setImageResource(R.drawable.fz_011);
				btn = 0;
				p = 0;
			}
			// After select-all, no row is unselected, so countPrice leaves the select-all icon as
			// it was set.
			countPrice();
	 }
	 
     public void ischeck_all(){
    	
    	 // Counts selected rows up to the first unselected one. Only when every row is selected is
    	 // select-all marked; this method never unmarks it for a non-empty list.
    	 int quanbu = 0;
    	 if(listView.size() != 0 ){ 				
				for(int i=0;i<listView.size();i++) {
					LinearLayout layout = (LinearLayout) listView
		    		.get(i);
					if (selectStates.get(i).toString().equals("1")) {
						quanbu++;
					}
					if (selectStates.get(i).toString().equals("0")) {
						break;
					}
				}
				if (quanbu == listView.size()) {
					ivCart_select.setImageResource(R.drawable.fz_010);
					p = 1;
				}  
    	 }else{
    		 // With no rows, select-all is always shown cleared.
    		 ivCart_select.setImageResource(R.drawable.fz_011);
 			 p=0; 
    	 }
     }
     //点击删除时//确定删除
     public void emptyShow(final int ids){
 		// Asks for confirmation. On "是", the item is deleted on a background thread and the cart
 		// is reloaded on success.
 		new AlertDialog.Builder(getContext())
 			  .setTitle("提示")
 			  .setMessage("确认删除？")
 			  .setPositiveButton("是", new DialogInterface.OnClickListener() {
 			   public void onClick(DialogInterface dialog, int which) {
 			    //点击 是执行删除操作
 			   new Thread(new Runnable() {
 					public void run() {
 						try {
 							progressDlgEx.simpleModeShowHandleThread();
 					    	JSONObject jsobj = BaseDataService.gr_deleteCart(ids);
 							int codes = jsobj.getInt("code");
 							if (codes == 100) {
								mHandler.post(new Runnable() {
 									public void run() {
 										// show() starts another background load, so the reset
 										// lines below run before the new rows arrive. Those rows
 										// start unselected anyway.
 										CartFrame.this.show();
				                        //使全选框变为未选中状态
 										tvCart_total.setText("0.0");
 										ivCart_select.setImageResource(R.drawable.fz_011);
 										btn = 0; 
 										p = 0;
 									}
 								}); 
 							}
 						} catch (NetConnectionException e) {
 							DialogUtils.showPopMsgInHandleThread(getContext(),
 									mHandler, Text.NetConnectFault);
 							e.printStackTrace();
 						} catch (JSONException e) {
 							DialogUtils.showPopMsgInHandleThread(getContext(),
 									mHandler, Text.ParseFault);
 							e.printStackTrace();
 						} finally {
 							progressDlgEx.closeHandleThread();
 						}
 					}
 				}).start();
 				
 			   }
 			  })
 			  .setNegativeButton("否", null)
 			  .show();
 	 }

     //校验购物车列表
     public void checkCartList(){
    	//编辑购物车：商品id与数量分别以逗号分隔组合成一个字符串
    
    	//商品id字符串
    	 String itemIdstr = "";
    	 String itemNumstr = "";
	   			for (int k = 0; k < listView.size(); k++) {
	    			LinearLayout layout_view = (LinearLayout) listView.get(k);
	    			TextView tvCart_viewNum = (TextView)layout_view.findViewById(R.id.tvCart_viewNum);
	    			String strnum = tvCart_viewNum.getText().toString();
					itemNumstr = itemNumstr+strnum+",";//0,0,0,0,
					String strid = (String)cartid.get(k);
					itemIdstr = itemIdstr+strid+",";
				} 
				
               //去掉末尾的逗号
				String strItemId = itemIdstr.substring(0, itemIdstr.lastIndexOf(","));
               String strItemNum = itemNumstr.substring(0, itemNumstr.lastIndexOf(","));
               
               // The update is sent asynchronously; checkout goes on without waiting for it to
               // finish.
               showCartNum(strItemId,strItemNum);
			//将选中的view的内容存入listItemss列表
			if (isAccountBtn) {
				
			    String totalPrice = tvCart_total.getText().toString();
					// 把计算的总价格传入Buy
				if("0.0".equals(totalPrice)){
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, "请选择需要购买的商品！");
				}else{
					List listItemss = new ArrayList();
					new HashMap<String, Object>();
					// The extra list holds the total price string first, then one map per selected
					// row, in row order.
					listItemss.add(totalPrice);
					for (int m = 0; m < selectStates.size(); m++) {
					    String st = selectStates.get(m).toString();
					    int typeA = (new Integer(st)).intValue();
					    HashMap<String, Object> mapAa = new HashMap<String, Object>();
					    if (typeA == 1) {
						  	LinearLayout layout_viewA = (LinearLayout) listView
								.get(m);

						 	ImageView view = (ImageView) layout_viewA
								.findViewById(R.id.ivCart_viewImage);

						 	TextView tvCart_viewName = (TextView) layout_viewA
								.findViewById(R.id.tvCart_viewName);

						 	TextView tvCart_viewNumA = (TextView) layout_viewA
								.findViewById(R.id.tvCart_viewNum);

							// listItem supplies the name, price and keys for each selected row,
							// while the quantity comes from the displayed text.
							Map mapA = (Map) listItem.get(m);
							String itemImg = mapA.get("thumb").toString();
							String itemName = mapA.get("goodName").toString();
							String itemPrice = mapA.get("price").toString();
							int itemNum = (new Integer(tvCart_viewNumA.getText().toString()))
								.intValue();
							String itemkey = mapA.get("itemkey").toString(); 				
							String shopcarkey = mapA.get("shopcarkey").toString();
							mapAa.put("itemImg", itemImg);
							mapAa.put("itemName", itemName);
							mapAa.put("itemPrice", itemPrice);
							mapAa.put("itemNum", itemNum);
							mapAa.put("shopcarkey", shopcarkey);
							listItemss.add(mapAa);
						
					    }
					}
					isAccountBtn = false;
					//购物车结算

					int orderType = 1;				
					int genType = 1;
					
					Intent intent = new Intent();
					intent.putExtra("itemkey", "");
					listItemss = (ArrayList<String>) listItemss;
					intent.putStringArrayListExtra("listItemss",(ArrayList<String>) listItemss);
					intent.putExtra("orderType", orderType);
					intent.putExtra("genType", genType);
					intent.setClass(getContext(), Buy.class);
					
					Activity ac=(Activity)getContext();
					// The result for request 71 is handled by onActivityResult, which reloads
					// without looking at the request or result codes.
					ac.startActivityForResult(intent, 71);
			    }
			}
	 }
     
     /**
      * Sends the joined ids and quantities on a background thread with no progress dialog. A
      * success response is parsed, but nothing in the view changes; failures show a popup message.
      */
     private void showCartNum(final String strItemId, final String strItemNum) {
 		new Thread(new Runnable() {
 			public void run() {
 				try {
                    
 					JSONObject jsobj = BaseDataService.gr_modiCart(strItemId,strItemNum);
 					
 					if (jsobj.getInt("code") == 100) {
 						JSONArray results = jsobj.getJSONArray("results");
 						final List resultsArr = JsonUtils.parseJsonArray(results);
 						mHandler.post(new Runnable() {
 							public void run() {
 						
 							}
 						});
 						
 					}
 					
 				} catch (NetConnectionException e) {
 					DialogUtils.showPopMsgInHandleThread(getContext(),
 							mHandler, Text.NetConnectFault);
 					e.printStackTrace();
 				} catch (JSONException e) {
 					DialogUtils.showPopMsgInHandleThread(getContext(),
 							mHandler, Text.ParseFault);
 					e.printStackTrace();
 				}
 
 				
 			}
 		}).start();
 	} 
     
     @Override
 	public void onPause() {
    	 // Leaving the screen syncs the displayed quantities. isAccountBtn is normally false here,
    	 // so no order screen opens.
    	 if (listView.size() > 0) {		
	    			
    		 checkCartList();
    	 
	     }
 	}
 	
 	@Override
 	public void onResume() {
 		// Reloads the cart and resets the total and the select-all state; the resets apply at
 		// once, while the reload finishes later.
 		show();
 		tvCart_total.setText("0.0");
 		ivCart_select.setImageResource(R.drawable.fz_011); 
 		btn = 0;
 		p = 0;
 	} 
 	
 	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the order screen returns, the cart is reloaded and the selection is reset,
		// whatever the codes.
		show();
		tvCart_total.setText("0.0");
		ivCart_select.setImageResource(R.drawable.fz_011); 
		btn = 0;
 		p = 0;
	}
}
