/*
 * Collects free-text feedback and sends it to the server for the current member on a background
 * thread while a progress dialog is shown. Empty input is rejected with a pop-up before any
 * request is made. A response code of 100 shows a success message and closes the screen, any other
 * code shows a retry message, and network and JSON errors show the texts held in Text. The finally
 * block closes the progress dialog on every path.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class Advice extends Activity {

	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_advice);
		
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		ImageView ivAdvice_back = (ImageView) this.findViewById(R.id.ivAdvice_back);
		ivAdvice_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView ivAdvice_submit = (TextView) this.findViewById(R.id.ivAdvice_submit);
		ivAdvice_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				EditText Advice_text = (EditText)findViewById(R.id.Advice_text);
				// Read once on the click and declared final so the worker Runnable can capture it;
				// edits made after the tap do not change what is sent.
				final String content = Advice_text.getText().toString();
				// Only exactly empty text is rejected; whitespace-only content is still submitted.
				if(content.equals("")){
					DialogUtils.showPopMsgInHandleThread(Advice.this,mHandler,"请输入内容！");
				}else{
					new Thread(new Runnable(){
						public void run() {
							try {
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService.feedback(Data.getInstance().memberkey, content);
								int code = jsobj.getInt("code");
								if(code == 100){
									DialogUtils.showPopMsgInHandleThread(Advice.this,mHandler,"提交成功！");
									finish();
								}else{
									DialogUtils.showPopMsgInHandleThread(Advice.this,mHandler,"请稍后重试！");
								}
								
							} catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(Advice.this, mHandler, Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(Advice.this, mHandler, Text.ParseFault);
								e.printStackTrace();
							}finally{
								// Closes the dialog whether the request succeeded, returned
								// another code or threw.
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.advice, menu);
		return true;
	}

}
