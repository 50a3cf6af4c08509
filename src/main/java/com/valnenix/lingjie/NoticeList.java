/*
 * Notice list for the current member, built on BaseXListView. getDataSource fetches the member's
 * notices. It also switches between an empty-state view and the list, depending on whether the
 * first page is empty, and posts that change through mHandler. getView builds one row per notice,
 * and a tap opens NoticeListDetails with the notice key and title.
 */
package com.valnenix.lingjie;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeList extends BaseXListView {
	private Handler mHandler = new Handler();
	private LinearLayout layoutOrder_indentPay;
	private LinearLayout layoutOrder_indentService;
	private ProgressDialogEx progressDlgEx;
	
	public NoticeList(Context context) {
		super(context, R.layout.forumpostlist);
		setArrayName("results");
		// The field initializers, including mHandler, have already run once super() returns, so
		// the posts made from getDataSource during this first refresh have a handler to use.
		super.startRefresh();
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
	}

	@Override
	public JSONObject getDataSource(int page)
			throws  NetConnectionException, JSONException {
		// The request takes only the member key. The page number is used only for the empty-state
		// check, so each page gets the same notice list.
		JSONObject jobj = BaseDataService.getNotice(new Integer(Data.getInstance().memberkey));
		JSONArray results = jobj.getJSONArray("results");
		// an empty first page shows the placeholder instead of the list
		if(page == 1 && results.length() == 0){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					findViewById(R.id.llayout).setVisibility(LinearLayout.VISIBLE);
					XListView xListView = (XListView) layoutMain.findViewById(R.id.xListView);
					xListView.setVisibility(XListView.GONE);
				}
			});
		}else{
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.llayout).setVisibility(LinearLayout.GONE);
					XListView xListView = (XListView) layoutMain.findViewById(R.id.xListView);
					xListView.setVisibility(XListView.VISIBLE);
				}
			});
		}
		return jobj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		// A new row is inflated for each position in range. Positions past the loaded items return
		// convertView unchanged.
		if (position < items.size()) {
			convertView = inflater.inflate(R.layout.xian_notice_list, null);
			TextView tvNotice_listTitle = (TextView) convertView.findViewById(R.id.tvNotice_listTitle);
			TextView tvNotice_listContent = (TextView) convertView.findViewById(R.id.tvNotice_listContent);
			TextView tvNotice_listDate = (TextView) convertView.findViewById(R.id.tvNotice_listDate);
			Map map = (Map) items.get(position);
			// Values are copied into finals so the click listener can send the key and title to
			// the detail screen.
			final int noticekey = new Integer(map.get("noticekey").toString());
			final String title = map.get("title").toString();
			final String content = map.get("content").toString();
			final String createDate = map.get("createDate").toString();
			tvNotice_listTitle.setText(title);
			tvNotice_listContent.setText(content);
			tvNotice_listDate.setText(createDate);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("noticekey", noticekey);
					intent.putExtra("title", title);
					intent.setClass(getContext(), NoticeListDetails.class);
					getContext().startActivity(intent);
				}
			});
		}
		return convertView;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Every result triggers a refresh, and result code 22 triggers a second one.
		startRefresh();
			if(resultCode==22){
				startRefresh();
			}
	}
}
