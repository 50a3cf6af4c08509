/*
 * Settings screen that wires five tapped views: back closes the screen, two rows open the Advice
 * and AboutUs screens, the cache row shows a progress dialog for three seconds, and logout asks
 * for confirmation. Confirming logout clears login flags in the shared Data singleton and blanks
 * the stored account fields. It then removes a QQ or WeChat account through ShareSDK, depending on
 * Data's isWhoLogin, and finishes with result code 30 so the calling screen can tell a logout
 * happened.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valnenix.data.Data;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Timer;
import java.util.TimerTask;

public class Set extends Activity
{
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper, then handed to ProgressDialogEx.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_set);
		
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		
		ImageView ivSet_back = (ImageView) findViewById(R.id.ivSet_back);
		//返回
		ivSet_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				     
				Set.this.finish();
			}
		});
		
		//意见反馈
		LinearLayout layoutSet_advice = (LinearLayout) findViewById(R.id.layoutSet_advice);
		layoutSet_advice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Intent intent = new Intent();			
				intent.setClass(Set.this,Advice.class);
				startActivity(intent);		
			}
		});
		
		//清楚缓存
		LinearLayout layoutSet_cancle = (LinearLayout) findViewById(R.id.layoutSet_cancle);
		layoutSet_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// The TimerTask runs on the Timer's own background thread, so the dialog is closed
				// from that thread rather than the UI thread.
				progressDlgEx.simpleModeShowHandleThread();
				Timer timer=new Timer(); 
				TimerTask task=new TimerTask() { 
				public void run() { 
					progressDlgEx.closeHandleThread();
					// A new Timer is made on every tap, so cancelling it after its single run lets
					// that Timer's thread end.
					timer.cancel();
					} 
				}; 
				timer.schedule(task,3000); //延时3秒后关闭进度框
			}
		});
		
		//关于凌杰
		LinearLayout layoutSet_aboutUs = (LinearLayout) findViewById(R.id.layoutSet_aboutUs);
		layoutSet_aboutUs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(Set.this,AboutUs.class);
				startActivity(intent);		
			}
		});
		
		//退出登录
		TextView tvSet_logout = (TextView) findViewById(R.id.tvSet_logout);
		tvSet_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				//弹出对话框
				new AlertDialog.Builder(Set.this)    
				.setTitle("提示")    
				.setMessage("确定要退出当前登录用户？")    
				.setPositiveButton("是", new DialogInterface.OnClickListener()
				{    
				public void onClick(DialogInterface dialog, int whichButton) 
				{    
				dialog.dismiss();  
				
				//退出
				Data.getInstance().isLogin = false;
				
				Data.getInstance().isIndexRefresh = false;
				//清除账户信息
				SharedPreferencesUtils.put(Set.this, "userTel", "");
				SharedPreferencesUtils.put(Set.this, "userPass", "");
				
				SharedPreferencesUtils.put(Set.this, "userKey", "");
				
				SharedPreferencesUtils.put(Set.this, "userId", "");
				SharedPreferencesUtils.put(Set.this, "userName", "");
				
				//第三方登录
				String isWhoLogin = Data.getInstance().isWhoLogin;
				// isWhoLogin must be non-null here or equals throws; any value other than QQ or
				// WeChat skips the ShareSDK step.
				if(isWhoLogin.equals("QQ"))
				{
					Platform qq = ShareSDK.getPlatform(Set.this, QQ.NAME);  
			        // removeAccount(true) clears ShareSDK's stored authorization for this
			        // platform, so the next third-party login has to authorize again.
			        qq.removeAccount(true);
				}
				else if(isWhoLogin.equals("WeChat"))
				{
					Platform wechat = ShareSDK.getPlatform(Set.this, Wechat.NAME);  
			        wechat.removeAccount(true);
				}
		        
				//返回退登标示
				setResult(30);
				Set.this.finish();
				}    
				})    
				.setNegativeButton("否", null)
				.show(); 
			}
		});
	}

}
