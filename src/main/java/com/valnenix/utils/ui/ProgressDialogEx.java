/*
 * Shows one indeterminate progress dialog across nested show and close calls. Both methods only
 * post work to the given Handler, so count and dialog are read and written on that Handler's
 * thread alone. Each close lowers count, and the dialog is dismissed once count reaches zero.
 */
package com.valnenix.utils.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/*
 * 进度框：show/close 可在任意线程调用，经 Handler 在主线程执行；
 * 重叠的 show/close 按计数处理，最后一个 close 才关闭
 */
public class ProgressDialogEx {

	private Context context;
	private Handler handler;
	private ProgressDialog dialog = null;
	private int count = 0;

	public ProgressDialogEx(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void simpleModeShowHandleThread() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// count rises even when a dialog already shows or the Activity is finishing, so
				// every show still needs its own close.
				count++;
				if (dialog != null && dialog.isShowing()) {
					return;
				}
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				dialog = new ProgressDialog(context);
				dialog.setIndeterminate(true);
				dialog.show();
			}
		});
	}

	public void closeHandleThread() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (count > 0) {
					count--;
				}
				if (count == 0 && dialog != null) {
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException e) {
						// 窗口已随 Activity 销毁
					}
					dialog = null;
				}
			}
		});
	}
}
