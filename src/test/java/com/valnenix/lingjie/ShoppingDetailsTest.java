/*
 * Checks the apple's details screen as the home tab opens it: prices, the comment preview with
 * star counts, the picture carousel and full-screen pictures, the HTML detail tab and the full
 * comments tab. Then favourites, which need login and reload their state from the backend, and
 * sharing, whose last shown content is read back through OnekeyShare.getTestLastShown. openApple
 * and stars are the shared helpers for opening the goods and counting lit stars.
 */
package com.valnenix.lingjie;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valnenix.AppTestBase;
import com.valnenix.config.Define;
import com.valnenix.tp.MainFrameActivity;

/** Goods details, favourites, share. */
public class ShoppingDetailsTest extends AppTestBase {

	@Test
	public void detailsShowGoodsPicturesHtmlAndComments() throws Exception {
		ClassifyDetails d = openApple(startApp());
		List<String> t = texts(d);
		assertTrue(t.toString(), t.containsAll(asList("￥5.9", "/ 斤", "￥6.8", "精选红富士苹果，新鲜直达。")));
		// the three newest comments of four, with their scores
		assertTrue(t.toString(), t.containsAll(asList("包装很好", "还会再买", "个头不大", "小红", "演示用户")));
		// The fourth comment, which the comments tab later lists last with 5 stars, is left out of
		// the preview.
		assertFalse(t.contains("很甜，很新鲜"));
		ViewGroup preview = (ViewGroup) d.findViewById(R.id.layoutCD_evaluate);
		assertEquals(asList(5, 4, 3), asList(stars(preview.getChildAt(0)), stars(preview.getChildAt(1)), stars(preview.getChildAt(2))));

		ViewPager carousel = (ViewPager) d.findViewById(R.id.viewpager_cd);
		// The carousel's adapter arrives after loading; two pictures make the indicator read 1 /
		// 2.
		waitFor("carousel", () -> carousel.getAdapter() != null && carousel.getAdapter().getCount() == 2);
		assertTrue(texts(d).containsAll(asList("1", "/", "2")));
		carousel.setCurrentItem(1);
		assertEquals("2", ((TextView) d.findViewById(R.id.tvCD_yuanNo1)).getText().toString());
		// ViewPager places page i at i times its width, so after moving to item 1 the child whose
		// left edge equals the width is the second picture.
		for (int i = 0; i < carousel.getChildCount(); i++) {
			if (carousel.getChildAt(i).getLeft() == carousel.getWidth()) {
				carousel.getChildAt(i).performClick(); // the second picture
			}
		}
		ImagePagerActivity pictures = next(d, ImagePagerActivity.class);
		assertEquals(asList("img/goods2.png", "img/goods3.png"), asList(pictures.getIntent().getStringArrayExtra("image_urls")));
		assertTrue(texts(pictures).contains("2/2"));

		ViewPager tabs = (ViewPager) d.findViewById(R.id.pager_cd);
		tapText(d, "详情");
		assertEquals(1, tabs.getCurrentItem());
		String url = Define.BASEADDR + "/index.php/Service/Main/gr_itemdetail?itemkey=1";
		WebView web = (WebView) d.findViewById(R.id.wv_oauth_cd);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The client loads the redirect target itself, so the last loaded URL becomes the https
		// one.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url.replace("http:", "https:")); // a redirect is followed
		assertEquals(url.replace("http:", "https:"), shadowOf(web).getLastLoadedUrl());
		// Fetches the same detail URL over plain HTTP from the test backend; the \A delimiter
		// reads the whole body as one token.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("产地直供，品质保证，每斤5.9元。"));
		}

		tapText(d, "查看全部 >");
		assertEquals(2, tabs.getCurrentItem());
		Adapter comments = ShoppingTest.adapter(d);
		waitFor("all comments", () -> comments.getCount() == 4);
		List<Integer> scores = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++) {
			scores.add(stars(comments.getView(i, null, null)));
		}
		assertEquals(asList(5, 4, 3, 5), scores);
	}

	@Test
	public void favouritesNeedLoginThenAddCancelAndList() {
		MainFrameActivity main = startApp();
		click(main, R.id.layoutMain_user);
		settle();
		click(main, R.id.layoutNewsF_favor);
		settle();
		// While logged out, the favourites entry only shows a toast and starts no screen.
		assertEquals("尚未登录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		click(main, R.id.layoutMain_home);
		ClassifyDetails d = openApple(main);
		// Tapping 收藏 logged out leads to login, which the test completes from the details screen
		// with the phone account.
		tapText(d, "收藏");
		login(d, PHONE);
		settle(); // the favourite state reloads
		settle();
		tapText(d, "收藏");
		waitFor("favourite", () -> texts(d).contains("取消收藏"));
		// The label is replaced, not added to: no plain 收藏 text remains.
		assertFalse(texts(d).contains("收藏"));
		// Opening the apple again shows the state saved in the backend.
		ClassifyDetails again = openApple(main);
		waitFor("reloaded state", () -> texts(again).contains("取消收藏"));

		click(main, R.id.layoutMain_user);
		settle();
		click(main, R.id.layoutNewsF_favor);
		Favor favor = next(main, Favor.class);
		waitFor("favourites", () -> texts(favor).containsAll(asList(APPLE, "￥5.9")));
		tapText(favor, APPLE);
		// Peeking keeps the intent queued for next(), and the test holds on to it to hand back a
		// result later.
		Intent open = shadowOf(favor).peekNextStartedActivity();
		ClassifyDetails fromFavor = next(favor, ClassifyDetails.class);
		assertEquals(1, open.getIntExtra("itemkey", 0));
		waitFor("cancel shown", () -> texts(fromFavor).contains("取消收藏"));
		tapText(fromFavor, "取消收藏");
		waitFor("cancelled", () -> texts(fromFavor).contains("收藏"));
		// Even a cancelled result makes the favourites list reload, which now finds nothing.
		shadowOf(favor).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor("empty favourites", () -> texts(favor).contains("暂无收藏"));
		assertFalse(texts(favor).contains(APPLE));
	}

	@Test
	public void shareHandsGoodsToShareStandIn() {
		ClassifyDetails d = openApple(startApp());
		Map<String, String> before = OnekeyShare.getTestLastShown();
		tapText(d, "分享");
		// The map is compared by identity, so the wait ends once a new share has been shown.
		waitFor("share", () -> OnekeyShare.getTestLastShown() != before);
		Map<String, String> shown = OnekeyShare.getTestLastShown();
		assertEquals(APPLE, shown.get("title"));
		assertEquals("精选红富士苹果，新鲜直达。", shown.get("text"));
		// The image URL joins BASEADDR1 with the first picture's path, and the local image path
		// ends with the same path.
		assertEquals(Define.BASEADDR1 + "img/goods2.png", shown.get("imageUrl"));
		assertTrue(shown.get("imagePath").endsWith("lingjie/img/goods2.png"));
		assertNull(ShadowToast.getTextOfLatestToast());

		// goods whose details did not load (no longer sold): share says so instead of crashing
		ClassifyDetails gone = Robolectric.buildActivity(ClassifyDetails.class, new Intent().putExtra("itemkey", 999)).setup().get();
		tapText(gone, "分享");
		assertEquals("请稍后再试！", ShadowToast.getTextOfLatestToast());
		// The same map as before means no share was shown.
		assertSame(shown, OnekeyShare.getTestLastShown());
	}

	/** Taps the apple on the home tab and waits for its details and comment preview. */
	private ClassifyDetails openApple(MainFrameActivity main) {
		settle();
		tapText(main, APPLE);
		ClassifyDetails d = next(main, ClassifyDetails.class);
		// The comment count text shows once the preview has loaded.
		waitFor("details", () -> texts(d).containsAll(asList(APPLE, "(4人评论)")));
		return d;
	}

	/** The lit stars of a comment row. */
	private static int stars(View row) {
		int n = 0;
		// A star is lit when its drawable was made from xingji_1, so the count runs from 0 to 5.
		for (int id : new int[] { R.id.CD_DetailsXJ1, R.id.CD_DetailsXJ2, R.id.CD_DetailsXJ3, R.id.CD_DetailsXJ4, R.id.CD_DetailsXJ5 }) {
			n += shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.xingji_1 ? 1 : 0;
		}
		return n;
	}
}
