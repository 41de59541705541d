package com.drabevel.littledate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drabevel.littledate.activity.ImageSearchActivity;
import com.drabevel.littledate.activity.Square_HaveBeenToActivity;
import com.drabevel.littledate.activity.Square_SystemTaskActivity;
import com.drabevel.littledate.activity.Square_WantToGoActivity;
import com.drabevel.littledate.photowallfalls.ImageDetailsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Squares (want to go, have been, recommended) and the search: paging, taps into the details screen. */
@RunWith(RobolectricTestRunner.class)
public class SquareSearchTest {
	private String userid;
	private final String token = "t" + UUID.randomUUID().toString().substring(0, 8);

	/** A new user publishes n events of the kind ("1" want to go, "0" have been); returns their ids, oldest first. */
	private List<String> publish(int n, String ifgone) throws Exception {
		userid = TestBackend.newUser(TestBackend.newPhone(), "123456");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			ids.add(TestBackend.publish(userid, ifgone, token + " 第" + i + "个"));
		}
		return ids;
	}

	/** Taps both pictures of every row; returns the screens the taps start, in list order. */
	private static List<Intent> tapAll(Activity screen, ListView list) {
		List<Intent> opened = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] {R.id.image111, R.id.image1112}) {
				row.findViewById(id).performClick();
				Intent intent = shadowOf(screen).getNextStartedActivity();
				if (intent != null) {
					assertEquals(ImageDetailsActivity.class.getName(), intent.getComponent().getClassName());
					opened.add(intent);
				}
			}
		}
		return opened;
	}

	private static List<String> ids(List<Intent> opened) {
		List<String> ids = new ArrayList<>();
		for (Intent intent : opened) {
			ids.add(intent.getStringExtra("imageid"));
		}
		return ids;
	}

	private static void stopScrolling(ListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		assertNotNull("the list has no scroll listener", listener);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Opens the square, scrolls to the end until all 21 events show; no event shows twice; checks a tap's extras. */
	private void pages(Class<? extends Activity> square, String ifgone, String... extras) throws Exception {
		List<String> mine = publish(21, ifgone);
		Activity screen = Robolectric.buildActivity(square).setup().get();
		ListView list = screen.findViewById(R.id.mylistmessage);
		TestBackend.waitFor(() -> list.getAdapter() != null);
		List<Intent> opened = tapAll(screen, list);
		for (int scrolls = 0; !ids(opened).containsAll(mine); scrolls++) {
			assertTrue("events missing after " + scrolls + " pages: " + ids(opened), scrolls < 5);
			int rows = list.getCount();
			list.setSelection(rows - 1);
			TestBackend.waitFor(() -> list.getLastVisiblePosition() == rows - 1);
			stopScrolling(list);
			stopScrolling(list); // stopping again before the page arrives loads it once, skipping none
			TestBackend.waitFor(() -> list.getCount() > rows);
			opened = tapAll(screen, list);
		}
		List<String> ids = ids(opened);
		assertEquals("repeated: " + ids, ids.size(), new HashSet<>(ids).size());
		Intent tap = opened.get(ids.indexOf(mine.get(20)));
		String[] expected = {"fabuzheid", userid, "miaoshu", token + " 第20个", "weizhi", "北京市海淀区", "view", "颐和园",
				"pubcoor", "39.98;116.31", "xiacimeiyoufabuzhexinxi", "no", "shijizi", "bushi"};
		for (String[] kv : new String[][] {expected, extras}) {
			for (int i = 0; i < kv.length; i += 2) {
				assertEquals(kv[i], kv[i + 1], tap.getStringExtra(kv[i]));
			}
		}
		assertTrue(tap.getStringExtra("image_path").startsWith("/mnt/sdcard/littledate/"));
		assertTrue(tap.getStringExtra("fabushijian") != null);
	}

	private static final String[] WANT_TO_GO = {"havebeenandwantto", "0", "zuidarenshu", "5", "zuixiaonianling", "18",
			"zuidanianling", "30", "yijingbaomingrenshu", "0", "viewcoor", "39.99;116.27"};

	@Test
	public void wantToGoPagesWithoutRepeats() throws Exception {
		pages(Square_WantToGoActivity.class, "1", WANT_TO_GO);
	}

	@Test
	public void haveBeenPagesWithoutRepeats() throws Exception {
		pages(Square_HaveBeenToActivity.class, "0", "havebeenandwantto", "1");
	}

	@Test
	public void recommendedPagesWithoutRepeats() throws Exception {
		pages(Square_SystemTaskActivity.class, "1", WANT_TO_GO);
	}

	/** Opens the search from the square's search field and types the text. */
	private static ListView search(Class<? extends Activity> square, String text) {
		Activity screen = Robolectric.buildActivity(square).setup().get();
		screen.findViewById(R.id.etsearch2).performClick();
		Activity search = Robolectric.buildActivity(ImageSearchActivity.class, shadowOf(screen).getNextStartedActivity())
				.setup().get();
		((EditText) search.findViewById(R.id.etsearch)).setText(text);
		return search.findViewById(R.id.mylistmessage);
	}

	@Test
	public void searchShowsHitsPageByPage() throws Exception {
		List<String> mine = publish(21, "1");
		ListView list = search(Square_WantToGoActivity.class, token);
		Activity screen = (Activity) list.getContext();
		TestBackend.waitFor(() -> list.getChildCount() == 1);
		List<Intent> first = tapAll(screen, list);
		assertEquals(List.of(mine.get(20), mine.get(19)), ids(first));
		assertEquals(token + " 第20个", first.get(0).getStringExtra("miaoshu"));
		assertEquals("5", first.get(0).getStringExtra("zuidarenshu"));
		ListAdapter page0 = list.getAdapter();
		stopScrolling(list);
		TestBackend.waitFor(() -> list.getAdapter() != page0);
		List<Intent> second = tapAll(screen, list);
		assertEquals(List.of(mine.get(0)), ids(second));
		// The page's photo is kept where the details screen reads it.
		TestBackend.waitFor(() -> new File(second.get(0).getStringExtra("image_path")).exists());
		ListAdapter page1 = list.getAdapter();
		((EditText) screen.findViewById(R.id.etsearch)).setText(token + " 第1");
		TestBackend.waitFor(() -> list.getAdapter() != page1);
		assertEquals(List.of(mine.get(19), mine.get(18)), ids(tapAll(screen, list)));
	}

	@Test
	public void haveBeenSearchHitOffersNoSignUpAndNoHitsShowNothing() throws Exception {
		publish(1, "0");
		ListView list = search(Square_HaveBeenToActivity.class, token);
		TestBackend.waitFor(() -> list.getChildCount() == 1);
		assertEquals("1", tapAll((Activity) list.getContext(), list).get(0).getStringExtra("havebeenandwantto"));
		((EditText) ((Activity) list.getContext()).findViewById(R.id.etsearch)).setText(token + "无此");
		TestBackend.waitFor(() -> list.getChildCount() == 0);
	}
}
