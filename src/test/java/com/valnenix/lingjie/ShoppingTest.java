/*
 * Checks the shopping screens reached from the main frame: home banners and goods, the city
 * picker, categories and sub-categories, the goods list with its sorting and paging, search, and
 * the empty states. Goods lists are read through adapter and names, which ShoppingDetailsTest also
 * uses: adapter unwraps the XListView's adapter, and names builds every row to collect the visible
 * goods names. Results of finished screens are handed back by the test itself through the
 * Robolectric shadows.
 */
package com.valnenix.lingjie;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.valnenix.AppTestBase;
import com.valnenix.tp.MainFrameActivity;

import me.maxwin.view.XListView;

/** Home, city, categories, goods list, search. */
public class ShoppingTest extends AppTestBase {

	@Test
	public void homeShowsBannersAndGoodsAndPicksCity() {
		MainFrameActivity main = startApp();
		List<String> home = texts(main);
		assertTrue(home.toString(), home.containsAll(asList(APPLE, "￥5.9", "/斤", "￥6.8", "42", "香蕉", "抽纸")));
		ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.layoutHome_banner)).getChildAt(0);
		// The banner's first child is an adapter view holding the three banners.
		assertEquals(3, ((AdapterView<?>) banner.getChildAt(0)).getAdapter().getCount());
		// six recommended goods, two per row
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.layoutHome_item1)).getChildCount());
		TextView old = (TextView) find(main.getWindow().getDecorView(), "￥6.8");
		// The old price is drawn struck through.
		assertTrue((old.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		tapText(main, "香蕉");
		// The tap's started intent is checked without opening it; the banana's itemkey is 3.
		assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("itemkey", 0));

		click(main, R.id.layoutHome_city);
		Intent request = shadowOf(main).peekNextStartedActivity();
		City city = next(main, City.class);
		waitFor("provinces", () -> texts(city).contains("江苏"));
		tapText(city, "山东");
		assertTrue(texts(city).containsAll(asList("青岛", "济南")));
		tapText(city, "济南");
		assertTrue(city.isFinishing());
		// City finishes with result code 56; the test hands that code and City's result intent to
		// the main frame, which then shows the chosen city.
		assertEquals(56, shadowOf(city).getResultCode());
		shadowOf(main).receiveResult(request, 56, shadowOf(city).getResultIntent());
		assertEquals("济南", ((TextView) main.findViewById(R.id.tvHome_city)).getText().toString());
	}

	@Test
	public void categoriesShowSubCategoriesAndOpenGoodsList() {
		MainFrameActivity main = startApp();
		click(main, R.id.layoutMain_classify);
		waitFor("sub-categories", () -> texts(main).contains("水果"));
		assertTrue(texts(main).containsAll(asList("生鲜果蔬", "休闲零食", "日用百货", "蔬菜")));
		tapText(main, "休闲零食");
		waitFor("other sub-categories", () -> texts(main).containsAll(asList("坚果", "饼干", "糖果")));
		// Choosing another top category replaces the sub-categories rather than adding to them.
		assertFalse(texts(main).contains("水果"));
		tapText(main, "饼干");
		ClassifyItemList list = next(main, ClassifyItemList.class);
		waitFor("biscuits", () -> names(list).size() == 2);
		assertEquals(asList("曲奇饼干", "苏打饼干"), names(list));

		// The Classify activity on its own lists the same categories as the tab.
		Classify classify = Robolectric.buildActivity(Classify.class).setup().get();
		waitFor("Classify activity", () -> texts(classify).containsAll(asList("生鲜果蔬", "水果", "蔬菜")));
		tapText(classify, "水果"); // opens the sub-category's goods as the categories tab does
		ClassifyItemList fruit = next(classify, ClassifyItemList.class);
		waitFor("fruit", () -> names(fruit).size() == 10);
		assertTrue(texts(fruit).contains("水果"));
	}

	@Test
	public void goodsListSortsAndPages() {
		MainFrameActivity main = startApp();
		click(main, R.id.layoutMain_classify);
		waitFor("sub-categories", () -> texts(main).contains("水果"));
		tapText(main, "水果");
		ClassifyItemList list = next(main, ClassifyItemList.class);
		waitFor("fruit", () -> names(list).size() == 10);
		// sales first (soldNum down), two per row, one page of 10 with more to load
		assertEquals(5, adapter(list).getCount());
		assertEquals(asList("猕猴桃", "火龙果", "脐橙", "芒果", "香蕉"), names(list).subList(0, 5));
		XListView lv = (XListView) list.findViewById(R.id.xListView);
		// Six scrolls of half the list height bring the footer with 加载更多 into the laid-out rows,
		// where tapText can find it.
		for (int i = 0; i < 6; i++) {
			lv.scrollListBy(lv.getHeight() / 2); // to the end of the list
		}
		tapText(list, "加载更多");
		waitFor("page 2", () -> names(list).size() == 12);
		assertEquals(asList("巨峰葡萄", "樱桃"), names(list).subList(10, 12));
		// Page 2 holds only two goods, so the list ends and the footer text goes away.
		assertFalse("last page", texts(list).contains("加载更多"));

		// The first 价格 tap sorts from high to low price and the second from low to high; every
		// sort reloads from page 1, so the count falls back to 10.
		tapText(list, "价格");
		waitFor("price down", () -> names(list).size() == 10 && names(list).get(0).equals("樱桃"));
		assertEquals(asList("樱桃", "草莓", "麒麟西瓜", "猕猴桃"), names(list).subList(0, 4));
		tapText(list, "价格");
		waitFor("price up", () -> names(list).size() == 10 && names(list).get(0).equals("香蕉"));
		assertEquals(asList("香蕉", "红富士苹果", "青苹果", "脐橙"), names(list).subList(0, 4));
		tapText(list, "销量");
		waitFor("sales again", () -> names(list).size() == 10 && names(list).get(0).equals("猕猴桃"));
		tapText(list, "猕猴桃");
		assertEquals(5, shadowOf(list).getNextStartedActivity().getIntExtra("itemkey", 0));
	}

	@Test
	public void searchByHotKeywordOrTypedKeyword() {
		MainFrameActivity main = startApp();
		click(main, R.id.ivHome_search);
		Search search = next(main, Search.class);
		waitFor("hot keywords", () -> texts(search).containsAll(asList("热门搜索", "苹果", "草莓", "坚果", "饼干", "纸")));
		tapText(search, "苹果");
		ClassifyItemList found = next(search, ClassifyItemList.class);
		waitFor("apples", () -> names(found).size() == 2);
		assertEquals(asList("青苹果", APPLE), names(found));
		assertTrue(texts(found).containsAll(asList("搜索结果", "销量", "价格")));

		// The Search screen stays open after the first result, so a typed keyword is tried on the
		// same screen.
		type(search, R.id.etSearch_text, "饼干");
		click(search, R.id.tvSearch_find);
		ClassifyItemList typed = next(search, ClassifyItemList.class);
		waitFor("biscuits", () -> names(typed).size() == 2);
		assertEquals(asList("曲奇饼干", "苏打饼干"), names(typed));
	}

	@Test
	public void emptyKeywordRefusedAndEmptyResultsSaySo() {
		MainFrameActivity main = startApp();
		click(main, R.id.ivHome_search);
		Search search = next(main, Search.class);
		click(search, R.id.tvSearch_find);
		assertEquals("请输入需要搜索的内容！", dialogMessage());
		// An empty keyword only shows a dialog and starts no screen.
		assertNull(shadowOf(search).getNextStartedActivity());

		type(search, R.id.etSearch_text, "榴莲");
		click(search, R.id.tvSearch_find);
		ClassifyItemList none = next(search, ClassifyItemList.class);
		waitFor("no goods", () -> texts(none).contains("抱歉，没有找到合适的商品"));
		// An empty search hides both the filter bar and the list, unlike an empty sub-category
		// below.
		assertEquals(View.GONE, none.findViewById(R.id.layClassify_listFL).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.xListView).getVisibility());

		// a sub-category without goods keeps its filter bar and shows the placeholder
		click(main, R.id.layoutMain_classify);
		// one task at a time, so the tap comes before the first category's sub-categories show: only the tapped one's show
		for (int i = 0; i < 3000 && !texts(main).contains("日用百货"); i++) {
			// Runs the main looper one task at a time, up to 3000 tasks with 10 ms pauses, until
			// the category names are shown.
			shadowOf(Looper.getMainLooper()).runOneTask();
			pause(10);
		}
		((View) find(main.getWindow().getDecorView(), "日用百货").getParent()).performClick();
		pause(500);
		waitFor("sub-categories", () -> texts(main).contains("厨具"));
		assertFalse(texts(main).contains("水果"));
		tapText(main, "厨具");
		ClassifyItemList empty = next(main, ClassifyItemList.class);
		waitFor("placeholder", () -> texts(empty).contains("暂无商品"));
		assertTrue(texts(empty).containsAll(asList("厨具", "销量", "价格")));

		click(main, R.id.layoutMain_home);
		tapText(main, "香蕉");
		ClassifyDetails d = next(main, ClassifyDetails.class);
		// The banana has no comments here, so both the preview and the comments tab show
		// placeholders.
		waitFor("no comments", () -> texts(d).contains("(暂无评价，购买后快来发表评价)"));
		tapText(d, "评论");
		waitFor("comments placeholder", () -> texts(d).contains("暂无评价"));
	}

	/**
	 * XListView wraps the list adapter in a HeaderViewListAdapter for its header and footer, so
	 * the goods adapter is the wrapped one; its count is of rows, not goods.
	 */
	static Adapter adapter(Activity a) {
		XListView lv = (XListView) a.findViewById(R.id.xListView);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The goods names of every row of the list (built as the list builds them), in order. */
	static List<String> names(Activity a) {
		List<String> out = new ArrayList<String>();
		Adapter ad = adapter(a);
		ViewGroup lv = (ViewGroup) a.findViewById(R.id.xListView);
		for (int i = 0; i < ad.getCount(); i++) {
			// Each row is built fresh from the adapter, with no view to reuse.
			View row = ad.getView(i, null, lv);
			for (int id : new int[] { R.id.tvHome_itemName1, R.id.tvHome_itemName2 }) {
				// A row with a single goods hides its second cell, so only names in visible cells
				// are taken; 12 goods come from 6 rows.
				View cell = (View) row.findViewById(id).getParent();
				if (cell.getVisibility() == View.VISIBLE) {
					out.add(((TextView) row.findViewById(id)).getText().toString());
				}
			}
		}
		return out;
	}
}
