// Replacement for Android-PullToRefresh's scroll view: only a field type in NearFrame, so a plain ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends ScrollView {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}
}
