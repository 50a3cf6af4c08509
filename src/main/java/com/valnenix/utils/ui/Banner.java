package com.valnenix.utils.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnenix.config.Define;

/*
 * 首页横幅：图片画廊 + 底部圆点指示器。addImage 登记图片，refresh 后显示；
 * 点击图片交给构造时的监听者（位置即 addImage 的顺序）
 */
public class Banner extends FrameLayout {

	private List<String> imageUrls = new ArrayList<String>();
	private List<String> linkUrls = new ArrayList<String>();
	private DetialGallery gallery;
	private BannerPoint bannerPoint;
	private BaseAdapter adapter;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Banner(Context context, AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		gallery = new DetialGallery(context);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return imageUrls.size();
			}

			@Override
			public Object getItem(int position) {
				return linkUrls.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(getContext());
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				ImageLoader.getInstance().displayImage(imageUrls.get(position), image, Define.getDisplayImageOptions());
				return image;
			}
		};
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(onItemClickListener);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				bannerPoint.setCurrentPoint(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		addView(gallery, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		bannerPoint = new BannerPoint(context);
		bannerPoint.setOnSelItemListener(new BannerPoint.OnSelItemListener() {
			@Override
			public void onSelItemListener(int idx) {
				gallery.setSelection(idx);
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = (int) (6 * getResources().getDisplayMetrics().density);
		addView(bannerPoint, params);
	}

	public void addImage(String imageUrl, String linkUrl) {
		imageUrls.add(imageUrl);
		linkUrls.add(linkUrl);
	}

	/*
	 * 显示已登记的图片（可在任意线程调用）
	 */
	public void refresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				bannerPoint.setPoint(imageUrls.size());
				bannerPoint.setCurrentPoint(gallery.getSelectedItemPosition());
			}
		});
	}
}
