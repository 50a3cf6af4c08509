/*
 * Lists a member's orders page by page and turns each order into a row showing its status and
 * action buttons. getDataSource and getView override BaseXListView hooks: the first fetches one
 * page, and the second builds a row from the base class's items. Each row action shows a confirm
 * or reason dialog and then calls BaseDataService on a new thread. On code 100 it posts a popup
 * and startRefresh through mHandler; other codes and exceptions are only printed. Comment and
 * payment screens are started for result on the context cast to Activity, so the view must be
 * created with an Activity.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.pay.zfb.ZHFBPayActivity;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.wxapi.WXPayActivity;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderView extends BaseXListView {
	private int status;
	private int type;
	private View view;

	/**
	 * type is stored before startRefresh because getDataSource reads it for the first page;
	 * swapping these lines would load with type 0.
	 */
	public OrderView(Context context, int type) {
		super(context, R.layout.forumpostlist);
		this.setArrayName("results");
		this.type = type;
		super.startRefresh();
	}

	/**
	 * Only stores the type; nothing is reloaded until the next refresh.
	 */
	public void getType(int type) {
		this.type = type;
	}

	/**
	 * Requests page pageNum with Define.CountEveryPage rows for the logged-in memberkey and the
	 * current type, and hands the JSON object back unchanged.
	 */
	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException,
			JSONException {
		int pageSize = Define.CountEveryPage;
		JSONObject jsonObject = BaseDataService.gr_orderList(
				Data.getInstance().memberkey, type, pageNum, pageSize);

		return jsonObject;
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so each row's listeners capture
	 * that row's own order values.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.xian_order_view, null);

		// 订单号
		TextView tvOrder_viewNumber = (TextView) view
				.findViewById(R.id.tvOrder_viewNumber);
		// 状态
		TextView tvOrder_viewState = (TextView) view
				.findViewById(R.id.tvOrder_viewState);
		// 图片
		ImageView ivOrder_viewImg = (ImageView) view
				.findViewById(R.id.ivOrder_viewImg);
		// 产品名称
		TextView tvOrder_viewItem = (TextView) view
				.findViewById(R.id.tvOrder_viewItem);
		// 数量
		TextView tvOrder_viewNum = (TextView) view
				.findViewById(R.id.tvOrder_viewNum);
		// 价格
		TextView tvOrder_viewPrice = (TextView) view
				.findViewById(R.id.tvOrder_viewPrice);
		// 共几件商品
		TextView tvOrder_viewKinds = (TextView) view
				.findViewById(R.id.tvOrder_viewKinds);
		// 总价值
		TextView tvOrder_viewPrices = (TextView) view
				.findViewById(R.id.tvOrder_viewPrices);

		LinearLayout layoutOrder_view7 = (LinearLayout) view
				.findViewById(R.id.layoutOrder_view7);
		LinearLayout layoutOrder_view = (LinearLayout) view
				.findViewById(R.id.layoutOrder_view);

		LinearLayout layoutOrder_view5 = (LinearLayout) view
				.findViewById(R.id.layoutOrder_view5);
		LinearLayout layoutOrder_view6 = (LinearLayout) view
				.findViewById(R.id.layoutOrder_view6);
		// A position past the loaded items gets the inflated row back with no data and no
		// listeners.
		if (position < items.size()) {
			Map map = (Map) items.get(position);
			// Only the first entry of mapList supplies the image, name, quantity and price, while
			// the count shown below is the list size. An order with three goods therefore shows
			// the first item and 3. listMap needs at least one entry, or get(0) throws.
			final List listMap = (List) map.get("mapList");
			final Map mapList = (Map) listMap.get(0);
			// memberorderkey, num and price must be numeric text; a parse failure throws out of
			// getView uncaught.
			final int memberorderkey = Integer.parseInt(mapList.get(
					"memberorderkey").toString());
			String img = mapList.get("img").toString();
			final String itemName = mapList.get("itemName").toString();
			int num = Integer.parseInt(mapList.get("num").toString());
			// A quantity of 0 or below is shown as 1; for example, num "0" displays 1.
			if (num < 1) {
				num = 1;
			}
			Double price = Double.parseDouble(mapList.get("price").toString());
			// Any exception while loading the image is swallowed, so the rest of the row is still
			// filled.
			try {
				ImageLoader.getInstance().displayImage(
						Define.BASEADDR1 + img,
						ivOrder_viewImg, Define.getDisplayImageOptions());
			} catch (Exception e) {
			}
			tvOrder_viewItem.setText(itemName);
			tvOrder_viewNum.setText(num + "");

			tvOrder_viewPrice.setText(price + "");

			tvOrder_viewKinds.setText(listMap.size() + "");// 共几件商品

			int status = Integer.parseInt(map.get("status").toString());// 订单当前状态

			final String orderNum = map.get("orderNum").toString();// 订单号

			final String remark = map.get("remark").toString();

			String orderDate = map.get("orderDate").toString();

			// reallyPay is shown as the order total and is passed to both payment screens.
			final Double reallyPay = Double.parseDouble(map.get("reallyPay")
					.toString());// 支付

			tvOrder_viewNumber.setText(orderNum);
			tvOrder_viewPrices.setText(reallyPay + "");

			// Status 1 is the only case that shows layoutOrder_view, and status 7 is the only one
			// that shows layoutOrder_view7. Every other handled status hides all four areas, and
			// layoutOrder_view5 and layoutOrder_view6 are hidden in every handled case. A status
			// with no branch, such as 2, leaves the label and areas as the layout defines them.
			if (status == 1) {
				tvOrder_viewState.setText("待付款");
				layoutOrder_view.setVisibility(View.VISIBLE);
				layoutOrder_view7.setVisibility(View.GONE);
				layoutOrder_view5.setVisibility(View.GONE);
				layoutOrder_view6.setVisibility(View.GONE);
			}
			if (status == 3) {
				tvOrder_viewState.setText("已撤销");

				layoutOrder_view.setVisibility(View.GONE);
				layoutOrder_view7.setVisibility(View.GONE);
				layoutOrder_view5.setVisibility(View.GONE);
				layoutOrder_view6.setVisibility(View.GONE);
			}
			if (status == 4) {
				tvOrder_viewState.setText("申请退款");

				layoutOrder_view.setVisibility(View.GONE);
				layoutOrder_view7.setVisibility(View.GONE);
				layoutOrder_view5.setVisibility(View.GONE);
				layoutOrder_view6.setVisibility(View.GONE);
			}
			if (status == 5) {
				tvOrder_viewState.setText("待发货");

				layoutOrder_view.setVisibility(View.GONE);
				layoutOrder_view7.setVisibility(View.GONE);
				layoutOrder_view5.setVisibility(View.GONE);
				layoutOrder_view6.setVisibility(View.GONE);
			}
			if (status == 6) {
				tvOrder_viewState.setText("待收货");

				layoutOrder_view.setVisibility(View.GONE);
				layoutOrder_view7.setVisibility(View.GONE);
				layoutOrder_view5.setVisibility(View.GONE);
				layoutOrder_view6.setVisibility(View.GONE);
			}
			if (status == 7) {// 去评价
				tvOrder_viewState.setText("待评价");

				layoutOrder_view.setVisibility(View.GONE);
				layoutOrder_view7.setVisibility(View.VISIBLE);
				layoutOrder_view5.setVisibility(View.GONE);
				layoutOrder_view6.setVisibility(View.GONE);
			}
			if (status == 10) {
				tvOrder_viewState.setText("申请换货");

				layoutOrder_view.setVisibility(View.GONE);
				layoutOrder_view7.setVisibility(View.GONE);
				layoutOrder_view5.setVisibility(View.GONE);
				layoutOrder_view6.setVisibility(View.GONE);
			}
			if (status == 8) {
				tvOrder_viewState.setText("已完成");

				layoutOrder_view.setVisibility(View.GONE);
				layoutOrder_view7.setVisibility(View.GONE);
				layoutOrder_view5.setVisibility(View.GONE);
				layoutOrder_view6.setVisibility(View.GONE);
			}
			if (status == 9) {
				tvOrder_viewState.setText("已退款");

				layoutOrder_view.setVisibility(View.GONE);
				layoutOrder_view7.setVisibility(View.GONE);
				layoutOrder_view5.setVisibility(View.GONE);
				layoutOrder_view6.setVisibility(View.GONE);
			}
			this.view = view;

			// Tapping the row opens OrderView_details for this order's memberorderkey.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("memberorderkey", memberorderkey);
					intent.setClass(getContext(), OrderView_details.class);
					getContext().startActivity(intent);
				}
			});

			// 待评价
			TextView tvOrder_viewComment = (TextView) view
					.findViewById(R.id.tvOrder_viewComment);
			// Started for result with request code 0, so the host's onActivityResult reloads the
			// list after commenting.
			tvOrder_viewComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("memberorderkey", memberorderkey);
					intent.putStringArrayListExtra("listMap",
							(ArrayList<String>) listMap);
					intent.setClass(getContext(), Comment.class);
					((Activity) getContext()).startActivityForResult(intent, 0);
				}
			});

			// 确定收货
			TextView tvOrder_viewRecive = (TextView) view
					.findViewById(R.id.tvOrder_viewRecive);
			// Confirming with "是" sends order_recvgoods on a new thread; only code 100 shows the
			// success popup and reloads.
			tvOrder_viewRecive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext()).setTitle("提示")
							.setMessage("确认收货？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												if (BaseDataService
														.order_recvgoods(
																memberorderkey)
														.getInt("code") == 100) {
													// The popup and startRefresh touch the UI, so they
													// are posted to mHandler instead of running on the
													// worker thread.
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															DialogUtils.showPopMsgInHandleThread(
																	getContext(),
																	mHandler,
																	"收货成功！");
															startRefresh();
														}
													});
												}
											} catch (NetConnectionException e) {
												e.printStackTrace();
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									}).start();
								}
							}).setNegativeButton("否", null).show();
				}
			});

			// 退款
			TextView tvOrder_viewMoney = (TextView) view
					.findViewById(R.id.tvOrder_viewMoney);
			// This button and the refund-request button below both open the same reason dialog in
			// showTuiKuai.
			tvOrder_viewMoney.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTuiKuai(memberorderkey);
				}
			});

			// 申请退款
			TextView tvOrder_viewRefund = (TextView) view
					.findViewById(R.id.tvOrder_viewRefund);
			tvOrder_viewRefund.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTuiKuai(memberorderkey);
				}
			});

			// 申请换货
			TextView tvOrder_viewChange = (TextView) view
					.findViewById(R.id.tvOrder_viewChange);
			tvOrder_viewChange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final EditText et = new EditText(getContext());
					new AlertDialog.Builder(getContext())
							.setTitle("请输入换货原因")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(et)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The reason is read when confirm is pressed and is sent
									// exactly as typed, even if empty.
									final String content = et.getText()
											.toString();
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												// Follows the same pattern as receipt, but calls
												// order_reqexchange with the typed reason.
												if (BaseDataService
														.order_reqexchange(
																memberorderkey,
																content)
														.getInt("code") == 100) {
													mHandler.post(new Runnable() {

														@Override
														public void run() {
															DialogUtils.showPopMsgInHandleThread(
																	getContext(),
																	mHandler,
																	"申请换货已提交！");
															startRefresh();
														}
													});
												}
											} catch (NetConnectionException e) {
												e.printStackTrace();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							}).setNegativeButton("取消", null).show();

				}
			});

			// 撤销订单
			LinearLayout layoutOrder_viewCancel = (LinearLayout) view
					.findViewById(R.id.layoutOrder_viewCancel);
			// Same confirm-then-call pattern as receipt, using order_cancel.
			layoutOrder_viewCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext()).setTitle("提示")
							.setMessage("确定撤销订单？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												if (BaseDataService
														.order_cancel(
																memberorderkey)
														.getInt("code") == 100) {
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															DialogUtils.showPopMsgInHandleThread(
																	getContext(),
																	mHandler,
																	"订单已撤销！");
															startRefresh();
														}
													});
												}
											} catch (NetConnectionException e) {
												e.printStackTrace();
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									}).start();
								}
							}).setNegativeButton("否", null).show();
				}
			});

			// 提交订单
			LinearLayout layoutOrder_viewSubmit = (LinearLayout) view
					.findViewById(R.id.layoutOrder_viewSubmit);
			// Choosing index 0 starts ZHFBPayActivity with payType 4 and request code 0. Choosing
			// index 1 starts WXPayActivity with payType 2 and request code 119. The two screens
			// receive the same order data under different extra keys.
			layoutOrder_viewSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext())
							.setTitle("请选择支付方式")
							.setItems(
									new String[] { "支付宝支付", "微信支付" },

									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											if (which == 0) {
												int payType = 4;
												Intent intent = new Intent();
												intent.putExtra("orderNum",
														orderNum);
												intent.putExtra("remark", remark);
												intent.putExtra("reallyPay",
														reallyPay);
												intent.putExtra("payType",
														payType);
												intent.setClass(getContext(),
														ZHFBPayActivity.class);
												((Activity) getContext())
														.startActivityForResult(
																intent, 0);
											}
											if (which == 1) {
												int payType = 2;
												Intent intent = new Intent();
												intent.putExtra("No", orderNum);
												intent.putExtra("PayPrice",
														reallyPay);
												intent.putExtra("Name",
														itemName);
												intent.putExtra("Desc", remark);
												intent.putExtra("type", payType);
												intent.putExtra("IsWay", 1);

												intent.setClass(getContext(),
														WXPayActivity.class);
												((Activity) getContext())
														.startActivityForResult(
																intent, 119);
											}
										}
									}).setNegativeButton("取消", null).show();
				}
			});
		}

		return view;
	}

	/**
	 * Shared by both refund buttons. It collects a reason, dismisses the dialog, then sends
	 * order_reqrefund on a new thread. On code 100 it posts a popup and reloads the list; other
	 * codes and exceptions are only printed.
	 */
	private void showTuiKuai(final int memberorderkey) {
		final EditText et = new EditText(getContext());
		new AlertDialog.Builder(getContext())
				.setTitle("请输入退款原因")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final String content = et.getText().toString();
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									if (BaseDataService.order_reqrefund(
											memberorderkey, content).getInt(
											"code") == 100) {
										mHandler.post(new Runnable() {

											@Override
											public void run() {
												DialogUtils
														.showPopMsgInHandleThread(
																getContext(),
																mHandler,
																"申请退款已提交！");
												startRefresh();
											}
										});
									}
								} catch (NetConnectionException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}).setNegativeButton("取消", null).show();
	}
}
