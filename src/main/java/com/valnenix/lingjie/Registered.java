/*
 * Runs the registration screen: a phone number, an SMS verification code request, an agreement
 * checkbox and a submit form. The code button checks for an 11-digit number and asks the server to
 * send a code on a worker thread. If the server returns 100, the send button is swapped for a
 * countdown label, and the shared CountDownTimer swaps it back after 60 seconds. The checkbox
 * decides which of two submit views is visible. The active one checks the fields and sends the
 * registration on another worker thread, then finishes the activity on success. onDestroy cancels
 * the timer.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Registered extends Activity{
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private InputMethodManager imm;
	private String etTel;
	private String etCode;
	private String etNew1;
	private String etNew2;
	private EditText etRegister_tel;
	private EditText etRegister_code;
	private EditText etRegister_pwd1;
	private EditText etRegister_pwd2;
	private TextView tvRegister_submit;
	private TextView tvRegister_submit2;
	/**
	 * The checkbox listener flips this between 1 (unchecked image, tvRegister_submit2 shown) and 2
	 * (checked image, tvRegister_submit shown); only tvRegister_submit gets a click listener in
	 * this class.
	 */
	private int type = 1;//账户协议的选择状态
	private TextView tvRegister_codeSend1;
	private TextView tvRegister_codeSend2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_registered);
		
		// Shared by both worker threads below: each shows it before its request and closes it in a
		// finally block, so it also closes when the request throws.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		etRegister_tel =(EditText) findViewById(R.id.etRegister_tel);
		etRegister_code =(EditText) findViewById(R.id.etRegister_code);
		tvRegister_codeSend1 =(TextView) findViewById(R.id.tvRegister_codeSend1);
		tvRegister_codeSend2 =(TextView) findViewById(R.id.tvRegister_codeSend2);
		etRegister_pwd1 =(EditText) findViewById(R.id.etRegister_pwd1);
		etRegister_pwd2 =(EditText) findViewById(R.id.etRegister_pwd2);
		tvRegister_submit =(TextView) findViewById(R.id.tvRegister_submit);
		tvRegister_submit2 =(TextView) findViewById(R.id.tvRegister_submit2);
		//返回按钮
		ImageView ivRegister_back = (ImageView) findViewById(R.id.ivRegister_back);
		ivRegister_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Registered.this.finish();
			}
		});
		//验证码
		tvRegister_codeSend1.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				etTel = etRegister_tel.getText().toString();
				// matches() tests the whole string, so only exactly eleven digits pass; ten
				// digits, spaces or a leading '+' are rejected.
				String re3 ="\\d{11}";
				if(etTel.equals("")){
					Toast.makeText(Registered.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}else if(!Pattern.compile(re3).matcher(etTel).matches()){
					Toast.makeText(Registered.this, "输入的手机号格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				new Thread(new Runnable() {
					// Captures the number when the Runnable is created, so the request sends the
					// value that passed validation even if etTel is reassigned by a later tap.
					String Phone = etTel;

					public void run() {
						try {
							progressDlgEx.simpleModeShowHandleThread();
							JSONObject jsobj = BaseDataService.sendMessageValCode(Phone);//验证码由服务器生成并发送
							int code = jsobj.getInt("code");//获取错误码

							if(code == 100)
							  {
								// The view changes and timer.start() are posted to mHandler so
								// they run on the UI thread, not on this worker thread.
								mHandler.post(new Runnable() {									
									public void run() {
										DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "验证码发送成功！");
										tvRegister_codeSend1.setVisibility(View.GONE);
										tvRegister_codeSend2.setVisibility(View.VISIBLE);
										// Only the timer's onFinish shows tvRegister_codeSend1
										// again, so the send button cannot be tapped for the next
										// 60 seconds.
										timer.start();
										
									}
								});
								
							  }else {
									// Any code other than 100 counts as a failed send; the buttons
									// are left unchanged so the user can try again at once.
									DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "发送失败，请稍后重试");
								}
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, Text.NetConnectFault);
							e.printStackTrace();
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, Text.ParseFault);
							e.printStackTrace();
						}finally {
							progressDlgEx.closeHandleThread();
						}
						
					}
				}).start();
				
			}
		});
		//注册协议按钮
		TextView tvRegistered_agrement =(TextView) findViewById(R.id.tvRegistered_agrement);
		tvRegistered_agrement.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
			}
		});
		//注册协议选择框
		final ImageView ivRegistered_agrement =(ImageView) findViewById(R.id.ivRegistered_agrement);
		ivRegistered_agrement.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if(type ==1){
					type=2;//注册协议的选择状态
					ivRegistered_agrement.setImageResource(R.drawable.checkbox1);
					tvRegister_submit.setVisibility(View.VISIBLE);
					tvRegister_submit2.setVisibility(View.GONE); 
				}else{
					type= 1;
					ivRegistered_agrement.setImageResource(R.drawable.checkbox2);
					tvRegister_submit.setVisibility(View.GONE);
					tvRegister_submit2.setVisibility(View.VISIBLE); 
				}
			}
		});
		tvRegister_submit.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				final EditText etRegister_name =(EditText) findViewById(R.id.etRegister_name);
				// The checks run in order (phone, code, nickname, password, confirmation), and the
				// first empty field stops the submit with its own toast.
				final String loginName = etRegister_tel.getText().toString();
				if(loginName.equals("")){
					Toast.makeText(Registered.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else{
					String code = etRegister_code.getText().toString();
					if(code.equals("")){
						Toast.makeText(Registered.this, "请输入验证码", Toast.LENGTH_SHORT).show();;
					}else{
						final String name = etRegister_name.getText().toString();
						if(name.equals("")){
							Toast.makeText(Registered.this, "请输入昵称", Toast.LENGTH_SHORT).show();;
						}else{
							final String pwd = etRegister_pwd1.getText().toString();
							if(pwd.equals("")){
								Toast.makeText(Registered.this, "请输入密码", Toast.LENGTH_SHORT).show();;
							}else{
								final String pwd2 = etRegister_pwd2.getText().toString();
								if(pwd2.equals("")){
									Toast.makeText(Registered.this, "请输入确认密码", Toast.LENGTH_SHORT).show();;
								}else{
									if(!pwd.equals(pwd2)){
										Toast.makeText(Registered.this, "两次密码不一致,请重新输入密码!", Toast.LENGTH_SHORT).show();
										// Both password fields are cleared on a mismatch so that
										// they are typed again together.
										etRegister_pwd1.setText("");
										etRegister_pwd2.setText("");
									}else{
										
										new Thread(new Runnable() {
											public void run() {
												try {
													progressDlgEx.simpleModeShowHandleThread();
													 // Here code is still the String read from
													 // etRegister_code; the int declared on the next line
													 // shadows it only from that point on inside run().
													 JSONObject jsobj =BaseDataService.gr_register(loginName,name, pwd,pwd2,0,0,code);//服务器核对该手机号的验证码
													 int  code =jsobj.getInt("code");
													// 100 means success; 101 and 103 get their own
													// messages, and every other code gets the general
													// server-error message.
													if(code == 100){
														mHandler.post(new Runnable() {
															
															public void run() {
																DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "注册成功！");
																// The activity finishes in the same posted Runnable
																// as the success message, so the screen closes only
																// after the server returns 100.
																Registered.this.finish();
															}
														});
													} else if (code == 101) {
														DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "用户名已存在");
													} else if (code == 103) {
														DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "验证码不正确");
													} else {
														DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, "网络或服务器出现异常，请联系管理员");
													}
												} catch (NetConnectionException e) {
													DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, Text.NetConnectFault);
													e.printStackTrace();
												} catch (JSONException e) {
													DialogUtils.showPopMsgInHandleThread(Registered.this, mHandler, Text.ParseFault);
													e.printStackTrace();
												} finally{
													progressDlgEx.closeHandleThread();
												}
											}
										}).start();
									}
								}
								
							}
							
						}
					}
				}
				
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so the timer does not update this activity's views after it is
		// destroyed; the call also applies when the timer was never started.
		timer.cancel();
	}

	//倒计时
	private CountDownTimer timer = new CountDownTimer(1*60*1000, 1*1000)//总时间1分钟，每秒钟调一次
	{

		
		public void onFinish() {//倒计时完成后回调
			tvRegister_codeSend2.setVisibility(View.GONE);
			tvRegister_codeSend1.setVisibility(View.VISIBLE);
		}

		
		public void onTick(long millisUntilFinished) {//每次倒计时后回调
			// Integer division drops the fraction, so 59,400 ms remaining shows as 59 seconds.
			tvRegister_codeSend2.setText(millisUntilFinished/1000+"秒后可重新发送");
		}
	};
}
