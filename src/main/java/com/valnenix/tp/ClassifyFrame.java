/*
 * Builds a two-pane category browser: the left column lists top-level categories from
 * BaseDataService.gr_homecatlist, and the right column shows a grid of subcategories for the
 * selected one from gr_subcatList. Each fetch runs on its own background thread while the shared
 * progress dialog is shown. The parsed list is then handed to mHandler, which builds the views on
 * the thread that created the frame. Selecting a top-level row calls showSubItem, and the first
 * row is selected automatically. Tapping a subcategory opens ClassifyItemList with the chosen
 * keys.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.ClassifyItemList;
import com.valnenix.lingjie.R;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类窗口
 */
public class ClassifyFrame extends WindowsBase {
	/** handler对象 **/
	private Handler mHandler = new Handler();
	/** 创建一个窗口视图的对象 **/
	private LayoutInflater factory;

	/** 进度条 **/
	private ProgressDialogEx progressDlgEx;
	/** 左侧区域 **/
	private LinearLayout layoutClassify_bigItem;
	/** 右侧区域 **/
	private LinearLayout layoutClassify_subItem;

	/**
	 * Click gate for the left column: a row tap clears it, and a one-shot Timer sets it back to
	 * true two seconds later, so taps in between are ignored. It is written from the timer's
	 * thread and read in the click handlers.
	 */
	private boolean isSubmitEnable = true;

	/** 最后一次请求子类目的大类目，只有它的结果显示出来 **/
	private int subItemKey;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public ClassifyFrame(Context context) {
		super(context);

		// 加载布局
		factory = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) factory.inflate(
				R.layout.frame_classify, null);
		this.addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// 初始化进度条
		progressDlgEx = new ProgressDialogEx(this.getContext(), mHandler);

		// 获取控件
		layoutClassify_bigItem = (LinearLayout) findViewById(R.id.layoutClassify_bigItem);
		layoutClassify_subItem = (LinearLayout) findViewById(R.id.layoutClassify_subItem);

		// Both pane fields must be assigned before this call, because the runnables it posts use
		// them.
		showBigItem();
	}

	/**
	 * 显示每一个大类目
	 * */
	private void showBigItem() {
		// The fetch runs off the UI thread. If the connection fails or the JSON cannot be parsed,
		// the exception is printed and the left column is left as it was. A response whose code is
		// not 100 is skipped without any message. The finally block closes the progress dialog in
		// every case.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 打开进度条
					progressDlgEx.simpleModeShowHandleThread();
					// 访问网络
					JSONObject jsobj = BaseDataService.gr_homecatlist(1);
					if (jsobj.getInt("code") == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List listItem1 = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								layoutClassify_bigItem.removeAllViews();
								final List listBigItems = new ArrayList();
								// The rows are built in a second posted message, so they are added
								// after the removeAllViews above has run and after anything
								// already queued on mHandler.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										for (int i = 0; i < listItem1.size(); i++) {
											LinearLayout bigitemrow = (LinearLayout) factory
													.inflate(
															R.layout.vgou_itemrowbig,
															null);
											layoutClassify_bigItem
													.addView(bigitemrow,
															new LinearLayout.LayoutParams(
																	LayoutParams.FILL_PARENT,
																	LayoutParams.FILL_PARENT));
											TextView tvBig_item = (TextView) bigitemrow
													.findViewById(R.id.tvBig_item);
											Map mapItem1 = (Map) listItem1
													.get(i);
											// Parsed per row and captured as final, so each row's
											// click listener keeps its own category key.
											final int itemcategorykey = Integer
													.parseInt(mapItem1.get(
															"itemcategorykey")
															.toString());
											final String name = mapItem1.get(
													"name").toString();
											tvBig_item.setText(name);
											// 默认选中第一个大类目并读取其子类目
											if (i == 0) {
												// Only row 0 is highlighted and loaded at build
												// time, so the right pane starts with the first
												// category's subcategories.
												bigitemrow
														.setBackgroundColor(Color.WHITE);
												showSubItem(itemcategorykey);
											}
											listBigItems.add(bigitemrow);
											// The tag is the row's index, which equals its
											// position in listBigItems because both are set in the
											// same loop; onClick relies on this to pick the row to
											// highlight.
											bigitemrow.setTag(i);

											bigitemrow
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															if (isSubmitEnable == false) {
																return;
															}
															// 两秒内不再响应点击
															isSubmitEnable = false;
															java.util.Timer timer = new java.util.Timer();
															java.util.TimerTask task = new java.util.TimerTask() {
																public void run() {
																	isSubmitEnable = true;
																	// The task cancels its own Timer, so the timer's
																	// thread ends after its single run.
																	timer.cancel();
																}
															};
															timer.schedule(task,
																	2000);

															// The fetch starts before the highlight changes. If
															// two requests overlap, only the newest key's result
															// is drawn, because showSubItem compares against
															// subItemKey.
															showSubItem(itemcategorykey);
															int tag = (Integer) v
																	.getTag();
															// Repaints every row: the tapped one white and all
															// others with the color value -855310.
															for (int j = 0; j < listBigItems
																	.size(); j++) {
																LinearLayout layy = (LinearLayout) listBigItems
																		.get(j);
																if (tag == j) {
																	layy.setBackgroundColor(Color.WHITE);
																} else {
																	layy.setBackgroundColor(-855310);
																}
															}
														}
													});

										}

									}

								});
							}

						});

					}
				} catch (NetConnectionException e1) {
					e1.printStackTrace();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// 关闭进度条
				finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	};

	/**
	 * 显示子类目
	 * 
	 */
	private void showSubItem(final int itemcategorykey) {
		// Recorded on the calling thread before the fetch starts; each call overwrites it, so
		// earlier requests still in flight become stale.
		subItemKey = itemcategorykey;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 打开进度条
					progressDlgEx.simpleModeShowHandleThread();

					JSONObject jsobj = BaseDataService
							.gr_subcatList(itemcategorykey);
					if (jsobj.getInt("code") == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List listItem2 = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								// A third of the right pane's current width becomes both the width
								// and the height of each cell. For example, a 900-pixel pane gives
								// 300×300 cells, three to a row.
								int www = layoutClassify_subItem.getWidth() / 3;
								// 每行三个子类目
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Drops this result if another category was requested
										// after it, so a slower, older response cannot replace the
										// newer grid.
										if (itemcategorykey != subItemKey) {
											return;
										}
										layoutClassify_subItem.removeAllViews();
										LinearLayout model = null;
										for (int i = 0; i < listItem2.size(); i++) {
											// A new horizontal row starts at every third item, so
											// 7 subcategories give rows of 3, 3 and 1. model is
											// always set at i = 0, before its first use.
											if (i % 3 == 0) {
												model = new LinearLayout(
														getContext());
												model.setOrientation(LinearLayout.HORIZONTAL);
												layoutClassify_subItem
														.addView(
																model,
																new LinearLayout.LayoutParams(
																		LayoutParams.WRAP_CONTENT,
																		LayoutParams.WRAP_CONTENT));
											}

											LinearLayout subitemrow = (LinearLayout) factory
													.inflate(
															R.layout.vgou_itemrowsub,
															null);
											model.addView(subitemrow,
													new LinearLayout.LayoutParams(
															LayoutParams.WRAP_CONTENT,
															LayoutParams.WRAP_CONTENT));

											// 取控件
											LinearLayout layoutSub_item = (LinearLayout) subitemrow
													.findViewById(R.id.layoutSub_item);

											layoutSub_item.getLayoutParams().width = www;
											layoutSub_item.getLayoutParams().height = www;

											ImageView ivSub_item = (ImageView) subitemrow
													.findViewById(R.id.ivSub_item);
											TextView tvSub_item = (TextView) subitemrow
													.findViewById(R.id.tvSub_item);

											Map mapItem2 = (Map) listItem2
													.get(i);
											final String name = mapItem2.get(
													"name").toString();
											tvSub_item.setText(name);
											String imgg = mapItem2.get("img")
													.toString();
											// Image failures are printed and the cell keeps its
											// text, so one bad image does not stop the rest of the
											// grid.
											try {
												ImageLoader.getInstance()
														.displayImage(
																Define.BASEADDR1
																		+ imgg,
																ivSub_item,
																Define.getDisplayImageOptions());

											} catch (Exception e) {
												e.printStackTrace();
											}
											final int subitemcategorykey = Integer
													.parseInt(mapItem2.get(
															"subitemcategorykey")
															.toString());
											subitemrow
													.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															// Sends both category keys, the subcategory name as
															// the title, shopType 1 and an empty keyword to
															// ClassifyItemList. The cast below requires the
															// frame's context to be an Activity.
															Intent intent = new Intent();// 创建Intent对象
															intent.setClass(
																	getContext(),
																	ClassifyItemList.class);// 设置目标Activity
															intent.putExtra(
																	"subitemcategorykey",
																	subitemcategorykey);
															intent.putExtra(
																	"itemcategorykey",
																	itemcategorykey);
															intent.putExtra(
																	"shopType",
																	1);
															intent.putExtra(
																	"tittle",
																	name);

															intent.putExtra(
																	"keyWord",
																	"");
															Activity ac = (Activity) getContext();
															ac.startActivity(intent);// 执行
														}
													});
										}

									}
								});
							}
						});
					}

				} catch (NetConnectionException e1) {
					e1.printStackTrace();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// 关闭进度条
				finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	};

	/**
	 * This hook and the two below do nothing in this frame; all loading starts from the
	 * constructor.
	 */
	@Override
	public void onInit() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onResume() {

	}

}
