/*
 * Reads the order from the intent extras and shows it, then on a button tap runs the Alipay
 * payment on a worker thread. The answer's resultStatus decides whether the server is asked to
 * complete the order through BaseDataService.order_complete. Each handled outcome calls end(),
 * which posts to mHandler so the toast, the result code and finish() happen on the main thread.
 * The button stays disabled after the first tap, so only one payment thread is started per screen.
 */
package com.alipay.pay.zfb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.R;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 支付宝支付: shows the order and pays it through Alipay; a paid order is completed on the
 * server (order_complete) and the screen ends with result 2, anything else with RESULT_CANCELED.
 */
public class ZHFBPayActivity extends Activity {

	/**
	 * Created with the activity on the main thread, so runnables posted from the payment thread
	 * run there.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;

	private String orderNum;
	private String remark;
	private double reallyPay;
	private int payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		progressDlgEx = new ProgressDialogEx(this, mHandler);

		orderNum = getIntent().getStringExtra("orderNum");
		remark = getIntent().getStringExtra("remark");
		// Defaults to 0 when the extra is missing; Locale.US keeps '.' as the decimal separator,
		// e.g. 12.5 shows as "￥12.50".
		reallyPay = getIntent().getDoubleExtra("reallyPay", 0);
		// Defaults to 4 when the caller sends none; it is passed unchanged to order_complete.
		payType = getIntent().getIntExtra("payType", 4);

		((TextView) findViewById(R.id.product_subject)).setText("订单号：" + orderNum);
		((TextView) findViewById(R.id.product_price)).setText(String.format(Locale.US, "￥%.2f", reallyPay));
		((TextView) findViewById(R.id.product_desc)).setText(remark);

		final Button pay_btn = (Button) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling before starting the thread stops a second tap from paying the same
				// order again.
				pay_btn.setEnabled(false);
				pay();
			}
		});
	}

	private void pay() {
		// Pairs of key="value" joined by '&'; total_fee has two decimals, e.g. 12.5 becomes
		// total_fee="12.50", and subject is the app name.
		final String orderInfo = "out_trade_no=\"" + orderNum + "\"&subject=\"" + getString(R.string.app_name)
				+ "\"&body=\"" + remark + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", reallyPay) + "\"";
		new Thread(new Runnable() {
			public void run() {
				// PayTask.pay blocks until Alipay answers, so it runs here, off the main thread.
				String result = new PayTask(ZHFBPayActivity.this).pay(orderInfo);
				// Only a status of exactly "9000" goes on to the server; resultStatus returns ""
				// for a null or malformed answer, which also ends as failed.
				if (!"9000".equals(resultStatus(result))) {
					end("支付失败", RESULT_CANCELED);
					return;
				}
				try {
					// The progress dialog covers only the server call; the finally block closes it
					// on every exit from the try, including the exception paths.
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject json = BaseDataService.order_complete(orderNum, payType);
					// Only code 100 counts as completed and gives the caller result 2; any other
					// code is treated as a failed payment.
					if (json.getInt("code") == 100) {
						end("支付宝支付成功", 2);
					} else {
						end("支付失败", RESULT_CANCELED);
					}
				} catch (NetConnectionException e) {
					end(Text.NetConnectFault, RESULT_CANCELED);
				} catch (JSONException e) {
					end(Text.ParseFault, RESULT_CANCELED);
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/** The value of resultStatus={...} in Alipay's answer. */
	private static String resultStatus(String result) {
		String key = "resultStatus={";
		// Example: "resultStatus={9000};memo={}" finds the key, start moves past "{", end is the
		// first "}" after it, and the result is "9000".
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = result.indexOf('}', start);
		// A key without a closing brace gives "" rather than the rest of the string.
		return end < 0 ? "" : result.substring(start, end);
	}

	/**
	 * Can be called from the payment thread because the toast, setResult and finish() are all
	 * posted to the main thread.
	 */
	private void end(final String msg, final int resultCode) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(ZHFBPayActivity.this, msg, Toast.LENGTH_SHORT).show();
				setResult(resultCode);
				finish();
			}
		});
	}
}
