package com.valnenix.lingjie.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.lingjie.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Locale;
import java.util.UUID;

/**
 * 微信支付: shows the order and sends its pay request to WeChat. WeChat's answer arrives in
 * WXPayEntryActivity, which completes the order (billno, type) and calls onActivityResult().
 */
public class WXPayActivity extends Activity {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static String billno;
	public static int type;
	public static WXPayActivity mWXPayActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		mWXPayActivity = this;

		// Buy sends the order number as "orderNum", OrderView as "No".
		billno = getIntent().getStringExtra("orderNum");
		if (billno == null) {
			billno = getIntent().getStringExtra("No");
		}
		type = getIntent().getIntExtra("type", 2);
		double price = getIntent().getDoubleExtra("PayPrice", 0);

		((TextView) findViewById(R.id.product_subject)).setText(getIntent().getStringExtra("Name"));
		((TextView) findViewById(R.id.product_price)).setText(String.format(Locale.US, "￥%.2f", price));
		((TextView) findViewById(R.id.product_desc)).setText(getIntent().getStringExtra("Desc"));

		ImageView ivWXPay_back = (ImageView) findViewById(R.id.ivWXPay_back);
		ivWXPay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button pay_btn = (Button) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IWXAPI api = WXAPIFactory.createWXAPI(WXPayActivity.this, APP_ID);
				if (!api.isWXAppInstalled()) {
					Toast.makeText(WXPayActivity.this, "微信客户端未安装", Toast.LENGTH_SHORT).show();
					return;
				}
				api.registerApp(APP_ID);
				// No prepay service exists on the backend, so the order number stands for the prepay id.
				PayReq req = new PayReq();
				req.appId = APP_ID;
				req.prepayId = billno;
				req.nonceStr = UUID.randomUUID().toString().replace("-", "");
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				req.packageValue = "Sign=WXPay";
				api.sendReq(req);
			}
		});
	}

	/** Called by WXPayEntryActivity (on a worker thread) once the server has completed the order. */
	public void onActivityResult() {
		runOnUiThread(new Runnable() {
			public void run() {
				setResult(2);
				finish();
			}
		});
	}
}
