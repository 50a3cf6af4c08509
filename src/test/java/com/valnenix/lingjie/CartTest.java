package com.valnenix.lingjie;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.pay.zfb.ZHFBPayActivity;
import com.valnenix.AppTestBase;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.tp.MainFrameActivity;

/** The cart: add with the badge, CartActivity and the cart tab, checkout from the cart (helpers shared with CheckoutTest). */
public class CartTest extends AppTestBase {

	/** Logged out 加入购物车 opens Login; logged in each add raises the badge (gr_cartItemNum). */
	@Test
	public void addToCartRaisesTheBadge() {
		ClassifyDetails details = details(startApp(), APPLE);
		click(details, R.id.tvCD_cart);
		login(details, PHONE);
		settle();
		assertEquals(View.GONE, details.findViewById(R.id.tvCD_count).getVisibility());
		addToCart(details, "1");
		addToCart(details, "2");
		assertEquals("添加商品成功！", ShadowToast.getTextOfLatestToast());
	}

	/** Rows, refused empty checkout, delete after the confirm, select, +/- (never below 1) with the total, quantities saved, checkout to Buy, submit, Alipay unpaid. */
	@Test
	public void cartEditsDeletesAndChecksOut() throws Exception {
		MainFrameActivity main = startApp();
		click(main, R.id.layoutMain_cart);
		login(main, PHONE);
		addToCart(details(main, APPLE), "1");
		ClassifyDetails banana = details(main, "香蕉");
		addToCart(banana, "2");
		click(banana, R.id.layoutCD_cart);
		CartActivity cart = next(banana, CartActivity.class);
		waitFor("cart rows", () -> texts(cart).containsAll(asList(APPLE, "5.9", "香蕉", "3.8")));
		click(cart, R.id.tvCart_account);
		settle();
		assertEquals("请选择需要购买的商品！", ShadowToast.getTextOfLatestToast());
		click(row(cart, "香蕉"), R.id.layoutCart_viewDelete);
		assertEquals("确认删除？", dialogMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		click(row(cart, "香蕉"), R.id.layoutCart_viewDelete);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor("banana deleted", () -> !texts(cart).contains("香蕉"));
		View apple = row(cart, APPLE);
		TextView total = (TextView) cart.findViewById(R.id.tvCart_total);
		click(apple, R.id.ivCart_viewSelect);
		assertEquals("5.9", total.getText().toString());
		click(apple, R.id.tvCart_viewJia);
		assertEquals("2 11.8", num(apple) + " " + total.getText());
		click(apple, R.id.tvCart_viewJia);
		assertEquals("3 17.7", num(apple) + " " + total.getText()); // to cents
		click(apple, R.id.tvCart_viewJian);
		click(apple, R.id.tvCart_viewJian);
		click(apple, R.id.tvCart_viewJian);
		assertEquals("1 5.9", num(apple) + " " + total.getText());
		click(apple, R.id.tvCart_viewJia);
		// back saves the quantities (gr_modiCart) and hands their sum to the badge
		click(cart, R.id.ivCart_back);
		shadowOf(banana).receiveResult(new Intent(banana, CartActivity.class), shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
		assertEquals("2", ((TextView) banana.findViewById(R.id.tvCD_count)).getText().toString());
		waitFor("quantity saved", () -> cartRows().contains("\"num\":2"));
		click(main, R.id.layoutMain_cart);
		waitFor("cart tab", () -> row(main, APPLE) != null && "2".equals(num(row(main, APPLE))));
		click(main, R.id.layoutCart_selectAll);
		click(main, R.id.tvCart_account);
		Intent toBuy = shadowOf(main).getNextStartedActivity();
		assertEquals(1, toBuy.getIntExtra("genType", 0));
		assertEquals(2, ((Map<?, ?>) (Object) toBuy.getStringArrayListExtra("listItemss").get(1)).get("itemNum"));
		Buy buy = Robolectric.buildActivity(Buy.class, toBuy).setup().get();
		waitFor("default address", () -> texts(buy).contains("演示用户"));
		assertTrue(texts(buy).containsAll(asList(APPLE, "2", "11.8")));
		// submit (Alipay) creates the order; the Alipay stand-in answers unpaid, so it stays 待付款
		Intent toPay = submit(buy);
		for (String sent : new String[] { "amount", "reallyPay" }) { // the order request carries the shown total
			Field f = Buy.class.getDeclaredField(sent);
			f.setAccessible(true);
			assertEquals("11.8", f.get(buy));
		}
		ZHFBPayActivity pay = Robolectric.buildActivity(ZHFBPayActivity.class, toPay).setup().get();
		assertTrue(texts(pay).containsAll(asList("订单号：" + toPay.getStringExtra("orderNum"), "￥11.80")));
		assertEquals("订单已生成，应付￥11.8", ShadowToast.getTextOfLatestToast());
		click(pay, R.id.pay_btn);
		waitFor("unpaid", pay::isFinishing);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		shadowOf(buy).receiveResult(toPay, shadowOf(pay).getResultCode(), null);
		assertFalse(buy.isFinishing());
		assertEquals(1, status(toPay.getStringExtra("orderNum")));
		shadowOf(main).receiveResult(toBuy, Activity.RESULT_CANCELED, null);
		waitFor("emptied cart", () -> texts(main).contains("购物车还是空的，去逛逛吧"));
	}

	/** Taps the goods on the home tab and opens its details. */
	static ClassifyDetails details(MainFrameActivity main, String name) {
		click(main, R.id.layoutMain_home);
		tapText(main, name);
		ClassifyDetails details = next(main, ClassifyDetails.class);
		waitFor("details of " + name, () -> texts(details).contains(name));
		return details;
	}

	static void addToCart(ClassifyDetails details, String badge) {
		click(details, R.id.tvCD_cart);
		TextView count = (TextView) details.findViewById(R.id.tvCD_count);
		waitFor("badge " + badge, () -> count.getVisibility() == View.VISIBLE && count.getText().toString().equals(badge));
	}

	/** Taps Buy's submit and returns the payment screen's Intent. */
	static Intent submit(Buy buy) {
		click(buy, R.id.tvBuy_submit);
		waitFor("order", () -> shadowOf(buy).peekNextStartedActivity() != null);
		return shadowOf(buy).getNextStartedActivity();
	}

	/** The cart row showing the goods name. */
	static View row(Activity activity, String name) {
		View v = find(activity.getWindow().getDecorView(), name);
		while (v != null && ((View) v.getParent()).getId() != R.id.layoutCart_main) {
			v = (View) v.getParent();
		}
		return v;
	}

	static String num(View row) {
		return ((TextView) row.findViewById(R.id.tvCart_viewNum)).getText().toString();
	}

	/** The member's cart rows as the backend lists them (gr_cartList). */
	static String cartRows() {
		try {
			return BaseDataService.gr_cartList(Data.getInstance().memberkey, 1, 999).getJSONArray("results").toString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The order's status in the unfinished list that the Order screen loads (gr_orderList). */
	static int status(String orderNum) throws Exception {
		JSONArray l = BaseDataService.gr_orderList(Data.getInstance().memberkey, 1, 1, 99).getJSONArray("results");
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getString("orderNum").equals(orderNum)) {
				return l.getJSONObject(i).getInt("status");
			}
		}
		return 0;
	}
}
