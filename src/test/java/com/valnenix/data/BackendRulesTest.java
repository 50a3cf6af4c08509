/*
 * Exercises the backend's cart, coupon, order-status, login and upload rules by calling
 * BaseDataService directly against the backend that AppTestBase starts for each test, with no
 * screen involved. Replies are judged by their code, 100 for an accepted call and anything else
 * for a refusal, plus the fields that the rules change. The numbers asserted follow from the seed
 * data and the earlier calls in the same test.
 */
package com.valnenix.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.valnenix.AppTestBase;
import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;

/** The backend rules the cart, checkout, order and login jobs rest on, called through the app's own client. */
public class BackendRulesTest extends AppTestBase {

	private static int code(JSONObject reply) throws Exception {
		return reply.getInt("code");
	}

	/**
	 * Finds an order by its number among the rows gr_orderList(1, 1, 1, 99) returns, or returns
	 * null when no row matches.
	 */
	private static JSONObject order(String orderNum) throws Exception {
		JSONArray l = BaseDataService.gr_orderList(1, 1, 1, 99).getJSONArray("results");
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getString("orderNum").equals(orderNum)) {
				return l.getJSONObject(i);
			}
		}
		return null;
	}

	private static String coupons() throws Exception {
		return BaseDataService.getCouponsList(1).getJSONArray("results").toString();
	}

	@Test
	public void cartMergesRowsAndCouponOrderChargesLessUntilCancelled() throws Exception {
		BaseDataService.gr_addCart(1, 1, 1, "5.9");
		BaseDataService.gr_addCart(1, 1, 1, "5.9");
		BaseDataService.gr_addCart(1, 7, 1, "null");
		JSONArray cart = BaseDataService.gr_cartList(1, 1, 999).getJSONArray("results");
		// Three adds make two rows: repeating the same add raises the first row's num to 2 instead
		// of adding a row.
		assertEquals(2, cart.length());
		assertEquals(2, cart.getJSONObject(0).getInt("num"));
		JSONObject sum = BaseDataService.gr_cartItemNum(1);
		assertEquals("3", sum.getString("carItemNum"));
		assertEquals(43.8, sum.getDouble("totlePrice"), 0.001);

		assertTrue(coupons().contains("\"couponskey\":2"));
		String ids = cart.getJSONObject(0).getInt("shopcarkey") + "," + cart.getJSONObject(1).getInt("shopcarkey");
		// Checks out both cart rows, passed as a comma-joined list of their shopcarkey values.
		JSONObject gen = BaseDataService.order_genOrder(1, 1, 4, 1, "null", "null", ids, 0, "2,1", 37, 3702, 370202, "演示用户", PHONE,
				"香港中路1号", "领街商品购买（红富士苹果x2,草莓x1）", 2, 0, 0, 0);
		assertEquals(100, code(gen));
		JSONObject o = order(gen.getString("orderNum"));
		// The order charges 33.8, which is 10 less than the cart total of 43.8 above.
		assertEquals(33.8, o.getDouble("reallyPay"), 0.001);
		assertEquals(1, o.getInt("status"));
		// A placed order empties the cart and takes coupon 2 out of the coupon list.
		assertEquals("0", BaseDataService.gr_cartItemNum(1).getString("carItemNum"));
		assertTrue(!coupons().contains("\"couponskey\":2"));
		// a used coupon is refused; cancelling the order gives it back
		assertNotEquals(100, code(BaseDataService.order_genOrder(1, 1, 4, 2, "5.9", "5.9", "null", 1, "1", 37, 3702, 370202, "演示用户", PHONE,
				"香港中路1号", "x", 2, 0, 0, 0)));
		// Cancel is keyed by the memberorderkey in the order's mapList, not by the orderNum that
		// genOrder returned.
		assertEquals(100, code(BaseDataService.order_cancel(o.getJSONArray("mapList").getJSONObject(0).getInt("memberorderkey"))));
		assertTrue(coupons().contains("\"couponskey\":2"));
	}

	@Test
	public void orderStatusMovesOnlyFromTheRightStatus() throws Exception {
		// seed: order 1 is 6 (待收货), order 2 is 7 (待评价), order 3 is 8 (已完成)
		assertNotEquals(100, code(BaseDataService.order_cancel(1)));
		assertNotEquals(100, code(BaseDataService.order_comment(1, 1, "1:5:好")));
		assertNotEquals(100, code(BaseDataService.order_recvgoods(2)));
		assertNotEquals(100, code(BaseDataService.order_reqrefund(3, "")));
		assertNotEquals(100, code(BaseDataService.order_comment(2, 2, "3:5:好")));
		assertNotEquals(100, code(BaseDataService.order_comment(2, 1, "1:5:好")));
		// Receiving goods is accepted once on order 1; the repeat is refused because the status
		// has already moved on.
		assertEquals(100, code(BaseDataService.order_recvgoods(1)));
		assertNotEquals(100, code(BaseDataService.order_recvgoods(1)));
		// After an exchange request, order 1 reads status 10; from there a refund is accepted and
		// another exchange is refused.
		assertEquals(100, code(BaseDataService.order_reqexchange(1, "坏了")));
		assertEquals(10, BaseDataService.order_detail(1).getJSONObject("result").getInt("status"));
		assertEquals(100, code(BaseDataService.order_reqrefund(1, "")));
		assertNotEquals(100, code(BaseDataService.order_reqexchange(1, "")));
		// The calls on key 4 below treat this new order as the fourth, after the seed's three.
		String num = BaseDataService.order_genOrder(1, 1, 4, 2, "5.9", "5.9", "null", 1, "1", 37, 3702, 370202, "演示用户", PHONE, "香港中路1号", "x",
				0, 0, 0, 0).getString("orderNum");
		assertNotEquals(100, code(BaseDataService.order_recvgoods(4)));
		// order_complete, keyed by orderNum, is accepted once; after it, cancel is refused and the
		// status reads 5.
		assertEquals(100, code(BaseDataService.order_complete(num, 2)));
		assertNotEquals(100, code(BaseDataService.order_complete(num, 2)));
		assertNotEquals(100, code(BaseDataService.order_cancel(4)));
		assertEquals(5, order(num).getInt("status"));
	}

	@Test
	public void loginRefusesWrongAndEmptyPasswords() throws Exception {
		assertEquals(1, BaseDataService.gr_login(PHONE, PASSWORD).getJSONObject("solution").getInt("memberkey"));
		JSONObject wrong = BaseDataService.gr_login(PHONE, "654321");
		assertNotEquals(100, code(wrong));
		assertEquals("用户名或密码不正确", wrong.getString("msg"));
		// An empty password is refused just like a wrong one.
		assertNotEquals(100, code(BaseDataService.gr_login(PHONE, "")));
	}

	@Test
	public void uploadsAJpegAndFailsWhenTheServerIsAway() throws Exception {
		File jpeg = File.createTempFile("icon", ".jpg");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		assertEquals(100, code(BaseDataService.gr_seticon(1, Collections.singletonList(Collections.singletonMap("path", jpeg.getPath())))));
		String icon = BaseDataService.gr_getUser(1).getJSONObject("result").getString("icon");
		try (InputStream in = new URL(Define.BASEADDR1 + icon).openStream()) {
			// The buffer is one byte longer than the file, so any extra bytes served would change
			// the length compared below.
			byte[] served = new byte[(int) jpeg.length() + 1];
			int n = 0;
			for (int r; (r = in.read(served, n, served.length - n)) > 0;) {
				n += r;
			}
			assertArrayEquals(Files.readAllBytes(jpeg.toPath()), java.util.Arrays.copyOf(served, n));
		}
		jpeg.delete();
		int port;
		// Binding port 0 and closing at once gives a port that was just free, so the login finds
		// no server there.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Both an unreachable port and a path the backend doesn't serve must raise
		// NetConnectionException; the next test's startBackend sets BASEURL again.
		for (String url : new String[] { "http://localhost:" + port + "/", Define.BASEURL + "missing/" }) {
			Define.BASEURL = url;
			try {
				BaseDataService.gr_login(PHONE, PASSWORD);
				fail("no NetConnectionException for " + url);
			} catch (NetConnectionException expected) {
			}
		}
	}
}
