// Stand-in for the ShareSDK sign-in service: showUser answers on the main thread with the test's account, else cancels.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;

	// Signed-in accounts survive new Platform objects, as the SDK keeps them in its own storage.
	private static final Map<String, PlatformDb> dbs = new HashMap<String, PlatformDb>();

	private PlatformActionListener listener;

	public Platform(Context context) {
	}

	public abstract String getName();

	public PlatformDb getDb() {
		synchronized (dbs) {
			PlatformDb db = dbs.get(getName());
			if (db == null) {
				db = new PlatformDb();
				dbs.put(getName(), db);
			}
			return db;
		}
	}

	public boolean isValid() {
		return getDb().userId != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The flag is ignored in this stub; in ShareSDK, true turns off single sign-on through the
	 * platform's client app.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		final String[] user = ShareSDK.getTestAccount(getName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (user == null) {
					if (listener != null) {
						listener.onCancel(Platform.this, ACTION_USER_INFOR);
					}
					return;
				}
				PlatformDb db = getDb();
				db.userId = user[0];
				db.userName = user[1];
				db.userIcon = user[2];
				if (listener != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("nickname", user[1]);
					res.put("icon", user[2]);
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	public void removeAccount(boolean removeCookie) {
		synchronized (dbs) {
			dbs.remove(getName());
		}
	}
}
