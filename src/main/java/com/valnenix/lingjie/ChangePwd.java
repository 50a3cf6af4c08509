/*
 * Lets a signed-in member change their password. The caller passes the current password as the
 * "pwd" extra. The save button checks the three fields locally, then sends the old and new
 * passwords to the server on a background thread. Messages go through the Handler-based
 * DialogUtils helpers so they reach the UI thread. On success the activity returns RESULT_OK to
 * its caller and closes.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ChangePwd extends Activity {

	private EditText etChangePwd_old;
	private EditText etChangePwd_new;
	private EditText etChangePwd_second;
	/**
	 * Password supplied by the caller; it is used only to check the typed old password before any
	 * request is sent.
	 */
	private String pwd;
	private String oldpwd;
	private String newpwd;
	private String pwd_second;
	
	private ProgressDialogEx progressDlgEx;
	
	/**
	 * Created during field initialisation on the UI thread, so runnables posted here run on the
	 * main thread even when they are posted from the worker.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_change_pwd);
		
		this.progressDlgEx =new ProgressDialogEx(this, mHandler);
		
		Intent i=getIntent();
		pwd=i.getStringExtra("pwd");
		
		etChangePwd_old=(EditText) findViewById(R.id.etChangePwd_old);
		etChangePwd_new=(EditText) findViewById(R.id.etChangePwd_new);
		etChangePwd_second=(EditText) findViewById(R.id.etChangePwd_second);
		
		//返回
		ImageView ivChangePwd_back=(ImageView) findViewById(R.id.ivChangePwd_back);
		ivChangePwd_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangePwd.this.finish();
			}
		});
		//保存
		TextView tvChangePwd_save=(TextView) findViewById(R.id.tvChangePwd_save);
		tvChangePwd_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation and the request both run off the UI thread. Each early return below
				// leaves before the progress dialog is shown, so there is nothing to close on
				// those paths.
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						oldpwd=etChangePwd_old.getText().toString();
						if(oldpwd.equals("")){
							DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "请输入旧密码！");
							return;
						}
						if(!pwd.equals(oldpwd)){
							DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "旧密码不正确！");
							return;
						}
						newpwd=etChangePwd_new.getText().toString();
						if(newpwd.equals("")){
							DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "请输入新密码！");
							return;
						}
						pwd_second=etChangePwd_second.getText().toString();
						// By this point the new password is non-empty, so an empty confirmation
						// also fails this exact-match check.
						if(!pwd_second.equals(newpwd)){
							DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "密码输入不一致！");
							return;
						}
						try{
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsobj=BaseDataService.gr_changePwd(Data.getInstance().memberkey, oldpwd, newpwd);
							// Only a response code of 100 counts as success. Any other code gets a
							// generic retry message and leaves the activity open.
							if(jsobj.getInt("code")==100){
								// Setting the result and finishing are posted so that both happen
								// on the main thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "修改成功！");
										setResult(Activity.RESULT_OK);
										finish();
									}
								});
							}else{
								DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, "请稍后重试！");
							}
							}catch (NetConnectionException e) {
								DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(ChangePwd.this, mHandler, Text.ParseFault);
								e.printStackTrace();
							}finally{
								// Runs on every outcome.
								progressDlgEx.closeHandleThread();
							}
						
					}
				}).start();
			}
		});
	}
}
