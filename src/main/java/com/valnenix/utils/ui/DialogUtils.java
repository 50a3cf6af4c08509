/*
 * Posts a toast to the handler's thread so worker threads can show messages; the handler must run
 * on a looper thread.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/*
 * 弹出提示：可在任意线程调用，提示在 Handler 所在线程（主线程）显示
 */
public class DialogUtils {

	public static void showPopMsgInHandleThread(final Context context, Handler handler, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
