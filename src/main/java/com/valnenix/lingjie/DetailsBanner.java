/*
 * Builds an image banner as a FrameLayout stack. A DetialGallery of images fills the frame, a
 * single-line white title sits along the bottom, and a row of BannerPoint indicators is added
 * later. Callers fill it with clear() and addImage() and then call refresh(). refresh() posts an
 * adapter update and, one second later, attaches and sizes the indicator row. Gallery selection
 * and the indicator stay in step both ways: picking a point selects that image, and selecting an
 * image moves the current point. Each image also turns horizontal swipes of more than 40 px into
 * one step, wrapping at either end.
 */
package com.valnenix.lingjie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.utils.ui.BannerPoint;
import com.valnenix.utils.ui.DetialGallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsBanner  extends FrameLayout {
	protected boolean isNetMode = false;
	/**
	 * Reads the outer listData directly, so entries added or cleared appear only after
	 * notifyDataSetChanged runs from refresh().
	 */
	public class ImageAdapter extends BaseAdapter {
		
		private Context mContext;
		public ImageAdapter(Context c){
			mContext = c;
		}
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the stored map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call builds a new ImageView and starts a new image
			// load.
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// Each entry needs a "url" key. A null url, for example from addImage(null, ...),
			// makes toString() throw NullPointerException.
			String url = ((Map)listData.get(position)).get("url").toString();
			
			image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			ImageLoader.getInstance().displayImage(url, image, Define.getDisplayImageOptions());

			image.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Passes every event on to the gallery so it still scrolls and reports clicks,
					// while the code below adds the step-by-swipe behaviour.
					gallery.onTouchEvent(event);
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.e("", "ACTION_DOWN"+event.getX());
						// Stored in outer fields shared by all images, so a press on one image and
						// a release on another still compare positions.
						x = event.getX();
						y = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						Log.e("", "ACTION_UP"+event.getX());
						// A move of more than 40 px to the left advances one image and wraps at
						// the end. With 3 images, position 2 becomes 3, which is reset to 0.
						if(x - event.getX() > 40) {
							int n = gallery.getSelectedItemPosition();
							n++;
							if(n >= gallery.getCount()){
								n = 0;
							}
							gallery.setSelection(n);
							Log.e("", "performClick");
						}
						// A move of more than 40 px to the right steps back and wraps at the start.
						// With 3 images, position 0 goes to 2.
						if(event.getX() - x > 40) {
							int n = gallery.getSelectedItemPosition();
							n--;
							if(n < 0){
								n = gallery.getCount() - 1;
							}
							gallery.setSelection(n);
							Log.e("", "performClick11");
						}
						break;
					}
					// Returning true consumes the event, so the gallery sees it only through the
					// forwarding call above.
					return true;
				}
			});
			
			return image;
		}

	}
	

	protected DetialGallery gallery;
	private BannerPoint bannerPoint;
	private LinearLayout layoutBannerPoint,layoutWeather_car;
	private LayoutInflater factory;
	private ImageAdapter imageAdapter;
	private List listData = new ArrayList();
	private TextView tvTitle;
	/**
	 * The click listener is handed straight to the gallery. The indicator row is built here, but
	 * it is placed only in refresh().
	 */
	public DetailsBanner(Context context,final AdapterView.OnItemClickListener onItemClickListener){
		super(context);
		
		gallery = new DetialGallery(context);
		
		layoutBannerPoint = new LinearLayout(getContext());
		
		bannerPoint = new BannerPoint(getContext());
		
		imageAdapter = new ImageAdapter(context);
		
		gallery.setAdapter(imageAdapter);
		
		factory = LayoutInflater.from(context);

		// Tapping indicator point idx selects the image at the same index.
		bannerPoint.setOnSelItemListener(new BannerPoint.OnSelItemListener() {
			
			@Override
			public void onSelItemListener(int idx) {
				gallery.setSelection(idx);
				
			}
		});
		
		gallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				Map map = (Map) listData.get(position);
				// Keeps the indicator on the image the gallery reports as selected, including
				// after swipes.
				bannerPoint.setCurrentPoint(position);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		gallery.setOnItemClickListener(onItemClickListener);

		// -1 and -1 are the MATCH_PARENT width and height, so the gallery fills the frame.
		addView(gallery, -1, -1);
		
		tvTitle = new TextView(getContext());
		tvTitle.setTextSize(16);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setPadding(5, 0, 130, 3);
		tvTitle.setMaxLines(1);
		tvTitle.setMaxEms(40);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.WHITE);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		// Added after the gallery, so the FrameLayout draws the title on top of the images at the
		// bottom edge.
		addView(tvTitle,params);
	}
	
	/**
	 * Only empties the data. The gallery and indicator still show old content until refresh()
	 * runs.
	 */
	public void clear() {
		listData.clear();
	}
	
	public void addImage(String url, String type) {
		Map map = new HashMap();
		map.put("url", url);
		map.put("type", type);
		listData.add(map);
	}
	/**
	 * Hold the position of the last ACTION_DOWN from any image; only x is compared at ACTION_UP.
	 */
	private float x;
	private float y;
	public void refresh() {
		// Both runnables go to the same handler, and this one is posted without delay, so the
		// adapter update happens before the indicator setup.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				imageAdapter.notifyDataSetChanged();
			}
		});
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				// Detaches the row if an earlier refresh already added it. Adding a view that
				// still has a parent throws IllegalStateException.
				for (int i = 0; i < getChildCount(); i++) {
					if(getChildAt(i) == layoutBannerPoint){
						removeView(layoutBannerPoint);
						break;
					}
				}
				addView(layoutBannerPoint,params);
				layoutBannerPoint.setPadding(10, 0, 0, 10);
				
				// Sizes the indicator to the current entry count, so it follows the images added
				// since the last clear().
				bannerPoint.setPoint(listData.size());
				LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				p0.gravity = Gravity.RIGHT | Gravity.TOP;
				for (int i = 0; i < layoutBannerPoint.getChildCount(); i++) {
					if(layoutBannerPoint.getChildAt(i) == bannerPoint){
						layoutBannerPoint.removeView(bannerPoint);
						break;
					}
				}
				layoutBannerPoint.addView(bannerPoint,p0);
				
				// Resets the indicator to the first point, whatever image the gallery currently
				// shows.
				bannerPoint.setCurrentPoint(0);
			}
		},1000);
	}
	

	/**
	 * Field initialisers run before the constructor body, so the Handler is bound to the thread
	 * that constructs the banner.
	 */
	private Handler mHandler = new Handler();
	
	class ImgData {
		public boolean isLoad = false; 
		public String param;
		public String url;
		public Drawable img = null;
		public int imgid;
	}
}
