/*
 * Screen that hosts a NoticeList filling its main layout. The back button finishes the activity
 * with result code 334 for the caller.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Notice extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_notice);
		LinearLayout layoutNotice_main = (LinearLayout) findViewById(R.id.layoutNotice_main);
		NoticeList view = new NoticeList(this);
		layoutNotice_main.addView(view,  new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		ImageView ivNotice_back = (ImageView) findViewById(R.id.ivNotice_back);
		ivNotice_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Notice.this.setResult(334);
				finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
