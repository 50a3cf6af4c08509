/*
 * Runs a search screen with a hot-keyword list fetched from the server and a history of past
 * keywords. The history is stored as one comma-separated string in SharedPreferences under
 * "searchWord". showHistoryWords rebuilds the history rows and the in-memory listHistoryNames from
 * that string. showFindResult moves the chosen keyword to the front, saves the string and opens
 * ClassifyItemList, and onActivityResult rebuilds the history when that screen returns. Hot
 * keywords load on a worker thread, and their views are built on the UI thread through mHandler.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Activity {
	private Handler mHandler = new Handler();

	private ProgressDialogEx progressDlgEx;
	private LayoutInflater factory;
	private InputMethodManager imm;

	private LinearLayout layoutSearch_main1;// 热门搜索
	private LinearLayout layoutSearch_main2;// 历史搜索
	private LinearLayout layoutSearch_hot;
	private LinearLayout layoutSearch_history;
	private EditText etSearch_text;

	/**
	 * listHotNamesView collects the hot-keyword TextViews so that click listeners can be attached
	 * after all of them are built; listHistoryNames mirrors the saved history in order, newest
	 * first.
	 */
	private List listHotNamesView = new ArrayList();
	private List listHistoryNamesView = new ArrayList();
	private List listHistoryNames = new ArrayList();
	/**
	 * Fixed labels read only by showNames to fill the flow-layout tags.
	 */
	private String[] mNames = new String[] { "中山路", "公交车", "一元抢购商品", "蜜汁花生手抓包",
			"11213231", "复古格子衬衫", "layout", "viewgroup", "青岛西海岸东部机关办公中心",
			"示例大厦", "利群", "家里也要萌萌哒", "示例省示例市示例区示例商场三楼", "search",
			"logcat" };
	/**
	 * Cached copy of the saved history string; showFindResult reads it, and onCreate sets it
	 * through showHistoryWords before any listener can fire.
	 */
	private String searchWord;// 历史搜索关键字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_search);

		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getIntent().getStringExtra("text");

		layoutSearch_main1 = (LinearLayout) findViewById(R.id.layoutSearch_main1);
		layoutSearch_main2 = (LinearLayout) findViewById(R.id.layoutSearch_main2);
		layoutSearch_hot = (LinearLayout) findViewById(R.id.layoutSearch_hot);
		layoutSearch_history = (LinearLayout) findViewById(R.id.layoutSearch_history);
		etSearch_text = (EditText) findViewById(R.id.etSearch_text);

		// 显示热门搜索，历史搜索
		showHistoryWords();
		showHotWords();

		// 返回按钮
		ImageView ivSearch_back = (ImageView) findViewById(R.id.ivSearch_back);
		ivSearch_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etSearch_text.getWindowToken(), 0);
				Search.this.finish();
			}
		});

		// 搜索按钮
		TextView tvSearch_find = (TextView) findViewById(R.id.tvSearch_find);
		tvSearch_find.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String et_text = etSearch_text.getText().toString();
				if (et_text.equals("")) {
					new AlertDialog.Builder(Search.this).setTitle("提示")
							.setMessage("请输入需要搜索的内容！")
							.setPositiveButton("确定", null).show();
				} else {
					showFindResult(et_text);
				}
			}
		});

		// 搜索历史清空按钮
		TextView tvSearch_cancle = (TextView) findViewById(R.id.tvSearch_cancle);
		tvSearch_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferencesUtils.put(Search.this, "searchWord", "");
				showHistoryWords();
			}
		});
	}

	// ------------------------------显示历史搜索的关键字----------------------------------------
	private void showHistoryWords() {
		searchWord = SharedPreferencesUtils.getString(Search.this,
				"searchWord", "");

		String searchWord = this.searchWord;
		// The list is cleared on every call, but the rows in layoutSearch_history are removed only
		// when the history is non-empty; an empty history hides the whole section instead.
		listHistoryNames.clear();
		if (this.searchWord.equals("")) {
			layoutSearch_main2.setVisibility(View.GONE);
		} else {
			layoutSearch_main2.setVisibility(View.VISIBLE);
			layoutSearch_history.removeAllViews();
			// Example: "b,a,c" gives three rows in that order, and tapping one fills the search
			// box and searches for that word again.
			String[] arrWord = this.searchWord.split("\\,");// 拆分字符串
			for (int i = 0; i < arrWord.length; i++) {
				final String nameHistory = arrWord[i];

				LinearLayout searchword_view = (LinearLayout) factory.inflate(
						R.layout.xian_searchword_view, null);
				TextView tvSearch_viewWord = (TextView) searchword_view
						.findViewById(R.id.tvSearch_viewWord);
				tvSearch_viewWord.setText(nameHistory);
				layoutSearch_history.addView(searchword_view,
						new LinearLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.MATCH_PARENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				// Added in the same order as the rows, so the list matches the saved string entry
				// for entry.
				listHistoryNames.add(nameHistory);

				searchword_view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						etSearch_text.setText(nameHistory);
						showFindResult(nameHistory);
					}
				});

			}
		}
	}

	// ------------------------------显示热门关键字----------------------------------------
	private void showHotWords() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The dialog closes in finally, so it also closes on network or parse errors;
					// those errors are only printed, and the hot section is left as it was.
					progressDlgEx.simpleModeShowHandleThread();

					JSONObject jsobj = BaseDataService.getSearhKeyWordList();
					int code = jsobj.getInt("code");

					if (code == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						// Each element is read below as a Map with a "name" entry.
						final List listHotWords = JsonUtils
								.parseJsonArray(results);
						mHandler.post(new Runnable() {
							public void run() {
								if (listHotWords.size() != 0) {
									layoutSearch_main1
											.setVisibility(View.VISIBLE);
									for (int i = 0; i < listHotWords.size(); i++) {
										String name = ((Map) listHotWords
												.get(i)).get("name").toString();
										LinearLayout linlayout = new LinearLayout(
												Search.this);
										// Each word gets its own wrapper LinearLayout with
										// 20-pixel padding, which spaces the rounded backgrounds
										// apart.
										layoutSearch_hot.addView(linlayout,
												new LinearLayout.LayoutParams(
														android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
														android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
										linlayout.setPadding(20, 20, 20, 20); // 设置圆角按钮的边距

										final TextView view = new TextView(
												Search.this);
										linlayout.addView(view,
												new LinearLayout.LayoutParams(
														android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
														android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
										view.setText(name);
										view.setTextColor(0xff474747);
										view.setBackgroundDrawable(Search.this
												.getResources()
												.getDrawable(
														R.drawable.round_brown));
										listHotNamesView.add(view);
									}

									// Second pass: a listener is attached to every view collected
									// so far in listHotNamesView, each capturing that view's text.
									for (int j = 0; j < listHotNamesView.size(); j++) {
										TextView viewHot = (TextView) listHotNamesView
												.get(j);
										final String nameHot = viewHot
												.getText().toString();
										viewHot.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												etSearch_text.setText(nameHot);
												showFindResult(nameHot);
											}
										});
									}
								} else {
									layoutSearch_main1.setVisibility(View.GONE);
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	// ------------------------------查找结果----------------------------------------
	private void showFindResult(String keyWord) {

		// With existing history, the keyword is moved to the front of listHistoryNames and the
		// list is joined with commas again; with no history, the keyword alone becomes the saved
		// string.
		if (!searchWord.equals("")) { // 非第一次搜索

			// 当前搜索关键字已存在于历史搜索关键字中
			for (int i = 0; i < listHistoryNames.size(); i++) {
				String nameHistory = (String) listHistoryNames.get(i);

				if (nameHistory.equals(keyWord)) {
					listHistoryNames.remove(i);
				}
			}

			String stnames = "";
			// Example: for [a, b, c], searching b removes it and inserts it at index 0, giving [b,
			// a, c], which joins to "b,a,c,".
			listHistoryNames.add(0, keyWord); // 保持当前搜索的关键字始终在第一位

			for (int i = 0; i < listHistoryNames.size(); i++) {
				String nameHistory = (String) listHistoryNames.get(i);
				stnames += nameHistory + ",";
			}

			// Cuts the trailing comma left by the join loop, so "b,a,c," becomes "b,a,c".
			searchWord = stnames.substring(0, stnames.lastIndexOf(","));
		} else {
			searchWord = keyWord;
		}

		// Saved before the results screen opens, so the history is already updated when
		// onActivityResult rebuilds it.
		SharedPreferencesUtils.put(Search.this, "searchWord", searchWord);

		Intent intent = new Intent();
		intent.setClass(Search.this, ClassifyItemList.class);
		// A search always opens ClassifyItemList with zero for both category keys and for
		// shopType, plus a fixed title and the keyword.
		intent.putExtra("subitemcategorykey", 0);
		intent.putExtra("itemcategorykey", 0);
		intent.putExtra("shopType", 0);
		intent.putExtra("tittle", "搜索结果");
		intent.putExtra("keyWord", keyWord);

		startActivityForResult(intent, 0); // 返回时刷新历史搜索
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request and result code, including a cancelled return, and rebuilds the
		// history rows from SharedPreferences.
		showHistoryWords();
	}

	// -----------------------------------生成标签
	private void showNames() {
		final XCFlowLayout mFlowLayout = (XCFlowLayout) findViewById(R.id.flowlayout);
		// One params object is shared by every tag, which gives each tag a 10-pixel margin on all
		// sides.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 10;
		lp.bottomMargin = 10;

		for (int i = 0; i < mNames.length; i++) {
			final TextView view = new TextView(this);
			view.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.round_brown));
			view.setText(mNames[i]);

			showNamesTextColor(view, i);

			mFlowLayout.addView(view, lp);
		}

	}

	private void showNamesTextColor(TextView view, int n) {

		// Colours the tags by 1-based position: positions 1 and 2 are gray and green, and after
		// that position mod 3 gives cyan for 0, gray for 1 and green for 2. For example, n = 3 is
		// position 4, and 4 % 3 = 1, so the tag is gray.
		int indexNames = n + 1;
		if (indexNames < 3) {
			if (indexNames % 2 != 0) {
				view.setTextColor(Color.GRAY);
			} else {
				view.setTextColor(Color.GREEN);
			}
		} else {
			if (indexNames % 3 == 0) {
				view.setTextColor(Color.CYAN);
			}
			if (indexNames % 3 == 1) {
				view.setTextColor(Color.GRAY);
			}
			if (indexNames % 3 == 2) {
				view.setTextColor(Color.GREEN);
			}
		}
	}

}
