// Stand-in for the Umeng analytics online-config callback (never called: no online config in this rebuild).
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
