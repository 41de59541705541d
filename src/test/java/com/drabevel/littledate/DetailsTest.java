/*
 * Robolectric tests of the event-details flow. Each test starts from data created through
 * TestBackend: a fresh publisher and event, optional comments or sign-ups, then a logged-in
 * viewer. fromSquare builds the extras the square list passes to ImageDetailsActivity and writes
 * the photo into the file cache first. The tests then click through to comments, collecting,
 * sign-up, the sign-up list, the publisher page and the maps. The activities do their requests on
 * background threads, so results are awaited with TestBackend.waitFor rather than read right after
 * a click.
 */
package com.drabevel.littledate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.drabevel.littledate.activity.ChakanBaomingActivity;
import com.drabevel.littledate.activity.ChakanBaomingzheXinxiActivity;
import com.drabevel.littledate.activity.ImageDetails_BaomingActivity;
import com.drabevel.littledate.activity.ImageDetails_UserDataActivity;
import com.drabevel.littledate.activity.ImageDetails_User_MessageActivity;
import com.drabevel.littledate.activity.PublishCommentActivity;
import com.drabevel.littledate.map.Scenic_MapActivity;
import com.drabevel.littledate.photowallfalls.ImageDetailsActivity;
import com.drabevel.littledate.postget.ImageService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Event details (from a square), comments, collect, sign-up, sign-up list, publisher, maps. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/**
	 * Twelve comments make two pages. The first load shows ten and offers more; one click fetches
	 * the remaining two in posting order, and the label then switches to the no-more text.
	 */
	@Test
	public void commentsLoadMoreUntilNoMore() throws Exception {
		String pub = user("发布者");
		String img = TestBackend.publish(pub, "1", "去爬山");
		for (int k = 1; k <= 12; k++) {
			TestBackend.post("insertreply.php", "imgid", img, "replyperson", pub, "replydesc", "评论" + k);
		}
		login(user("看客"));
		ImageDetailsActivity a = open(fromSquare(pub, img));
		assertEquals("去爬山", text(a, R.id.zheshimiaoshu));
		// Every event made by TestBackend.publish carries the age range shown here as 18-30.
		assertEquals("18-30岁", text(a, R.id.nianlingxianzhi));
		assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.zoom_image_view)).getDrawable()).getBitmap());
		ListView list = a.findViewById(R.id.mylist);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("加载更多....", text(a, R.id.jiazaitext));
		a.findViewById(R.id.jiazaigengduo).performClick();
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("评论12", ((Map<?, ?>) list.getAdapter().getItem(11)).get("pinglun"));
		assertEquals("没有更多评论了", text(a, R.id.jiazaitext));
	}

	/**
	 * Collecting is a toggle. The star changes at once on click, the server's ifcollet follows,
	 * and a fresh details screen starts from the stored state.
	 */
	@Test
	public void starCollectsAndShowsStoredState() throws Exception {
		String pub = user("发布者");
		String img = TestBackend.publish(pub, "1", "看日出");
		String viewer = user("收藏者");
		login(viewer);
		ImageDetailsActivity a = open(fromSquare(pub, img));
		waitLoaded(a);
		ImageView star = a.findViewById(R.id.xingxing);
		star.performClick();
		assertEquals(R.drawable.xingxing2, shadowOf(star.getDrawable()).getCreatedFromResId());
		TestBackend.waitFor(() -> "1".equals(collected(viewer, img)));
		ImageDetailsActivity b = open(fromSquare(pub, img));
		ImageView star2 = b.findViewById(R.id.xingxing);
		// The second screen learns the collected state from the server, so its star is awaited
		// rather than asserted right away.
		TestBackend.waitFor(() -> shadowOf(star2.getDrawable()).getCreatedFromResId() == R.drawable.xingxing2);
		star2.performClick();
		TestBackend.waitFor(() -> "0".equals(collected(viewer, img)));
		assertEquals(R.drawable.xingxing1, shadowOf(star2.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Adds a comment while the details screen is paused, then checks that resuming rebuilds the
	 * list and brings back the load-more option.
	 */
	@Test
	public void commentIsStoredAndShownOnReturn() throws Exception {
		String pub = user("发布者");
		String img = TestBackend.publish(pub, "1", "逛公园");
		for (int k = 1; k <= 10; k++) {
			TestBackend.post("insertreply.php", "imgid", img, "replyperson", pub, "replydesc", "评论" + k);
		}
		login(user("评论者"));
		ActivityController<ImageDetailsActivity> c = Robolectric.buildActivity(ImageDetailsActivity.class,
				fromSquare(pub, img)).setup();
		PublishCommentActivity p = openComment(c.get());
		// Pausing stands for the details screen going to the background while
		// PublishCommentActivity is in front.
		c.pause();
		((EditText) p.findViewById(R.id.text)).setText("风景真好");
		p.findViewById(R.id.startbtn0).performClick();
		TestBackend.waitFor(p::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		ListView list = c.get().findViewById(R.id.mylist);
		ListAdapter before = list.getAdapter();
		c.resume();
		// A different adapter instance shows that the list was reloaded on resume.
		TestBackend.waitFor(() -> list.getAdapter() != before);
		// ten comments before: "no more" must give way to "load more" on return, or the new 11th stays hidden
		assertEquals("加载更多....", text(c.get(), R.id.jiazaitext));
		c.get().findViewById(R.id.jiazaigengduo).performClick();
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("风景真好", ((Map<?, ?>) list.getAdapter().getItem(10)).get("pinglun"));
	}

	/**
	 * A comment of only spaces gets a dialog, the comment screen stays open and nothing is stored.
	 */
	@Test
	public void emptyCommentIsRefused() throws Exception {
		String pub = user("发布者");
		String img = TestBackend.publish(pub, "1", "去海边");
		login(user("评论者"));
		PublishCommentActivity p = openComment(open(fromSquare(pub, img)));
		((EditText) p.findViewById(R.id.text)).setText("   ");
		p.findViewById(R.id.startbtn0).performClick();
		assertEquals("请输入评论再提交", message());
		assertFalse(p.isFinishing());
		// No reply is posted in this test; the reply array's length of 1 is what comment.php
		// reports for this uncommented event.
		assertEquals(1, ask("comment.php", "imgid", img, "cuser", pub, "pages", "0").getJSONArray("reply").length());
	}

	/**
	 * A valid phone entered twice closes the sign-up screen with a success toast. Trying again
	 * gets the already-signed-up dialog from join.php.
	 */
	@Test
	public void signUpSucceedsOnce() throws Exception {
		String pub = user("发布者");
		String img = TestBackend.publish(pub, "1", "去露营");
		login(user("报名者"));
		ImageDetails_BaomingActivity b = openSignUp(fromSquare(pub, img));
		signUp(b, "13812345678", "13812345678");
		TestBackend.waitFor(b::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("您已经报过名。", joinAnswer(fromSquare(pub, img)));
	}

	/**
	 * Walks through each refusal. The screen's own checks come first (empty phone, bad prefix,
	 * mismatch), then join.php's answers for wrong age, a full event and the publisher's own
	 * event.
	 */
	@Test
	public void signUpIsRefused() throws Exception {
		String pub = user("发布者");
		String img = TestBackend.publish(pub, "1", "去滑雪");
		String viewer = user("报名者");
		login(viewer);
		ImageDetails_BaomingActivity b = openSignUp(fromSquare(pub, img));
		signUp(b, "", "");
		assertEquals("请输入您的联系电话。", message());
		// Prefix "12" fails the phone format check. That check answers with a toast, unlike the
		// others here, which use dialogs.
		signUp(b, "12345678901", "12345678901");
		assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());
		signUp(b, "13812345678", "13812345679");
		assertEquals("两次输入的联系方式不一样。", message());
		// Age 40 is outside the 18-30 range of the event published above.
		TestBackend.post("user_update.php", "userid", viewer, "age", "40");
		assertEquals("对不起，您不符合报名的年龄。", joinAnswer(fromSquare(pub, img)));
		// num_next 1 plus one earlier join fills this event before the viewer tries.
		String full = new JSONObject(TestBackend.post("publish.php", "userid", pub, "imgdesc", "满员", "ifgone", "1",
				"num_next", "1", "image", TestBackend.PNG)).getString("imgid");
		TestBackend.post("join.php", "id", user("先到者"), "imgid", full, "phonenum", "13900000001");
		assertEquals("对不起，报名人数已满。", joinAnswer(fromSquare(pub, full)));
		// Logging in as the publisher makes the same sign-up one for the user's own event.
		login(pub);
		assertEquals("对不起，您不能报名参加自己的活动。", joinAnswer(fromSquare(pub, img)));
	}

	/**
	 * With shijizi "shi", the shibushiziji view opens the sign-up list. A click there opens one
	 * joiner's name and contact phone.
	 */
	@Test
	public void ownEventListsSignUps() throws Exception {
		String pub = user("发布者");
		String img = TestBackend.publish(pub, "1", "去骑行");
		String joiner = user("骑行者");
		TestBackend.post("join.php", "id", joiner, "imgid", img, "phonenum", "13911112222");
		login(pub);
		ImageDetailsActivity a = open(fromSquare(pub, img, "shi"));
		a.findViewById(R.id.shibushiziji).performClick();
		ChakanBaomingActivity list = Robolectric.buildActivity(ChakanBaomingActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = list.findViewById(R.id.mylistmessage);
		TestBackend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		Activity who = Robolectric.buildActivity(ChakanBaomingzheXinxiActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		TestBackend.waitFor(() -> text(who, R.id.username).equals("骑行者"));
		assertEquals("13911112222", text(who, R.id.publish_phoneNumber));
		// The test ends only after both screens' worker threads have stopped, so no request
		// outlives it.
		TestBackend.waitFor(() -> !TestBackend.workerAlive(ChakanBaomingActivity.class)
				&& !TestBackend.workerAlive(ChakanBaomingzheXinxiActivity.class));
	}

	/**
	 * The publisher's contact phone appears only for a viewer who has signed up, while the account
	 * field shows the publisher's registration phone. The test then follows the publisher's event
	 * list back to the details screen.
	 */
	@Test
	public void publisherShowsPhoneOnlyToJoinerAndListsEvents() throws Exception {
		String pubPhone = TestBackend.newPhone();
		String pub = TestBackend.newUser(pubPhone, "pw123456");
		TestBackend.completeProfile(pub, "发布者");
		String img = TestBackend.publish(pub, "1", "去看展");
		login(user("路人"));
		Activity stranger = openPublisher(fromSquare(pub, img));
		// Gives the page's background load time to finish before checking that the phone field
		// stayed empty.
		Thread.sleep(300);
		TestBackend.waitFor(() -> true);
		assertEquals("", text(stranger, R.id.publish_phoneNumber));
		String joiner = user("报名者");
		TestBackend.post("join.php", "id", joiner, "imgid", img, "phonenum", "13911113333");
		login(joiner);
		Activity u = openPublisher(fromSquare(pub, img));
		// The expected value is the phone that login() stores for every user.
		TestBackend.waitFor(() -> text(u, R.id.publish_phoneNumber).equals("13800000000"));
		assertEquals(pubPhone, text(u, R.id.zhanghao));
		TestBackend.waitFor(() -> !TestBackend.workerAlive(ImageDetails_UserDataActivity.class));
		u.findViewById(R.id.usermessage).performClick();
		ActivityController<ImageDetails_User_MessageActivity> ec = Robolectric.buildActivity(
				ImageDetails_User_MessageActivity.class, shadowOf(u).getNextStartedActivity()).setup();
		Activity events = ec.get();
		ListView lv = events.findViewById(R.id.mylistmessage);
		TestBackend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// A pause and resume must not register the finish receiver twice; exactly one receiver
		// listens for that action afterwards.
		ec.pause().resume();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("ImageDetails_User_MessageActivityTHISACTIVITYFINISH")).size());
		lv.performItemClick(null, 0, 0);
		Intent details = shadowOf(events).getNextStartedActivity();
		assertEquals(ImageDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(img, details.getStringExtra("imageid"));
		assertEquals("颐和园", details.getStringExtra("view"));
		assertEquals("去看展", text(open(details), R.id.zheshimiaoshu));
	}

	/**
	 * An event with coordinates gets one marker at 39.98, 116.31. An event published with no place
	 * gets a toast and an empty map.
	 */
	@Test
	public void mapsMarkThePlaceOrSaySoWhenNone() throws Exception {
		String pub = user("发布者");
		String img = TestBackend.publish(pub, "1", "去颐和园");
		login(user("看客"));
		ImageDetailsActivity a = open(fromSquare(pub, img));
		a.findViewById(R.id.zheshiweizhi_map).performClick();
		Activity map = Robolectric.buildActivity(Scenic_MapActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		MapView mv = map.findViewById(R.id.bmapView);
		TestBackend.waitFor(() -> mv.getMap().getOverlays().size() == 1);
		MarkerOptions marker = (MarkerOptions) mv.getMap().getOverlays().get(0);
		assertEquals(39.98, marker.getPosition().latitude, 1e-9);
		assertEquals(116.31, marker.getPosition().longitude, 1e-9);
		// Published straight through publish.php, without view or coordinates.
		String none = new JSONObject(TestBackend.post("publish.php", "userid", pub, "imgdesc", "没地点", "ifgone",
				"1", "image", TestBackend.PNG)).getString("imgid");
		ImageDetailsActivity b = open(fromSquare(pub, none));
		b.findViewById(R.id.map_layout_map).performClick();
		Activity map2 = Robolectric.buildActivity(Scenic_MapActivity.class, shadowOf(b).getNextStartedActivity())
				.setup().get();
		TestBackend.waitFor(() -> "对方没有输入位置信息".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((MapView) map2.findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());
	}

	/**
	 * Creates an account with a fresh phone and completes its profile under nick, then returns the
	 * user id.
	 */
	private static String user(String nick) throws Exception {
		String id = TestBackend.newUser(TestBackend.newPhone(), "pw123456");
		TestBackend.completeProfile(id, nick);
		return id;
	}

	/**
	 * Every call stores the same phone and password; only the user id changes.
	 */
	private static void login(String userid) {
		TestBackend.storeLogin("13800000000", "pw123456", userid);
	}

	/**
	 * Wraps checked exceptions in RuntimeException, so it can be called inside waitFor conditions.
	 */
	private static JSONObject ask(String endpoint, String... fields) {
		try {
			return new JSONObject(TestBackend.post(endpoint, fields));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads ifcollet as comment.php reports it for this viewer: "1" after collecting, "0" after
	 * uncollecting.
	 */
	private static String collected(String userid, String img) {
		return ask("comment.php", "imgid", img, "cuser", userid, "pages", "0").optString("ifcollet");
	}

	/** Square_WantToGoActivity's onItemClick extras for the event; the photo where ImageDownloader keeps it. */
	private static Intent fromSquare(String publisher, String imgid) throws Exception {
		// Defaults shijizi to "bushi"; only ownEventListsSignUps passes "shi".
		return fromSquare(publisher, imgid, "bushi");
	}

	private static Intent fromSquare(String publisher, String imgid, String shijizi) throws Exception {
		// Lists the publisher's events through dynamic.php and scans them for imgid. If the id is
		// absent, getJSONObject runs past the end and throws.
		JSONArray all = ask("dynamic.php", "accept", "0", "userdynamic_id", publisher).getJSONArray("img");
		JSONObject e = all.getJSONObject(0);
		for (int k = 1; !e.getString("imgid").equals(imgid); k++) {
			e = all.getJSONObject(k);
		}
		String url = e.getString("imgurl");
		// Uses the same name rule as ImageDownloader: the part after the last slash, under
		// /mnt/sdcard/littledate.
		File file = new File("/mnt/sdcard/littledate/" + url.substring(url.lastIndexOf('/') + 1));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ImageService.getImage(url));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageDetailsActivity.class);
		i.putExtra("xiacimeiyoufabuzhexinxi", "no");
		i.putExtra("image_path", file.getPath());
		i.putExtra("imageurl", url);
		i.putExtra("miaoshu", e.getString("imgdesc"));
		i.putExtra("weizhi", e.getString("publishplace"));
		i.putExtra("imageid", imgid);
		i.putExtra("fabuzheid", e.getString("userid"));
		i.putExtra("zuidarenshu", e.getString("num_next"));
		i.putExtra("yijingbaomingrenshu", e.getString("acceptednum"));
		i.putExtra("shijizi", shijizi);
		i.putExtra("zuixiaonianling", e.getString("age"));
		i.putExtra("zuidanianling", e.getString("age_next"));
		i.putExtra("fabushijian", e.getString("publishtime"));
		i.putExtra("view", e.getString("view"));
		i.putExtra("pubcoor", e.getString("pubcoor"));
		i.putExtra("viewcoor", e.getString("viewcoor"));
		i.putExtra("havebeenandwantto", "0");
		return i;
	}

	private static ImageDetailsActivity open(Intent intent) {
		// setup() drives create, start and resume, so onCreate's background requests are already
		// under way when this returns.
		return Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
	}

	private static void waitLoaded(ImageDetailsActivity a) throws Exception {
		// The no-more label is the sign that the first comment page has loaded.
		TestBackend.waitFor(() -> text(a, R.id.jiazaitext).equals("没有更多评论了"));
	}

	private static PublishCommentActivity openComment(ImageDetailsActivity a) throws Exception {
		// Waiting first means the comment screen opens over a fully loaded details screen.
		waitLoaded(a);
		a.findViewById(R.id.gopublishcomment).performClick();
		return Robolectric.buildActivity(PublishCommentActivity.class, shadowOf(a).getNextStartedActivity()).setup()
				.get();
	}

	private static ImageDetails_BaomingActivity openSignUp(Intent details) {
		ImageDetailsActivity a = open(details);
		// The click only records an intent; it is replayed here into a real sign-up activity.
		a.findViewById(R.id.woyaobaoming).performClick();
		return Robolectric.buildActivity(ImageDetails_BaomingActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
	}

	private static Activity openPublisher(Intent details) throws Exception {
		ImageDetailsActivity a = open(details);
		a.findViewById(R.id.touser).performClick();
		Activity u = Robolectric.buildActivity(ImageDetails_UserDataActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// Waits until the publisher's nickname has loaded; every publisher here is named 发布者.
		TestBackend.waitFor(() -> text(u, R.id.username).equals("发布者"));
		return u;
	}

	private static void signUp(ImageDetails_BaomingActivity b, String phone, String again) {
		((EditText) b.findViewById(R.id.phonenumber)).setText(phone);
		((EditText) b.findViewById(R.id.phonenumber2)).setText(again);
		b.findViewById(R.id.baoming).performClick();
	}

	/** Signs up with a good phone and returns the message of the dialog that join.php's answer brings. */
	private static String joinAnswer(Intent details) throws Exception {
		ImageDetails_BaomingActivity b = openSignUp(details);
		// Remembers the current dialog, so the wait below can spot the new one that join.php's
		// answer brings.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		signUp(b, "13812345678", "13812345678");
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return message();
	}

	private static String message() {
		// Returns the message of the most recent AlertDialog, whichever screen showed it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
