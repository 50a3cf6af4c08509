/*
 * Builds the home screen: a header showing the chosen city plus a search entry, an image banner
 * filled from the banner list in the Data singleton, and a two-column product list fetched by
 * BaseDataService.getIndexList. The constructor wires the views and click handlers, then calls
 * showList. showList fetches on a background thread while the progress dialog is shown and builds
 * the rows through mHandler. Choosing a city opens City for a result, and onActivityResult writes
 * the returned name and area key into Data and the header. Each product cell opens ClassifyDetails
 * with its item key.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.City;
import com.valnenix.lingjie.ClassifyDetails;
import com.valnenix.lingjie.R;
import com.valnenix.lingjie.Search;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.Banner;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFrame extends WindowsBase {
	/** 窗口对象 **/
	public static HomeFrame mHomeFrame = null;

	/** handler对象 **/
	private Handler mHandler = new Handler();
	/** 创建一个窗口视图的对象 **/
	private LayoutInflater factory;

	/** 进度条 **/
	private ProgressDialogEx progressDlgEx;

	/** 区域 **/
	private LinearLayout layoutHome_item1;

	/**
	 * Product cells in display order; showList appends each cell as it is built, and nothing in
	 * this class clears the list.
	 */
	private List listView1 = new ArrayList();
	/**
	 * One item key per product in server order, so index i here matches product i of the list.
	 */
	private List listId1 = new ArrayList();

	/** 城市 **/
	private TextView tvHome_city;

	private LinearLayout layoutHome_banner;

	private Banner banner;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public HomeFrame(Context context) {
		super(context);
		// The static field holds the most recently constructed frame; each new construction
		// replaces it.
		mHomeFrame = this;

		// 加载布局
		factory = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) factory.inflate(
				R.layout.frame_home, null);
		this.addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// 初始化进度条
		progressDlgEx = new ProgressDialogEx(this.getContext(), mHandler);

		// 获取控件
		layoutHome_item1 = (LinearLayout) findViewById(R.id.layoutHome_item1);
		tvHome_city = (TextView) findViewById(R.id.tvHome_city);
		// The city label is filled only when Data marks a city as set; otherwise it keeps the
		// layout's default text.
		if (Data.getInstance().isCity == true) {
			String cityName = Data.getInstance().cityname;
			tvHome_city.setText(cityName);
		}

		// 加载banner
		layoutHome_banner = (LinearLayout) findViewById(R.id.layoutHome_banner);
		banner = new Banner(getContext(),
				new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}
				});

		// Each banner entry's img path is appended to Define.BASEADDR1 and paired with its url, in
		// list order. The list is read from Data once, at construction.
		for (int i = 0; i < Data.getInstance().listBanner.size(); i++) {
			Map map = (Map) Data.getInstance().listBanner.get(i);
			banner.addImage(Define.BASEADDR1 + map.get("img").toString(), map
					.get("url").toString());
		}

		// 添加进布局
		layoutHome_banner.addView(banner, -1, -1);
		// 刷新
		banner.refresh();

		// 选择城市点击事件
		LinearLayout layoutHome_city = (LinearLayout) findViewById(R.id.layoutHome_city);
		// Opens City with request code 0; the chosen city comes back through onActivityResult
		// below.
		layoutHome_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();// 创建Intent对象
				intent.setClass(getContext(), City.class);// 设置目标Activity
				((Activity) getContext()).startActivityForResult(intent, 0);// 执行

			}
		});

		// 搜索点击事件
		ImageView ivHome_search = (ImageView) findViewById(R.id.ivHome_search);
		// Search is opened with startActivity, so no result returns to this frame.
		ivHome_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();// 创建Intent对象
				intent.setClass(getContext(), Search.class);// 设置目标Activity
				getContext().startActivity(intent);// 执行

			}
		});

		// 显示列表
		showList();
	}

	/**
	 * Fetches the home list off the UI thread and uses only the result1 array of a response whose
	 * code is 100. Connection and JSON failures each show their own popup message through mHandler
	 * and then return. The finally block still closes the progress dialog in every case.
	 */
	private void showList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 打开进度条
					progressDlgEx.simpleModeShowHandleThread();

					JSONObject jsobj = BaseDataService.getIndexList();
					if (jsobj.getInt("code") == 100) {
						JSONArray result1 = jsobj.getJSONArray("result1");
						final List list1 = JsonUtils.parseJsonArray(result1);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// 清理
								layoutHome_item1.removeAllViews();
								// 刷新
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Rows are built in a second posted message, after the
										// removeAllViews above. homeitem_view carries the row
										// started at an even index over to the next odd index.
										LinearLayout homeitem_view = null;
										for (int i = 0; i < list1.size(); i++) {

											Map map1 = (Map) list1.get(i);
											// Declared final so each cell's click listener keeps
											// the key of its own product.
											final int itemkey = Integer
													.parseInt(map1.get(
															"itemkey")
															.toString());
											String thumb = map1.get("thumb")
													.toString();
											String name = map1.get("name")
													.toString();
											String discountPrice = map1.get(
													"discountPrice").toString();
											String price = map1.get("price")
													.toString();
											String unit = map1.get("unit")
													.toString();
											String soldNum = map1.get("soldNum")
													.toString();

											// 每行两个商品，偶数项加载新的一行
											if (i % 2 == 0) {
												// Even indexes inflate a fresh two-cell row, fill
												// its left cell and hide its right cell until the
												// next odd index fills it. For example, 5 products
												// give three rows, and the last row shows only its
												// left cell.
												homeitem_view = (LinearLayout) factory
														.inflate(
																R.layout.xian_homeitem_view,
																null);
												LinearLayout layoutHome_itemView1 = (LinearLayout) homeitem_view
														.findViewById(R.id.layoutHome_itemView1);

												LinearLayout layoutHome_itemView2 = (LinearLayout) homeitem_view
														.findViewById(R.id.layoutHome_itemView2);

												ImageView ivHome_itemImg1 = (ImageView) homeitem_view
														.findViewById(R.id.ivHome_itemImg1);

												TextView tvHome_itemName1 = (TextView) homeitem_view
														.findViewById(R.id.tvHome_itemName1);

												TextView tvHome_itemPriceNow1 = (TextView) homeitem_view
														.findViewById(R.id.tvHome_itemPriceNow1);

												TextView tvHome_itemUnit1 = (TextView) homeitem_view
														.findViewById(R.id.tvHome_itemUnit1);

												TextView tvHome_soldNum1 = (TextView) homeitem_view
														.findViewById(R.id.tvHome_soldNum1);

												TextView tvHome_itemPriceOld1 = (TextView) homeitem_view
														.findViewById(R.id.tvHome_itemPriceOld1);
												// The old price is drawn struck through. setFlags
												// replaces every paint flag, which is why
												// anti-aliasing is set in the same call.
												tvHome_itemPriceOld1
														.getPaint()
														.setFlags(
																Paint.STRIKE_THRU_TEXT_FLAG
																		| Paint.ANTI_ALIAS_FLAG);

												// 添加进布局
												layoutHome_item1
														.addView(
																homeitem_view,
																new LinearLayout.LayoutParams(
																		LayoutParams.FILL_PARENT,
																		LayoutParams.FILL_PARENT));

												// 加载图片
												try {
													ImageLoader
															.getInstance()
															.displayImage(
																	Define.BASEADDR1
																			+ thumb,
																	ivHome_itemImg1,
																	Define.getDisplayImageOptions());
												} catch (Exception e) {
													e.printStackTrace();
												}
												// 数据填充
												tvHome_itemName1.setText(name);
												// The current price, unit and old price are each
												// set, with their own prefix, only when the field is
												// non-empty; otherwise the layout's text stays.
												if (!discountPrice.equals("")) {
													tvHome_itemPriceNow1
															.setText("￥"
																	+ discountPrice);
												}
												if (!unit.equals("")) {
													tvHome_itemUnit1
															.setText("/"
																	+ unit);
												}
												tvHome_soldNum1
														.setText(soldNum);
												if (!price.equals("")) {
													tvHome_itemPriceOld1
															.setText("￥"
																	+ price);
												}
												layoutHome_itemView2
														.setVisibility(View.GONE);

												listView1
														.add(layoutHome_itemView1);// 做一个list存储起来

												// 添加点击事件
												layoutHome_itemView1
														.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																Intent intent = new Intent();
																intent.putExtra(
																		"itemkey",
																		itemkey);
																intent.setClass(
																		getContext(),
																		ClassifyDetails.class);
																getContext()
																		.startActivity(
																				intent);

															}
														});

											} else {
												// Odd indexes reuse the row inflated on the previous
												// iteration, fill its right cell and make that cell
												// visible.
												LinearLayout layoutHome_itemView2 = (LinearLayout) homeitem_view
														.findViewById(R.id.layoutHome_itemView2);

												ImageView ivHome_itemImg2 = (ImageView) homeitem_view
														.findViewById(R.id.ivHome_itemImg2);

												TextView tvHome_itemName2 = (TextView) homeitem_view
														.findViewById(R.id.tvHome_itemName2);

												TextView tvHome_itemPriceNow2 = (TextView) homeitem_view
														.findViewById(R.id.tvHome_itemPriceNow2);

												TextView tvHome_itemUnit2 = (TextView) homeitem_view
														.findViewById(R.id.tvHome_itemUnit2);

												TextView tvHome_itemPriceOld2 = (TextView) homeitem_view
														.findViewById(R.id.tvHome_itemPriceOld2);

												TextView tvHome_soldNum2 = (TextView) homeitem_view
														.findViewById(R.id.tvHome_soldNum2);

												tvHome_itemPriceOld2
														.getPaint()
														.setFlags(
																Paint.STRIKE_THRU_TEXT_FLAG
																		| Paint.ANTI_ALIAS_FLAG);

												layoutHome_itemView2
														.setVisibility(View.VISIBLE);
												// 加载图片
												try {
													ImageLoader
															.getInstance()
															.displayImage(
																	Define.BASEADDR1
																			+ thumb,
																	ivHome_itemImg2,
																	Define.getDisplayImageOptions());

												} catch (Exception e) {
													e.printStackTrace();
												}
												// 数据填充
												tvHome_itemName2.setText(name);
												if (!discountPrice.equals("")) {
													tvHome_itemPriceNow2
															.setText("￥"
																	+ discountPrice);
												}
												if (!unit.equals("")) {
													tvHome_itemUnit2
															.setText("/"
																	+ unit);
												}
												tvHome_soldNum2
														.setText(soldNum);
												if (!price.equals("")) {
													tvHome_itemPriceOld2
															.setText("￥"
																	+ price);
												}

												layoutHome_itemView2
														.setVisibility(View.VISIBLE);

												listView1
														.add(layoutHome_itemView2);// 做一个list存储起来

												// 添加点击事件
												layoutHome_itemView2
														.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																Intent intent = new Intent();
																intent.putExtra(
																		"itemkey",
																		itemkey);
																intent.setClass(
																		getContext(),
																		ClassifyDetails.class);
																getContext()
																		.startActivity(
																				intent);

															}
														});

											}
											// Runs for every product in both branches, so listId1
											// stays aligned with the list order.
											listId1.add(itemkey);
										}
									}
								});
							}
						});
					}
				} catch (NetConnectionException e1) {
					DialogUtils.showPopMsgInHandleThread(getContext(),
							mHandler, Text.NetConnectFault);
					e1.printStackTrace();
					return;
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(getContext(),
							mHandler, Text.ParseFault);
					e.printStackTrace();
					return;
				} finally {
					// 关闭进度条
					progressDlgEx.closeHandleThread();
				}
			}

		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 56 is handled. The area key defaults to 0 when the extra is missing.
		// Both the area key and the city name are stored in the Data singleton, and the name is
		// also shown in the header.
		if (resultCode == 56) {
			int citykey = data.getIntExtra("areakey", 0);
			String cityname = data.getStringExtra("cityname");
			Data.getInstance().cityname = cityname;
			TextView tvHome_city = (TextView) findViewById(R.id.tvHome_city);
			tvHome_city.setText(cityname);
			Data.getInstance().areakey = citykey;
		}

	}

}
