// Stand-in for the Alipay payment service (not rebuilt): pay() answers resultStatus 6001 (not paid) unless a test set it paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean testPaid = false;

	/** Test hook: makes pay() answer paid, resultStatus 9000 (default 6001, cancelled by the user). */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	/** Blocking like the real call: run it on a worker thread. */
	public String pay(String orderInfo) {
		if (testPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
