/*
 * Starts the app on the home tab, switches through the other tabs checking the shown frame and the
 * selected icon, and answers the back-key exit dialog with no. A second test stops the backend and
 * checks that the splash still finishes and opens the next screen for three saved-login cases.
 */
package com.valnenix.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.AppTestBase;
import com.valnenix.lingjie.R;
import com.valnenix.utils.SharedPreferencesUtils;

/** The splash loads banners and regions and opens the main frame; the tab bar switches the five tabs; back asks first. */
public class StartTest extends AppTestBase {

	@Test
	public void startsOnHomeAndSwitchesTabs() {
		MainFrameActivity main = startApp();
		// The printed texts only go to the test output; nothing is asserted on them.
		System.out.println("home: " + texts(main));
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.vf_main);
		assertTrue(flipper.getCurrentView() instanceof HomeFrame);
		// The four arrays are index-aligned, and home comes last so the loop ends back on the home
		// tab.
		int[] tabs = { R.id.layoutMain_classify, R.id.layoutMain_near, R.id.layoutMain_user, R.id.layoutMain_home };
		int[] icons = { R.id.ivMain_classify, R.id.ivMain_near, R.id.ivMain_user, R.id.ivMain_home };
		int[] selected = { R.drawable.main00_07, R.drawable.main00_09, R.drawable.main00_10, R.drawable.main00_06 };
		Class<?>[] frames = { ClassifyFrame.class, NearFrame.class, UserFrame.class, HomeFrame.class };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			settle();
			assertEquals(frames[i], flipper.getCurrentView().getClass());
			assertEquals(selected[i], shadowOf(((ImageView) main.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
			System.out.println(frames[i].getSimpleName() + ": " + texts(main));
		}
		// After the loop leaves it, the near tab's icon has changed to main00_04.
		assertEquals(R.drawable.main00_04, shadowOf(((ImageView) main.findViewById(R.id.ivMain_near)).getDrawable()).getCreatedFromResId());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序吗?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
		// Cancelling the exit dialog keeps the app running.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());
	}

	@Test
	public void splashGoesOnWhenTheBackendIsDown() {
		backend.stop();
		// no saved login, a saved phone login, a saved QQ login
		String[][] saved = { {}, { "userTel", PHONE, "userPass", PASSWORD }, { "userTel", "", "userId", "qq-1", "userKey", "QQ" } };
		// Preferences are written without clearing, so each case adds to the last: the QQ case
		// blanks userTel but keeps the userPass from the phone case.
		for (String[] prefs : saved) {
			for (int i = 0; i < prefs.length; i += 2) {
				SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), prefs[i], prefs[i + 1]);
			}
			LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			// Each launch must finish and start a next screen while every request fails.
			waitFor("the main frame, saved " + java.util.Arrays.asList(prefs), () -> launch.isFinishing() && shadowOf(launch).getNextStartedActivity() != null);
		}
	}
}
