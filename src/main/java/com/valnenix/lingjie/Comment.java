/*
 * Collects a star rating and a review text for each item of an order and submits them all in one
 * request. show builds one row per item map from the intent. For each row it keeps a two-element
 * list holding the row view and a map with itemkey and score. showSubmit walks those lists in the
 * same order. After a confirmation dialog, showSubmit joins all rows into one string and sends it
 * with the order key on a background thread, closing the progress dialog whatever the outcome.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends Activity {

	private Handler mHandler = new Handler();

	private LayoutInflater factory;
	private ProgressDialogEx progressDlgEx;
	private LinearLayout layoutComment_main;
	/**
	 * listMap holds the item maps from the intent. listView holds one [row view, score map] list
	 * per item, in display order.
	 */
	private List listMap = new ArrayList(), listView = new ArrayList();
	private int memberorderkey;
	/**
	 * All rows share this value. It holds the last star tapped anywhere and seeds each new row's
	 * score with 5 when show runs.
	 */
	private int xingNum = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_comment);

		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);

		listMap = (List) this.getIntent().getStringArrayListExtra("listMap");
		memberorderkey = this.getIntent().getIntExtra("memberorderkey", 0);

		layoutComment_main = (LinearLayout) findViewById(R.id.layoutComment_main);
		ImageView ivComment_back = (ImageView) findViewById(R.id.ivComment_back);
		ivComment_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving asks for confirmation first, because unsent ratings and texts are
				// dropped on finish.
				new AlertDialog.Builder(Comment.this).setTitle("提示").setMessage("亲，评价还未完成，你确定要离开？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Comment.this.finish();
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		TextView tvComment_submit = (TextView) findViewById(R.id.tvComment_submit);
		tvComment_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Comment.this).setTitle("确认").setMessage("确定发表评论吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showSubmit();
							}
						}).setNegativeButton("否", null).show();
			}
		});

		show();
	}

	private void show() {
		// Each item map must provide img, itemName, price and itemkey, or the toString calls
		// throw.
		for (int i = 0; i < listMap.size(); i++) {
			Map mapList = (Map) listMap.get(i);

			// list1 holds the item's view and its score/itemkey map
			final List list1 = new ArrayList();
			final Map map1 = new HashMap();
			map1.put("score", xingNum);

			final LinearLayout comment_view = (LinearLayout) factory.inflate(R.layout.xian_comment_view, null);
			// The row view goes in at index 0 and the score map at index 1. showSubmit reads them
			// by these positions.
			list1.add(comment_view);
			layoutComment_main.addView(comment_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			ImageView ivComment_Img = (ImageView) comment_view.findViewById(R.id.ivComment_Img);
			TextView tvComment_item = (TextView) comment_view.findViewById(R.id.tvComment_item);
			TextView tvComment_price = (TextView) comment_view.findViewById(R.id.tvComment_price);
			try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1 + mapList.get("img").toString(), ivComment_Img,
						Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			tvComment_item.setText(mapList.get("itemName").toString());
			tvComment_price.setText(mapList.get("price").toString());
			final String itemkey = mapList.get("itemkey").toString();
			map1.put("itemkey", itemkey);

			ImageView ivComment_xingji1 = (ImageView) comment_view.findViewById(R.id.ivComment_xingji1);
			ImageView ivComment_xingji2 = (ImageView) comment_view.findViewById(R.id.ivComment_xingji2);
			ImageView ivComment_xingji3 = (ImageView) comment_view.findViewById(R.id.ivComment_xingji3);
			ImageView ivComment_xingji4 = (ImageView) comment_view.findViewById(R.id.ivComment_xingji4);
			ImageView ivComment_xingji5 = (ImageView) comment_view.findViewById(R.id.ivComment_xingji5);

			final List listX = new ArrayList();
			listX.add(ivComment_xingji1);
			listX.add(ivComment_xingji2);
			listX.add(ivComment_xingji3);
			listX.add(ivComment_xingji4);
			listX.add(ivComment_xingji5);

			for (int j = 0; j < listX.size(); j++) {
				View viewXing = (View) listX.get(j);
				// The tag stores the star's index, 0 to 4, so one listener body serves all five
				// stars.
				viewXing.setTag(j);
				viewXing.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						// Example: tapping the third star (tag 2) sets xingNum to 3, lights stars
						// 0 to 2 with xingji_1, clears stars 3 and 4 with xingji_0, and stores
						// score 3 in this row's map only.
						Comment.this.xingNum = tag + 1;

						for (int k = 0; k < listX.size(); k++) {
							ImageView iv = (ImageView) listX.get(k);
							if (k <= tag) {
								iv.setImageResource(R.drawable.xingji_1);
							} else {
								iv.setImageResource(R.drawable.xingji_0);
							}
						}
						map1.put("score", xingNum);
					}
				});
			}

			list1.add(map1);

			listView.add(list1);
		}
	}

	private void showSubmit() {
		String sstt = "";
		for (int m = 0; m < listView.size(); m++) {
			List list2 = (List) listView.get(m);
			View viewComment = (View) list2.get(0);
			TextView etCommentText = (TextView) viewComment.findViewById(R.id.etCommentText);
			String content = etCommentText.getText().toString();
			// An empty review is replaced with a default text, so every entry has content.
			if (content.equals("")) {
				content = "满意";
			}

			Map map2 = (Map) list2.get(1);
			final String score = map2.get("score").toString();
			final String itemkey = map2.get("itemkey").toString();

			// entries are "itemkey:score:content", joined by commas
			String st = itemkey + ":" + score + ":" + content;
			sstt += st + ",";
		}
		// Example: items 7 and 9 scored 5 and 3 with texts a and b give "7:5:a,9:3:b" once the
		// last comma is cut. There must be at least one row: with none, lastIndexOf returns -1 and
		// substring throws.
		final String comment = sstt.substring(0, sstt.lastIndexOf(","));

		// The request runs on a new thread. The progress dialog and messages go through the
		// helpers that post to mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					int memberkey = 0;
					progressDlgEx.simpleModeShowHandleThread();
					memberkey = Data.getInstance().memberkey;

					JSONObject jobj = BaseDataService.order_comment(memberorderkey, memberkey, comment);
					// Only code 100 counts as success; then result code 32 is set and the screen
					// closes. Any other code shows a retry message and leaves the screen open so
					// the user can submit again.
					if (jobj.getInt("code") == 100) {
						DialogUtils.showPopMsgInHandleThread(Comment.this, mHandler, "评论成功！");
						Comment.this.setResult(32);
						Comment.this.finish();
					} else {
						DialogUtils.showPopMsgInHandleThread(Comment.this, mHandler, "请稍后重试！");
					}

				} catch (NetConnectionException ne) {
					ne.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(Comment.this, mHandler, "请稍后重试！");
				} catch (JSONException je) {
					je.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(Comment.this, mHandler, "请稍后重试！");
				} finally {
					// finally closes the progress dialog on success, on a non-100 code, and after
					// either caught exception.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
}
