/*
 * Home banner with the same behaviour as DetailsBanner; the constructor passes the context and
 * item-click listener straight through.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.widget.AdapterView;

import com.valnenix.lingjie.DetailsBanner;

/*
 * 首页横幅：与商品详情的横幅（DetailsBanner）相同
 */
public class Banner extends DetailsBanner {

	public Banner(Context context, AdapterView.OnItemClickListener onItemClickListener) {
		super(context, onItemClickListener);
	}
}
