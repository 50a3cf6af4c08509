/*
 * Receives WeChat SDK callbacks: the intent that starts or re-enters the activity goes to
 * IWXAPI.handleIntent, which calls back onReq or onResp. For a pay response with errCode 0, a
 * worker thread shows a progress dialog and reports the order to the server using WXPayActivity's
 * static billno and type. On reply code 100 it finishes, notifies WXPayActivity and posts a
 * success toast. Any other pay error code just finishes the screen.
 */
package com.valnenix.lingjie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.R;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private ProgressDialogEx progressDlgEx;
    private IWXAPI api;
    private Handler mHandler = new Handler();
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        progressDlgEx = new ProgressDialogEx(WXPayEntryActivity.this, mHandler);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        Log.e(TAG, "onCreate");
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);        
        // setIntent makes later getIntent() calls return this newest intent once the activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
        Log.e(TAG, "onNewIntent");
	}

	@Override
	public void onReq(BaseReq req) {
        Log.e(TAG, "onReq");
 	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);
		// 5: 微信支付的响应类型
		if (resp.getType() == 5) {
			
			if (resp.errCode == 0) {
				new Thread(new Runnable() {
					public void run() 
					{
						try {
							progressDlgEx.simpleModeShowHandleThread();
							// The network call runs on this worker thread; network or JSON
							// failures are only printed, and the finally block always closes the
							// dialog.
							JSONObject json = BaseDataService.order_complete(WXPayActivity.billno, WXPayActivity.type);
					        
					        if (json.getInt("code") == 100) 
					        {
					        	finish();
					        	Intent intent = new Intent();
								WXPayActivity.mWXPayActivity.onActivityResult();
								// The toast is posted through the main-thread handler because
								// Toast must be shown from the UI thread.
								mHandler.post(new Runnable() {
									public void run()
									{
										Toast.makeText(WXPayEntryActivity.this, "微信支付成功", Toast.LENGTH_SHORT).show();
									}
								});
					        }
						} catch (NetConnectionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						finally
						{
							progressDlgEx.closeHandleThread();
						}
					}
				}).start();
				
				// This toast shows at once on the UI thread, before the server reply above has
				// arrived.
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			}
			else
			{
				finish();
			}
		}
	}
}
