// Replacement for the XListView library: a ListView with pull-down refresh and a "load more" footer.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Unlike the XListView library, which draws a header and a footer that follow the finger, this
 * stub shows no header and only a text footer, and judges a pull by its distance alone.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String HINT_MORE = "加载更多";
	private static final String HINT_LOADING = "正在加载...";

	private IXListViewListener listener;
	private boolean refreshEnabled = true;
	private boolean loadEnabled = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private float downY = -1;
	private TextView footerText;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The footer sits in a wrapper so that hiding the text leaves a row of no height.
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setText(HINT_MORE);
		footerText.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footerText.setPadding(0, pad, 0, pad);
		footerText.setVisibility(View.GONE);
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		footerText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The library overrides setOnScrollListener to keep the app's listener beside its own;
		// this stub doesn't, so a later call drops the load-more check.
		setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			loading = false;
			footerText.setText(HINT_MORE);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText(HINT_MORE);
	}

	private void startLoadMore() {
		if (loadEnabled && !loading && listener != null) {
			loading = true;
			footerText.setText(HINT_LOADING);
			listener.onLoadMore();
		}
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	// A pull down of more than 60dp that starts with the first row fully shown asks for a refresh.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float threshold = 60 * getResources().getDisplayMetrics().density;
			if (downY >= 0 && ev.getRawY() - downY > threshold && refreshEnabled && !refreshing
					&& listener != null) {
				refreshing = true;
				listener.onRefresh();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// Coming to rest with the last row (the footer) in view loads the next page.
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getFooterViewsCount() && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
