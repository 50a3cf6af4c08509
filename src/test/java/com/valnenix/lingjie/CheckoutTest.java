/*
 * Drives checkout from the details' 立即购买 or the user centre through Buy, payment, addresses and
 * coupons under Robolectric. A screen that another one starts is built by hand from the Intent it
 * started, and its result is handed back with receiveResult, because Robolectric does not deliver
 * either on its own. Goods lookup, order submission and the backend order status come from
 * CartTest's static helpers. The outcome of a payment is set through static switches on
 * WXAPIFactory and PayTask, which resetStandIns sets back to false after each test.
 */
package com.valnenix.lingjie;

import static com.valnenix.lingjie.CartTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alipay.pay.zfb.ZHFBPayActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valnenix.AppTestBase;
import com.valnenix.lingjie.wxapi.WXPayActivity;
import com.valnenix.lingjie.wxapi.WXPayEntryActivity;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.wheel.WheelView;

/** Checkout (Buy), payment, addresses and coupons. */
public class CheckoutTest extends AppTestBase {

	/**
	 * Runs after every test: the switches are static, so a test that turns installation or payment
	 * on would otherwise change the outcome of the tests that run after it.
	 */
	@After
	public void resetStandIns() {
		WXAPIFactory.setTestInstalled(false);
		WXAPIFactory.setTestPaid(false);
		PayTask.setTestPaid(false);
	}

	/** Buy now: default address, a picked coupon off the total and the amount to pay, WeChat; not installed, unpaid (order stays 待付款), then paid (待发货, Buy closes with 71). */
	@Test
	public void buyNowWithCouponPaysByWeChat() throws Exception {
		// PHONE's account has a default address, which Buy loads in the background, so the next
		// line waits until its name, phone and street are shown before checking the goods row.
		Buy buy = buyNow(startApp(), APPLE, PHONE);
		waitFor("default address", () -> texts(buy).containsAll(asList("演示用户", "13800000000", "山东青岛市南区香港中路1号")));
		assertTrue(texts(buy).containsAll(asList(APPLE, "5.9")));
		for (String price : new String[] { "10", "5" }) { // the second coupon replaces the first
			click(buy, R.id.layoutBuy_coupons);
			Coupons coupons = next(buy, Coupons.class);
			waitFor("coupons", () -> texts(coupons).contains("10"));
			tapText(coupons, price);
			// Buy only applies a coupon through its onActivityResult, so each pass hands the
			// Coupons result over by hand; the loop picks 10 and then 5.
			shadowOf(buy).receiveResult(new Intent(buy, Coupons.class), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		}
		// Worked total: 5.9 for the goods minus the 5 coupon leaves 0.9 to pay, and the coupon
		// shows as ￥5.
		assertTrue(texts(buy).containsAll(asList("￥5", "0.9")));
		// WeChat is picked before submit, so the Intent that submit returns is built into
		// WXPayActivity here.
		click(buy, R.id.layoutBuy_WX);
		Intent toPay = submit(buy);
		String orderNum = toPay.getStringExtra("orderNum");
		// PayPrice carries the amount after the coupon, 0.9, and is compared with zero tolerance.
		assertEquals(0.9, toPay.getDoubleExtra("PayPrice", 0), 0);
		WXPayActivity pay = Robolectric.buildActivity(WXPayActivity.class, toPay).setup().get();
		assertEquals("订单已生成，应付￥0.9", ShadowToast.getTextOfLatestToast());
		View payButton = pay.findViewById(R.id.pay_btn);
		// With the installed switch off, a press only toasts that the client is missing.
		payButton.performClick();
		assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());
		WXAPIFactory.setTestInstalled(true);
		// Installed but unpaid: the entry activity opens and finishes at once, the payment screen
		// stays open, and the order keeps status 1.
		payButton.performClick();
		WXPayEntryActivity entry = next(pay, WXPayEntryActivity.class);
		assertTrue(entry.isFinishing());
		assertFalse(pay.isFinishing());
		assertEquals(1, status(orderNum)); // 待付款
		WXAPIFactory.setTestPaid(true);
		// The same button is pressed a third time with the paid switch on; both the entry and the
		// payment screen now finish and the order reaches status 5.
		payButton.performClick();
		WXPayEntryActivity paid = next(pay, WXPayEntryActivity.class);
		waitFor("paid", pay::isFinishing);
		assertTrue(paid.isFinishing());
		assertEquals(5, status(orderNum)); // 待发货
		// Handing Buy the payment screen's result closes Buy with result code 71.
		shadowOf(buy).receiveResult(toPay, shadowOf(pay).getResultCode(), null);
		assertTrue(buy.isFinishing());
		assertEquals(71, shadowOf(buy).getResultCode());
	}

	/** Alipay answering paid completes the order (待发货) and Buy closes with its result. */
	@Test
	public void alipayPaidClosesBuy() throws Exception {
		Buy buy = buyNow(startApp(), "香蕉", PHONE);
		waitFor("default address", () -> texts(buy).contains("演示用户"));
		// Alipay is picked, so the payment screen built from submit's Intent is ZHFBPayActivity.
		click(buy, R.id.layoutBuy_ZFB);
		Intent toPay = submit(buy);
		ZHFBPayActivity pay = Robolectric.buildActivity(ZHFBPayActivity.class, toPay).setup().get();
		// The paid switch is set after the payment screen is built and just before the press, so
		// this payment answers paid.
		PayTask.setTestPaid(true);
		click(pay, R.id.pay_btn);
		waitFor("paid", pay::isFinishing);
		assertEquals("支付宝支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5, status(toPay.getStringExtra("orderNum")));
		// Buy reacts only once the payment result is handed over: it finishes with 71, as in the
		// WeChat test.
		shadowOf(buy).receiveResult(toPay, shadowOf(pay).getResultCode(), null);
		assertEquals(71, shadowOf(buy).getResultCode());
		assertTrue(buy.isFinishing());
	}

	/** No default address: the prompt shows and submit is refused; the prompt opens the picker, where AddAddress (refusals, wheels) adds one, which is picked (45). */
	@Test
	public void noAddressPromptsAddsAndPicksOne() {
		// This phone's account has no saved address, so Buy shows the layoutBuy_address1 prompt
		// and hides the address block.
		Buy buy = buyNow(startApp(), APPLE, "13900000001");
		settle();
		assertEquals(View.VISIBLE, buy.findViewById(R.id.layoutBuy_address1).getVisibility());
		assertEquals(View.GONE, buy.findViewById(R.id.layoutBuy_address).getVisibility());
		// Submit without an address is refused with a toast, and peekNextStartedActivity shows
		// that no payment screen was started.
		click(buy, R.id.tvBuy_submit);
		settle();
		assertEquals("请添加收货人信息！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(buy).peekNextStartedActivity());
		click(buy, R.id.tvBuy_address1);
		// Peeked rather than taken, so next still finds Address, and the same Intent later carries
		// Address's result back to Buy.
		Intent toAddress = shadowOf(buy).peekNextStartedActivity();
		Address address = next(buy, Address.class);
		waitFor("empty list", () -> texts(address).contains("暂无收货地址，点击右上角新增"));
		click(address, R.id.tvAddress_add);
		AddAddress add = next(address, AddAddress.class);
		View save = add.findViewById(R.id.tvAdd_addressOK);
		// Each press of save must fail with the next message in this order; after each refusal the
		// loop fills the one field that message asks for, so the press after the loop succeeds.
		String[] refusals = { "请输入收货人姓名！", "请输入联系电话！", "请选择省市区！", "请输入收货地址！" };
		for (int i = 0; i < refusals.length; i++) {
			save.performClick();
			settle();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			if (i == 0) {
				type(add, R.id.etAdd_addressName, "小红");
			} else if (i == 1) {
				type(add, R.id.etAdd_addressTel, "13900000001");
			} else if (i == 2) {
				// The area field opens the wheel picker; item 1 on the province and city wheels
				// plus OK writes the area text that is checked below.
				click(add, R.id.tvAdd_addressArea);
				assertEquals(View.VISIBLE, add.findViewById(R.id.layoutProvince).getVisibility());
				((WheelView) add.findViewById(R.id.province)).setCurrentItem(1);
				((WheelView) add.findViewById(R.id.city)).setCurrentItem(1);
				click(add, R.id.tvOK);
				assertTrue(texts(add).contains("江苏苏州姑苏区"));
			} else {
				type(add, R.id.etAdd_addressArea2, "观前街1号");
			}
		}
		save.performClick();
		waitFor("added", add::isFinishing);
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		// AddAddress's result is handed to Address by hand; the list then reloads with the new
		// address as its only row.
		shadowOf(address).receiveResult(new Intent(address, AddAddress.class), shadowOf(add).getResultCode(), null);
		ListView list = (ListView) address.findViewById(R.id.list);
		waitFor("new address", () -> list.getChildCount() == 1 && texts(address).contains("江苏苏州姑苏区观前街1号"));
		// Tapping the only row picks it: Address sets result 45 with the address, and handing that
		// to Buy fills Buy's address block.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(45, shadowOf(address).getResultCode());
		shadowOf(buy).receiveResult(toAddress, 45, shadowOf(address).getResultIntent());
		assertTrue(texts(buy).containsAll(asList("小红", "13900000001", "江苏苏州姑苏区观前街1号")));
	}

	/** Address from the user centre: the list, and a row swiped left shows delete, which removes it. */
	@Test
	public void addressSwipedLeftIsDeleted() {
		// Address is opened from the user centre, not from Buy; PHONE's account lists one address.
		Address address = fromUserCentre(R.id.layoutUserF_address, Address.class);
		ListView list = (ListView) address.findViewById(R.id.list);
		waitFor("addresses", () -> list.getChildCount() == 1 && texts(address).contains("山东青岛市南区香港中路1号"));
		View row = list.getChildAt(0), delete = row.findViewById(R.id.holder);
		assertEquals(0, row.getScrollX());
		// Touch point: the row's vertical middle, 10 px in from its right edge.
		int y = row.getTop() + row.getHeight() / 2, x = row.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// Four events 20 ms apart, each a quarter of the row width further left; with a width of
		// 400, x goes 390, 290, 190, 90, a drag of 300 px to the left.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x - i * row.getWidth() / 4, y, 0));
		}
		// The swipe scrolls the row exactly as far as the delete holder is wide, which uncovers
		// it.
		assertEquals(delete.getWidth(), row.getScrollX());
		delete.performClick();
		// With the only address gone, the empty-list text appears.
		waitFor("deleted", () -> texts(address).contains("暂无收货地址，点击右上角新增"));
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
	}

	/** Coupons from the user centre: the unused, unexpired ones with amount and dates. */
	@Test
	public void couponsListsUsableOnes() {
		Coupons coupons = fromUserCentre(R.id.layoutNewsF_coupons, Coupons.class);
		waitFor("coupons", () -> texts(coupons).contains("10"));
		// The whole screen text in order: the title, then each coupon's sign, amount, kind and
		// validity, the 5 coupon before the 10.
		assertEquals(asList("优惠券", "￥", "5", "现金券", "2024-05-01至2099-12-31", "￥", "10", "现金券", "2024-05-01至2099-12-31"), texts(coupons));
		// When Coupons is opened from the user centre, tapping a coupon leaves the screen open.
		tapText(coupons, "5");
		assertFalse(coupons.isFinishing());
	}

	/** Logs in from the details' 立即购买 and opens Buy for that goods. */
	private static Buy buyNow(MainFrameActivity main, String name, String phone) {
		ClassifyDetails details = details(main, name);
		// The first press goes to login because nobody is logged in; the second press, once logged
		// in, starts Buy.
		click(details, R.id.tvCD_buy);
		login(details, phone);
		click(details, R.id.tvCD_buy);
		return next(details, Buy.class);
	}

	/**
	 * Logs in through the cart tab, which asks for a login, then opens the user tab and the entry
	 * with the given id, and returns the Activity that entry started.
	 */
	private <T extends Activity> T fromUserCentre(int id, Class<T> type) {
		MainFrameActivity main = startApp();
		click(main, R.id.layoutMain_cart);
		login(main, PHONE);
		click(main, R.id.layoutMain_user);
		click(main, id);
		return next(main, type);
	}
}
