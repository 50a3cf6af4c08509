/*
 * Shows the comments of one post, chosen by the postkey extra, and lets the user add one. onCreate
 * embeds a MoreComment_View in layoutMC_main. The comment label reveals the bottom input bar, and
 * the submit label sends the text on a worker thread through BaseDataService.addPostComment, using
 * the member key from Data. UI changes from that thread are posted through mHandler, and a
 * response code of 100 hides the bar and reloads the list.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreComment extends Activity
{

	private LinearLayout layoutMC_main; // 加载相关接口列表的线性布局层
	private MoreComment_View viewMoreComment; // 更多评论列表
	/**
	 * Created on the main thread with the activity; the worker thread posts its UI changes here,
	 * and the same handler is given to ProgressDialogEx and DialogUtils.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;// 进度对话框
	private LayoutInflater factory;
	private LinearLayout layoutMC_bottom;
	/**
	 * Key of the post being shown and commented on; it is 0 when the caller sends no postkey
	 * extra.
	 */
	private int postkey;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_more_comment);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, this.mHandler);

		// Read before the list is built because MoreComment_View takes the key in its constructor
		// and starts loading there.
		postkey = getIntent().getIntExtra("postkey", 0);

		layoutMC_main = (LinearLayout) findViewById(R.id.layoutMC_main);
		layoutMC_bottom = (LinearLayout) findViewById(R.id.layoutMC_bottom);
		viewMoreComment = new MoreComment_View(MoreComment.this, postkey);
		layoutMC_main.addView(viewMoreComment, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// 返回键
		ImageView ivMC_back = (ImageView) findViewById(R.id.ivMC_back);
		ivMC_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Result code 18 is handed back to the calling activity before closing.
				MoreComment.this.setResult(18);
			MoreComment.this.finish();
			}
		});

		// '评论'
		TextView tvMC_comment = (TextView) findViewById(R.id.tvMC_comment);
		tvMC_comment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				layoutMC_bottom.setVisibility(View.VISIBLE);
			}
		});

		// '提交'
		TextView tvMC_submit = (TextView) findViewById(R.id.tvMC_submit);
		tvMC_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText etMC_text = (EditText) findViewById(R.id.etMC_text);
				final String text = etMC_text.getText().toString();
				// An empty comment only shows a prompt; no request is sent.
				if (text.equals(""))
				{
					DialogUtils.showPopMsgInHandleThread(MoreComment.this, mHandler, "请输入评论内容！");
				}
				else
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject object = BaseDataService.addPostComment(Data.getInstance().memberkey, postkey, text);
								int code = object.getInt("code");
								// Only code 100 changes the screen. Any other code, or a caught
								// network or JSON failure, leaves the bar open with the typed text
								// still in place.
								if (code == 100)
								{
									// Posted to the main thread because the bar's visibility and
									// the list refresh must change there.
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											layoutMC_bottom.setVisibility(View.GONE);
											viewMoreComment.startRefresh();
										}
									});
								}
							}
							catch (NetConnectionException e)
							{
								e.printStackTrace();
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							finally
							{
								// In finally, so the dialog closes on success, on other codes and
								// on both caught exceptions.
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.more_comment, menu);
		return true;
	}

}
