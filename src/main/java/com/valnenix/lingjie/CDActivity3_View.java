/*
 * Lists all comments for one item, page by page, on top of BaseXListView. The constructor sets the
 * JSON array key and itemkey, then starts a refresh; getDataSource(pageNum) fetches one page of
 * Define.CountEveryPage comments, and getView renders each entry of items as a row with avatar,
 * name, text, time and stars. When the first page is empty, the list is hidden and a placeholder
 * text is shown instead, with the view changes posted through mHandler.
 */
package com.valnenix.lingjie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDActivity3_View  extends BaseXListView {

	public CDActivity3_View(Context context,int itemkey) {
		super(context, R.layout.xian_cd_activity3);
		// "results" is the same array key that getDataSource reads from each response.
		this.setArrayName("results");
		// itemkey is set before startRefresh so that any fetch it starts uses this item's key.
		this.itemkey = itemkey;
		super.startRefresh();
	}
	private int itemkey;

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException {
		int pageSize = Define.CountEveryPage;

		JSONObject jobj = BaseDataService.gr_goodComment(itemkey,pageNum,pageSize);
		JSONArray results = jobj.getJSONArray("results");
		
		// Only an empty first page means the item has no comments; an empty later page only ends
		// the list and keeps it visible.
		if((pageNum==1)&&(results.length() == 0)){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.layoutCDAc3_text).setVisibility(View.VISIBLE);
					XListView xListView = (XListView)layoutMain.findViewById(R.id.xListView);
					xListView.setVisibility(View.GONE);
				}
			});
		}else{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.layoutCDAc3_text).setVisibility(View.GONE);
					XListView xListView = (XListView)layoutMain.findViewById(R.id.xListView);
					xListView.setVisibility(View.VISIBLE);
				}
			});
		}
		
		// The whole response is returned, and the base class handles its rows.
		return jobj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {
		// A position past the loaded items returns convertView unchanged.
		if(position<items.size()){
			// A new row is inflated on every call rather than reusing convertView, so stars filled
			// for an earlier comment never carry over to this one.
			convertView = (LinearLayout)factory.inflate(R.layout.xian_evaluate_view,null); 
			
			Map<Object,Object> map = (Map<Object,Object>)items.get(position);
			
			RoundAngleImageView ivCDview_img = (RoundAngleImageView)convertView.findViewById(R.id.ivCD_img);
			TextView tvCDview_name = (TextView)convertView.findViewById(R.id.tvCD_name);
			TextView tvCDview_comments = (TextView)convertView.findViewById(R.id.tvCD_comments);
			TextView tvCDview_time = (TextView)convertView.findViewById(R.id.tvCD_time);
			ImageView CD_DetailsXJ1 = (ImageView)convertView.findViewById(R.id.CD_DetailsXJ1);
			ImageView CD_DetailsXJ2 = (ImageView)convertView.findViewById(R.id.CD_DetailsXJ2);
			ImageView CD_DetailsXJ3 = (ImageView)convertView.findViewById(R.id.CD_DetailsXJ3);
			ImageView CD_DetailsXJ4 = (ImageView)convertView.findViewById(R.id.CD_DetailsXJ4);
			ImageView CD_DetailsXJ5 = (ImageView)convertView.findViewById(R.id.CD_DetailsXJ5);
			
			int w = DensityUtil.dip2px(convertView.getContext(), 25);
			int h = DensityUtil.dip2px(convertView.getContext(), 25);
			ivCDview_img.setParam(w, h);	
			ivCDview_img.setArc(true, true, true, true);	
			
			String icon = map.get("icon").toString();
			try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon,ivCDview_img,Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			tvCDview_name.setText(map.get("userName").toString());	
			tvCDview_comments.setText(map.get("content").toString());	
			tvCDview_time.setText(map.get("createdate").toString());
			
			int score = Integer.parseInt(map.get("score").toString());
			List<ImageView> listX = new ArrayList<ImageView>();
			listX.add(CD_DetailsXJ1);
			listX.add(CD_DetailsXJ2);
			listX.add(CD_DetailsXJ3);
			listX.add(CD_DetailsXJ4);
			listX.add(CD_DetailsXJ5);
			// Fills the first score stars: score 4 fills stars 1 to 4, and the fifth keeps the
			// layout's image.
			for(int j=0;j<score;j++){
				ImageView ive = listX.get(j);
				ive.setImageResource(R.drawable.xingji_1);
			}
		}
		return convertView;
	}
	public CallBackListener listener;
	public void setCallBackListener(CallBackListener listener) {
		this.listener = listener;
	}
	public interface CallBackListener {
		void CallBack();
	}
}
