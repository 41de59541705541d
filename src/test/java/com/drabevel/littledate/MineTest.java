/*
 * Checks the user's own list screens, the feedback screen and a few screens opened directly, each
 * against data prepared through TestBackend. user creates a profile-complete account without
 * storing it. login also stores it as the logged-in user the screens read, and join signs a user
 * up for an outing. The paging tests publish 41 items: tapFirst checks the first page of 20 rows
 * and the details intent, then stopAtBottom drives the scroll listener to 40 rows and then 41.
 */
package com.drabevel.littledate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevel.littledate.activity.AccurateActivity;
import com.drabevel.littledate.activity.Accurate_FindActivity;
import com.drabevel.littledate.activity.ChakanBaomingActivity;
import com.drabevel.littledate.activity.ListViewActivity;
import com.drabevel.littledate.activity.User_CollectionActivity;
import com.drabevel.littledate.activity.User_MessageActivity;
import com.drabevel.littledate.activity.User_Wodebaoming;
import com.drabevel.littledate.activity.User_YijianfankuiActivity;
import com.drabevel.littledate.map.Scenic_MapActivity;
import com.drabevel.littledate.photowallfalls.ImageDetailsActivity;
import com.drabevel.littledate.photowallfalls.ImageDetailsActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My dynamics, collection and sign-ups, feedback, and the screens started directly. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/** A new user with a complete profile; returns its id. */
	private static String user(String nick) throws Exception {
		// Nothing is stored as logged in, so this account only takes part as a publisher or a
		// signer.
		String id = TestBackend.newUser(TestBackend.newPhone(), "123456");
		TestBackend.completeProfile(id, nick);
		return id;
	}

	/** Stores a new user as logged in; returns its id. */
	private static String login(String nick) throws Exception {
		String phone = TestBackend.newPhone();
		String id = TestBackend.newUser(phone, "123456");
		TestBackend.completeProfile(id, nick);
		TestBackend.storeLogin(phone, "123456", id);
		return id;
	}

	private static void join(String userid, String imgid) throws Exception {
		// Signs userid up for imgid with a fixed contact phone, which
		// listViewShowsSignUpsToMyEvents reads back from the row. It fails unless the reply
		// contains SUCCESS.
		assertTrue(TestBackend.post("join.php", "id", userid, "imgid", imgid, "phonenum", "13911112222")
				.contains("SUCCESS"));
	}

	/** Waits for the list screen's rows, taps row 0 and returns the ImageDetailsActivity intent. */
	private static Intent tapFirst(Activity screen, int rows) throws Exception {
		ListView list = screen.findViewById(R.id.mylistmessage);
		// Rows load in the background; callers pass 20, the first page size they expect.
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		// A null view with position 0 goes straight to the list's item click listener.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageDetailsActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Stops the list at its bottom the given times in a row (before a page can arrive), waits until the
	 * screen shows at least rows rows and no load of it runs, and checks it shows exactly rows rows.
	 */
	private static void stopAtBottom(Activity screen, int times, int rows) throws Exception {
		ListView list = screen.findViewById(R.id.mylistmessage);
		// Selecting the last row scrolls to it. The wait lets layout show that row before the
		// scroll listener is fired.
		list.setSelection(list.getCount() - 1);
		TestBackend.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		for (int i = 0; i < times; i++) {
			// Calls the listener directly with SCROLL_STATE_IDLE. With times 2, starting from 20
			// rows, both events come before a page arrives, and the expected 40 proves only one
			// page of 20 was added, not 60 rows.
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		// Reading only once no load worker is alive keeps a second load from adding rows after the
		// count. Idling the main looper then runs any adapter updates already posted.
		TestBackend.waitFor(() -> list.getAdapter().getCount() >= rows && !TestBackend.workerAlive(screen.getClass()));
		shadowOf(Looper.getMainLooper()).idle();
		// In the second call one event takes 40 rows to 41, because the last page holds the single
		// remaining item.
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void myDynamicsPageOnScrollAndOpenDetails() throws Exception {
		String me = login("动态");
		String last = null;
		// 41 items make two full pages of 20 plus a last page of one.
		for (int i = 0; i < 41; i++) {
			last = TestBackend.publish(me, "1", "第" + i + "个");
		}
		Activity screen = Robolectric.buildActivity(User_MessageActivity.class).setup().get();
		Intent next = tapFirst(screen, 20);
		// Row 0 is the last item published. Publish type "1" arrives as shijizi "shi" and
		// havebeenandwantto "0"; the collection test shows "bushi" and "1" for type "0".
		assertEquals(last, next.getStringExtra("imageid"));
		assertEquals("shi", next.getStringExtra("shijizi"));
		assertEquals("0", next.getStringExtra("havebeenandwantto"));
		assertEquals(me, next.getStringExtra("fabuzheid"));
		assertEquals("39.98;116.31", next.getStringExtra("pubcoor"));

		stopAtBottom(screen, 2, 40);
		stopAtBottom(screen, 1, 41);
	}

	@Test
	public void myCollectionOpensDetails() throws Exception {
		String publisher = user("发布者");
		String me = login("收藏者");
		String imgid = null;
		for (int i = 0; i < 41; i++) {
			imgid = TestBackend.publish(publisher, "0", "去过的地方");
			// Called with type "1" for each new item; the screen is then expected to list all 41
			// as this user's collection, the last one first.
			TestBackend.post("delet_collect.php", "cimgid", imgid, "userid", me, "type", "1");
		}
		Activity screen = Robolectric.buildActivity(User_CollectionActivity.class).setup().get();
		Intent next = tapFirst(screen, 20);
		assertEquals(imgid, next.getStringExtra("imageid"));
		assertEquals("bushi", next.getStringExtra("shijizi"));
		assertEquals("1", next.getStringExtra("havebeenandwantto"));
		assertEquals("5", next.getStringExtra("zuidarenshu"));
		assertEquals("39.98;116.31", next.getStringExtra("pubcoor"));
		stopAtBottom(screen, 2, 40);
		stopAtBottom(screen, 1, 41);
	}

	@Test
	public void mySignUpsOpenDetails() throws Exception {
		String publisher = user("发布者");
		String me = login("报名者");
		String imgid = null;
		for (int i = 0; i < 41; i++) {
			imgid = TestBackend.publish(publisher, "1", "想去的地方");
			// me joins each item once, so every row reports one sign-up.
			join(me, imgid);
		}
		Activity screen = Robolectric.buildActivity(User_Wodebaoming.class).setup().get();
		Intent next = tapFirst(screen, 20);
		assertEquals(imgid, next.getStringExtra("imageid"));
		// The only signer is me, hence "1".
		assertEquals("1", next.getStringExtra("yijingbaomingrenshu"));
		assertEquals("30", next.getStringExtra("zuidanianling"));
		assertEquals("39.99;116.27", next.getStringExtra("viewcoor"));
		stopAtBottom(screen, 2, 40);
		stopAtBottom(screen, 1, 41);
	}

	@Test
	public void feedbackIsStoredAndCloses() throws Exception {
		// Feedback needs a stored login. Success shows a toast and finishes the screen.
		login("反馈者");
		Activity screen = Robolectric.buildActivity(User_YijianfankuiActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.text)).setText("希望多些活动");
		screen.findViewById(R.id.yijiantijiao).performClick();
		TestBackend.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		Activity screen = Robolectric.buildActivity(User_YijianfankuiActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.text)).setText("   ");
		screen.findViewById(R.id.yijiantijiao).performClick();
		assertEquals("请输入意见再提交", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(screen.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listViewShowsSignUpsToMyEvents() throws Exception {
		String me = login("发布者");
		// me publishes and another user joins, so ListViewActivity must list exactly that signer
		// with its nickname and the phone that join sends.
		join(user("小明"), TestBackend.publish(me, "1", "爬山"));
		Activity screen = Robolectric.buildActivity(ListViewActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
		// getView with no recycled view builds the row straight from the adapter, without waiting
		// for the list's layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小明", ((TextView) row.findViewById(R.id.textView1_item)).getText().toString());
		assertEquals("13911112222", ((TextView) row.findViewById(R.id.textView2_item)).getText().toString());
	}

	@Test
	public void imageDetails2ShowsMyEventAndOpensSignUpsAndMaps() throws Exception {
		String me = login("发布者");
		String imgid = TestBackend.publish(me, "1", "看海");
		join(user("报名者"), imgid);
		// Built with no intent extras, yet it must show the outing me published, with its sign-up
		// count and age range.
		Activity screen = Robolectric.buildActivity(ImageDetailsActivity2.class).setup().get();
		TextView desc = screen.findViewById(R.id.zheshimiaoshu);
		TestBackend.waitFor(() -> "看海".equals(desc.getText().toString()));
		assertEquals("(已有1人报名)", ((TextView) screen.findViewById(R.id.yijingbaomingrenshu)).getText().toString());
		assertEquals("18-30岁", ((TextView) screen.findViewById(R.id.nianlingxianzhi)).getText().toString());

		screen.findViewById(R.id.chakansuoyoubaoming).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChakanBaomingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(imgid, next.getStringExtra("image_id"));
		// Both map entries send a coordinate under the same extra key: lookmap_layout sends the
		// publish coordinates, weizhi_map_map sends the destination's.
		screen.findViewById(R.id.lookmap_layout).performClick();
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Scenic_MapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("39.98;116.31", next.getStringExtra("ZHESHIWEIZHI_MAP_CITY"));
		screen.findViewById(R.id.weizhi_map_map).performClick();
		assertEquals("39.99;116.27", shadowOf(screen).getNextStartedActivity().getStringExtra("ZHESHIWEIZHI_MAP_CITY"));
	}

	@Test
	public void accurateWarnsWhenEmptyElseOpensFind() throws Exception {
		Activity screen = Robolectric.buildActivity(AccurateActivity.class).setup().get();
		// With the account field empty, a dialog appears and no screen starts. With a number
		// filled in, Accurate_FindActivity opens, and its back button finishes it.
		screen.findViewById(R.id.findbtn).performClick();
		assertEquals("请输入账号。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());

		((EditText) screen.findViewById(R.id.number)).setText("13800000000");
		screen.findViewById(R.id.findbtn).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Accurate_FindActivity.class.getName(), next.getComponent().getClassName());
		Activity find = Robolectric.buildActivity(Accurate_FindActivity.class, next).setup().get();
		find.findViewById(R.id.ic_backbt1).performClick();
		assertTrue(find.isFinishing());
	}
}
