package com.valnenix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.lingjie.Login;
import com.valnenix.lingjie.R;
import com.valnenix.tp.LaunchActivity;
import com.valnenix.tp.MainFrameActivity;

import server.Backend;

/** Starts the backend replacement on a free port for each test, points Define at it and starts the app from its splash. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Seed data of the backend replacement (stubs/server/seed.json). */
	protected static final String APPLE = "红富士苹果", PHONE = "13800000000", PASSWORD = "123456";

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		String addr = "http://localhost:" + backend.getPort();
		Define.BASEADDR = addr;
		Define.BASEURL = addr + "/";
		Define.BASEADDR1 = addr + "/";
		clearData();
	}

	/** Empties what the app holds in memory (Data), as a new process starts. */
	protected static void clearData() throws Exception {
		Field data = Data.class.getDeclaredField("data");
		data.setAccessible(true);
		data.set(null, null);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds (worker threads post their results to it). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			pause(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets posted work finish for a moment, for checks that something did not happen. */
	protected static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			pause(20);
		}
	}

	/** Sleeps the test thread, leaving the worker threads to run. */
	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The splash, as a user starts the app, through to the main frame with the home goods loaded. */
	protected MainFrameActivity startApp() {
		final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor("the main frame", () -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null);
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, next[0]).setup().get();
		waitFor("home goods", () -> texts(main).contains(APPLE));
		return main;
	}

	/** Starts the activity that the given one asked for last. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from, intent);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		return activity;
	}

	/** The texts a user sees on the screen, in order. */
	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts a user sees in the view, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	protected static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The first visible TextView below the view that shows the text, or null. */
	protected static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the visible text as a user would: the nearest view that reacts to a tap; then lets the work settle. */
	protected static void tapText(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " on " + texts(activity), v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		settle();
	}

	/** Taps the view, which must react, and runs what the tap posted. */
	protected static void tap(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view with the id inside the activity or view. */
	protected static void click(Object in, int id) {
		(in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id)).performClick();
	}

	/** Types the text into the activity's text field with the id. */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The message of the latest dialog. */
	protected static String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Presses the latest dialog's button and lets the work settle. */
	protected static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	/** Types the phone and password into the Login screen and taps its submit. */
	protected static Login submitLogin(Login login, String phone, String pwd) {
		type(login, R.id.etLogin_name, phone);
		type(login, R.id.etLogin_pwd, pwd);
		tap(login.findViewById(R.id.login_submit));
		return login;
	}

	/** Logs in on the Login screen the activity just opened and hands it the result. */
	protected static void login(Activity from, String phone) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		Login login = submitLogin(next(from, Login.class), phone, PASSWORD);
		waitFor("login", login::isFinishing);
		shadowOf(from).receiveResult(intent, shadowOf(login).getResultCode(), null);
	}

	/** Logs the seed member in through the user centre's entry. */
	protected static void login(MainFrameActivity main) {
		tap(main.findViewById(R.id.layoutMain_user));
		tap(main.findViewById(R.id.tvNewsF_login));
		login(main, PHONE);
		settle();
	}

	/** The media provider, another app: under targetSdk 19 starting the camera scans its output file; the scan keeps its Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
