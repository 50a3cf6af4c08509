/*
 * Loads product pages through BaseDataService.gr_allGoodsList and lays them out two per row in a
 * BaseXListView list. The constructor stores the filter and sort values and starts a refresh.
 * getDataSource then fetches each page and switches between the list and an empty-result layout.
 * getView reads the fetched item maps, fills one or two product cells per row and opens
 * ClassifyDetails when a cell is tapped. An owner can register a CallBackListener, which is called
 * only when the first page is empty and the title is the search-result title.
 */
package com.valnenix.lingjie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyItemList_View extends BaseXListView {

	private int itemcategorykey, subitemcategorykey, shopType, orderType, shopkey;
	private String keyWord;
	private String tittle;
	private CallBackListener listener;

	public ClassifyItemList_View(Context context, int itemcategorykey, int subitemcategorykey, int shopType,
			int orderType, String keyWord, int shopkey, String tittle) {
		super(context, R.layout.xian_classify_item_listview);
		// "results" is the same array key that getDataSource reads from each response.
		this.setArrayName("results");
		this.setCellNum(2);

		// All fields are set before startRefresh because getDataSource reads them when it fetches.
		this.itemcategorykey = itemcategorykey;
		this.subitemcategorykey = subitemcategorykey;
		this.shopType = shopType;
		this.orderType = orderType;
		this.keyWord = keyWord;
		this.shopkey = shopkey;
		this.tittle = tittle;
		super.startRefresh();
	}

	@Override
	public JSONObject getDataSource(int nextPage) throws NetConnectionException, JSONException {
		JSONObject jobj = null;
		// The page size comes from Define.CountEveryPage, and nextPage selects which page to
		// request.
		int maxResults = Define.CountEveryPage;

		// 这里是上拉或者下拉刷新
		jobj = BaseDataService.gr_allGoodsList(itemcategorykey, subitemcategorykey, shopType, orderType, keyWord,
				shopkey, nextPage, maxResults);

		JSONArray results = jobj.getJSONArray("results");
		// Only an empty first page counts as "no results". An empty later page takes the else
		// branch and leaves the list visible.
		if (nextPage == 1 && results.length() == 0) {
			// The view changes are posted through mHandler rather than made inline, so they run on
			// the handler's thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					View view = findViewById(R.id.layout_listView);
					view.setVisibility(View.VISIBLE);
					// For the search-result title, the empty layout gets a larger custom message
					// and the listener is called. The listener must already be set through
					// setCallBackListener when this runs.
					if (tittle.equals("搜索结果")) {
						TextView text_listView = (TextView) view.findViewById(R.id.text_listView);
						text_listView.setText("抱歉，没有找到合适的商品");
						text_listView.setTextSize(16);
						listener.CallBack();
					}
					XListView xlistview = (XListView) layoutMain.findViewById(R.id.xListView);
					xlistview.setVisibility(View.GONE);
				}
			});
		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.layout_listView).setVisibility(View.GONE);
					XListView xlistview = (XListView) layoutMain.findViewById(R.id.xListView);
					xlistview.setVisibility(View.VISIBLE);
				}
			});
		}

		return jobj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// each row shows two items side by side
		if (position * 2 > items.size())
			return convertView;
		// A new row is inflated on every call, and convertView is not reused.
		LinearLayout convertView1 = (LinearLayout) factory.inflate(R.layout.xian_homeitem_view, null);
		Map map = (Map) items.get(position * 2);
		// Every key read below must be present in the item map, because toString is called on each
		// value.
		final int itemkey1 = new Integer(map.get("itemkey").toString());
		final String thumb = map.get("thumb").toString();// 图片
		final String name = map.get("name").toString();// 商品名称
		final String discountPrice = map.get("discountPrice").toString();// 现在价格
		final String price = map.get("price").toString();// 原价
		final String unit = map.get("unit").toString();// 单位
		final String soldNum = map.get("soldNum").toString();// 销量

		LinearLayout layoutHome_itemView1 = (LinearLayout) convertView1.findViewById(R.id.layoutHome_itemView1);
		LinearLayout layoutHome_itemView2 = (LinearLayout) convertView1.findViewById(R.id.layoutHome_itemView2);
		ImageView ivHome_itemImg1 = (ImageView) convertView1.findViewById(R.id.ivHome_itemImg1);
		TextView tvHome_itemName1 = (TextView) convertView1.findViewById(R.id.tvHome_itemName1);
		TextView tvHome_itemPriceNow1 = (TextView) convertView1.findViewById(R.id.tvHome_itemPriceNow1);
		TextView tvHome_itemUnit1 = (TextView) convertView1.findViewById(R.id.tvHome_itemUnit1);
		TextView tvHome_soldNum1 = (TextView) convertView1.findViewById(R.id.tvHome_soldNum1);
		TextView tvHome_itemPriceOld1 = (TextView) convertView1.findViewById(R.id.tvHome_itemPriceOld1);
		// setFlags replaces the paint's flags, so anti-aliasing is set again alongside the
		// strike-through on the original price.
		tvHome_itemPriceOld1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// If the image fails to load, the error is printed and the rest of the cell is still
		// filled.
		try {
			ImageLoader.getInstance().displayImage(Define.BASEADDR1 + thumb, ivHome_itemImg1,
					Define.getDisplayImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvHome_itemName1.setText(name);
		// An empty price or unit keeps the layout's default text instead of showing a bare ￥ or /.
		if (!discountPrice.equals("")) {
			tvHome_itemPriceNow1.setText("￥" + discountPrice);
		}
		if (!unit.equals("")) {
			tvHome_itemUnit1.setText("/" + unit);
		}
		tvHome_soldNum1.setText(soldNum);
		if (!price.equals("")) {
			tvHome_itemPriceOld1.setText("￥" + price);
		}
		// The second cell starts hidden and is shown again only once a second item is known to
		// exist.
		layoutHome_itemView2.setVisibility(View.GONE);

		layoutHome_itemView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Every tap from this list sends detailsType 2 together with the item key.
				intent.putExtra("itemkey", itemkey1);// 商品key
				intent.putExtra("detailsType", 2);
				intent.setClass(getContext(), ClassifyDetails.class);
				getContext().startActivity(intent);
			}
		});

		// Example: with 5 items, row 2 reads index 4, finds that 4+1 equals 5, and returns a row
		// with only the first cell.
		if (position * 2 + 1 == items.size()) {
			return convertView1;
		}

		Map map2 = (Map) items.get(position * 2 + 1);
		final int itemkey2 = new Integer(map2.get("itemkey").toString());
		final String thumb2 = map2.get("thumb").toString();// 图片
		final String name2 = map2.get("name").toString();// 商品名称
		final String discountPrice2 = map2.get("discountPrice").toString();// 现在价格
		final String price2 = map2.get("price").toString();// 原价
		final String unit2 = map2.get("unit").toString();// 单位
		final String soldNum2 = map2.get("soldNum").toString();// 销量

		layoutHome_itemView2.setVisibility(View.VISIBLE);
		ImageView ivHome_itemImg2 = (ImageView) convertView1.findViewById(R.id.ivHome_itemImg2);
		TextView tvHome_itemName2 = (TextView) convertView1.findViewById(R.id.tvHome_itemName2);
		TextView tvHome_itemPriceNow2 = (TextView) convertView1.findViewById(R.id.tvHome_itemPriceNow2);
		TextView tvHome_itemUnit2 = (TextView) convertView1.findViewById(R.id.tvHome_itemUnit2);
		TextView tvHome_soldNum2 = (TextView) convertView1.findViewById(R.id.tvHome_soldNum2);
		TextView tvHome_itemPriceOld2 = (TextView) convertView1.findViewById(R.id.tvHome_itemPriceOld2);
		tvHome_itemPriceOld2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		try {
			ImageLoader.getInstance().displayImage(Define.BASEADDR1 + thumb2, ivHome_itemImg2,
					Define.getDisplayImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvHome_itemName2.setText(name2);
		if (!discountPrice2.equals("")) {
			tvHome_itemPriceNow2.setText("￥" + discountPrice2);
		}
		if (!unit2.equals("")) {
			tvHome_itemUnit2.setText("/" + unit2);
		}
		tvHome_soldNum2.setText(soldNum2);
		if (!price2.equals("")) {
			tvHome_itemPriceOld2.setText("￥" + price2);
		}

		layoutHome_itemView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("itemkey", itemkey2);// 商品key
				intent.putExtra("detailsType", 2);
				intent.setClass(getContext(), ClassifyDetails.class);
				getContext().startActivity(intent);
			}
		});

		return convertView1;
	}

	public void setCallBackListener(CallBackListener listener) {
		this.listener = listener;
	}

	/**
	 * The owner implements this to react to an empty search result, for example by hiding its own
	 * controls.
	 */
	public interface CallBackListener {
		void CallBack();
	}

}
