// Stand-in for the ShareSDK sign-in/share service (QQ and WeChat accounts are not rebuilt): sign-in answers only with a test's account.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static final Map<String, String[]> testAccounts = new HashMap<String, String[]>();

	/** Test hook: the account a sign-in on platformName (QQ.NAME or Wechat.NAME) answers with; userId null removes it. */
	public static void setTestAccount(String platformName, String userId, String userName, String userIcon) {
		if (userId == null) {
			testAccounts.remove(platformName);
		} else {
			testAccounts.put(platformName, new String[] { userId, userName, userIcon });
		}
	}

	static String[] getTestAccount(String platformName) {
		return testAccounts.get(platformName);
	}

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String platformName) {
		if (QQ.NAME.equals(platformName)) {
			return new QQ(context);
		}
		if (Wechat.NAME.equals(platformName)) {
			return new Wechat(context);
		}
		return null;
	}
}
