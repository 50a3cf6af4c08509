/*
 * Drives a two-step password reset: a phone number first gets a verification code sent by the
 * server, then the number, the code and a twice-typed new password are submitted together. Input
 * checks run on the UI thread and stop at the first failure with a dialog. Each server call runs
 * on a new background thread that shows the progress dialog, branches on the numeric "code" field
 * of the JSON reply, and posts any view change back through mHandler. Once a code is sent, the
 * shared timer swaps the send button for a 60-second countdown label and swaps it back when the
 * countdown ends.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @func：忘记密码界面
 **/
public class Findpwd extends Activity {
	/**
	 * Created on the UI thread, so runnables posted to it from the worker threads run there; it is
	 * also handed to the progress dialog and the popup helper.
	 */
	private Handler mHandler=new Handler();
	// 进度对话框
	private ProgressDialogEx progressDlgEx;

	private EditText etFindpwd_tel, etFindpwd_code, etFindpwd_pwd1, etFindpwd_pwd2;
	private TextView tvFindpwd_codeSend1, tvFindpwd_codeSend2, tvFindpwd_submit;

	/**
	 * Last values read from the form; the submit handler fills them just before starting its
	 * worker thread, which then reads them from these fields.
	 */
	private String etTel, etCode, etNew1, etNew2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_findpwd);

		// Given mHandler because its show and close calls are made from the worker threads below.
		progressDlgEx = new ProgressDialogEx(this, mHandler);

		etFindpwd_tel = (EditText) findViewById(R.id.etFindpwd_tel);
		etFindpwd_code = (EditText) findViewById(R.id.etFindpwd_code);
		etFindpwd_pwd1 = (EditText) findViewById(R.id.etFindpwd_pwd1);
		etFindpwd_pwd2 = (EditText) findViewById(R.id.etFindpwd_pwd2);

		ImageView ivFindpwd_back = (ImageView) findViewById(R.id.ivFindpwd_back);
		ivFindpwd_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvFindpwd_codeSend1 = (TextView) findViewById(R.id.tvFindpwd_codeSend1);
		tvFindpwd_codeSend2 = (TextView) findViewById(R.id.tvFindpwd_codeSend2);
		tvFindpwd_codeSend1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etTel = etFindpwd_tel.getText().toString();
				// Exactly eleven digits and nothing else, because matches() tests the whole
				// string: "13800138000" passes, while ten digits or "+8613800138000" fail.
				String telRegex = "\\d{11}";
				if (etTel.equals("")) {
					new AlertDialog.Builder(Findpwd.this).setMessage("请输入手机号").setPositiveButton("确定", null).show();
				}else if (!Pattern.compile(telRegex).matcher(etTel).matches()){
					new AlertDialog.Builder(Findpwd.this).setMessage("输入的手机号格式不正确").setPositiveButton("确定", null).show();
				} else {
					// Network work stays off the UI thread; the number is copied into the
					// runnable's own field when it is created, so later writes to etTel do not
					// change this request.
					new Thread(new Runnable() {
						String Phone = etTel;
						@Override
						public void run() {
							try {
								// The finally block closes this dialog on every exit path,
								// including the early returns for codes 101 and 102.
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj = BaseDataService.sendFindPwdMessageValCode(Phone);//验证码由服务器生成并发送
								// Reply codes: 101 shows a user-not-found dialog, 102 ends with no
								// message, 100 starts the countdown, and any other value also ends
								// silently; a missing "code" key throws JSONException and shows
								// the parse-fault popup.
								int code = jsobj.getInt("code");
								if (code == 101){//用户不存在
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											new AlertDialog.Builder(Findpwd.this).setMessage("用户不存在").setPositiveButton("确定", null).show();
										}
									});
									return;
								}
								if (code == 102){
									return;
								}
								if (code == 100){
									// Visibility changes and timer.start() have to run on the UI
									// thread, so they are posted rather than done here.
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											DialogUtils.showPopMsgInHandleThread(Findpwd.this, mHandler, "验证码发送成功！");
											tvFindpwd_codeSend1.setVisibility(View.GONE);
											tvFindpwd_codeSend2.setVisibility(View.VISIBLE);
											// Starts the countdown from 60 seconds; the send label
											// stays hidden until onFinish, so no second code can
											// be requested before then.
											timer.start();											
										}
									});
								}
							} catch (NetConnectionException e) {
								// The popup helper takes mHandler, which lets it be called from
								// this worker thread.
								DialogUtils.showPopMsgInHandleThread(Findpwd.this, mHandler, Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e) {
								DialogUtils.showPopMsgInHandleThread(Findpwd.this, mHandler, Text.ParseFault);
								e.printStackTrace();
							} finally{
								progressDlgEx.closeHandleThread();
							}									
						}
					}).start();
				}

			}
		});

		tvFindpwd_submit = (TextView) findViewById(R.id.tvFindpwd_submit);
		tvFindpwd_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is read and validated again here, since the field can be edited after
				// the code was sent.
				etTel = etFindpwd_tel.getText().toString();
				String telRegex = "\\d{11}";
				if (etTel.equals("")) {
					new AlertDialog.Builder(Findpwd.this).setMessage("请输入手机号").setPositiveButton("确定", null).show();
				}else if (!Pattern.compile(telRegex).matcher(etTel).matches()){
					new AlertDialog.Builder(Findpwd.this).setMessage("手机号格式不正确").setPositiveButton("确定", null).show();
				}else {
					// Checks run in order and stop at the first failure: phone, code, first
					// password, second password, then equality.
					etCode = etFindpwd_code.getText().toString();
					if (etCode.equals("")) {
						new AlertDialog.Builder(Findpwd.this).setMessage("验证码不正确").setPositiveButton("确定", null).show();
					} else {
						etNew1 = etFindpwd_pwd1.getText().toString();
						if (etNew1.equals("")) {
							DialogUtils.showPopMsgInHandleThread(Findpwd.this, mHandler, "请输入新密码！");
							new AlertDialog.Builder(Findpwd.this).setMessage("请输入新密码").setPositiveButton("确定", null).show();
						} else {
							etNew2 = etFindpwd_pwd2.getText().toString();
							if (etNew2.equals("")) {
								DialogUtils.showPopMsgInHandleThread(Findpwd.this, mHandler, "请再输一次新密码！");
								new AlertDialog.Builder(Findpwd.this).setMessage("请再输一次新密码").setPositiveButton("确定", null).show();
							} else {
								// Exact string comparison, so "abc" and "abc " count as a
								// mismatch.
								if (!etNew1.equals(etNew2)) {
									DialogUtils.showPopMsgInHandleThread(Findpwd.this, mHandler, "两次密码输入不一致！");
									new AlertDialog.Builder(Findpwd.this).setMessage("两次密码输入不一致").setPositiveButton("确定", null).show();
								}else{
									//发送重置密码请求
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												progressDlgEx.simpleModeShowHandleThread();
												// Sends the number, the typed code and the new
												// password; the server checks the code against this
												// number.
												JSONObject jsobj = BaseDataService.gr_setPwd(etTel, etCode, etNew1);//服务器核对该手机号的验证码
												// 100 closes the screen, 101 and 103 show dialogs
												// and return, and any other code ends with no
												// message.
												int code = jsobj.getInt("code");
												if (code == 101){
													mHandler.post(new Runnable() {

														@Override
														public void run() {
															new AlertDialog.Builder(Findpwd.this).setMessage("用户已经存在").setPositiveButton("确定", null).show();
														}
													});
													return;
												}
												if (code == 103){
													mHandler.post(new Runnable() {

														@Override
														public void run() {
															new AlertDialog.Builder(Findpwd.this).setMessage("验证码不正确").setPositiveButton("确定", null).show();
														}
													});
													return;
												}
												if (code == 100){
													mHandler.post(new Runnable() {
														
														@Override
														public void run() {
															finish();
														}
													});
												}
											} catch (NetConnectionException e) {
												DialogUtils.showPopMsgInHandleThread(Findpwd.this, mHandler, Text.NetConnectFault);
												e.printStackTrace();
											} catch (JSONException e) {
												DialogUtils.showPopMsgInHandleThread(Findpwd.this, mHandler, Text.ParseFault);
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
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so onTick and onFinish no longer touch the views once the activity
		// is gone.
		timer.cancel();
	}

	/**
	 * Counts down 60000 ms in 1000 ms steps; it is shared by the send handler, which starts it,
	 * and onDestroy, which cancels it.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms left shows as 59 seconds.
			tvFindpwd_codeSend2.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}

		@Override
		public void onFinish() {
			// Restores the send button so the user can request a new code.
			tvFindpwd_codeSend2.setVisibility(View.GONE);
			tvFindpwd_codeSend1.setVisibility(View.VISIBLE);
		}
	};
}
