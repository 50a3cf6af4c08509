// Stand-in for the WeChat SDK (the WeChat app is not rebuilt): not installed and payments unpaid unless a test says otherwise.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	private static boolean testInstalled = false;
	private static boolean testPaid = false;

	/** Test hook: makes the stand-in report the WeChat app as installed (default false). */
	public static void setTestInstalled(boolean installed) {
		testInstalled = installed;
	}

	/** Test hook: makes a pay request answer paid, errCode 0 (default unpaid, errCode -2). */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return testInstalled;
			}

			@Override
			public boolean isWXAppInstalled() {
				return testInstalled;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return testInstalled;
			}

			// The answer comes back as the real app sends it: it starts <package>.wxapi.WXPayEntryActivity.
			@Override
			public boolean sendReq(BaseReq req) {
				if (!testInstalled || req.getType() != 5) {
					return false;
				}
				String pkg = context.getPackageName();
				Intent intent = new Intent();
				intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_TYPE, 5);
				intent.putExtra(EXTRA_ERRCODE, testPaid ? 0 : -2);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
