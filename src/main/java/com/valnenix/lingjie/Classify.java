/*
 * Two-level category browser. The left column lists top-level categories from the server, and the
 * right area shows the selected category's subcategories as a grid of square image tiles, three
 * per row. showBigItem fetches the top-level list once, builds one row per category, highlights
 * the first and loads its subcategories. Tapping a row reloads the grid through showSubItem and
 * recolours every row so only the tapped one is white. Tapping a tile opens ClassifyItemList with
 * both category keys and the tile's name. Requests run on new threads, and all view changes are
 * posted to mHandler on the UI thread.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Classify extends Activity{

	private LinearLayout layoutClassify_bigItem;
	private LinearLayout layoutClassify_subItem;
	/**
	 * Inflater for the row and tile layouts, created in onCreate before any fetch starts.
	 */
	private LayoutInflater factory;
	
	private ProgressDialogEx progressDlgEx;
	
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_classify);
		
		factory = LayoutInflater.from(this);
		
		progressDlgEx =new ProgressDialogEx(this, mHandler);
		
		layoutClassify_bigItem=(LinearLayout) findViewById(R.id.layoutClassify_bigItem);
		layoutClassify_subItem=(LinearLayout) findViewById(R.id.layoutClassify_subItem);
		
		ImageView ivClassify_back=(ImageView) findViewById(R.id.ivClassify_back);
		ivClassify_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Classify.this.finish();
			}
		});
		showBigItem();
	}
	
	private void showBigItem(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This fetch shows no progress dialog. Failures are only logged and leave the
					// left column empty.
					final JSONObject jsobj = BaseDataService.gr_homecatlist(1);
					if(jsobj.getInt("code")==100){
						JSONArray results = jsobj.getJSONArray("results");
						// Parsed on the worker thread, so the UI runnables only read the finished
						// list.
						final List listItem1=JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								layoutClassify_bigItem.removeAllViews();
								final List listBigItems=new ArrayList();
								// The nested post queues row building as a later message, after
								// the column has been cleared.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										for(int i=0; i<listItem1.size(); i++){
											final LinearLayout bigitemrow=(LinearLayout) factory.inflate(R.layout.vgou_itemrowbig, null);
											layoutClassify_bigItem.addView(bigitemrow, new LinearLayout.LayoutParams(-1,-1));
											TextView tvBig_item=(TextView) bigitemrow.findViewById(R.id.tvBig_item);
											Map mapItem1 = (Map) listItem1.get(i);
											// Held in a final local so that each row's click
											// listener keeps its own category key.
											final int itemcategorykey = new Integer(mapItem1.get("itemcategorykey").toString());
											String name = mapItem1.get("name").toString();
											tvBig_item.setText(name);
											//默认第一个ITEM = 白色
											if(i==0){
												bigitemrow.setBackgroundColor(Color.WHITE);
												//查小ITEM
												showSubItem(itemcategorykey);
											}
											listBigItems.add(bigitemrow);
											// The tag equals the row's index in listBigItems,
											// since both follow i. For example, tapping the third
											// row (tag 2) makes row 2 white and every other row
											// grey.
											bigitemrow.setTag(i);
											bigitemrow.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													//查小ITEM
													showSubItem(itemcategorykey);
													int tag=(Integer) v.getTag();
													for(int j=0; j<listBigItems.size();j++){
														LinearLayout layy=(LinearLayout) listBigItems.get(j);
														if(tag==j){
															layy.setBackgroundColor(Color.WHITE);
														}else{
															// Opaque light grey for the unselected rows.
															layy.setBackgroundColor(0xFFF2F2F2);
														}
													}
												}
											});
										}
									}
								});
								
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
	
	/**
	 * Each call starts its own thread and request, and clears and rebuilds the grid from its own
	 * response. Quick successive taps therefore each rebuild it in turn.
	 */
	private void showSubItem(final int itemcategorykey){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.gr_subcatList(itemcategorykey);
					if(jsobj.getInt("code")==100){
						JSONArray results = jsobj.getJSONArray("results");
						final List listItem2=JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								layoutClassify_subItem.removeAllViews();
								// The container width is read when this runnable runs and split
								// into three equal square tiles. For example, a width of 900 px
								// gives 300 × 300 tiles.
								final int www=layoutClassify_subItem.getWidth()/3;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										LinearLayout model = null;
										for(int i=0; i<listItem2.size(); i++){
											// A new horizontal row starts at every third item.
											// With 7 items, rows start at i = 0, 3 and 6, giving
											// rows of 3, 3 and 1 tiles.
											if (i % 3 == 0) {
												model = new LinearLayout(Classify.this);
												model.setOrientation(LinearLayout.HORIZONTAL);
												// -2 is WRAP_CONTENT, so each row is as wide as its
												// tiles.
												layoutClassify_subItem.addView(model, new LinearLayout.LayoutParams(-2,-2));
											}
											final LinearLayout subitemrow=(LinearLayout) factory.inflate(R.layout.vgou_itemrowsub, null);
											model.addView(subitemrow, new LinearLayout.LayoutParams(-2,-2));
											LinearLayout layoutSub_item=(LinearLayout) subitemrow.findViewById(R.id.layoutSub_item);
											layoutSub_item.getLayoutParams().width=www;
											layoutSub_item.getLayoutParams().height=www;
											ImageView ivSub_item=(ImageView) subitemrow.findViewById(R.id.ivSub_item);
											TextView tvSub_item=(TextView) subitemrow.findViewById(R.id.tvSub_item);
											Map mapItem2=(Map) listItem2.get(i);
											String name = mapItem2.get("name").toString();
											tvSub_item.setText(name);
											String imgg=mapItem2.get("img").toString();
											try{
												// The image path is appended to Define.BASEADDR1.
												// Any exception from the loader is logged, so one
												// bad image does not stop the remaining tiles from
												// being built.
												ImageLoader.getInstance().displayImage(Define.BASEADDR1 + imgg, ivSub_item, Define.getDisplayImageOptions());
												}catch(Exception e){
													e.printStackTrace();
												}
											// Captured per tile, so each click opens its own
											// subcategory.
											final int subitemcategorykey = new Integer(mapItem2.get("subitemcategorykey").toString());
											subitemrow.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													//跳转页面
													Intent intent=new Intent();
													intent.setClass(Classify.this, ClassifyItemList.class);
													intent.putExtra("subitemcategorykey", subitemcategorykey);
													intent.putExtra("itemcategorykey", itemcategorykey);
													// Besides both keys, ClassifyItemList receives
													// shopType 1, the tile name under "tittle" and an
													// empty "keyWord".
													intent.putExtra("shopType", 1);
													intent.putExtra("tittle", name);
													intent.putExtra("keyWord", "");
													Classify.this.startActivity(intent);
												}
											});
										}
									}
								});
								
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Closes the dialog on the worker thread once the request has finished,
					// whether it returned or threw.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
