/*
 * Reads relative image paths and a start index from the intent and pages through them full screen.
 * A PagerAdapter creates one ImageView per page, loaded by the universal image loader with
 * BASEADDR1 prefixed to the path. The indicator text is set once after the start page is chosen
 * and again on every page change; the urls array is shared by the adapter and the indicator.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnenix.config.Define;

/**
 * 图片浏览: full-screen pages of the server images in extra "image_urls", opened at "image_index",
 * with an "n/total" indicator.
 */
public class ImagePagerActivity extends Activity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private String[] urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_image_pager);

		// Must be non-null: getCount and showIndicator both read its length.
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so identity is the
				// right test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(Define.BASEADDR1 + urls[position], image,
						Define.getDisplayImageOptions());
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view made in instantiateItem when the pager drops a page far from
				// the current one.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		// Reading getCurrentItem() rather than index shows the page the pager actually settled on.
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Converts the 0-based position to 1-based, e.g. position 0 of 5 images shows "1/5".
		indicator.setText((position + 1) + "/" + urls.length);
	}
}
