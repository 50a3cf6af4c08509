/*
 * Drives the account screens with Robolectric against the backend from AppTestBase, tapping views
 * by id and checking the toasts, dialogs and texts a user would see. Screens are built one at a
 * time: open() records the Intent that started a screen in request, and back() waits for that
 * screen to finish and delivers its result to the opener. QQ and WeChat test accounts set through
 * ShareSDK, and the WeChat installed flag, are cleared after each test.
 */
package com.valnenix.lingjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valnenix.AppTestBase;
import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.tp.CartFrame;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.wheel.WheelView;

/** Accounts and the start's auto-login: login, QQ/WeChat, register, find password, user centre, personal data, password, avatar, logout. */
public class AccountTest extends AppTestBase {
	/**
	 * A phone outside the seed: registration creates an account for it, and find-password refuses
	 * it as an unknown user.
	 */
	private static final String NEWBIE = "13712345678";
	private MainFrameActivity main;
	private Intent request; // what the last open() started

	@After
	public void resetStandIns() {
		// These calls are static, so whatever one test sets would otherwise still hold in the
		// next.
		ShareSDK.setTestAccount(QQ.NAME, null, null, null);
		ShareSDK.setTestAccount(Wechat.NAME, null, null, null);
		new QQ(null).removeAccount(true);
		new Wechat(null).removeAccount(true);
		WXAPIFactory.setTestInstalled(false);
	}

	/** A new process over the same saved preferences: what memory held is gone. */
	private void restart() throws Exception {
		clearData();
		main = startApp();
	}

	private <T extends Activity> T open(Activity from, Class<T> type) {
		// peek leaves the Intent queued for next() to take; the copy kept in request is what
		// back() later answers.
		request = shadowOf(from).peekNextStartedActivity();
		return next(from, type);
	}

	/** Waits for the screen to close and hands its result to the one that opened it. */
	private static void back(Activity to, Intent req, Activity done) {
		waitFor(done + " to close", done::isFinishing);
		// Activities built separately aren't linked, so the finished screen's result code and data
		// are delivered to the opener by hand.
		shadowOf(to).receiveResult(req, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static void toast(String msg) {
		// Matches the latest toast's exact text, then resets, so a later identical toast can't be
		// satisfied by this one.
		waitFor("toast " + msg, () -> msg.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private void userTab() {
		click(main, R.id.layoutMain_user);
		settle();
	}

	private Login openLogin() {
		userTab();
		click(main, R.id.tvNewsF_login);
		return open(main, Login.class);
	}

	/** Logs the seed member in through the user centre's entry and waits for the centre to show the member. */
	private void login() {
		login(main);
		waitFor("the member's name", () -> texts(main).contains("演示用户"));
	}

	private void logout() {
		userTab();
		click(main, R.id.tvNewsF_set);
		Set set = open(main, Set.class);
		click(set, R.id.tvSet_logout);
		// Confirms the logout dialog; afterwards the user centre shows its logged-out entry again.
		answer(AlertDialog.BUTTON_POSITIVE);
		back(main, request, set);
		assertTrue(texts(main).contains("登录 / 注册"));
	}

	@Test
	public void passwordLoginIsRememberedUntilLogout() throws Exception {
		main = startApp();
		login();
		restart();
		// Only the saved login can have logged the member in here, since clearData emptied memory
		// and no Login screen was used.
		assertTrue("the start logged in by itself", Data.getInstance().isLogin);
		userTab();
		assertTrue(texts(main).contains("演示用户"));
		logout();
		// A start after logout stays logged out, so logout cleared what the start reads.
		restart();
		assertFalse(Data.getInstance().isLogin);
		userTab();
		assertTrue(texts(main).contains("登录 / 注册"));
		assertFalse(texts(main).contains("演示用户"));
	}

	@Test
	public void loginRefusalsAndEntries() throws Exception {
		main = startApp();
		userTab();
		click(main, R.id.tvNewsF_set);
		toast("尚未登录！");
		Login login = openLogin();
		// An empty name, an empty password and a wrong password each give their own toast, and
		// Login stays open for the next try.
		submitLogin(login, "", PASSWORD);
		toast("请输入用户名");
		submitLogin(login, PHONE, "");
		toast("请输入密码");
		submitLogin(login, PHONE, "654321");
		toast("用户名或密码不正确");
		assertFalse(login.isFinishing());
		// the cart tab asks for a login first, and opens once logged in
		click(main, R.id.layoutMain_home);
		settle();
		click(main, R.id.layoutMain_cart);
		toast("请先登录");
		// open takes the Login that the cart tab started, and back hands its result to main, so
		// the second cart tap opens the cart.
		login = submitLogin(open(main, Login.class), PHONE, PASSWORD);
		back(main, request, login);
		click(main, R.id.layoutMain_cart);
		settle();
		assertTrue(((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView() instanceof CartFrame);
	}

	@Test
	public void qqAndWeChatLogin() throws Exception {
		main = startApp();
		Login login = openLogin();
		click(login, R.id.layoutLogin_qq); // no QQ account on the phone: the sign-in is cancelled
		// WeChat counts as not installed here, so its button only toasts; after both taps Login is
		// still open.
		click(login, R.id.layoutLogin_wx);
		toast("微信客户端未安装");
		settle();
		assertFalse(login.isFinishing());
		ShareSDK.setTestAccount(QQ.NAME, "qq-1", "企鹅用户", "http://q.example/1.png");
		click(login, R.id.layoutLogin_qq);
		back(main, request, login);
		// Login finishes a QQ sign-in with result code 333, as asserted.
		assertEquals(333, shadowOf(login).getResultCode());
		waitFor("the QQ member", () -> texts(main).contains("企鹅用户"));
		// Kept to check that the restart brings back the same member and that WeChat later gets a
		// different one.
		int qqMember = Data.getInstance().memberkey;
		restart(); // the start logs the QQ member in again through platformlogin
		assertEquals(qqMember, Data.getInstance().memberkey);
		userTab();
		assertTrue(texts(main).contains("企鹅用户"));
		logout();
		// Logout removes the QQ account too, so the next restart stays logged out.
		assertFalse("logout removed the QQ account", new QQ(main).isValid());
		restart();
		assertFalse(Data.getInstance().isLogin);
		// WeChat, installed, with an account
		WXAPIFactory.setTestInstalled(true);
		ShareSDK.setTestAccount(Wechat.NAME, "wx-1", "微信用户", "");
		login = openLogin();
		click(login, R.id.layoutLogin_wx);
		back(main, request, login);
		waitFor("the WeChat member", () -> texts(main).contains("微信用户"));
		assertTrue(Data.getInstance().memberkey != qqMember);
	}

	private static void requestCode(Activity screen, int tel, int send, String phone) {
		type(screen, tel, phone);
		click(screen, send);
	}

	@Test
	public void registerThenLogin() throws Exception {
		main = startApp();
		Login login = openLogin();
		click(login, R.id.tvLogin_registered);
		Registered reg = open(login, Registered.class);
		// The success toast and a countdown text ending in 秒后可重新发送 show that the code request was
		// accepted.
		requestCode(reg, R.id.etRegister_tel, R.id.tvRegister_codeSend1, NEWBIE);
		toast("验证码发送成功！");
		assertTrue(texts(reg).toString(), texts(reg).stream().anyMatch(s -> s.endsWith("秒后可重新发送")));
		// The test takes lastValCode as the code the backend issued for this phone.
		String code = backend.lastValCode(NEWBIE);
		assertNotNull("the code went to the phone", code);
		type(reg, R.id.etRegister_code, code);
		type(reg, R.id.etRegister_name, "新用户");
		type(reg, R.id.etRegister_pwd1, "abc123");
		type(reg, R.id.etRegister_pwd2, "abc123");
		// Submit isn't shown until the agreement image is tapped, so it can't be used before then.
		assertFalse("the submit button waits for the agreement", reg.findViewById(R.id.tvRegister_submit).isShown());
		click(reg, R.id.ivRegistered_agrement);
		type(reg, R.id.etRegister_tel, "13712340000"); // not the phone that the code went to
		// The code only holds for the phone it was sent to, so submitting with another phone is
		// refused.
		click(reg, R.id.tvRegister_submit);
		toast("验证码不正确");
		type(reg, R.id.etRegister_tel, NEWBIE);
		click(reg, R.id.tvRegister_submit);
		toast("注册成功！");
		// Registering closes its own screen and leaves Login open, where the new account's
		// password then logs in.
		waitFor("register closes", reg::isFinishing);
		submitLogin(login, NEWBIE, "abc123");
		back(main, request, login);
		waitFor("the new member", () -> texts(main).contains("新用户"));
	}

	@Test
	public void registerRefusals() throws Exception {
		main = startApp();
		Login login = openLogin();
		click(login, R.id.tvLogin_registered);
		Registered reg = open(login, Registered.class);
		// An empty phone and a nine-digit phone are refused before anything is sent; lastValCode
		// stays null for the short one.
		requestCode(reg, R.id.etRegister_tel, R.id.tvRegister_codeSend1, "");
		toast("请输入手机号");
		requestCode(reg, R.id.etRegister_tel, R.id.tvRegister_codeSend1, "1380000000");
		toast("输入的手机号格式不正确");
		assertEquals(null, backend.lastValCode("1380000000"));
		click(reg, R.id.ivRegistered_agrement);
		String[][] cases = { // code, name, pwd1, pwd2, message
				{ "", "n", "a", "a", "请输入验证码" }, { "x", "n", "a", "a", "验证码不正确" }, { null, "", "a", "a", "请输入昵称" },
				{ null, "n", "", "a", "请输入密码" }, { null, "n", "a", "", "请输入确认密码" },
				{ null, "n", "a", "b", "两次密码不一致,请重新输入密码!" }, { null, "n", "a", "a", "用户名已存在" } };
		String code = null;
		// Each row makes one field wrong, earliest field first, and a null code means the real
		// code for PHONE, fetched the first time it is needed; the last row is valid, but PHONE
		// already belongs to the seed member.
		for (String[] c : cases) {
			if (c[0] == null && code == null) { // a code for the seed member's phone, which is taken
				requestCode(reg, R.id.etRegister_tel, R.id.tvRegister_codeSend1, PHONE);
				toast("验证码发送成功！");
				code = backend.lastValCode(PHONE);
			}
			type(reg, R.id.etRegister_tel, PHONE);
			type(reg, R.id.etRegister_code, c[0] == null ? code : c[0]);
			type(reg, R.id.etRegister_name, c[1]);
			type(reg, R.id.etRegister_pwd1, c[2]);
			type(reg, R.id.etRegister_pwd2, c[3]);
			click(reg, R.id.tvRegister_submit);
			toast(c[4]);
		}
		assertFalse(reg.isFinishing());
	}

	@Test
	public void findPasswordSetsItForThatPhone() throws Exception {
		main = startApp();
		Login login = openLogin();
		click(login, R.id.tvLogin_forget);
		Findpwd find = open(login, Findpwd.class);
		requestCode(find, R.id.etFindpwd_tel, R.id.tvFindpwd_codeSend1, NEWBIE);
		// An unknown phone is reported in a dialog rather than a toast, and no code is issued for
		// it.
		waitFor("用户不存在", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "用户不存在".equals(dialogMessage()));
		assertEquals(null, backend.lastValCode(NEWBIE));
		requestCode(find, R.id.etFindpwd_tel, R.id.tvFindpwd_codeSend1, PHONE);
		toast("验证码发送成功！");
		type(find, R.id.etFindpwd_code, "0");
		type(find, R.id.etFindpwd_pwd1, "new111");
		type(find, R.id.etFindpwd_pwd2, "new111");
		click(find, R.id.tvFindpwd_submit);
		// The refusal of the wrong code comes back asynchronously, hence the wait; the password
		// mismatch below appears at once and is asserted directly.
		waitFor("验证码不正确", () -> "验证码不正确".equals(dialogMessage()));
		type(find, R.id.etFindpwd_code, backend.lastValCode(PHONE));
		type(find, R.id.etFindpwd_pwd2, "new222");
		click(find, R.id.tvFindpwd_submit);
		assertEquals("两次密码输入不一致", dialogMessage());
		type(find, R.id.etFindpwd_pwd2, "new111");
		click(find, R.id.tvFindpwd_submit);
		waitFor("find password closes", find::isFinishing);
		// The old password now fails and new111 logs in, so the reset applied to PHONE's member.
		submitLogin(login, PHONE, PASSWORD);
		toast("用户名或密码不正确");
		submitLogin(login, PHONE, "new111");
		back(main, request, login);
		waitFor("the member", () -> texts(main).contains("演示用户"));
	}

	/** Hands the crop app's answer (a 250×250 picture) back and waits for the avatar from the backend. */
	private String crop(ImageView avatar, Uri expected) {
		// The crop request must carry the picked or photographed image's Uri as its data.
		Intent cropAsk = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", cropAsk.getAction());
		assertEquals(expected, cropAsk.getData());
		Bitmap picture = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		String before = Data.getInstance().icon;
		shadowOf(main).receiveResult(cropAsk, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		toast("头像修改成功！");
		// Data.icon differing from the value held before the result marks that the upload's reply
		// has arrived.
		waitFor("the uploaded avatar", () -> !before.equals(Data.getInstance().icon));
		String uri = Define.BASEADDR1 + Data.getInstance().icon;
		// The avatar must show the very bitmap that the image loader cached for the new icon URL,
		// compared by identity, so an older or placeholder image can't pass.
		waitFor("the avatar loaded from " + uri, () -> {
			List<Bitmap> l = MemoryCacheUtil.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache());
			return !l.isEmpty() && avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() == l.get(0);
		});
		return uri;
	}

	@Test
	public void avatarFromGalleryAndCamera() throws Exception {
		main = startApp();
		login();
		ImageView avatar = (ImageView) main.findViewById(R.id.ivNewsF_image);
		avatar.performClick();
		answer(AlertDialog.BUTTON_POSITIVE); // 手机相册
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		String first = crop(avatar, chosen);
		// The camera path needs mounted external storage and a media provider to answer the scan
		// that starting the camera makes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		avatar.performClick();
		answer(AlertDialog.BUTTON_NEGATIVE); // 拍照
		Intent shoot = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		assertTrue(shoot.hasExtra(MediaStore.EXTRA_OUTPUT));
		// The camera returns no data; the app crops the file it asked the camera to write.
		shadowOf(main).receiveResult(shoot, Activity.RESULT_OK, null);
		Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"));
		// Each upload yields a different icon path.
		assertFalse(first.equals(crop(avatar, photo)));
	}

	@Test
	public void personalDataAndPassword() throws Exception {
		main = startApp();
		login();
		click(main, R.id.layoutNewsF_name);
		PersonalData pd = open(main, PersonalData.class);
		Intent pdRequest = request;
		EditText nick = (EditText) pd.findViewById(R.id.etPD_nick);
		waitFor("the nickname", () -> "演示用户".equals(nick.getText().toString()));
		nick.setText("");
		click(pd, R.id.tvPD_save);
		toast("请输入昵称！");
		nick.setText("新昵称");
		// Opens the area picker; item 1 on the province and city wheels, with the third wheel left
		// as it was, gives the area text asserted below.
		click(pd, R.id.tvPD_city);
		((WheelView) pd.findViewById(R.id.id_province)).setCurrentItem(1);
		((WheelView) pd.findViewById(R.id.id_city)).setCurrentItem(1);
		click(pd, R.id.id_tvOK);
		assertTrue(texts(pd).toString(), texts(pd).contains("江苏苏州姑苏区"));
		// change password: the old one checked, the new one saved
		click(pd, R.id.tvPD_changePwd);
		ChangePwd cp = open(pd, ChangePwd.class);
		// Each row fails one check in turn: missing old password, wrong old password, missing new
		// password, then a mismatch; the last row changes the password to 654321.
		String[][] cases = { { "", "x", "x", "请输入旧密码！" }, { "000000", "x", "x", "旧密码不正确！" },
				{ PASSWORD, "", "", "请输入新密码！" }, { PASSWORD, "x", "y", "密码输入不一致！" }, { PASSWORD, "654321", "654321", "修改成功！" } };
		for (String[] c : cases) {
			type(cp, R.id.etChangePwd_old, c[0]);
			type(cp, R.id.etChangePwd_new, c[1]);
			type(cp, R.id.etChangePwd_second, c[2]);
			click(cp, R.id.tvChangePwd_save);
			toast(c[3]);
		}
		// ChangePwd closes after the change and answers PersonalData, which stays open for the
		// save.
		back(pd, request, cp);
		click(pd, R.id.tvPD_save);
		toast("修改成功！");
		// pdRequest is used here because open(pd, ChangePwd.class) replaced request.
		back(main, pdRequest, pd);
		waitFor("the new nickname", () -> texts(main).contains("新昵称"));
		String row = backend.member(1);
		// The backend's member row must hold provinceId 32 and cityId 3205, which the picked wheel
		// items saved.
		assertTrue(row, row.contains("\"provinceId\":32") && row.contains("\"cityId\":3205"));
		logout();
		// After logout the old password fails and 654321 works, so the change reached the backend.
		Login login = submitLogin(openLogin(), PHONE, PASSWORD);
		toast("用户名或密码不正确");
		submitLogin(login, PHONE, "654321");
		back(main, request, login);
		waitFor("the member", () -> texts(main).contains("新昵称"));
	}
}
