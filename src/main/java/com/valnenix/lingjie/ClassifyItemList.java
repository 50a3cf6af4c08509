/*
 * Shows a product list for the category or keyword passed in the starting intent, with a sales tab
 * and a price tab that re-sort it. Each sort change throws away the current ClassifyItemList_View
 * and builds a new one with the updated orderType, so the list reloads from scratch. Both tab
 * handlers share orderType and pricetype. pricetype remembers the last price direction, so coming
 * back from the sales tab reuses that direction.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClassifyItemList extends Activity {

	private TextView tvClassify_listTittle;
	private LinearLayout layClassify_listItems, layClassify_listFL, layClassify_listSales, layClassify_listPrice;
	private TextView tvClassify_listSales, tvClassify_listPrice;
	private ImageView ivClassify_listPrice;

	/**
	 * orderType starts at 1, the same value the sales tab sets, so the first list uses the sales
	 * order. shopkey is never assigned here and is passed on as 0.
	 */
	private int subitemcategorykey, itemcategorykey, shopkey, shopType, orderType = 1;
	/**
	 * pricetype is 1 or 2 and goes with the arrow icon: 1 goes with jt_u and orderType 2, and 2
	 * goes with jt_d and orderType 3.
	 */
	private int pricetype = 2;
	private String tittle = "", keyWord = "";
	private boolean isOnSales = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_classify_item_list);

		subitemcategorykey = getIntent().getIntExtra("subitemcategorykey", 0);
		itemcategorykey = getIntent().getIntExtra("itemcategorykey", 0);
		shopType = getIntent().getIntExtra("shopType", 0);
		tittle = getIntent().getStringExtra("tittle");
		keyWord = getIntent().getStringExtra("keyWord");

		tvClassify_listTittle = (TextView) findViewById(R.id.tvClassify_listTittle);
		layClassify_listItems = (LinearLayout) findViewById(R.id.layClassify_listItems);
		layClassify_listFL = (LinearLayout) findViewById(R.id.layClassify_listFL);
		layClassify_listSales = (LinearLayout) findViewById(R.id.layClassify_listSales);
		layClassify_listPrice = (LinearLayout) findViewById(R.id.layClassify_listPrice);
		tvClassify_listSales = (TextView) findViewById(R.id.tvClassify_listSales);
		tvClassify_listPrice = (TextView) findViewById(R.id.tvClassify_listPrice);
		ivClassify_listPrice = (ImageView) findViewById(R.id.ivClassify_listPrice);

		tvClassify_listTittle.setText(tittle);
		ClassifyItemList_View view = new ClassifyItemList_View(this, itemcategorykey, subitemcategorykey, shopType,
				orderType, keyWord, shopkey, tittle);
		// The list calls this only when a search comes back empty, and hiding the sort bar leaves
		// just the empty message.
		view.setCallBackListener(new ClassifyItemList_View.CallBackListener() {

			@Override
			public void CallBack() {
				if (tittle.equals("搜索结果")) {
					layClassify_listFL.setVisibility(View.GONE);
				}
			}
		});
		layClassify_listItems.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		ImageView ivmoreBack = (ImageView) findViewById(R.id.ivClassify_listBack);
		ivmoreBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the search-result title sets RESULT_OK before finishing. Other titles
				// finish without setting a result here.
				if (tittle.equals("搜索结果")) {
					ClassifyItemList.this.setResult(Activity.RESULT_OK);
				}
				ClassifyItemList.this.finish();
			}
		});

		layClassify_listSales.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvClassify_listPrice.setTextColor(0xFF535353);
				tvClassify_listSales.setTextColor(0xFFF25455);
				orderType = 1;
				// The old list is removed before the new one is added, so the container holds one
				// list at a time. The new view starts its own refresh in its constructor.
				layClassify_listItems.removeAllViews();
				ClassifyItemList_View view = new ClassifyItemList_View(ClassifyItemList.this, itemcategorykey,
						subitemcategorykey, shopType, orderType, keyWord, shopkey, tittle);
				layClassify_listItems.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
		});

		layClassify_listPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trace from the start (orderType 1, pricetype 2): the first tap gives orderType 3
				// without flipping. A second tap flips to orderType 2, pricetype 1 and icon jt_u.
				// A third tap goes back to 3, 2 and jt_d. After a sales tap, the first price tap
				// reuses the remembered direction instead of flipping it.
				if (orderType == 1) {
					if (pricetype == 1) {
						orderType = 2;
					} else if (pricetype == 2) {
						orderType = 3;
					}
				} else {
					if (pricetype == 1) {
						orderType = 3;
						pricetype = 2;
						ivClassify_listPrice.setImageResource(R.drawable.jt_d);
					} else if (pricetype == 2) {
						orderType = 2;
						pricetype = 1;
						ivClassify_listPrice.setImageResource(R.drawable.jt_u);
					}
				}
				tvClassify_listPrice.setTextColor(0xFFF25455);
				tvClassify_listSales.setTextColor(0xFF535353);
				layClassify_listItems.removeAllViews();
				ClassifyItemList_View view = new ClassifyItemList_View(ClassifyItemList.this, itemcategorykey,
						subitemcategorykey, shopType, orderType, keyWord, shopkey, tittle);
				layClassify_listItems.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.classify_item_list, menu);
		return true;
	}

}
