/*
 * Shows a column's sub-columns as a row of tabs over a ViewPager, with one NearList_View list per
 * sub-column. onCreate reads maincolumkey and columName from the intent and calls show(). show()
 * fetches the sub-columns on a worker thread, then on the main thread fills the parallel name and
 * id arrays and calls InitTitleView. InitTitleView builds the tab row, the pages and the adapter.
 * setSelector keeps the highlighted tab, the pager page, subcolumkey and the loaded list in step.
 * The write button opens Posting, and result code 2 refreshes the shown list.
 */
package com.valnenix.lingjie;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the tab labels; each label's view id is its tab index.
 */
public class NearList extends ActivityGroup implements
		View.OnClickListener {

	private ProgressDialogEx progressDlgEx;// 进度对话框
	private Handler mHandler = new Handler();
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	/**
	 * One wrapper LinearLayout per sub-column, in the same order as name, id and listView;
	 * myPagerView serves these to the pager.
	 */
	private ArrayList<View> pageViews;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout layoutNearList_ececec;

	/**
	 * Tab labels indexed like name; setSelector recolors them.
	 */
	private ArrayList<TextView> textViews;
	private int height;
	private LinearLayout linearLayout;
	private int type = 1;
	private NearList_View viewNear;
	private int subcolumkey;
	private int maincolumkey;// 跳转过来的columkey
	private String columName;// 跳转过来的columName

	/**
	 * name[i] and id[i] are the title and subcolumkey of the i-th result; both are sized to list
	 * in show().
	 */
	private String[] name;
	private int[] id;
	/**
	 * Result maps from getSubColumnList; empty until show() replaces it.
	 */
	private List list = new ArrayList<Map>();
	/**
	 * One NearList_View per page in pager order, so an index from a tab or from the pager picks
	 * its list.
	 */
	List listView = new ArrayList<NearList_View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_near_list);
		progressDlgEx = new ProgressDialogEx(this, this.mHandler);

		// The key arrives as a string extra and is parsed; a missing or non-numeric value throws
		// here.
		maincolumkey = new Integer(getIntent().getStringExtra("maincolumkey"));
		columName = getIntent().getStringExtra("columName");

		// Only starts the background load; the tabs appear later, from the Runnable it posts.
		show();
		// 加载公共TopTitle部分
		TextView tvNearList_title = (TextView) findViewById(R.id.tvNearList_title);
		tvNearList_title.setText(columName);
		
		ImageView ivNearList_back = (ImageView) findViewById(R.id.ivNearList_back);
		ivNearList_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		ImageView ivNearList_write = (ImageView)findViewById(R.id.ivNearList_write);
		ivNearList_write.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent();
				intent.setClass(NearList.this, Posting.class);
				intent.putExtra("columName", columName);
				intent.putExtra("maincolumkey", maincolumkey);
				// subcolumkey is the shown tab's key (set by setSelector). Before loading it is 0.
				intent.putExtra("subcolumkey", subcolumkey);
				// Request code 0. The outcome is handled by result code in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
	}

	private void show(){
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.getSubColumnList(new Integer(maincolumkey));
					final int code = jsobj.getInt("code");// code：100为成功
					// Only code 100 builds the tabs, and only when there are sub-columns; another code
					// shows a message. Otherwise the dialog closes and the screen stays without tabs.
					if (code == 100)
					{
						JSONArray results = jsobj.getJSONArray("results");
						list = JsonUtils.parseJsonArray(results);
						// The arrays are filled and the tabs built on the main thread because
						// InitTitleView creates and adds views.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								name = new String[list.size()];
								id = new int[list.size()];
								for (int i = 0; i < list.size(); i++)
								{
									Map map=(Map) list.get(i);
									String columName = map.get("columName").toString();
									// Parsed from the value's string form. After the loop,
									// subcolumkey holds the last item's key until setSelector(0)
									// replaces it.
									subcolumkey=new Integer(map.get("subcolumkey").toString());
									name[i]=columName;
									id[i]= subcolumkey;
								}
								if (list.size() > 0)
								{
									InitTitleView();
								}
							}
						});
					}
					else
					{
						DialogUtils.showPopMsgInHandleThread(NearList.this, mHandler, "请稍后再试！");
					}
				}
				catch (NetConnectionException e)
				{
					// Network and parse failures each show their own message; the finally block
					// closes the dialog in every case.
					DialogUtils.showPopMsgInHandleThread(NearList.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					DialogUtils.showPopMsgInHandleThread(NearList.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
				finally
				{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	private String[] title = { "one", "two", "three" };

	private void showView(){
		LinearLayout layoutNearList_main = (LinearLayout) findViewById(R.id.layoutNearList_main);// 加载相关接口列表的线性布局层
		viewNear = new NearList_View(this, maincolumkey, type);
		layoutNearList_main.addView(viewNear, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	private void InitTitleView()
	{
		linearLayout = (LinearLayout) findViewById(R.id.ll_main);
		viewPager = (ViewPager) findViewById(R.id.pager_near);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		layoutNearList_ececec = (LinearLayout) findViewById(R.id.layoutNearList_ececec);
		// With one sub-column, the scrolling tab row is hidden and layoutNearList_ececec is shown
		// instead; with more, it is the other way round.
		if (list.size() == 1)
		{
			horizontalScrollView.setVisibility(View.GONE);
			layoutNearList_ececec.setVisibility(View.VISIBLE);
		}
		else
		{
			horizontalScrollView.setVisibility(View.VISIBLE);
			layoutNearList_ececec.setVisibility(View.GONE);
		}
		// Order matters: the labels must exist before setSelector(0) colors them. setSelector(0)
		// runs before InItView fills listView, so its size check skips loading; the timer below
		// loads page 0 instead.
		InItTitle1();
		setSelector(0);
		InItView();
		viewPager.setAdapter(new myPagerView());
		viewPager.clearAnimation();
		// Swiping to a page selects the matching tab, which also loads that page's list.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				setSelector(arg0);

			}
		});
		// 延时加载第一页数据的定时器
		Timer mTimer = new Timer();
		// One-shot: after 500 ms it loads the first page's list on the timer's own thread and then
		// cancels the timer.
		TimerTask mTimerTask = new TimerTask() {
			public void run() {
				NearList_View v = (NearList_View) listView.get(0);
				v.show();
				mTimer.cancel();
			}
		};
		mTimer.schedule(mTimerTask, 500);
	}

	public void InItView() {
		pageViews = new ArrayList<View>();
		// One page per result, using id[j] as its sub-column key; viewNear is left pointing at the
		// last list built.
		for (int j = 0; j < list.size(); j++) {
			LinearLayout layt = new LinearLayout(this);
			viewNear = new NearList_View(this, maincolumkey,
					 id[j]);
			layt.addView(viewNear, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			pageViews.add(layt);
			listView.add(viewNear);
		}
	}

	public void InItTitle() {
		int width = this.getWindowManager().getDefaultDisplay().getWidth()
				/ list.size();
		height = linearLayout.getHeight();

		for (int i = 0; i < title.length; i++) {
			final RadioButton radioButton = new RadioButton(this, null,
					R.style.radioButton);
			radioButton.setText(title[i]);
			radioButton.setTextSize(18);
			radioButton.setTextColor(getResources().getColor(R.color.black));

			radioButton.setWidth(width);
			radioButton.setHeight(height);
			radioButton.setGravity(Gravity.CENTER);

			radioGroup.addView(radioButton);
		}

	}

	public void InItTitle1() {
		textViews = new ArrayList<TextView>();
		// Tabs share the display width equally. For example, 720 px and 3 sub-columns gives 240 px
		// each. show() builds no tabs for an empty list.
		int width = this.getWindowManager().getDefaultDisplay().getWidth()
				/ list.size();
		// Uses ll_main's current height, which is 0 until that layout has been measured.
		height = linearLayout.getHeight();
		for (int i = 0; i < name.length; i++) {
			TextView textView = new TextView(this);
			textView.setText(name[i]);
			textView.setTextSize(16);
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setWidth(width);
			textView.setHeight(height);
			textView.setGravity(Gravity.CENTER);
			// The index doubles as the view id, which onClick passes straight to setSelector.
			textView.setId(i);
			textView.setOnClickListener(this);
			textViews.add(textView);

			// A 1 px gray divider as tall as the tabs; none is added after the last tab, so 3 tabs
			// get 2 dividers.
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			params.width = 1;
			params.height = height;
			params.gravity = Gravity.CENTER;
			view.setLayoutParams(params);
			view.setBackgroundColor(getResources().getColor(R.color.gray));

			linearLayout.addView(textView);
			if (i != name.length - 1) {
				linearLayout.addView(view);
			}
		}

	}

	@Override
	public void onClick(View v) {
		setSelector(v.getId());
	}

	/**
	 * Highlights tab id, moves the pager there and loads that page; a new post goes to its
	 * sub-column. Every other tab is reset to white.
	 */
	public void setSelector(int id) {
		// Visits every tab, so only tab id keeps the highlight; an id outside 0..name.length-1
		// leaves all tabs reset.
		for (int i = 0; i < name.length; i++) {

			if (id == i) {
				subcolumkey = this.id[i];
				textViews.get(i).setBackgroundColor(Color.LTGRAY);
				textViews.get(id).setTextColor(getResources().getColor(R.color.custom));
				viewPager.setCurrentItem(i);
				// Skips loading while listView is still shorter than the tab list, as on the first
				// call from InitTitleView.
				if (i<=listView.size()-1) {
					NearList_View v=(NearList_View) listView.get(i);
					v.show();
				}
			} else {
				textViews.get(i).setBackgroundColor(Color.WHITE);
				textViews.get(i).setTextColor(getResources().getColor(R.color.black));

			}

		}

	}

	/**
	 * Serves pageViews by position. Each page object is the wrapper view itself, so
	 * isViewFromObject compares identity.
	 */
	class myPagerView extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Destroy removes the wrapper and instantiate re-adds the same instance, so each page
		 * keeps its NearList_View across swipes.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}

	/**
	 * The current pager item picks which list to refresh; any result code other than 2 leaves it
	 * unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shown tab's list reloads after a post.
		if (resultCode == 2) {
			((NearList_View) listView.get(viewPager.getCurrentItem())).startRefresh();
		}
	}
}
