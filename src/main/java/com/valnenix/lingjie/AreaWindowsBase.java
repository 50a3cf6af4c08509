/*
 * Builds a two-level area picker. The first column lists the entries of list, and tapping one
 * slides in a second column built from the entry of subList at the same index, whose maps supply
 * "name" and "id". Tapping a second-level row passes its id and name to the registered SelCityImp,
 * if any, and also stores them in the shared Data singleton as areakey and cityname. list and
 * subList must line up by index, because a top-level row's position picks its sub-list.
 */
package com.valnenix.lingjie;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;

import java.util.List;
import java.util.Map;

public class AreaWindowsBase extends WindowsBase {
	
	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private SelCityImp mSelCityImp = null;
	
	/**
	 * Top-level entries, each shown by its toString().
	 */
	List list;
	/**
	 * For each index of list, a List of Maps holding "name" and "id".
	 */
	List subList;
	LayoutInflater factory;
	LinearLayout mianView;
	LinearLayout subView;
	ScrollView subScrollView;
	Animation leftInAnimation;
	Animation rightOutAnimation;
	
	public AreaWindowsBase(Context context,List list,List subList) {
		super(context);
		this.list = list;
		this.subList = subList;
		factory = LayoutInflater.from(context);
		
		leftInAnimation = AnimationUtils.loadAnimation(this.getContext(), R.drawable.left_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this.getContext(), R.drawable.right_out);
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.area_act, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		mianView = (LinearLayout) findViewById(R.id.mianView);
		subView = (LinearLayout) findViewById(R.id.subView);
		subScrollView = (ScrollView) findViewById(R.id.subScrollView);
		// The rows are built during construction, so both lists must already be filled when the
		// constructor runs.
		initView();
	}
	
	public void setSelCityImp(SelCityImp mSelCityImp){
		this.mSelCityImp = mSelCityImp;
	}
	
	public void initView(){
		mianView.removeAllViews();
		
		for(int i=0;i<list.size();i++){
			LinearLayout layout = (LinearLayout) factory.inflate(R.layout.area_model, null);
			// The row index stored as the tag selects the matching sub-list in the click handler.
			layout.setTag(i);
			mianView.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			TextView Name = (TextView) layout.findViewById(R.id.Name);
			String name = list.get(i).toString();
			Name.setText(name);
			
			layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int tag = (Integer)v.getTag();
					List slist = (List) subList.get(tag);
					// Each tap replays the slide-in and clears the second column before refilling
					// it, so only the sub-list of the last tapped entry is shown.
					subScrollView.startAnimation(leftInAnimation);
					subScrollView.setVisibility(View.VISIBLE);
					subView.removeAllViews();
					for(int k=0;k<slist.size();k++){
						Map map = (Map)slist.get(k);
						String name = map.get("name").toString();
						
						LinearLayout layout = (LinearLayout) factory.inflate(R.layout.area_model, null);
						subView.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
						TextView Name = (TextView) layout.findViewById(R.id.Name);
						Name.setText(name);
						
						// Final copies let each row's listener keep its own values; a non-numeric
						// "id" makes new Integer throw NumberFormatException while the column is
						// being built.
						final int areakey = new Integer(map.get("id").toString());
						final String cityname = map.get("name").toString();
						
						layout.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// The listener is optional; Data is updated whether or not one is
								// set.
								if(mSelCityImp != null)
									mSelCityImp.selCity(areakey, cityname);
								
								Data.getInstance().areakey = areakey;
								Data.getInstance().cityname = cityname;
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Callback that receives the id and name of the chosen second-level row.
	 */
	public interface SelCityImp{
		public void selCity(int areaKey,String cityName);
	}
}
