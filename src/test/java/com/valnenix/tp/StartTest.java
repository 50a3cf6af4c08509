package com.valnenix.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.ViewFlipper;

import com.valnenix.AppTestBase;
import com.valnenix.lingjie.R;

/** Job 1: the splash loads banners and regions and opens the main frame; the tab bar switches the five tabs. */
public class StartTest extends AppTestBase {

	@Test
	public void startsOnHomeAndSwitchesTabs() {
		MainFrameActivity main = startApp();
		System.out.println("home: " + texts(main));
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.vf_main);
		assertTrue(flipper.getCurrentView() instanceof HomeFrame);
		int[] tabs = { R.id.layoutMain_classify, R.id.layoutMain_near, R.id.layoutMain_user, R.id.layoutMain_home };
		Class<?>[] frames = { ClassifyFrame.class, NearFrame.class, UserFrame.class, HomeFrame.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			settle();
			assertEquals(frames[i], flipper.getCurrentView().getClass());
			System.out.println(frames[i].getSimpleName() + ": " + texts(main));
		}
	}
}
