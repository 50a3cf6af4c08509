/*
 * Drives two logged-in flows from the main frame and checks what the screens show: the notices
 * list and one notice's details, then the settings screen's feedback and about pages. Results are
 * read from visible texts, toasts and the WebView's recorded page.
 */
package com.valnenix.lingjie;

import static com.valnenix.lingjie.CommunityTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.webkit.WebView;

import com.valnenix.AppTestBase;
import com.valnenix.tp.MainFrameActivity;

/** Notices from the user centre and settings (feedback, about), logged in. */
public class NoticeSettingsTest extends AppTestBase {

	@Test
	public void noticesListAndDetails() {
		MainFrameActivity main = startApp();
		login(main);
		tap(main.findViewById(R.id.layoutUserF_notice));
		Notice notice = next(main, Notice.class);
		View list = notice.findViewById(R.id.layoutNotice_main);
		// The rows fill in after loading, so the test waits for all three before picking rows by
		// index; row 0 holds the 05-03 notice and the tapped row 1 the 05-02 one.
		waitFor("notices", () -> rows(list).size() == 3);
		assertEquals(asList("优惠券到账", "2024-05-03 09:00:00", "两张优惠券已放入您的账户。"), texts(rows(list).get(0)));
		assertEquals("平台上线公告", title(rows(list).get(2)));
		tap(rows(list).get(1));
		NoticeListDetails details = next(notice, NoticeListDetails.class);
		waitFor("notice details", () -> texts(details).contains("五一配送安排"));
		// The body is compared with its eight leading spaces, so a change to its indentation
		// breaks this check.
		assertTrue(texts(details).containsAll(asList("2024-05-02 09:00:00", "        假期正常配送，部分地区延迟一天。")));
	}

	@Test
	public void settingsSendFeedbackAndShowAbout() {
		MainFrameActivity main = startApp();
		login(main);
		tap(main.findViewById(R.id.tvNewsF_set));
		Set set = next(main, Set.class);
		tap(set.findViewById(R.id.layoutSet_advice));
		Advice advice = next(set, Advice.class);
		// Submitting with an empty text shows a toast and keeps the screen open.
		tap(advice.findViewById(R.id.ivAdvice_submit));
		settle();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(advice.isFinishing());
		type(advice, R.id.Advice_text, "希望增加夜间配送。");
		tap(advice.findViewById(R.id.ivAdvice_submit));
		waitFor("feedback sent", () -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(advice.isFinishing());

		tap(set.findViewById(R.id.layoutSet_aboutUs));
		AboutUs about = next(set, AboutUs.class);
		assertTrue(texts(about).contains("关于领街"));
		// The about page is loaded as data rather than by URL, so its HTML is read from the
		// WebView shadow's last loadDataWithBaseURL call.
		String page = shadowOf((WebView) about.findViewById(R.id.wv_aboutUs)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h3>领街</h3>"));
	}
}
