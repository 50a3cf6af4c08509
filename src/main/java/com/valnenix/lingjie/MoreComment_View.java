/*
 * Paged list of one post's comments, built on BaseXListView. The constructor sets the row layout
 * and the JSON array name "results", stores postkey and starts the first load. The base class then
 * asks getDataSource for each page and getView for each entry in its items list.
 */
package com.valnenix.lingjie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreComment_View extends BaseXListView
{
	private int postkey;

	public MoreComment_View(Context context, int postkey)
	{
		super(context, R.layout.forumpostlist);
		super.setArrayName("results");
		// Stored before startRefresh so getDataSource already has the key whenever the load
		// begins.
		this.postkey = postkey;
		super.startRefresh();
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException
	{
		// Each page requests Define.CountEveryPage rows, and pageNum is passed through unchanged.
		int pageSize = Define.CountEveryPage;
		return BaseDataService.getPostComment(postkey, pageNum, pageSize);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater)
	{
		// A position past items.size() gets convertView back as given, with no row built.
		if (position < items.size())// items存放了需要显示的数据
		{
			Map map = (Map) items.get(position);
			// A new row is inflated on every call; the passed convertView is not reused.
			convertView = inflater.inflate(R.layout.xian_near_comment_view, null);
			TextView tvNearC_viewName = (TextView) convertView.findViewById(R.id.tvNearC_viewName);
			TextView tvNearC_viewTime = (TextView) convertView.findViewById(R.id.tvNearC_viewTime);
			TextView tvNearC_viewContent = (TextView) convertView.findViewById(R.id.tvNearC_viewContent);
			// Each item map must hold name, createDate, content and icon, because calling toString
			// on a missing value throws.
			tvNearC_viewName.setText(map.get("name").toString());
			tvNearC_viewTime.setText(map.get("createDate").toString());
			tvNearC_viewContent.setText(map.get("content").toString());

			String icon = map.get("icon").toString();// 头像
			// 用户头像
			RoundAngleImageView ivNearC_viewImg = (RoundAngleImageView) convertView.findViewById(R.id.ivNearC_viewImg);
			// The avatar is 20 dp square, converted to pixels, with all four corners rounded.
			int w = DensityUtil.dip2px(getContext(), 20);
			int h = DensityUtil.dip2px(getContext(), 20);
			ivNearC_viewImg.setParam(w, h);
			ivNearC_viewImg.setArc(true, true, true, true);

			try
			{
				// The icon value is appended to Define.BASEADDR1 to form the image address; loader
				// errors are caught so the row still appears.
				ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon, ivNearC_viewImg, Define.getDisplayImageOptions());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return convertView;
	}

}
