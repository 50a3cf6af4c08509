/*
 * Builds a list of main columns fetched from the server, one tappable row per column. The
 * constructor inflates the frame layout and then calls show(). show() runs the request on a
 * background thread while a progress dialog is up, then posts to the handler to rebuild the rows
 * on the UI thread. Tapping a row opens NearList with that row's column name and key. The progress
 * dialog is closed in a finally block, so it closes after success, after a non-100 code and after
 * a caught exception.
 */
package com.valnenix.tp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.NearList;
import com.valnenix.lingjie.R;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearFrame extends WindowsBase{
	/**
	 * Created on the constructing thread, which is the UI thread for a view, so runnables posted
	 * from the worker thread in show() can touch views.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout layoutNear_main;
	private ProgressDialogEx progressDlgEx;
	private PullToRefreshScrollView mPullRefreshScrollView = null;
	/**
	 * Kept as a field because the posted runnable inflates one row view per list entry.
	 */
	private LayoutInflater factory;
	
	public NearFrame(Context context) {
		super(context);
		
		factory = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.frame_near, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		layoutNear_main = (LinearLayout)findViewById(R.id.layoutNear_main);
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		// Loading starts as soon as the frame is built; no separate call is needed.
		show();
	}
	
	public void show(){
		// The request runs off the main thread, since Android rejects network access on the UI
		// thread.
		new Thread(new Runnable(){
			@Override
			public void run(){
				try {
					progressDlgEx.simpleModeShowHandleThread();
					//获取类别
					JSONObject jsobj = BaseDataService.getMainColumnList();
					int code = jsobj.getInt("code");
					// Only code 100 counts as success; any other code shows the "数据异常" popup and
					// leaves the current rows as they are.
					if(code == 100){
						JSONArray result = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(result);
						mHandler.post(new Runnable(){
							public void run(){
								// Old rows are cleared first, so calling show() again replaces the
								// list instead of appending a second copy.
								layoutNear_main.removeAllViews();
								for(int i=0;i<list.size();i++){
									LinearLayout near_view = (LinearLayout)factory.inflate(R.layout.xian_nearframe_view, null);
									layoutNear_main.addView(near_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));				
									ImageView ivView_img = (ImageView)near_view.findViewById(R.id.ivNearFrameView_img);
									TextView tvView_name = (TextView)near_view.findViewById(R.id.tvNearFrameView_name);
									Map map = (Map)list.get(i);
									// Each entry must carry thumb, columName and maincolumkey,
									// because toString() is called on each value without a null
									// check.
									String thumb = map.get("thumb").toString();
									final String columName = map.get("columName").toString();
									final String maincolumkey = map.get("maincolumkey").toString();
									try{
										// thumb is a relative path joined to Define.BASEADDR1. An
										// image failure is only logged, and the row still shows
										// its name.
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+thumb, ivView_img, Define.getDisplayImageOptions());
									}catch(Exception e){
										e.printStackTrace();
									}	
									tvView_name.setText(columName);
									// columName and maincolumkey are final per iteration, so each
									// listener sends its own row's values to NearList.
									near_view.setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.putExtra("columName", columName);
											intent.putExtra("maincolumkey", maincolumkey);
											intent.setClass(getContext(), NearList.class);
											getContext().startActivity(intent);				
										}
									});									
								}
							}
						});
					}else{
						String msg = "数据异常";
						DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, msg);
					}
				} catch (NetConnectionException e) {
					// Network and JSON errors are only logged, and the user sees no message.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();	
	}	
	
}
