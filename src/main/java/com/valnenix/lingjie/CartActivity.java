/*
 * Hosts a CartFrame in the cart layout and calls its onResume once it has been added. It refreshes
 * the frame again only when a returning activity reports result code 71.
 */
package com.valnenix.lingjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.valnenix.tp.CartFrame;

public class CartActivity extends Activity {
	private CartFrame view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xian_cart);

		LinearLayout layoutCart_main = (LinearLayout)findViewById(R.id.layoutCart_main);
		view = new CartFrame(this,1);
		layoutCart_main.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		view.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code leaves the cart as it was.
		if(resultCode == 71){
			view.onResume();
		}
	}
}
