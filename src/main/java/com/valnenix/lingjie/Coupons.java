/*
 * Shows the current member's coupons in a scrolling list. onCreate wires the back button and reads
 * the isBuyChoose extra, then show() requests the list on a background thread and posts the row
 * building to mHandler. The Handler is created when the Activity is constructed, so it posts to
 * the main thread. When isBuyChoose is 1, tapping a coupon returns its price and key to the caller
 * and closes the screen. Network and parse errors show a popup, and the progress dialog is closed
 * whatever the outcome.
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

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupons extends Activity {
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	/**
	 * Taken from the launching Intent. Only the value 1 makes coupon rows return a result when
	 * tapped; any other value leaves them view-only.
	 */
	private int isBuyChoose;
	private LinearLayout layoutCoupons_main,layoutCoupons_empty;
	private LayoutInflater factory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_coupons);
		factory = LayoutInflater.from(this);
		layoutCoupons_main = (LinearLayout) findViewById(R.id.layoutCoupons_main);
		layoutCoupons_empty = (LinearLayout) findViewById(R.id.layoutCoupons_empty);
		progressDlgEx = new ProgressDialogEx(this, this.mHandler);
		
		// If the extra is absent the value is 0, so the list can only be viewed.
		this.isBuyChoose = this.getIntent().getIntExtra("isBuyChoose", 0);
		
		ImageView ivCoupons_back = (ImageView) findViewById(R.id.ivCoupons_back);
		ivCoupons_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Coupons.this.finish();
			}
		});
		
		// Runs last because the background work uses the layouts, inflater and progress dialog
		// assigned above.
		show();
	}
	
	private void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.getCouponsList(Data
							.getInstance().memberkey);
					// Only code 100 posts a UI update. Any other code leaves the layouts
					// untouched, and the finally block still closes the progress dialog.
					if (jsobj.getInt("code") == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						// Each element is read back as a Map with keys couponsPrice, createDate,
						// endDate and couponskey.
						final List list = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Clears old rows first so that a second load does not append
								// duplicates.
								layoutCoupons_main.removeAllViews();
								if(list.size() ==0){
									layoutCoupons_empty.setVisibility(View.VISIBLE);
								} else {
									layoutCoupons_empty.setVisibility(View.GONE);
									for (int i = 0; i < list.size(); i++) {
										LinearLayout coupons_view = (LinearLayout) factory.inflate(R.layout.xian_coupons_view, null);
										layoutCoupons_main.addView(coupons_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
										// Declared final because the click listener below captures
										// it, so each row returns its own coupon.
										final Map map = (Map) list.get(i);
										TextView tvp_hongbao_money = (TextView) coupons_view.findViewById(R.id.tvp_hongbao_money);
										TextView view = (TextView) coupons_view.findViewById(R.id.tvp_hongbao_type);
										TextView tvp_hongbao_time = (TextView) coupons_view.findViewById(R.id.tvp_hongbao_time);
										tvp_hongbao_money.setText(map.get("couponsPrice").toString());
										
										String createDate = map.get("createDate").toString();
										String endDate = map.get("endDate").toString();
										// The two dates are joined around the separator character,
										// so createDate "A" and endDate "B" display as "A" +
										// separator + "B".
										String date =  createDate + "至" +  endDate;
										tvp_hongbao_time.setText(date);
										
										coupons_view.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if(Coupons.this.isBuyChoose == 1){
													Intent intent = new Intent();
													intent.putExtra("couponsPrice", map.get("couponsPrice").toString());
													intent.putExtra("couponskey", map.get("couponskey").toString());
													// Result code 62 goes back with both values as
													// strings; the caller reads them from
													// onActivityResult.
													Coupons.this.setResult(62, intent);
													Coupons.this.finish();
												}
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
					DialogUtils.showPopMsgInHandleThread(Coupons.this, mHandler, Text.NetConnectFault);
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(Coupons.this, mHandler, Text.ParseFault);
				} finally {
					// Runs on success and on either caught exception. The row-building runnable
					// may still run on the main thread after this.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
}
