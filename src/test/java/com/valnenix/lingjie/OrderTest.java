/*
 * Checks the user centre's order list against the backend's data: unfinished and history lists,
 * paying again by WeChat or Alipay, cancelling, details, commenting and paging. Each test opens
 * the list through openOrders, which logs in from a fresh start and waits for the seeded order
 * 202405071200000002. Orders made by newOrder before that show up beside the seeded ones. The
 * h3000dp qualifier makes the screen 3000dp tall, so many rows are laid out at once for the text
 * lookups.
 */
package com.valnenix.lingjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.pay.zfb.ZHFBPayActivity;
import com.alipay.sdk.app.PayTask;
import com.valnenix.AppTestBase;
import com.valnenix.data.BaseDataService;
import com.valnenix.lingjie.wxapi.WXPayActivity;
import com.valnenix.tp.MainFrameActivity;

/** The orders of the user centre (Order / OrderView), their actions, details and comments. */
@Config(qualifiers = "h3000dp")
public class OrderTest extends AppTestBase {
	/**
	 * Set by openOrders; the comment test later uses it to switch to the home tab.
	 */
	private MainFrameActivity main;

	/**
	 * The paid answer is set through a static call, so it is turned off after each test; otherwise
	 * a later Alipay payment would succeed without asking for it.
	 */
	@After
	public void resetStandIns() {
		PayTask.setTestPaid(false);
	}

	@Test
	public void listsUnfinishedAndHistoryOrders() throws Exception {
		String fresh = newOrder();
		Order order = openOrders();
		List<String> t = texts(order);
		// first line of each order, its count of lines, the amount paid and the status label
		assertTrue(t.containsAll(Arrays.asList(fresh, "待付款", "撤销订单", "去付款", "202405061200000001", "待收货", "202405071200000002",
				"待评价", "评价", APPLE, "5.9", "2", "11.8", "香蕉", "3.8", "55.4")));
		// Order 202405081200000003 is finished, so it shows only once the history list is chosen.
		assertFalse(t.contains("202405081200000003"));
		tapText(order, "历史订单");
		waitFor("history", () -> texts(order).contains("202405081200000003"));
		t = texts(order);
		assertTrue(t.containsAll(Arrays.asList("已完成", "青苹果", "6.5")));
		assertFalse(t.contains(fresh) || t.contains("撤销订单") || t.contains("评价"));
	}

	@Test
	public void paysAgainAndCancelsAPendingOrder() throws Exception {
		String a = newOrder(), b = newOrder();
		final Order order = openOrders();
		// the newest order (b) is the first row: pay again by WeChat opens that screen with it
		tapText(order, "去付款");
		// Item 1 of the pay-method dialog is WeChat; item 0, used below, is Alipay.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		WXPayActivity wx = next(order, WXPayActivity.class);
		assertEquals(b, WXPayActivity.billno);
		assertTrue(texts(wx).contains("￥5.90"));
		tapText(order, "撤销订单");
		assertEquals("确定撤销订单？", dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor("cancelled", () -> "订单已撤销！".equals(ShadowToast.getTextOfLatestToast()) && !texts(order).contains(b));
		// a paid Alipay answer completes the other order, and the list shows it as 待发货
		tapText(order, "去付款");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The Alipay screen is only recorded as a started intent, so the test builds it from that
		// intent to drive it.
		Intent pi = shadowOf(order).getNextStartedActivity();
		final ZHFBPayActivity pay = Robolectric.buildActivity(ZHFBPayActivity.class, pi).setup().get();
		assertTrue(texts(pay).contains("订单号：" + a));
		PayTask.setTestPaid(true);
		click(pay, R.id.pay_btn);
		waitFor("paid", pay::isFinishing);
		// The finished activity's result is not delivered by itself, so the test hands result code
		// 2 to the order list and then waits for the reloaded rows.
		shadowOf(order).receiveResult(pi, 2, null);
		waitFor("待发货", () -> texts(order).contains("待发货") && !texts(order).contains("去付款"));
		tapText(order, "历史订单");
		waitFor("history", () -> texts(order).contains(b));
		assertTrue(texts(order).contains("已撤销"));
	}

	@Test
	public void showsOrderDetails() {
		Order order = openOrders();
		tapText(order, "202405071200000002");
		final OrderView_details d = next(order, OrderView_details.class);
		waitFor("details", () -> texts(d).contains("待评价"));
		assertTrue(texts(d).containsAll(Arrays.asList("202405071200000002", "55.4", "微信支付", "已支付", "2024-05-07 12:00:00", "演示用户",
				PHONE, "山东青岛市南区香港中路1号", "香蕉", "3.8", "猕猴桃", "25.8", "2")));
	}

	@Test
	public void commentsAnOrderAndTheGoodsShowIt() throws Exception {
		final Order order = openOrders();
		tapText(order, "评价");
		Intent ci = shadowOf(order).getNextStartedActivity();
		final Comment c = Robolectric.buildActivity(Comment.class, ci).setup().get();
		assertTrue(texts(c).containsAll(Arrays.asList("香蕉", "猕猴桃")));
		ViewGroup rows = (ViewGroup) c.findViewById(R.id.layoutComment_main);
		// Tapping the third star of the first row (banana) sets a score of 3, which the backend
		// query below confirms.
		rows.getChildAt(0).findViewById(R.id.ivComment_xingji3).performClick();
		((TextView) rows.getChildAt(0).findViewById(R.id.etCommentText)).setText("很好吃");
		tapText(c, "发表");
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor("comment sent", () -> c.isFinishing() && "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Handing Comment's own result code back lets the list reload; the commented order then
		// leaves the unfinished list.
		shadowOf(order).receiveResult(ci, shadowOf(c).getResultCode(), null);
		waitFor("reload", () -> !texts(order).contains("202405071200000002"));
		// the goods show the comment with its score in the preview and the comments tab
		click(main, R.id.layoutMain_home);
		tapText(main, "香蕉");
		final ClassifyDetails d = next(main, ClassifyDetails.class);
		waitFor("preview", () -> texts(d).contains("很好吃") && texts(d).contains("(1人评论)"));
		tapText(d, "评论");
		waitFor("comments tab", () -> Collections.frequency(texts(d), "很好吃") == 2);
		// Reads the backend directly: goods 3 is the banana, whose first comment carries the score
		// from the third star; goods 5, the kiwi row left untouched, has 满意 as its first comment's
		// content.
		org.json.JSONObject banana = BaseDataService.gr_goodComment(3, 1, 3).getJSONArray("results").getJSONObject(0);
		assertEquals(3, banana.getInt("score"));
		assertEquals("满意", BaseDataService.gr_goodComment(5, 1, 3).getJSONArray("results").getJSONObject(0).getString("content"));
	}

	@Test
	public void pagesTheUnfinishedOrders() throws Exception {
		for (int i = 0; i < 9; i++) {
			newOrder();
		}
		final Order order = openOrders();
		// Nine new orders plus the two seeded unfinished ones make 11; a page holds 10, so the
		// oldest, 202405061200000001, waits for page 2.
		assertEquals(10, Collections.frequency(texts(order), "订单号："));
		assertFalse(texts(order).contains("202405061200000001"));
		tapText(order, "加载更多");
		waitFor("page 2", () -> texts(order).contains("202405061200000001"));
		assertEquals(11, Collections.frequency(texts(order), "订单号："));
	}

	private String newOrder() throws Exception {
		// Creates an unpaid order of one apple at 5.9 for the demo user through the backend and
		// returns its number, which the list shows as the order's first line.
		return BaseDataService.order_genOrder(1, 1, 4, 2, "5.9", "5.9", "null", 1, "1", 37, 3702, 370202, "演示用户", PHONE, "香港中路1号",
				"领街商品购买（" + APPLE + "x 1）", 0, 0, 0, 0).getString("orderNum");
	}

	/** From the start: log in through the user centre, then open 订单. */
	private Order openOrders() {
		main = startApp();
		login(main);
		click(main, R.id.layoutNewsF_order);
		final Order order = next(main, Order.class);
		waitFor("orders", () -> texts(order).contains("202405071200000002"));
		return order;
	}
}
