/*
 * Runs the login screen with two routes to a signed-in session: a phone number and password
 * checked by the server, or a QQ or WeChat account authorized through ShareSDK and then sent to
 * the server. Each route runs its server call on a new background thread with the progress dialog.
 * On reply code 100 it saves the credentials in shared preferences, fills the Data singleton from
 * the reply's "solution" object, sets the push alias to the member key, and finishes with a result
 * code: 2 for the password route, 333 for a platform account. Other buttons close the screen or
 * open the registration and password-reset screens.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @func：登录界面
 **/
public class Login extends Activity {
	/**
	 * Created on the UI thread; the progress dialog and the popup helper use it to reach the UI
	 * from the worker threads.
	 */
	private Handler mHandler = new Handler();
	LayoutInflater factory;// 定义工厂
	/**
	 * Fetched in onCreate and used to close the keyboard before the screen is left.
	 */
	InputMethodManager imm;
	// 进度对话框
	private ProgressDialogEx progressDlgEx;

	private EditText etLogin_name;
	private EditText etLogin_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xian_login);
		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		progressDlgEx = new ProgressDialogEx(this, mHandler);
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		etLogin_name = (EditText) findViewById(R.id.etLogin_name);
		etLogin_pwd = (EditText) findViewById(R.id.etLogin_pwd);

		// 返回箭头
		ImageView ivLogin_back = (ImageView) findViewById(R.id.ivLogin_back);
		ivLogin_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any view attached to the window supplies the token; the name field is used here.
				imm.hideSoftInputFromWindow(etLogin_name.getWindowToken(), 0);
				finish();
			}
		});

		// 立即注册
		TextView tvLogin_registered = (TextView) findViewById(R.id.tvLogin_registered);
		tvLogin_registered.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Login.this, Registered.class);
				startActivity(intent);
			}
		});

		// 忘记密码
		TextView tvLogin_forget = (TextView) findViewById(R.id.tvLogin_forget);
		tvLogin_forget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Login.this, Findpwd.class);
				startActivity(intent);
			}
		});

		TextView login_submit = (TextView) findViewById(R.id.login_submit);
		login_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String loginName = etLogin_name.getText().toString();
				// Only empty fields are rejected here; correctness is left to the server, whose
				// non-100 reply shows a wrong-credentials popup.
				if (loginName.equals("")) {
					Toast.makeText(Login.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else {
					String pwd = etLogin_pwd.getText().toString();
					if (pwd.equals("")) {
						Toast.makeText(Login.this, "请输入密码", Toast.LENGTH_SHORT).show();
					} else {
						showLogin(loginName, pwd);
					}
				}
			}
		});

		View qq = findViewById(R.id.layoutLogin_qq);
		qq.setOnClickListener(new OnClickListener() {
			// 调用sharesdk接口实现qq登录
			@Override
			public void onClick(View v) {
				Platform qq = new QQ(Login.this);
				authorize(qq, "QQ");
			}
		});

		View wx = findViewById(R.id.layoutLogin_wx);
		wx.setOnClickListener(new OnClickListener() {
			// 调用sharesdk接口实现微信登录
			@Override
			public void onClick(View v) {
				// The WeChat client must be installed and must support the API; otherwise a popup
				// is shown and no authorization starts.
				IWXAPI api = WXAPIFactory.createWXAPI(Login.this, "YOUR_WECHAT_APP_ID");
				boolean sIsWXAppInstalledAndSupported =
						api.isWXAppInstalled() && api.isWXAppSupportAPI();
				if (!sIsWXAppInstalledAndSupported) {
					DialogUtils.showPopMsgInHandleThread(Login.this, mHandler,"微信客户端未安装");
					return;
				}
				Platform wechat = new Wechat(Login.this);
				authorize(wechat, "WeChat");
			}
		});

	}

	/**
	 * Reuses a still-valid stored platform session that has a user id, going straight to
	 * platformlogin. Otherwise it registers a listener and calls showUser(null), which asks the
	 * platform for the current user's profile; when that completes with ACTION_USER_INFOR, the id,
	 * name and icon go to platformlogin. A null name or icon becomes "", so a null value is never
	 * stored for either. userKey is the platform label ("QQ" or "WeChat"), and it is sent to the
	 * server and stored.
	 */
	@SuppressWarnings("null")
	private void authorize(Platform plat, final String userKey) {
		if (plat == null) {
			return;
		}
		// A valid session whose user id is null falls through to a fresh profile request below.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			String userName = plat.getDb().getUserName();
			if (userName == null) {
				userName = "";
			}
			String userIcon = plat.getDb().getUserIcon();
			if (userIcon == null) {
				userIcon = "";
			}
			if (userId != null) {
				platformlogin(userKey, userId, userName, userIcon);
				return;
			}
		}
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform target, int action, Throwable error) {
				// Errors are only logged; no dialog is shown and platformlogin is not called.
				error.printStackTrace();
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
				// Only the user-info action leads to a login; any other completed action is
				// ignored.
				if (action == Platform.ACTION_USER_INFOR) {
					String userId = platform.getDb().getUserId();
					String userName = platform.getDb().getUserName();
					if (userName == null) {
						userName = "";
					}
					String userIcon = platform.getDb().getUserIcon();
					if (userIcon == null) {
						userIcon = "";
					}
					platformlogin(userKey, userId, userName, userIcon);
				}

			}

			@Override
			public void onCancel(Platform target, int action) {

			}
		});
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * Sends the platform identity to the server on a worker thread. On code 100 it blanks the
	 * saved phone and password and saves the platform fields instead, so the preferences hold one
	 * route at a time. Any other code ends with no message.
	 */
	private void platformlogin(final String userKey, final String userId, final String userName, final String userIcon) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.platformlogin(userKey, userId, userName,
							userIcon);
					int code = jsobj.getInt("code");
					if (code == 100) {
						SharedPreferencesUtils.put(Login.this, "userTel", "");
						SharedPreferencesUtils.put(Login.this, "userPass", "");
						SharedPreferencesUtils.put(Login.this, "userKey", userKey);
						SharedPreferencesUtils.put(Login.this, "userId", userId);
						SharedPreferencesUtils.put(Login.this, "userName", userName);
						SharedPreferencesUtils.put(Login.this, "userIcon", userIcon);
						JSONObject solution = jsobj.getJSONObject("solution");
						Map map = JsonUtils.parseJson(solution);
						// memberkey is parsed from its string form, so "42" becomes 42; a value
						// that is not a number throws NumberFormatException.
						Data.getInstance().memberkey = new Integer(map.get("memberkey").toString());
						Data.getInstance().name = map.get("name").toString();
						Data.getInstance().tel = map.get("tel").toString();
						Data.getInstance().icon = map.get("icon").toString();
						Data.getInstance().isLogin = true;
						Data.getInstance().isIndexRefresh = false;
						// Records which platform signed in; the password route stores "" here
						// instead.
						Data.getInstance().isWhoLogin = userKey;
						// The member key string becomes this device's push alias; null is passed
						// for the tags.
						JPushInterface.setAliasAndTags(Login.this, map.get("memberkey").toString(),
								null);

						imm.hideSoftInputFromWindow(etLogin_name.getWindowToken(), 0);
						// 333 lets the starting activity tell this route apart from the password
						// login, which returns 2.
						setResult(333);
						finish();

					}
				} catch (NetConnectionException e1) {
					DialogUtils.showPopMsgInHandleThread(Login.this, mHandler,
							Text.NetConnectFault);
					e1.printStackTrace();
				} catch (JSONException e1) {
					DialogUtils.showPopMsgInHandleThread(Login.this, mHandler, Text.ParseFault);
					e1.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}

			}
		}).start();
	};

	/**
	 * Checks the phone number and password with the server on a worker thread. On code 100 it
	 * saves them and blanks the platform fields, the mirror image of platformlogin. Any other code
	 * shows a wrong-username-or-password popup.
	 */
	private void showLogin(final String loginName, final String pwd) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_login(loginName, pwd);
					int code = jsobj.getInt("code");
					if (code == 100) {
						// The plain password is stored as typed, together with the phone number,
						// under the same keys that platformlogin blanks.
						SharedPreferencesUtils.put(Login.this, "userTel", loginName);
						SharedPreferencesUtils.put(Login.this, "userPass", pwd);
						SharedPreferencesUtils.put(Login.this, "userKey", "");
						SharedPreferencesUtils.put(Login.this, "userId", "");
						SharedPreferencesUtils.put(Login.this, "userName", "");
						SharedPreferencesUtils.put(Login.this, "userIcon", "");
						JSONObject solution = jsobj.getJSONObject("solution");
						Map map = JsonUtils.parseJson(solution);
						Data.getInstance().memberkey = new Integer(map.get("memberkey").toString());
						Data.getInstance().name = map.get("name").toString();
						Data.getInstance().tel = map.get("tel").toString();
						Data.getInstance().icon = map.get("icon").toString();
						Data.getInstance().isLogin = true;
						Data.getInstance().isIndexRefresh = false;
						Data.getInstance().isWhoLogin = "";
						JPushInterface.setAliasAndTags(Login.this, map.get("memberkey").toString(),
								null);

						imm.hideSoftInputFromWindow(etLogin_name.getWindowToken(), 0);
						setResult(2);
						finish();

					} else {
						DialogUtils.showPopMsgInHandleThread(Login.this, mHandler, "用户名或密码不正确");
					}
				} catch (NetConnectionException e1) {
					// Network failures end with a popup posted through mHandler, and the finally
					// block still closes the progress dialog.
					DialogUtils.showPopMsgInHandleThread(Login.this, mHandler,
							Text.NetConnectFault);
					e1.printStackTrace();
				} catch (JSONException e1) {
					DialogUtils.showPopMsgInHandleThread(Login.this, mHandler, Text.ParseFault);
					e1.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}

			}
		}).start();
	}
}
