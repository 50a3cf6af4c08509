/*
 * Main shell that hosts five tab frames inside one ViewFlipper above a bottom menu. It implements
 * AppMainInterface so frames can push and pop child windows. setDialog swaps the root frame; each
 * frame is created lazily on first use and then reused. showWindow and closeWindow stack
 * WindowsBase views on top of it with slide animations, pausing and resuming views around each
 * change. onCreate publishes this instance through the static mainActivity and
 * Application.appMain. Activity results are forwarded to the shown window, and the back key asks
 * before ending the process.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.data.Data;
import com.valnenix.lingjie.Login;
import com.valnenix.lingjie.R;
import com.valnenix.utils.AnimationRes;
import com.valnenix.utils.ui.AppMainInterface;
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.FrameParent;
import com.valnenix.utils.ui.WindowsBase;
import com.umeng.analytics.MobclickAgent;

public class MainFrameActivity extends Activity implements AppMainInterface {

	/**
	 * Points at the most recently created instance and is assigned in onCreate.
	 */
	public static Activity mainActivity;

	private static String TAG = "MainFrameActivity";

	private LinearLayout layoutMainmenu;

	/**
	 * Key of the tab now shown. Starting at null lets the first setDialog("HomeFrame") pass the
	 * key-changed check.
	 */
	private String currentDlgKey = null;

	/**
	 * Each frame is built once and kept. Later tab switches re-add the same instance, so its state
	 * survives switching away and back.
	 */
	private HomeFrame homeFrame = null;

	private ClassifyFrame classifyFrame = null;
	
	private CartFrame cartFrame = null;

	private NearFrame nearFrame = null;

	private UserFrame userFrame = null;
	
	private ViewFlipper vfMain = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainframe);

		mainActivity = this;
		Application.appMain = this;
		
		

		vfMain = (ViewFlipper) findViewById(R.id.vf_main);

		layoutMainmenu = (LinearLayout) findViewById(R.id.layoutMainmenu);

		View layoutMain_home = findViewById(R.id.layoutMain_home);
		layoutMain_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setDialog("HomeFrame");
			}
		});

		View layoutMain_classify = findViewById(R.id.layoutMain_classify);
		layoutMain_classify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setDialog("ClassifyFrame");
			}
		});

		View layoutMain_cart = findViewById(R.id.layoutMain_cart);
		layoutMain_cart.setOnClickListener(new View.OnClickListener() {
			// While logged out, the cart tab is not shown. The isCartFrame flag is set and the
			// Login screen is started with request code 4095. Its result comes back through
			// onActivityResult to whichever window is visible.
			public void onClick(View v) {
				if(!Data.getInstance().isLogin){
					Data.getInstance().isCartFrame=true;
					Intent intent = new Intent();
					intent.setClass(MainFrameActivity.this, Login.class);
					MainFrameActivity.this.startActivityForResult(intent,4095);
					DialogUtils.showPopMsgInHandleThread(MainFrameActivity.this,mHandler, "请先登录");
				}else{
					setDialog("CartFrame");
				}
			}
		});

		View layoutMain_news = findViewById(R.id.layoutMain_near);
		layoutMain_news.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setDialog("NearFrame");
			}
		});

		View layoutMain_user = findViewById(R.id.layoutMain_user);
		layoutMain_user.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setDialog("UserFrame");
			}
		});
		
		// Opens the home tab so the flipper always holds a root frame before showWindow or
		// getCurrentWindow are used.
		setDialog("HomeFrame");
	}
	
	/**
	 * Created on the main thread with the activity and handed to the popup helper for showing
	 * messages.
	 */
	Handler mHandler = new Handler();

	/**
	 * Each of the five tabs is checked on its own, so the tab whose key matches is drawn
	 * highlighted (color 0xff6d470c) and all others grey (0xff808080). A key that matches none
	 * leaves all five grey.
	 */
	private void setMenuBg(String menu) {
		ImageView ivMain_home = (ImageView) findViewById(R.id.ivMain_home);
		ImageView ivMain_classify = (ImageView) findViewById(R.id.ivMain_classify);
		ImageView ivMain_cart = (ImageView) findViewById(R.id.ivMain_cart);
		ImageView ivMain_near = (ImageView) findViewById(R.id.ivMain_near);
		ImageView ivMain_user = (ImageView) findViewById(R.id.ivMain_user);

		TextView tvMain_home = (TextView) findViewById(R.id.tvMain_home);
		TextView tvMain_classify = (TextView) findViewById(R.id.tvMain_classify);
		TextView tvMain_cart = (TextView) findViewById(R.id.tvMain_cart);
		TextView tvMain_near = (TextView) findViewById(R.id.tvMain_near);
		TextView tv_Main_user = (TextView) findViewById(R.id.tv_Main_user);

		if (menu.equals("HomeFrame")) {
			ivMain_home.setImageResource(R.drawable.main00_06);
			tvMain_home.setTextColor(0xff6d470c);
		} else {
			ivMain_home.setImageResource(R.drawable.main00_01);
			tvMain_home.setTextColor(0xff808080);
		}
		if (menu.equals("ClassifyFrame")) {
			ivMain_classify.setImageResource(R.drawable.main00_07);
			tvMain_classify.setTextColor(0xff6d470c);
		} else {
			ivMain_classify.setImageResource(R.drawable.main00_02);
			tvMain_classify.setTextColor(0xff808080);
		}
		if (menu.equals("CartFrame")) {
			ivMain_cart.setImageResource(R.drawable.main00_08);
			tvMain_cart.setTextColor(0xff6d470c);
		} else {
			ivMain_cart.setImageResource(R.drawable.main00_03);
			tvMain_cart.setTextColor(0xff808080);
		}
		if (menu.equals("NearFrame")) {
			ivMain_near.setImageResource(R.drawable.main00_09);
			tvMain_near.setTextColor(0xff6d470c);
		} else {
			ivMain_near.setImageResource(R.drawable.main00_04);
			tvMain_near.setTextColor(0xff808080);
		}
		if (menu.equals("UserFrame")) {
			ivMain_user.setImageResource(R.drawable.main00_10);
			tv_Main_user.setTextColor(0xff6d470c);
		} else {
			ivMain_user.setImageResource(R.drawable.main00_05);
			tv_Main_user.setTextColor(0xff808080);
		}
	}

	public void setSubDialog(String key, boolean isFastRefresh) {
	}

	public void setDialog(String key) {
		// Tapping the tab already shown does nothing, so the frame is not paused and resumed
		// again.
		if (!key.equals(currentDlgKey)) {
			currentDlgKey = key;
			// Every view placed in the flipper must be a WindowsBase or this cast fails. On the
			// first call the flipper is empty and this is null.
			WindowsBase currentView = (WindowsBase) vfMain.getCurrentView();
			if (currentView != null) {
				currentView.onPause();
			}

			// Removing every view also drops any child windows pushed with showWindow, so a tab
			// switch always returns to a bare root frame.
			vfMain.removeAllViews();

			if ("HomeFrame".equals(key)) {
				if (homeFrame == null) {
					homeFrame = new HomeFrame(this);
				}
				vfMain.addView(homeFrame, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				homeFrame.onResume();
			}

			if ("ClassifyFrame".equals(key)) {
				if (classifyFrame == null) {
					classifyFrame = new ClassifyFrame(this);
				}
				vfMain.addView(classifyFrame, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			
			if ("CartFrame".equals(key)) {
				if (cartFrame == null) {
					cartFrame = new CartFrame(this,0);
				}
				vfMain.addView(cartFrame, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				cartFrame.onResume();
			}

			if ("NearFrame".equals(key)) {
				if (nearFrame == null) {
					nearFrame = new NearFrame(this);
				}
				vfMain.addView(nearFrame, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				nearFrame.onResume();
			}

			if ("UserFrame".equals(key)) {
				if (userFrame == null) {
					userFrame = new UserFrame(this);
				}
				vfMain.addView(userFrame, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				userFrame.onResume();
			}
			

			// The menu highlight follows the same key, keeping it in step with the shown frame.
			setMenuBg(key);
		}
	}

	/**
	 * 当前窗口获取焦点
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}

	protected void onStart() {
		
		super.onStart();
	}

	/**
	 * The current view is assumed to exist; setDialog ensures a root frame is always present. The
	 * new window is added last, so showNext moves to it. The bottom menu is shown or hidden per
	 * the window's isShowMainMenu flag before the window is resumed.
	 */
	public void showWindow(WindowsBase win) {
		WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
		currentWin.onPause();

		vfMain.addView(win, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		vfMain.setInAnimation(AnimationRes.inFromRightAnimation());
		vfMain.setOutAnimation(AnimationRes.outToLeftAnimation());
		vfMain.showNext();
		
		Application.appMain.showMainMenu(win.isShowMainMenu);

		win.onResume();
	}

	/**
	 * showPrevious runs before removeView so the flipper animates back to the window beneath. Menu
	 * visibility and onResume then come from that window, which is now the current view.
	 */
	public void closeWindow(WindowsBase win) {
		win.onPause();
		vfMain.setInAnimation(AnimationRes.inFromLeftAnimation());
		vfMain.setOutAnimation(AnimationRes.outToRightAnimation());
		vfMain.showPrevious();
		vfMain.removeView(win);
		
		WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();
		Application.appMain.showMainMenu(currentWin.isShowMainMenu);

		currentWin.onResume();
	}

	/**
	 * 当Activity取得结果时调用此函数
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result goes to whatever window is visible, whether a root frame or a pushed child
		// window. That window has to handle request codes such as 4095 from the cart tab.
		WindowsBase currentWin = (WindowsBase) vfMain.getCurrentView();

		currentWin.onActivityResult(requestCode, resultCode, data);
	}

	public void showMainMenu(boolean visable) {
		if (visable) {
			layoutMainmenu.setVisibility(View.VISIBLE);
		} else {
			layoutMainmenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Root frames are FrameParent instances and report their own inner dialog. A pushed child
	 * window is returned as is.
	 */
	public WindowsBase getCurrentWindow() {
		WindowsBase currentView = (WindowsBase) vfMain.getCurrentView();
		if (currentView.isRootWindow) {
			return ((FrameParent) currentView).getCurrentDialog();
		} else {
			return currentView;
		}
	}

	public Context getAppContext() {
		return this;
	}

	/**
	 * 取消自带的返回键响应
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Only the first press, with repeat count 0, is consumed and shows the exit prompt, so the
		// activity is not finished by default back handling. Held-key repeats and other keys go to
		// the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// 退出程序提示框
			result = true;
			ExitDialog(MainFrameActivity.this).show();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private Dialog ExitDialog(Context parent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle("系统信息");
		builder.setMessage("确定要退出程序吗?");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Ends the whole process with status 0, not just this activity.
				System.exit(0);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		return builder.create();
	}

	public void onResume() {
		super.onResume();

		// Push is resumed and the analytics session begins. These are paired with the calls in
		// onPause.
		JPushInterface.resumePush(this);

		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();

		JPushInterface.onPause(this);

		MobclickAgent.onPause(this);
	}
}
