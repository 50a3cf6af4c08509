/*
 * Covers the community: column tiles on the near tab open NearList, whose ViewPager holds one
 * paged XListView per sub-column; a post opens NearListDetails, comments are paged in MoreComment,
 * and Posting writes new posts with gallery or camera pictures. A screen that another one starts
 * is built from the Intent it started, and its result is handed back with receiveResult. The
 * helpers read list rows by asking each adapter for its views directly, so rows that are off
 * screen are included. openColumn waits out NearList's delayed second load, so the checks run on a
 * list that has stopped changing.
 */
package com.valnenix.lingjie;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valnenix.AppTestBase;
import com.valnenix.tp.MainFrameActivity;

import me.maxwin.view.XListView;
import android.content.*;

/** The community: columns, posts, pictures, comments and new posts. */
public class CommunityTest extends AppTestBase {

	/**
	 * The first column: three tiles, the sub-column tabs, a first page of 10 rows with the pinned
	 * post on top, paging to 13 through the footer, switching tabs, and a column that has no
	 * sub-columns.
	 */
	@Test
	public void columnsOpenTabsOfPostsPinnedFirstAndPaged() {
		MainFrameActivity main = startApp();
		NearList list = openColumn(main, 0);
		assertEquals(asList("邻里圈", ">", "二手闲置", ">", "便民服务", ">"), texts(main.findViewById(R.id.layoutNear_main)));
		assertTrue(texts(list).containsAll(asList("邻里圈", "生活分享", "求助问答")));
		List<View> rows = rows(current(list));
		assertEquals(10, rows.size());
		// Row 0 is pinned, so its texts start with the 置顶 mark, which title skips.
		assertEquals(asList("置顶", "生活分享第5帖", "今天小区里的第5件趣事。"), texts(rows.get(0)));
		assertEquals("生活分享第2帖", texts(rows.get(1)).get(1));
		// A full row: title, body, writer, time, then the view and comment labels, each followed
		// by its count.
		assertEquals(asList("生活分享第13帖", "今天小区里的第13件趣事。", "小红", "2024-05-14 12:00:00", "浏览 ", "39", "评论 ", "0"), texts(rows.get(2)));
		// Row 2 has no image span in its title, and row 3 has exactly one, the picture mark.
		assertFalse(hasPictureMark(rows.get(2)));
		assertTrue(hasPictureMark(rows.get(3)));
		// Tapping the footer loads page 2: 10 rows plus 3 more gives 13, and the last one is post
		// 1.
		tap(footer(current(list)));
		waitFor("page 2", () -> rows(current(list)).size() == 13);
		assertEquals("生活分享第1帖", title(rows(current(list)).get(12)));

		ViewPager pager = (ViewPager) list.findViewById(R.id.pager_near);
		tap(tab(list, "求助问答"));
		// Tapping a tab moves the pager to that tab's index, here 1; its list loads in the
		// background.
		assertEquals(1, pager.getCurrentItem());
		waitFor("second tab", () -> title(rows(current(list)).get(0)).equals("谁家有梯子借用？"));
		pager.setCurrentItem(0); // a swipe back
		assertEquals("生活分享第5帖", title(rows(current(list)).get(0)));

		Dialog before = ShadowDialog.getLatestDialog(); // a column with no sub-columns yet: its title, no tabs
		NearList none = Robolectric.buildActivity(NearList.class, new Intent(main, NearList.class).putExtra("maincolumkey", "4").putExtra("columName", "新栏目")).setup().get();
		// Comparing with the dialog captured before rules out an older dialog; the wait holds
		// until a new one has shown and closed, which is when this column's load has ended.
		waitFor("no sub-columns", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(none).contains("新栏目"));
		// With no sub-columns, the tab strip ll_main gets no children.
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.ll_main)).getChildCount());
	}

	@Test
	public void postDetailsShowPicturesAndTakeAComment() {
		MainFrameActivity main = startApp();
		login(main);
		// Post 8 is opened after a login, so the comment below is sent.
		NearListDetails details = openPost(openColumn(main, 0), "生活分享第8帖");
		assertTrue(texts(details).containsAll(asList("老王", "2024-05-09 12:00:00", "生活分享第8帖", "25", "0", "今天小区里的第8件趣事。")));
		// find collects every picture view under the picture block, and post 8 has two.
		List<View> pictures = find(details.findViewById(R.id.layoutNearD_image), R.id.ivNearD_imgView_image);
		assertEquals(2, pictures.size());
		assertEquals(View.GONE, details.findViewById(R.id.layoutNearD_main1).getVisibility());
		// Tapping the second picture opens the pager at it, so the indicator reads 2/2.
		tap(pictures.get(1));
		ImagePagerActivity pager = next(details, ImagePagerActivity.class);
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());

		tap(details.findViewById(R.id.tvNearD_comment));
		// An empty comment is refused with a toast and is not sent.
		tap(details.findViewById(R.id.tvNearD_submit));
		settle();
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		type(details, R.id.etNearD_text, "拍得真好");
		tap(details.findViewById(R.id.tvNearD_submit));
		View comments = details.findViewById(R.id.layoutNearD_main);
		waitFor("the comment", () -> texts(comments).contains("拍得真好"));
		assertTrue(texts(comments).contains("演示用户"));
		// After the comment is sent, the count goes from 0 to 1 and the bottom area is hidden
		// again, unlike the logged-out case in commentsRefusedWhenEmptyOrNotLoggedIn.
		assertEquals("1", text(details, R.id.tvNearD_num2));
		assertEquals(View.GONE, details.findViewById(R.id.layoutNearD_bottom).getVisibility());
	}

	@Test
	public void moreCommentsArePagedAndAnAddedOneReloadsTheDetails() {
		MainFrameActivity main = startApp();
		login(main);
		NearListDetails details = openPost(openColumn(main, 0), "生活分享第2帖");
		View comments = details.findViewById(R.id.layoutNearD_main);
		waitFor("first comment", () -> texts(comments).contains("已收到"));
		tap(details.findViewById(R.id.layoutNearD_more));
		Intent more = shadowOf(details).getNextStartedActivity();
		// MoreComment is built from the Intent that was taken, and that Intent is kept to hand its
		// result back to details.
		MoreComment mc = Robolectric.buildActivity(MoreComment.class, more).setup().get();
		View list = mc.findViewById(R.id.layoutMC_main);
		waitFor("comments", () -> rows(list).size() == 1);
		// Ten comments, each shown in the top row once sent; the first page then holds 10 rows,
		// which pushes the older comment to page 2.
		for (int i = 1; i <= 10; i++) {
			String text = "第" + i + "条评论";
			tap(mc.findViewById(R.id.tvMC_comment));
			type(mc, R.id.etMC_text, text);
			tap(mc.findViewById(R.id.tvMC_submit));
			waitFor(text, () -> texts(rows(list).get(0)).contains(text));
			assertEquals(View.GONE, mc.findViewById(R.id.layoutMC_bottom).getVisibility());
		}
		assertEquals(10, rows(list).size());
		assertEquals("演示用户", title(rows(list).get(0)));
		tap(footer(list));
		// Page 2 adds that older comment: 10 + 1 = 11 rows, with it last.
		waitFor("page 2", () -> rows(list).size() == 11);
		assertTrue(texts(rows(list).get(10)).contains("已收到"));

		tap(mc.findViewById(R.id.ivMC_back));
		assertTrue(mc.isFinishing());
		// Back finishes MoreComment; handing its result to details makes details load the post
		// again, so the newest comment shows.
		shadowOf(details).receiveResult(more, shadowOf(mc).getResultCode(), null);
		waitFor("details reload", () -> texts(comments).contains("第10条评论"));
		// Worked numbers: the count reads 11, but the details list shows 8 comments.
		assertEquals(8, find(comments, R.id.tvNearC_viewContent).size());
		assertEquals("11", text(details, R.id.tvNearD_num2));
	}

	@Test
	public void newPostWithPicturesFromGalleryAndCamera() throws Exception {
		MainFrameActivity main = startApp();
		login(main);
		NearList list = openColumn(main, 1); // written on the first tab, 家居, listed there
		tap(list.findViewById(R.id.ivNearList_write));
		Intent write = shadowOf(list).getNextStartedActivity();
		Posting posting = Robolectric.buildActivity(Posting.class, write).setup().get();
		// Posting's header shows the column's name, here the second tile's.
		assertEquals("二手闲置", text(posting, R.id.tvPosting_title));
		type(posting, R.id.etPosting_title, "周末跳蚤市场");
		type(posting, R.id.etPosting_content, "周六上午在小区广场，欢迎参加。");
		// Five pictures: the first three from the gallery, the last two from the camera.
		for (int i = 0; i < 5; i++) {
			addPicture(posting, i < 3);
		}
		assertEquals(5, thumbs(posting));
		tap(posting.findViewById(R.id.ivPosting_picture));
		// All five thumbnail slots are full, so a sixth add is refused with a toast.
		assertEquals("最多上传5张图片", ShadowToast.getTextOfLatestToast());
		tap(posting.findViewById(R.id.tvPosting_submit));
		waitFor("the post to be sent", posting::isFinishing);
		// Posting finishes with result code 2; handing that to NearList makes it reload, and the
		// new post comes first.
		assertEquals(2, shadowOf(posting).getResultCode());
		shadowOf(list).receiveResult(write, 2, null);
		waitFor("the new post", () -> title(rows(current(list)).get(0)).startsWith("周末跳蚤市场"));
		assertTrue(hasPictureMark(rows(current(list)).get(0)));
		NearListDetails details = openPost(list, "周末跳蚤市场");
		// All five pictures are uploaded and shown in the post's details.
		assertEquals(5, find(details.findViewById(R.id.layoutNearD_image), R.id.ivNearD_imgView_image).size());
	}

	@Test
	public void postingRefusesIncompletePostsAndUnknownWriterAndDeletesPictures() throws Exception {
		NearList list = openColumn(startApp(), 0);
		tap(list.findViewById(R.id.ivNearList_write));
		ActivityController<Posting> controller = Robolectric.buildActivity(Posting.class, shadowOf(list).getNextStartedActivity()).setup();
		Posting posting = controller.get();
		// Each pair leaves the title, the content or both empty; ShadowToast.reset before every
		// tap makes sure the toast checked comes from that tap.
		for (String[] post : new String[][] { { "", "" }, { "标题", "" }, { "", "内容" } }) {
			type(posting, R.id.etPosting_title, post[0]);
			type(posting, R.id.etPosting_content, post[1]);
			ShadowToast.reset();
			tap(posting.findViewById(R.id.tvPosting_submit));
			assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
		}
		addPicture(posting, true);
		addPicture(posting, false);
		// One gallery and one camera picture; tapping the second thumbnail opens the preview at 2
		// of 2.
		tap(posting.findViewById(R.id.ivPosting_Img1));
		assertEquals(View.VISIBLE, posting.findViewById(R.id.layoutPosting_all1).getVisibility());
		assertEquals("2/2", text(posting, R.id.tvPosting_num1) + "/" + text(posting, R.id.tvPosting_num2));
		// Delete removes the previewed picture, leaving 1 thumbnail, and closes the preview.
		tap(posting.findViewById(R.id.tvPosting_delete));
		assertEquals(1, thumbs(posting));
		assertEquals(View.GONE, posting.findViewById(R.id.layoutPosting_all1).getVisibility());

		type(posting, R.id.etPosting_title, "标题"); // nobody has logged in: the server refuses the writer
		tap(posting.findViewById(R.id.tvPosting_submit));
		// The refusal comes back from the server, so the test waits for the toast, and Posting
		// stays open.
		waitFor("refusal", () -> "发帖失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(posting.isFinishing());

		tap(posting.findViewById(R.id.ivPosting_picture)); // Posting is made again while the camera is open
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The camera's output Uri is read from the started Intent before recreation, because the
		// new instance must read the photo from that path.
		Uri photo = shadowOf(posting).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo file is written only after recreate, and the result goes straight to the new
		// instance with request code 0.
		Posting again = controller.recreate().get();
		Files.copy(new File("stubs/server/files/img/post.png").toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		again.onActivityResult(0, Activity.RESULT_OK, null);
		ImageView thumb = (ImageView) again.findViewById(R.id.ivPosting_Img0); // the camera's photo, not a file that is not there
		assertEquals(photo.getPath(), shadowOf(((BitmapDrawable) thumb.getDrawable()).getBitmap()).getCreatedFromPath());
	}

	@Test
	public void commentsRefusedWhenEmptyOrNotLoggedIn() {
		// Nobody logs in here, so the comment typed below is not sent.
		NearListDetails details = openPost(openColumn(startApp(), 0), "生活分享第13帖");
		tap(details.findViewById(R.id.tvNearD_comment));
		type(details, R.id.etNearD_text, "路过");
		tap(details.findViewById(R.id.tvNearD_submit));
		settle();
		// The comment area stays visible, the comment list stays hidden and the count stays 0.
		assertEquals(View.VISIBLE, details.findViewById(R.id.layoutNearD_bottom).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.layoutNearD_main1).getVisibility());
		assertEquals("0", text(details, R.id.tvNearD_num2));

		tap(details.findViewById(R.id.layoutNearD_more));
		MoreComment mc = next(details, MoreComment.class);
		tap(mc.findViewById(R.id.tvMC_comment));
		// An empty submit in MoreComment is refused the same way, and its list has no rows.
		tap(mc.findViewById(R.id.tvMC_submit));
		settle();
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(mc.findViewById(R.id.layoutMC_main)).size());
	}

	/**
	 * Opens the near tab, waits for its three tiles, taps the index-th one, and waits until the
	 * visible tab's list has rows.
	 */
	private NearList openColumn(MainFrameActivity main, int index) {
		tap(main.findViewById(R.id.layoutMain_near));
		ViewGroup tiles = (ViewGroup) main.findViewById(R.id.layoutNear_main);
		waitFor("columns", () -> tiles.getChildCount() == 3);
		tap(tiles.getChildAt(index));
		NearList list = next(main, NearList.class);
		waitFor("posts", () -> list.listView.size() > 0 && rows(current(list)).size() > 0);
		pause(800); // NearList loads the first page again 500 ms after its tabs appear
		// The reload is over once no thread's stack trace mentions BaseXListView, the class name
		// this check looks for.
		waitFor("the reload", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("BaseXListView")));
		settle();
		return list;
	}

	/**
	 * Taps the first row on the current tab whose title starts with the given title and waits for
	 * its details; rows that are not loaded yet are not searched, and no match fails the test.
	 */
	private NearListDetails openPost(NearList list, String title) {
		for (View row : rows(current(list))) {
			if (title(row).startsWith(title)) {
				tap(row);
				NearListDetails d = next(list, NearListDetails.class);
				waitFor("post details", () -> texts(d).contains(title));
				return d;
			}
		}
		throw new AssertionError("no post " + title);
	}

	/** Adds a picture through Posting's dialog; the gallery or camera app answers with a copy of a seed picture. */
	private void addPicture(Posting posting, boolean gallery) throws Exception {
		// Registers MediaScanner as the provider for the MediaStore authority before each add.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)); // a new file name each time
		tap(posting.findViewById(R.id.ivPosting_picture));
		// The positive button picks the gallery, the negative one the camera.
		answer(gallery ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
		Intent asked = shadowOf(posting).getNextStartedActivity();
		// A gallery answer is a new temp file sent back as the result's data Uri; a camera answer
		// fills the EXTRA_OUTPUT file Posting asked for and comes back with no data.
		File photo = gallery ? File.createTempFile("pick", ".png") : new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/server/files/img/post.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(posting).receiveResult(asked, Activity.RESULT_OK, gallery ? new Intent().setData(Uri.fromFile(photo)) : null);
	}

	private static NearList_View current(NearList list) {
		// listView holds one list per tab in pager order, so the pager's current index picks the
		// shown one.
		return (NearList_View) list.listView.get(((ViewPager) list.findViewById(R.id.pager_near)).getCurrentItem());
	}

	/** The rows of a paged list, as the list builds them when scrolled to. */
	static List<View> rows(View list) {
		XListView x = (XListView) list.findViewById(R.id.xListView);
		ListAdapter a = x.getAdapter();
		List<View> out = new ArrayList<View>();
		// getView with no view to reuse builds each row afresh, so rows that are off screen are
		// included; footer views are left out of the count.
		for (int i = 0; i < a.getCount() - x.getFooterViewsCount(); i++) {
			out.add(a.getView(i, null, x));
		}
		return out;
	}

	/** The list's "加载更多" footer, reached by scrolling to the end. */
	private static View footer(View list) {
		XListView x = (XListView) list.findViewById(R.id.xListView);
		// The footer is the adapter's last item, and its first child is the text that is checked
		// and tapped.
		TextView f = (TextView) ((ViewGroup) x.getAdapter().getView(x.getAdapter().getCount() - 1, null, x)).getChildAt(0);
		assertEquals("加载更多", f.getText().toString());
		return f;
	}

	private static View tab(NearList list, String name) {
		ViewGroup tabs = (ViewGroup) list.findViewById(R.id.ll_main);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Only TextView children can match, so other children in the strip are skipped.
			if (tabs.getChildAt(i) instanceof TextView && name.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				return tabs.getChildAt(i);
			}
		}
		throw new AssertionError("no tab " + name);
	}

	/** A row's first text, past a pinned post's "置顶" mark. */
	static String title(View row) {
		List<String> t = texts(row);
		// The title is the first text, or the second when the first is the pin mark.
		return t.get(t.get(0).equals("置顶") ? 1 : 0);
	}

	private static boolean hasPictureMark(View row) {
		CharSequence t = ((TextView) row.findViewById(R.id.tvPost_title)).getText();
		// True only when the title holds exactly one ImageSpan; plain text, which has no spans,
		// gives false.
		return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), ImageSpan.class).length == 1;
	}

	private static int thumbs(Posting p) {
		int n = 0;
		for (int id : new int[] { R.id.ivPosting_Img0, R.id.ivPosting_Img1, R.id.ivPosting_Img2, R.id.ivPosting_Img3, R.id.ivPosting_Img4 }) {
			// Counts the visible slots among the five thumbnail views.
			n += p.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	private static List<View> find(View root, int id) {
		// Walks root and every descendant depth-first, root first, and returns every match, where
		// findViewById gives only one.
		List<View> out = new ArrayList<View>();
		if (root.getId() == id) {
			out.add(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			out.addAll(find(((ViewGroup) root).getChildAt(i), id));
		}
		return out;
	}

	private static String text(Activity a, int id) { // the text a view shows
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
