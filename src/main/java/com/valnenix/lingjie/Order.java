/*
 * Hosts a two-tab order list. The first tab loads type 1 and the second loads type 2, each into a
 * fresh OrderView that fills layoutOrder_main. Switching tabs recolors the two labels, discards
 * the old OrderView and builds a new one, whose constructor starts its own load. vv always points
 * to the list currently shown, so results returning to this activity refresh the visible list.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.utils.ui.ProgressDialogEx;

public class Order extends Activity {
	private LinearLayout layoutOrder_main;
	private TextView tvOrder_unfinished;
	private TextView tvOrder_history;
	private OrderView vv;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	/**
	 * Starts at 1, so the first list shown is the one the unfinished tab also selects.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_order);
		progressDlgEx = new ProgressDialogEx(this, mHandler);

		// 整体布局
		layoutOrder_main = (LinearLayout) findViewById(R.id.layoutOrder_main);

		tvOrder_unfinished = (TextView) findViewById(R.id.tvOrder_unfinished);

		tvOrder_history = (TextView) findViewById(R.id.tvOrder_history);
		OrderView view = new OrderView(this, type);
		layoutOrder_main.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		vv = view;
		// 返回
		ImageView ivOrder_back = (ImageView) findViewById(R.id.ivOrder_back);
		ivOrder_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Order.this.finish();
			}
		});

		tvOrder_unfinished.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvOrder_unfinished.setTextColor(Color.parseColor("#F25455"));
				tvOrder_history.setTextColor(Color.parseColor("#535353"));
				type = 1;
				// Removing the old view first keeps only one list in the layout. The new OrderView
				// loads on construction, so no separate refresh call is needed.
				layoutOrder_main.removeAllViews();
				OrderView view = new OrderView(Order.this, type);
				layoutOrder_main.addView(view, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				vv = view;
			}
		});
		// Mirrors the other tab, with type 2 and the two colors swapped.
		tvOrder_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvOrder_history.setTextColor(Color.parseColor("#F25455"));
				tvOrder_unfinished.setTextColor(Color.parseColor("#535353"));
				type = 2;
				layoutOrder_main.removeAllViews();
				OrderView view = new OrderView(Order.this, type);
				layoutOrder_main.addView(view, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				vv = view;
			}
		});
	}

	/**
	 * Any returning result reloads the current list, and a resultCode of 2 reloads it once more.
	 * Rows start the comment and payment screens through this activity, so those screens' results
	 * arrive here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		vv.startRefresh();
		if (resultCode == 2) {
			vv.startRefresh();
		}
	}
}
