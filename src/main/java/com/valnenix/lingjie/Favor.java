/*
 * Lists the current member's favourite items. show() fetches them on a background thread and posts
 * the row building to mHandler. Each row shows a thumbnail, name and price, and tapping it opens
 * ClassifyDetails for that itemkey with request code 55. Any result coming back makes
 * onActivityResult call show() again, so the list is rebuilt from a new request every time the
 * user returns. Network errors show a popup, and the progress dialog is closed in every case.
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

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favor extends Activity {
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private LinearLayout layoutFavor_main,layoutFavor_empty;
	private LayoutInflater factory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_favor);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		layoutFavor_main = (LinearLayout) findViewById(R.id.layoutFavor_main);
		layoutFavor_empty = (LinearLayout) findViewById(R.id.layoutFavor_empty);
		ImageView ivFavor_back = (ImageView) findViewById(R.id.ivFavor_back);
		ivFavor_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Favor.this.finish();
			}
		});
		show();
	}
	
	private void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_favorList(Data
							.getInstance().memberkey, 1, 1000);
					// Only code 100 updates the UI. Any other code leaves the existing rows as
					// they are.
					if (jsobj.getInt("code") == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Needed because show() runs again after each return from the
								// details screen; without it, rows would pile up.
								layoutFavor_main.removeAllViews();
								if(list.size() ==0){
									layoutFavor_empty.setVisibility(View.VISIBLE);
								} else {
									layoutFavor_empty.setVisibility(View.GONE);
									for (int i = 0; i < list.size(); i++) {
										// Each map is expected to hold itemkey, thumb, name and
										// discountPrice. A missing key makes toString() throw
										// NullPointerException.
										Map map = (Map) list.get(i);
										LinearLayout view = (LinearLayout) factory.inflate(R.layout.xian_classifyitem_sales, null);
										layoutFavor_main.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
										
										ImageView ivC_itemImage = (ImageView) view.findViewById(R.id.ivClassify_itemImage);
										TextView tvC_itemName = (TextView) view.findViewById(R.id.tvClassify_itemName);
										TextView tvC_itemPrice = (TextView) view.findViewById(R.id.tvClassify_itemPrice);
										
										// A non-integer itemkey throws NumberFormatException here.
										// This code runs in the posted runnable, outside the try
										// block around the request.
										final int itemkey = new Integer(map.get("itemkey").toString());
										String thumb = map.get("thumb").toString();
										// Has its own try, so a failed image request is only
										// logged and the row still gets its name and price.
										try {
											// thumb is a relative path and is appended to
											// Define.BASEADDR1 to form the URL.
											ImageLoader.getInstance().displayImage(
													Define.BASEADDR1
													+ thumb, ivC_itemImage,
													Define.getDisplayImageOptions());
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										tvC_itemName.setText(map.get("name").toString());
										// The discount price is shown after a currency sign, for
										// example "9.90" becomes the sign followed by 9.90.
										tvC_itemPrice.setText("￥" +map.get("discountPrice").toString());
										
										view.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.putExtra("itemkey", itemkey);
												intent.setClass(Favor.this, ClassifyDetails.class);
												// Request code 55. onActivityResult does not check
												// it, so any result triggers a reload.
												startActivityForResult(intent, 55);
											}
										});
										
									}
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					// No Network
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(Favor.this, mHandler, Text.NetConnectFault);
				} catch (JSONException e) {
					// A parse failure only prints the stack trace; unlike a network failure, no
					// popup is shown.
					e.printStackTrace();
				} finally {
					// Runs after success or either caught exception, closing the dialog that was
					// opened at the start of run().
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		show();
	}
}
