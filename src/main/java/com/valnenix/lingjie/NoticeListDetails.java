/*
 * Shows one notice's title, date and content, fetched from the server by the key the launching
 * Intent supplies. onCreate finds the views, wires the back button and then calls show(). show()
 * fetches on a worker thread and posts the view updates through mHandler, so they run on the UI
 * thread. The detail layout becomes visible only after a response with code 100; every failure
 * path shows a popup through DialogUtils instead.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListDetails extends Activity {
	private LinearLayout layoutNotice_details;
	private TextView tvNotice_detailsTitle;
	private TextView tvNotice_detailsDate;
	private TextView tvNotice_detailsContent;
	private int noticekey;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on the main thread,
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler();
	private String title;
	private ProgressDialogEx progressDlgEx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_noticelist_details);

		progressDlgEx = new ProgressDialogEx(this, mHandler);
		Intent intent = getIntent();
		// A missing extra gives key 0, and that key is still sent to the server.
		noticekey = intent.getIntExtra("noticekey", 0);
		title = intent.getStringExtra("title");

		layoutNotice_details = (LinearLayout) findViewById(R.id.layoutNotice_details);
		tvNotice_detailsTitle = (TextView) findViewById(R.id.tvNotice_detailsTitle);
		tvNotice_detailsDate = (TextView) findViewById(R.id.tvNotice_detailsDate);
		tvNotice_detailsContent = (TextView) findViewById(R.id.tvNotice_detailsContent);

		// 返回
		ImageView ivNotice_detailsBack = (ImageView) findViewById(R.id.ivNotice_detailsBack);
		ivNotice_detailsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must come after noticekey is read and the text views are found, because both the worker
		// and the posted update read them.
		show();

	}

	private void show() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// getNoticeDetail is called on a new thread; only the runnable posted to mHandler
				// touches views.
				try {
					JSONObject jsobj = BaseDataService
							.getNoticeDetail(noticekey);
					// Only code 100 counts as success; any other code shows a literal failure
					// popup, while a JSONException shows Text.ParseFault.
					if (jsobj.getInt("code") == 100) {
						jsobj.getString("msg");
						final JSONObject result = jsobj.getJSONObject("result");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								layoutNotice_details.setVisibility(View.VISIBLE);
								// All three keys must be present in result, since toString() is
								// called on each value without a null check.
								Map map = JsonUtils.parseJson(result);
								String title = map.get("title").toString();
								String content = map.get("content").toString();
								String createDate = map.get("createDate")
										.toString();
								tvNotice_detailsTitle.setText(title);
								tvNotice_detailsDate.setText(createDate);
								// The eight leading spaces indent the first line of the content.
								tvNotice_detailsContent.setText("        "
										+ content);
							}
						});
					} else {
						DialogUtils.showPopMsgInHandleThread(
								NoticeListDetails.this, mHandler, "解析失败，请稍后再试！");
					}
				} catch (NumberFormatException e) {
					// Only logged, with no message shown on screen.
					e.printStackTrace();
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(NoticeListDetails.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(NoticeListDetails.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();

	}

}
