/*
 * Pull-to-refresh list of posts for one main and sub column, built on BaseXListView. The base
 * class asks getDataSource for a page and reads the "results" array into items. getView then
 * builds a row from each map. Pinned posts get a compact title-and-content layout; the others show
 * author, time, counts and content. Tapping any row opens NearListDetails with that post's key.
 */
package com.valnenix.lingjie;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NearList_View extends BaseXListView {
	private int maincolumkey;
	private int subcolumkey;
	protected static final int UPDATE_TEXT = 0;
	
	/**
	 * Loading starts at once from the constructor, so both column keys are assigned before
	 * startRefresh runs.
	 */
	public NearList_View(Context context, int maincolumkey, int subcolumkey) {
		super(context, R.layout.forumpostlist);
		setArrayName("results");
		this.maincolumkey = maincolumkey;
		this.subcolumkey = subcolumkey;
		super.startRefresh();
	}
	public void show(){
		// Posts the refresh to the handler instead of calling it directly, so it can be called
		// from any thread.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				startRefresh();
			}
		});
	}
	@Override
	public JSONObject getDataSource(int pageNum)
			throws  NetConnectionException, JSONException {
		// The page size comes from Define.CountEveryPage. The base class supplies the page number.
		int pageSize = Define.CountEveryPage;
		return BaseDataService.getPostList(maincolumkey, subcolumkey, pageNum, pageSize);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		// Positions past the loaded items return the convertView as passed, without building a
		// row.
		if (position < items.size()) {
			Map map = (Map) items.get(position);
			int isTop = new Integer(map.get("isTop").toString());
			// Only isTop equal to 1 selects the pinned layout. A new layout is inflated on every
			// call instead of reusing convertView.
			if(isTop == 1){
				convertView = inflater.inflate(R.layout.xian_near_toppost_view, null);
				TextView tvTopPost_name = (TextView) convertView.findViewById(R.id.tvTopPost_name);
				TextView tvTopPost_content = (TextView) convertView.findViewById(R.id.tvTopPost_content);
				tvTopPost_name.setText(map.get("title").toString());
				tvTopPost_content.setText(map.get("content").toString());
			}else{
				convertView = inflater.inflate(R.layout.xian_near_post_view, null);
				TextView tvPost_title = (TextView) convertView.findViewById(R.id.tvPost_title);
				TextView tvPost_name = (TextView) convertView.findViewById(R.id.tvPost_name);
				TextView tvPost_time = (TextView) convertView.findViewById(R.id.tvPost_time);
				TextView tvPost_num1 = (TextView) convertView.findViewById(R.id.tvPost_num1);
				TextView tvPost_num2 = (TextView) convertView.findViewById(R.id.tvPost_num2);
				TextView tvPost_content = (TextView) convertView.findViewById(R.id.tvPost_content);
				String imgs = map.get("imgs").toString();
				String sttr = map.get("title").toString();
				// A post with images but an empty title leaves the title view at its layout
				// default. A post without images shows the title as plain text.
				if(!imgs.equals("")){
					if(!sttr.equals("")){
						// the trailing placeholder is replaced by a picture icon
						String strtitle=sttr+ "/bot";
						// The 4-character "/bot" suffix is covered by an image span. For title
						// "Hi" the string is "Hi/bot" (length 6), so the span covers positions 2
						// to 6.
						SpannableString msp=new SpannableString(strtitle);
						Drawable drawable=getResources().getDrawable(R.drawable.empty_tupian);
						// The bounds make the icon 50px wide and 60px tall, shifted 40px above the
						// text baseline.
						drawable.setBounds(10,-40,60, 20);
						msp.setSpan(new ImageSpan(drawable), strtitle.length() - 4, strtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tvPost_title.setText(msp);
						tvPost_title.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}else{
					tvPost_title.setText(sttr);
				}
				tvPost_name.setText(map.get("memberName").toString());
				tvPost_time.setText(map.get("createDate").toString());
				tvPost_num1.setText(map.get("lookNum").toString());
				tvPost_num2.setText(map.get("commentNum").toString());
				tvPost_content.setText(map.get("content").toString());
			}
			// The key is read for both row types, so pinned and normal posts open the detail
			// screen the same way.
			final int postkey = new Integer(map.get("postkey").toString());
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("postkey", postkey);
					intent.setClass(getContext(), NearListDetails.class);
					getContext().startActivity(intent);
				}
			});
		}
		return convertView;
	}

}
