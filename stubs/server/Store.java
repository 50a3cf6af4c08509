// Part of the small working replacement of the app's PHP backend: the stored state and the rules of every call.
package server;

import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The backend's state and rules: tables of JSON rows, first loaded from seed.json. */
class Store {
	private final JSONObject seed;
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private Map<String, String> f;
	private List<String> files;
	private final Random random = new java.security.SecureRandom();

	Store(String seedText) throws JSONException {
		seed = new JSONObject(seedText);
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String k = it.next();
			JSONArray a = seed.optJSONArray(k);
			if (a != null) for (int j = 0; j < a.length(); j++) t(k).add(a.getJSONObject(j));
		}
	}

	/** Thrown by a rule check; becomes a reply with that code and message. */
	private static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	private static <T> T must(T o, String msg) { if (o == null) throw new Fail(101, msg); return o; }

	private static void check(boolean b, String msg) { if (!b) throw new Fail(101, msg); }

	static int n(String v) {
		try { return Integer.parseInt(v == null ? "" : v.trim()); } catch (NumberFormatException e) { return 0; }
	}

	private String s(String k) { String v = f.get(k); return v == null ? "" : v; }

	private int i(String k) { return n(f.get(k)); }

	private List<JSONObject> t(String name) {
		List<JSONObject> l = tables.get(name);
		if (l == null) tables.put(name, l = new ArrayList<>());
		return l;
	}

	private List<JSONObject> where(String tab, String key, int v) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : t(tab)) if (r.optInt(key) == v) l.add(r);
		return l;
	}

	private JSONObject get(String tab, String key, int v) {
		List<JSONObject> l = where(tab, key, v);
		return l.isEmpty() ? null : l.get(0);
	}

	private int next(String tab, String key) {
		int m = 0;
		for (JSONObject r : t(tab)) m = Math.max(m, r.optInt(key));
		return m + 1;
	}

	private JSONObject mem(int k) { return get("members", "memberkey", k); }

	private JSONObject who(int k) { JSONObject m = mem(k); return m == null ? new JSONObject() : m; }

	private JSONObject goods(int k) { return get("goods", "itemkey", k); }

	private static JSONObject pick(JSONObject r, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, r.opt(k) == null ? "" : r.opt(k));
		return o;
	}

	private static JSONObject ok(Object... kv) throws JSONException {
		JSONObject o = new JSONObject().put("code", 100).put("msg", "成功");
		for (int j = 0; j < kv.length; j += 2) o.put((String) kv[j], kv[j + 1]);
		return o;
	}

	private List<JSONObject> page(List<JSONObject> l) {
		long p = Math.max(1, i("pageNum")), z = i("pageSize") > 0 ? i("pageSize") : 10;
		return l.subList((int) Math.min(l.size(), (p - 1) * z), (int) Math.min(l.size(), p * z));
	}

	private static Comparator<JSONObject> newest(String date, String key) {
		return Comparator.comparing((JSONObject r) -> r.optString(date)).thenComparingInt(r -> r.optInt(key)).reversed();
	}

	private static String now(String fmt) { return new SimpleDateFormat(fmt).format(new Date()); }

	private static double money(double v) { return Math.round(v * 100) / 100.0; }

	/** Province, city and area names of the region tree for the given ids ("" when unknown). */
	private String[] region(int p, int c, int a) {
		String[] r = {"", "", ""};
		for (JSONObject pr : t("provinces")) if (pr.optInt("id") == p) {
			r[0] = pr.optString("name");
			JSONArray cs = pr.optJSONArray("cityArray");
			for (int j = 0; cs != null && j < cs.length(); j++) if (cs.optJSONObject(j).optInt("id") == c) {
				r[1] = cs.optJSONObject(j).optString("name");
				JSONArray as = cs.optJSONObject(j).optJSONArray("areaArray");
				for (int k = 0; as != null && k < as.length(); k++) if (as.optJSONObject(k).optInt("id") == a) r[2] = as.optJSONObject(k).optString("name");
			}
		}
		return r;
	}

	synchronized String lastValCode(String phone) {
		String c = null;
		for (JSONObject r : t("valcodes")) if (phone.equals(r.optString("phone"))) c = r.optString("valCode");
		return c;
	}

	/** Refuses (103) a code other than the last one sent to the phone. */
	private void checkValCode(String phone) {
		if (!s("ValCode").equals(lastValCode(phone))) throw new Fail(103, "验证码不正确");
	}

	private JSONObject tel(String phone) {
		JSONObject m = null;
		for (JSONObject x : t("members")) if (phone.equals(x.optString("tel"))) m = x;
		return m;
	}

	synchronized String member(int k) { JSONObject m = mem(k); return m == null ? null : m.toString(); }

	synchronized String detailHtml(int itemkey) {
		JSONObject g = goods(itemkey);
		return "<html><head><meta charset=\"utf-8\"><title>" + (g == null ? "" : g.optString("name")) + "</title></head><body>"
				+ (g == null ? "<p>商品不存在</p>" : g.optString("detail")) + "</body></html>";
	}

	/** Answers one call ("Module/action") from the stored state; returns the JSON reply text. */
	synchronized String call(String route, Map<String, String> fields, List<String> uploads) {
		f = fields;
		files = uploads;
		try {
			return handle(route).toString();
		} catch (Fail e) {
			return "{\"code\":" + e.code + ",\"msg\":" + JSONObject.quote(e.getMessage()) + "}";
		} catch (JSONException | RuntimeException e) {
			return "{\"code\":102,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
	}

	private JSONObject handle(String route) throws JSONException {
		JSONArray res = new JSONArray();
		JSONObject m, r;
		switch (route) {
		// Members
		case "Member/gr_register": {
			String ln = s("loginName");
			check(!ln.isEmpty() && !s("pwd").isEmpty(), "参数错误");
			checkValCode(ln);
			for (JSONObject x : t("members")) if (ln.equals(x.optString("loginName")) || ln.equals(x.optString("tel"))) throw new Fail(101, "用户名已存在");
			t("members").add(new JSONObject().put("memberkey", next("members", "memberkey")).put("loginName", ln).put("tel", ln)
					.put("pwd", s("pwd")).put("name", s("name")).put("icon", seed.optString("defaultIcon"))
					.put("provinceId", i("provinceId")).put("cityId", i("cityId")));
			t("valcodes").removeIf(x -> ln.equals(x.optString("phone")));
			return ok();
		}
		case "Member/gr_login": {
			String ln = s("loginName"), p = s("pwd");
			for (JSONObject x : t("members"))
				if (!ln.isEmpty() && !p.isEmpty() && (ln.equals(x.optString("loginName")) || ln.equals(x.optString("tel"))) && p.equals(x.optString("pwd")))
					return ok("solution", pick(x, "memberkey", "name", "tel", "icon"));
			throw new Fail(101, "用户名或密码不正确");
		}
		case "Member/platformlogin": {
			String pf = s("Platform"), uid = s("Uid");
			check(!pf.isEmpty() && !uid.isEmpty(), "参数错误");
			m = null;
			for (JSONObject x : t("members")) if (pf.equals(x.optString("platform")) && uid.equals(x.optString("uid"))) m = x;
			if (m == null) t("members").add(m = new JSONObject().put("memberkey", next("members", "memberkey")).put("loginName", "").put("tel", "").put("pwd", "")
					.put("name", s("Name").isEmpty() ? pf + "用户" : s("Name")).put("icon", seed.optString("defaultIcon")).put("platform", pf).put("uid", uid));
			return ok("solution", pick(m, "memberkey", "name", "tel", "icon"));
		}
		case "Member/gr_getUser":
			return ok("result", pick(must(mem(i("id")), "用户不存在"), "name", "tel", "icon", "pwd"));
		case "Member/gr_seticon":
			m = must(mem(i("id")), "用户不存在");
			check(!files.isEmpty(), "没有图片");
			m.put("icon", files.get(files.size() - 1));
			return ok();
		case "Member/gr_changeinfo":
			m = must(mem(i("id")), "用户不存在");
			m.put("name", s("name"));
			if (i("provinceId") != 0) m.put("provinceId", i("provinceId"));
			if (i("cityId") != 0) m.put("cityId", i("cityId"));
			return ok();
		case "Member/gr_changePwd":
			m = must(mem(i("id")), "用户不存在");
			check(m.optString("pwd").equals(s("pwd")), "原密码错误");
			check(!s("newPwd").isEmpty(), "新密码为空");
			m.put("pwd", s("newPwd"));
			return ok();
		case "Member/gr_setPwd":
			m = must(tel(s("loginName")), "用户不存在");
			checkValCode(s("loginName"));
			check(!s("newPwd").isEmpty(), "新密码为空");
			m.put("pwd", s("newPwd"));
			t("valcodes").removeIf(x -> s("loginName").equals(x.optString("phone")));
			return ok();
		case "Member/gr_getDefaultDevAddr": {
			List<JSONObject> l = where("addresses", "memberkey", i("memberkey"));
			check(!l.isEmpty(), "no address");
			return ok("result", pick(l.get(0), "devaddrkey", "provinceId", "cityId", "areaId", "recipients", "phone", "detailAddr", "provinceName", "cityName", "areaName"));
		}
		case "Member/gr_addDevAddr": {
			must(mem(i("id")), "用户不存在");
			check(!s("recipients").isEmpty() && !s("phone").isEmpty() && !s("detailAddr").isEmpty(), "信息不完整");
			String[] rn = region(i("province"), i("city"), i("area"));
			t("addresses").add(new JSONObject().put("devaddrkey", next("addresses", "devaddrkey")).put("memberkey", i("id"))
					.put("provinceId", i("province")).put("cityId", i("city")).put("areaId", i("area"))
					.put("province", rn[0]).put("city", rn[1]).put("area", rn[2]).put("provinceName", rn[0]).put("cityName", rn[1]).put("areaName", rn[2])
					.put("detailAddr", s("detailAddr")).put("recipients", s("recipients")).put("phone", s("phone")));
			return ok();
		}
		case "Member/gr_getDevAddr":
			for (JSONObject x : where("addresses", "memberkey", i("id")))
				res.put(pick(x, "devaddrkey", "provinceId", "cityId", "areaId", "province", "city", "area", "detailAddr", "recipients", "phone"));
			return ok("results", res);
		case "Member/gr_delDevAddr":
			check(t("addresses").remove(must(get("addresses", "devaddrkey", i("devaddrkey")), "地址不存在")), "");
			return ok();
		// System
		case "System/sendMessageValCode":
		case "System/sendFindPwdMessageValCode":
			check(s("Phone").matches("\\d{11}"), "手机号码不正确");
			if (route.endsWith("FindPwdMessageValCode")) must(tel(s("Phone")), "用户不存在");
			// the code is made here and goes only to the phone (the outbox); gr_register and gr_setPwd check it
			t("valcodes").add(new JSONObject().put("phone", s("Phone")).put("valCode", String.valueOf(1000 + random.nextInt(9000))).put("createDate", now("yyyy-MM-dd HH:mm:ss")));
			return ok();
		case "System/feedback":
			check(!s("content").trim().isEmpty(), "内容为空");
			t("feedback").add(new JSONObject().put("memberkey", i("memberkey")).put("content", s("content")).put("createDate", now("yyyy-MM-dd HH:mm:ss")));
			return ok();
		case "System/getNotice": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : t("notices")) if (x.optInt("memberkey") == 0 || x.optInt("memberkey") == i("memberkey")) l.add(x);
			l.sort(newest("createDate", "noticekey"));
			for (JSONObject x : l) res.put(pick(x, "noticekey", "title", "content", "createDate"));
			return ok("results", res);
		}
		case "System/getNoticeDetail":
			return ok("result", pick(must(get("notices", "noticekey", i("noticekey")), "公告不存在"), "title", "content", "createDate"));
		// Catalogue, favourites, regions, coupons
		case "Main/gr_adlist":
			for (JSONObject x : t("banners")) res.put(pick(x, "bannerkey", "img", "type", "url"));
			return ok("results", res);
		case "Main/gr_provinceList":
			return ok("results", new JSONArray(t("provinces")));
		case "Main/gr_provinceAllList":
			for (JSONObject p : t("provinces")) {
				JSONArray cs = p.optJSONArray("cityArray"), ml = new JSONArray();
				for (int j = 0; cs != null && j < cs.length(); j++) ml.put(pick(cs.getJSONObject(j), "id", "name"));
				res.put(pick(p, "id", "name").put("mapList", ml));
			}
			return ok("results", res);
		case "Main/getIndexList":
			for (JSONObject g : t("goods")) if (g.optInt("recommend") == 1) res.put(card(g));
			return ok("result1", res);
		case "Main/gr_homecatlist":
			for (JSONObject x : t("categories")) if (i("shopType") == 0 || x.optInt("shopType") == i("shopType")) res.put(pick(x, "itemcategorykey", "name"));
			return ok("results", res);
		case "Main/gr_subcatList":
			for (JSONObject x : where("subcategories", "itemcategorykey", i("itemcategorykey"))) res.put(pick(x, "subitemcategorykey", "name", "img"));
			return ok("results", res);
		case "Main/gr_allGoodsList": {
			int c = i("itemcategorykey"), sc = i("subitemcategorykey"), st = i("shopType"), sk = i("shopkey"), ot = i("orderType");
			String kw = "null".equals(s("keyWord")) ? "" : s("keyWord").trim();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : t("goods"))
				if ((c == 0 || g.optInt("itemcategorykey") == c) && (sc == 0 || g.optInt("subitemcategorykey") == sc)
						&& (st == 0 || g.optInt("shopType") == st) && (sk == 0 || g.optInt("shopkey") == sk) && g.optString("name").contains(kw)) l.add(g);
			Comparator<JSONObject> by = ot == 2 || ot == 3 ? Comparator.comparingDouble((JSONObject g) -> g.optDouble("discountPrice"))
					: Comparator.comparingInt((JSONObject g) -> -g.optInt("soldNum"));
			l.sort((ot == 3 ? by.reversed() : by).thenComparingInt(g -> g.optInt("itemkey")));
			for (JSONObject g : page(l)) res.put(card(g));
			return ok("results", res);
		}
		case "Main/gr_goodDetail":
			return ok("result", pick(must(goods(i("id")), "商品不存在"), "itemkey", "name", "thumb", "imgs", "introduce", "discountPrice", "price", "unit", "soldNum"));
		case "Main/gr_goodComment": {
			List<JSONObject> l = where("comments", "itemkey", i("id"));
			l.sort(newest("createdate", "commentkey"));
			for (JSONObject x : page(l)) {
				JSONObject w = who(x.optInt("memberkey"));
				res.put(pick(x, "content", "createdate", "score").put("icon", w.optString("icon")).put("userName", w.optString("name")));
			}
			return ok("totleCount", l.size(), "results", res);
		}
		case "Main/getSearhKeyWordList":
			for (JSONObject x : t("keywords")) res.put(pick(x, "name"));
			return ok("results", res);
		case "Main/gr_existFavor":
			return ok("solution", favor() == null ? 0 : 1);
		case "Main/gr_addFavor":
			must(mem(i("userId")), "用户不存在");
			must(goods(i("goodId")), "商品不存在");
			if (favor() == null) t("favors").add(new JSONObject().put("favorkey", next("favors", "favorkey")).put("memberkey", i("userId")).put("itemkey", i("goodId")));
			return ok();
		case "Main/gr_cancleFavor":
			t("favors").remove(must(favor(), "未收藏"));
			return ok();
		case "Main/gr_favorList": {
			List<JSONObject> l = where("favors", "memberkey", i("userId"));
			Collections.reverse(l);
			for (JSONObject x : page(l)) {
				JSONObject g = goods(x.optInt("itemkey"));
				if (g != null) res.put(pick(g, "itemkey", "thumb", "name", "discountPrice"));
			}
			return ok("results", res);
		}
		case "Main/getCouponsList":
			for (JSONObject x : where("coupons", "memberkey", i("memberkey"))) if (usable(x)) res.put(pick(x, "couponskey", "couponsPrice", "createDate", "endDate"));
			return ok("results", res);
		// Cart
		case "ShopCar/gr_addCart": {
			must(mem(i("id")), "用户不存在");
			JSONObject g = must(goods(i("goodId")), "商品不存在");
			r = null;
			for (JSONObject x : where("carts", "memberkey", i("id"))) if (x.optInt("itemkey") == i("goodId")) r = x;
			if (r == null) t("carts").add(r = new JSONObject().put("shopcarkey", next("carts", "shopcarkey")).put("memberkey", i("id")).put("itemkey", i("goodId")).put("num", 0));
			r.put("num", r.optInt("num") + Math.max(1, i("num"))).put("price", g.optDouble("discountPrice"));
			return ok();
		}
		case "ShopCar/gr_cartItemNum": {
			int sum = 0;
			double tot = 0;
			for (JSONObject x : where("carts", "memberkey", i("id"))) {
				sum += x.optInt("num");
				tot += x.optInt("num") * x.optDouble("price");
			}
			return ok("carItemNum", String.valueOf(sum), "totlePrice", money(tot));
		}
		case "ShopCar/gr_cartList":
			for (JSONObject x : page(where("carts", "memberkey", i("id")))) res.put(cartRow(x));
			return ok("results", res);
		case "ShopCar/gr_delCart": {
			int gone = 0;
			for (String id : s("ids").split(",")) if (t("carts").remove(get("carts", "shopcarkey", n(id)))) gone++;
			check(gone > 0, "购物车商品不存在");
			return ok();
		}
		case "ShopCar/gr_modiCart": {
			String[] ids = s("id").split(","), nums = s("num").split(",");
			check(ids.length == nums.length, "参数错误");
			List<JSONObject> rows = new ArrayList<>();
			for (String id : ids) rows.add(must(get("carts", "shopcarkey", n(id)), "购物车商品不存在"));
			for (int j = 0; j < ids.length; j++) res.put(cartRow(rows.get(j).put("num", Math.max(1, n(nums[j])))));
			return ok("results", res);
		}
		// Orders
		case "Order/order_genOrder":
			return genOrder();
		case "Order/order_complete":
			r = null;
			for (JSONObject x : t("orders")) if (x.optString("orderNum").equals(s("orderNum"))) r = x;
			check(must(r, "订单不存在").optInt("status") == 1, "订单状态不符");
			r.put("status", 5);
			if (i("orderPaymentTypeName") > 0) r.put("payType", i("orderPaymentTypeName"));
			return ok();
		case "Order/gr_orderList": {
			List<Integer> st = i("type") == 2 ? Arrays.asList(3, 8, 9) : Arrays.asList(1, 2, 4, 5, 6, 7, 10);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : where("orders", "memberkey", i("memberkey"))) if (st.contains(x.optInt("status"))) l.add(x);
			l.sort(newest("orderDate", "memberorderkey"));
			for (JSONObject x : page(l)) {
				res.put(pick(x, "memberorderkey", "orderNum", "status", "remark", "orderDate", "reallyPay").put("mapList", lines(x, "itemName")));
			}
			return ok("results", res);
		}
		case "Order/order_detail":
			r = must(get("orders", "memberorderkey", i("memberorderkey")), "订单不存在");
			return ok("result", pick(r, "memberorderkey", "status", "payType", "orderNum", "amount", "reallyPay", "orderDate", "recipients", "phone", "detailAddr", "remark")
					.put("goodsList", lines(r, "name")));
		case "Order/order_cancel":
			r = move(3, 1);
			JSONObject cp = get("coupons", "couponskey", r.optInt("couponskey"));
			if (cp != null) cp.put("used", 0);
			return ok();
		case "Order/order_recvgoods":
			move(7, 6);
			return ok();
		case "Order/order_reqrefund":
			move(4, 2, 5, 6, 7, 10).put("refundReason", s("content"));
			return ok();
		case "Order/order_reqexchange":
			move(10, 6, 7).put("exchangeReason", s("content"));
			return ok();
		case "Order/order_comment":
			return comment();
		// Community
		case "News/getMainColumnList":
			for (JSONObject x : t("columns")) res.put(pick(x, "maincolumkey", "columName", "thumb"));
			return ok("results", res);
		case "News/getSubColumnList":
			for (JSONObject x : where("subcolumns", "maincolumkey", i("maincolumkey"))) res.put(pick(x, "subcolumkey", "columName"));
			return ok("results", res);
		case "News/getPostList": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : t("posts"))
				if ((i("maincolumkey") == 0 || x.optInt("maincolumkey") == i("maincolumkey")) && (i("subcolumkey") == 0 || x.optInt("subcolumkey") == i("subcolumkey"))) l.add(x);
			l.sort(Comparator.comparingInt((JSONObject x) -> x.optInt("isTop")).reversed().thenComparing(newest("createDate", "postkey")));
			for (JSONObject x : page(l)) {
				res.put(pick(x, "postkey", "isTop", "title", "content", "imgs", "createDate", "lookNum", "commentNum").put("memberName", who(x.optInt("memberkey")).optString("name")));
			}
			return ok("results", res);
		}
		case "News/getPostDetail": {
			r = must(get("posts", "postkey", i("postkey")), "帖子不存在");
			r.put("lookNum", r.optInt("lookNum") + 1);
			JSONObject w = who(r.optInt("memberkey"));
			return ok("result", pick(r, "postkey", "title", "lookNum", "commentNum", "content", "imgs").put("createDate1", r.optString("createDate"))
					.put("name", w.optString("name")).put("icon", w.optString("icon")));
		}
		case "News/getPostComment": {
			List<JSONObject> l = where("postcomments", "postkey", i("postkey"));
			l.sort(newest("createDate", "commentkey"));
			for (JSONObject x : page(l)) {
				JSONObject w = who(x.optInt("memberkey"));
				res.put(pick(x, "createDate", "content").put("name", w.optString("name")).put("icon", w.optString("icon")));
			}
			return ok("count", l.size(), "results", res);
		}
		case "News/addPostComment":
			must(mem(i("memberkey")), "用户不存在");
			r = must(get("posts", "postkey", i("postkey")), "帖子不存在");
			check(!s("content").trim().isEmpty(), "内容为空");
			t("postcomments").add(new JSONObject().put("commentkey", next("postcomments", "commentkey")).put("postkey", i("postkey"))
					.put("memberkey", i("memberkey")).put("content", s("content")).put("createDate", now("yyyy-MM-dd HH:mm:ss")));
			r.put("commentNum", r.optInt("commentNum") + 1);
			return ok();
		case "News/addPost": {
			must(mem(i("memberkey")), "用户不存在");
			JSONObject sub = must(get("subcolumns", "subcolumkey", i("subcolumkey")), "栏目不存在");
			check(!s("title").trim().isEmpty(), "标题为空");
			t("posts").add(new JSONObject().put("postkey", next("posts", "postkey")).put("maincolumkey", sub.optInt("maincolumkey")).put("subcolumkey", i("subcolumkey"))
					.put("memberkey", i("memberkey")).put("title", s("title")).put("content", s("content")).put("imgs", String.join(",", files))
					.put("isTop", 0).put("lookNum", 0).put("commentNum", 0).put("createDate", now("yyyy-MM-dd HH:mm:ss")));
			return ok();
		}
		default:
			throw new Fail(104, "未知接口 " + route);
		}
	}

	private static JSONObject card(JSONObject g) throws JSONException {
		return pick(g, "itemkey", "thumb", "name", "discountPrice", "price", "unit", "soldNum");
	}

	private JSONObject cartRow(JSONObject x) throws JSONException {
		JSONObject g = goods(x.optInt("itemkey"));
		return pick(x, "shopcarkey", "itemkey", "num", "price").put("id", x.optInt("shopcarkey"))
				.put("thumb", g == null ? "" : g.optString("thumb")).put("goodName", g == null ? "" : g.optString("name"));
	}

	private JSONObject favor() {
		for (JSONObject x : where("favors", "memberkey", i("userId"))) if (x.optInt("itemkey") == i("goodId")) return x;
		return null;
	}

	private static boolean usable(JSONObject c) {
		return c.optInt("used") == 0 && c.optString("endDate").compareTo(now("yyyy-MM-dd")) >= 0;
	}

	/** The order's lines with goods name (under nameKey) and picture. */
	private JSONArray lines(JSONObject o, String nameKey) throws JSONException {
		JSONArray a = new JSONArray(), l = o.getJSONArray("lines");
		for (int j = 0; j < l.length(); j++) {
			JSONObject x = l.getJSONObject(j), g = goods(x.optInt("itemkey"));
			a.put(pick(x, "itemkey", "num", "price").put("memberorderkey", o.optInt("memberorderkey"))
					.put("img", g == null ? "" : g.optString("thumb")).put(nameKey, g == null ? "" : g.optString("name")));
		}
		return a;
	}

	/** Moves the order named by memberorderkey to status to, if it is in one of the from statuses. */
	private JSONObject move(int to, Integer... from) throws JSONException {
		JSONObject o = must(get("orders", "memberorderkey", i("memberorderkey")), "订单不存在");
		check(Arrays.asList(from).contains(o.optInt("status")), "订单状态不符");
		return o.put("status", to);
	}

	private JSONObject genOrder() throws JSONException {
		JSONObject m = must(mem(i("grUserId")), "用户不存在");
		int mk = m.optInt("memberkey");
		JSONArray lines = new JSONArray();
		List<JSONObject> rows = new ArrayList<>();
		if (i("genType") == 1) {
			String[] ids = s("itemIds").split(","), q = s("quantity").split(",");
			for (int j = 0; j < ids.length; j++) {
				JSONObject r = get("carts", "shopcarkey", n(ids[j]));
				check(r != null && r.optInt("memberkey") == mk, "购物车商品不存在");
				rows.add(r);
				lines.put(new JSONObject().put("itemkey", r.optInt("itemkey")).put("num", j < q.length && n(q[j]) > 0 ? n(q[j]) : r.optInt("num")));
			}
		} else lines.put(new JSONObject().put("itemkey", i("goodsId")).put("num", Math.max(1, i("quantity"))));
		double amount = 0, off = 0;
		for (int j = 0; j < lines.length(); j++) {
			JSONObject x = lines.getJSONObject(j), g = must(goods(x.optInt("itemkey")), "商品不存在");
			x.put("price", g.optDouble("discountPrice"));
			amount += x.optInt("num") * g.optDouble("discountPrice");
		}
		JSONObject cp = null;
		if (i("couponskey") > 0) {
			cp = must(get("coupons", "couponskey", i("couponskey")), "优惠券不存在");
			check(cp.optInt("memberkey") == mk && usable(cp), "优惠券不可用");
			off = cp.optDouble("couponsPrice");
			cp.put("used", 1);
		}
		for (int j = 0; j < lines.length(); j++) {
			JSONObject g = goods(lines.getJSONObject(j).optInt("itemkey"));
			g.put("soldNum", g.optInt("soldNum") + lines.getJSONObject(j).optInt("num"));
		}
		t("carts").removeAll(rows);
		int key = next("orders", "memberorderkey");
		String num = now("yyyyMMddHHmmss") + String.format("%04d", key), pay = String.valueOf(money(Math.max(0, amount - off)));
		String[] rn = region(i("provinceId"), i("ctId"), i("areaId"));
		String addr = rn[0] + rn[1] + rn[2];
		t("orders").add(new JSONObject().put("memberorderkey", key).put("memberkey", mk).put("orderNum", num).put("status", 1)
				.put("payType", i("orderPaymentTypeName")).put("remark", s("remark")).put("orderDate", now("yyyy-MM-dd HH:mm:ss"))
				.put("amount", money(amount)).put("reallyPay", money(Math.max(0, amount - off))).put("couponskey", cp == null ? 0 : i("couponskey"))
				.put("recipients", s("recipients")).put("phone", s("phone")).put("detailAddr", s("detailAddr").startsWith(addr) ? s("detailAddr") : addr + s("detailAddr"))
				.put("lines", lines));
		return ok("solution", "订单已生成，应付￥" + pay, "orderNum", num);
	}

	private JSONObject comment() throws JSONException {
		JSONObject o = must(get("orders", "memberorderkey", i("memberorderkey")), "订单不存在");
		must(mem(i("memberkey")), "用户不存在");
		check(o.optInt("memberkey") == i("memberkey") && o.optInt("status") == 7, "订单状态不符");
		Set<Integer> items = new HashSet<>();
		JSONArray l = o.getJSONArray("lines");
		for (int j = 0; j < l.length(); j++) items.add(l.getJSONObject(j).optInt("itemkey"));
		List<JSONObject> add = new ArrayList<>();
		int key = next("comments", "commentkey");
		for (String e : s("comment").split(",(?=\\d+:\\d*:)")) {
			String[] p = e.split(":", 3);
			check(items.contains(n(p[0])), "商品不在订单中");
			add.add(new JSONObject().put("commentkey", key++).put("itemkey", n(p[0])).put("memberkey", i("memberkey"))
					.put("score", Math.max(0, Math.min(5, p.length > 1 ? n(p[1]) : 5))).put("content", p.length > 2 && !p[2].isEmpty() ? p[2] : "满意")
					.put("createdate", now("yyyy-MM-dd HH:mm:ss")));
		}
		t("comments").addAll(add);
		o.put("status", 8);
		return ok();
	}
}
