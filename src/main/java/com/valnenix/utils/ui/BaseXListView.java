/*
 * Base for paged list screens: subclasses supply getDataSource(page) and the row views. load
 * fetches a page on a new thread, parses the arrayName array into maps, and always posts loaded()
 * to the main thread. loaded() replaces items for page 1 and appends for later pages, records the
 * page, turns load-more on or off, and stops the refresh or load-more indicator. items, page and
 * isLoadingMore are changed only in listener callbacks and loaded().
 */
package com.valnenix.utils.ui;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.lingjie.R;
import com.valnenix.utils.JsonUtils;

/*
 * 分页列表窗口：布局中的 XListView（R.id.xListView）下拉刷新第 1 页，上拉加载下一页。
 * 数据在工作线程中由 getDataSource(page) 取得，页内的行在 arrayName 指定的 JSON 数组中；
 * 每个列表行显示 cellNum 条数据
 */
public abstract class BaseXListView extends WindowsBase {

	/*
	 * 已加载的数据（JsonUtils 解析出的 Map）
	 */
	protected List items = new ArrayList();

	/*
	 * 主线程的 Handler
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	/*
	 * 构造时传入的布局
	 */
	protected LinearLayout layoutMain;

	protected LayoutInflater factory;

	private XListView xListView;
	private RowAdapter adapter = new RowAdapter();
	/**
	 * Name of the JSON array that holds a page's rows; set it before the first load.
	 */
	private String arrayName = "results";
	/**
	 * Items shown per list row; getView receives the row position, not the item index.
	 */
	private int cellNum = 1;
	/**
	 * Last page loaded successfully; 0 before any load.
	 */
	private int page = 0;
	/**
	 * Blocks repeated onLoadMore calls while a next-page request is running.
	 */
	private boolean isLoadingMore = false;

	public BaseXListView(Context context, int layoutResId) {
		super(context);
		factory = LayoutInflater.from(context);
		layoutMain = new LinearLayout(context);
		layoutMain.setOrientation(LinearLayout.VERTICAL);
		factory.inflate(layoutResId, layoutMain, true);
		addView(layoutMain, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		xListView = (XListView) layoutMain.findViewById(R.id.xListView);
		xListView.setPullRefreshEnable(true);
		// Stays off until a loaded page shows there may be more.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				startRefresh();
			}

			@Override
			public void onLoadMore() {
				if (!isLoadingMore) {
					isLoadingMore = true;
					// Asks for the page after the last one that loaded.
					load(page + 1);
				}
			}
		});
	}

	public void setArrayName(String name) {
		arrayName = name;
	}

	public void setCellNum(int n) {
		cellNum = n;
	}

	/*
	 * 重新加载第 1 页（异步）
	 */
	public void startRefresh() {
		// Always requests page 1; its result replaces all loaded items.
		load(1);
	}

	/*
	 * 取第 page 页（从 1 开始），在工作线程中调用
	 */
	public abstract JSONObject getDataSource(int page) throws NetConnectionException, JSONException;

	/*
	 * 第 position 行的视图
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);

	private void load(final int pageNum) {
		new Thread() {
			@Override
			public void run() {
				List rows = null;
				try {
					JSONObject json = getDataSource(pageNum);
					// A missing array raises JSONException, leaving rows null.
					rows = JsonUtils.parseJsonArray(json.getJSONArray(arrayName));
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Posting from finally means the indicators stop even when loading fails;
					// result is null then.
					final List result = rows;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							loaded(pageNum, result);
						}
					});
				}
			}
		}.start();
	}

	private void loaded(int pageNum, List rows) {
		// A failed load leaves items and page unchanged.
		if (rows != null) {
			if (pageNum == 1) {
				items.clear();
			}
			items.addAll(rows);
			page = pageNum;
			// With a page size of 10, a page of 10 rows keeps load-more on and 7 rows turns it
			// off; a full last page costs one extra empty request.
			xListView.setPullLoadEnable(rows.size() >= Define.CountEveryPage);
			adapter.notifyDataSetChanged();
		}
		// Page 1 came from a refresh; any other page clears the load-more guard.
		if (pageNum == 1) {
			xListView.stopRefresh();
		} else {
			isLoadingMore = false;
			xListView.stopLoadMore();
		}
	}

	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Ceiling division: 7 items with cellNum 3 give (7 + 2) / 3 = 3 rows, the last holding
			// one item.
			return (items.size() + cellNum - 1) / cellNum;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's first item, e.g. row 2 with cellNum 3 gives items[6].
			return items.get(position * cellNum);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return BaseXListView.this.getView(position, convertView, parent, factory);
		}
	}
}
