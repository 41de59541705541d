/*
 * Drives the main screen, the profile screen and the profile gate against TestBackend. Each test
 * registers a fresh user, stores it as logged in and builds MainActivity through openMain. open
 * clicks a view until an activity start is recorded, and avatarLoaded tells when the avatar bitmap
 * has arrived. The gate tests depend on timing: a click made before the user's data arrives shows
 * SLOW, and a later click either shows INCOMPLETE or opens the screen.
 */
package com.drabevel.littledate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.drabevel.littledate.activity.MainActivity;
import com.drabevel.littledate.activity.UserActivity;
import com.umeng.message.PushAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the profile screen and the push alias, as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MainProfileTest {
	/**
	 * Toast shown while the gate still waits for the user's data; gateRefusesIncompleteProfile
	 * keeps clicking while this is the latest toast.
	 */
	private static final String SLOW = "网速有点慢，正在判断您的个人信息是否完善";
	/**
	 * Toast expected once the data has arrived and the profile lacks details, in place of a
	 * started screen.
	 */
	private static final String INCOMPLETE = "请先点击头像完善个人信息";

	/** Logs a new user in as LoginActivity leaves it and opens MainActivity as LoginActivity does. */
	private static ActivityController<MainActivity> openMain(String phone, boolean complete) throws Exception {
		// Each call registers a new account, so callers pass a phone from newPhone. With complete
		// false the profile stays unfilled, which is what keeps the gated entries closed.
		String userid = TestBackend.newUser(phone, "123456");
		if (complete) {
			TestBackend.completeProfile(userid, "小月");
		}
		TestBackend.storeLogin(phone, "123456", userid);
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
	}

	/** Clicks the view until it starts a screen (the gated ones wait for the user's data); returns that Intent. */
	private static Intent open(Activity activity, int id) throws Exception {
		// A one-element array, because the lambda can only write through an effectively final
		// holder. It keeps the Intent from the click that finally started a screen.
		Intent[] started = new Intent[1];
		TestBackend.waitFor(() -> {
			activity.findViewById(id).performClick();
			// getNextStartedActivity consumes the recorded start. A click that started nothing
			// yields null, so waitFor clicks again.
			return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
		});
		return started[0];
	}

	private static String screen(Activity activity, int id) throws Exception {
		// The short class name is relative to the app package, for example
		// ".activity.UserActivity".
		return open(activity, id).getComponent().getShortClassName();
	}

	/**
	 * Counts the avatar as loaded only when the ImageView holds a BitmapDrawable whose bitmap is
	 * exactly one pixel wide. Any other drawable, or a bitmap of another width, reads as not
	 * loaded.
	 */
	private static boolean avatarLoaded(Activity activity, int id) {
		ImageView head = activity.findViewById(id);
		return head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 1;
	}

	@Test
	public void mainLoadsUserOpensMenuAndEntries() throws Exception {
		String phone = TestBackend.newPhone();
		MainActivity main = openMain(phone, true).get();
		// Waits until the push alias of type SINA_WEIBO equals the logged-in phone, since the main
		// screen sets it asynchronously.
		TestBackend.waitFor(() -> phone.equals(PushAgent.getAlias("SINA_WEIBO")));
		TestBackend.waitFor(() -> avatarLoaded(main, R.id.userhead222));

		View menu = main.findViewById(R.id.id_menu);
		// The side menu starts scrolled away (scrollX > 0). top_right brings it to 0, and its back
		// button, wired through the layout's onClick, scrolls it away again.
		assertTrue(menu.getScrollX() > 0);
		main.findViewById(R.id.top_right).performClick();
		assertEquals(0, menu.getScrollX());
		ArrayList<View> back = new ArrayList<View>();
		menu.findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_TEXT);
		back.get(0).performClick();// android:onClick="toggleMenu"
		assertTrue(menu.getScrollX() > 0);

		// Each entry goes through open, so a gated entry is retried until the user's data lets it
		// through.
		assertEquals(".activity.User_MessageActivity", screen(main, R.id.wodedongtai));
		assertEquals(".activity.User_CollectionActivity", screen(main, R.id.wodeshoucang));
		assertEquals(".activity.User_Wodebaoming", screen(main, R.id.wodebaoming));
		assertEquals(".activity.User_YijianfankuiActivity", screen(main, R.id.fankuijianyi));
		assertEquals(".activity.Square_SystemTaskActivity", screen(main, R.id.xitongtuijian));
		assertEquals(".activity.Square_WantToGoActivity", screen(main, R.id.tamenxiangqu));
		assertEquals(".activity.Square_HaveBeenToActivity", screen(main, R.id.tamenquguo));
		assertEquals(".activity.User_ReleaseActivity", screen(main, R.id.woyaofabu));
		assertEquals(".activity.UserActivity", screen(main, R.id.userhead222));
	}

	@Test
	public void profileSavedFromAvatarLetsThroughGate() throws Exception {
		String phone = TestBackend.newPhone();
		// This user's profile is incomplete, so the gate stays closed until the avatar screen
		// saves it.
		ActivityController<MainActivity> mainController = openMain(phone, false);
		MainActivity main = mainController.get();
		Intent toUser = open(main, R.id.userhead222);
		// The main screen is paused while UserActivity is in front, and it is resumed only after
		// saving. The wait for its avatar follows that resume.
		mainController.pause();
		UserActivity user = Robolectric.buildActivity(UserActivity.class, toUser).setup().get();

		((EditText) user.findViewById(R.id.nicheng)).setText("小月");
		((EditText) user.findViewById(R.id.usersex)).setText("女");
		((EditText) user.findViewById(R.id.userage)).setText("22");
		// The avatar click must start a gallery pick. Its result is delivered by hand, with a file
		// Uri pointing to the bytes decoded from TestBackend.PNG.
		Intent pick = open(user, R.id.userhead);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		File png = File.createTempFile("head", ".png");
		Files.write(png.toPath(), Base64.getDecoder().decode(TestBackend.PNG));
		shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(avatarLoaded(user, R.id.userhead));

		user.findViewById(R.id.querenxiugai).performClick();
		// Saving is asynchronous, so the test waits for the screen to finish before checking the
		// success toast.
		TestBackend.waitFor(user::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		mainController.resume();
		TestBackend.waitFor(() -> avatarLoaded(main, R.id.userhead222));
		// tamenxiangqu is a gated entry, so reaching its screen shows that the saved profile now
		// passes the gate.
		assertEquals(".activity.Square_WantToGoActivity", screen(main, R.id.tamenxiangqu));

		// 再次打开：显示已保存的资料
		UserActivity again = Robolectric.buildActivity(UserActivity.class, open(main, R.id.userhead222)).setup().get();
		// A second UserActivity opened from the avatar must fill in the saved fields and avatar.
		// The nickname is polled because it loads asynchronously.
		TestBackend.waitFor(() -> "小月".equals(((EditText) again.findViewById(R.id.nicheng)).getText().toString()));
		assertEquals("女", ((EditText) again.findViewById(R.id.usersex)).getText().toString());
		assertEquals("22", ((EditText) again.findViewById(R.id.userage)).getText().toString());
		TestBackend.waitFor(() -> avatarLoaded(again, R.id.userhead));
	}

	@Test
	public void gateRefusesIncompleteProfile() throws Exception {
		MainActivity main = openMain(TestBackend.newPhone(), false).get();
		for (int id : new int[] { R.id.tamenxiangqu, R.id.tamenquguo, R.id.woyaofabu }) {
			// A click that shows SLOW is repeated; the wait ends at the first other toast. That
			// toast must be INCOMPLETE, with no screen started, for each of the three gated
			// entries.
			TestBackend.waitFor(() -> {
				main.findViewById(id).performClick();
				return !SLOW.equals(ShadowToast.getTextOfLatestToast());
			});
			assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}
}
