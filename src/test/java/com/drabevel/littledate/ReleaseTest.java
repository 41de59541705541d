/*
 * Publishes an outing end to end through User_ReleaseActivity, then reads the stored record and
 * its uploaded photo back from the backend; a second test checks that an empty form is refused.
 * openRelease logs in a fresh, profile-complete user and opens the release screen. The publish
 * test must first wait for the current address, then set the photo, the destination and the form
 * fields, and only then click publish.
 */
package com.drabevel.littledate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevel.littledate.activity.User_ReleaseActivity;
import com.drabevel.littledate.map.MyActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

	private static Activity openRelease() throws Exception {
		String phone = TestBackend.newPhone();
		String userid = TestBackend.newUser(phone, "pw1234");
		TestBackend.completeProfile(userid, "小约");
		TestBackend.storeLogin(phone, "pw1234", userid);
		return Robolectric.buildActivity(User_ReleaseActivity.class).setup().get();
	}

	@Test
	public void publishedOutingShowsEverywhereWithItsPhoto() throws Exception {
		Activity release = openRelease();
		// Reads the id from the "main" SharedPreferences, which storeLogin filled. Appending it to
		// the description makes the text unique to this user for the searches below.
		String userid = release.getSharedPreferences("main", 0).getString("userid", null);
		TextView here = release.findViewById(R.id.tv_map);
		// The current address fills in asynchronously. The stored record must carry this same text
		// as publishplace.
		TestBackend.waitFor(() -> here.getText().toString().equals("北京市东城区东长安街"));

		// 图片：从图库选一张
		release.findViewById(R.id.addpic).performClick();
		Intent pick = shadowOf(release).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		byte[] png = Base64.getDecoder().decode(TestBackend.PNG);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The pick result points at a registered content Uri, so the screen reads these PNG bytes
		// through its ContentResolver. The uploaded file is compared with them at the end.
		shadowOf(release.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
		shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		// 目的地：在 MyActivity 里搜索并选中
		release.findViewById(R.id.input_map_layout).performClick();
		Intent map = shadowOf(release).getNextStartedActivity();
		// The destination is chosen in MyActivity, started for a result. Typing a name fills the
		// search list, and its first hit is clicked.
		Activity my = Robolectric.buildActivity(MyActivity.class, map).setup().get();
		((EditText) my.findViewById(R.id.etMLCityPoi)).setText("颐和园");
		ListView found = my.findViewById(R.id.searchPoi);
		TestBackend.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertTrue(my.isFinishing());
		// The result is passed back by hand: MyActivity's result code and intent are delivered to
		// the release screen.
		shadowOf(release).receiveResult(map, shadowOf(my).getResultCode(), shadowOf(my).getResultIntent());
		assertEquals("颐和园", ((TextView) release.findViewById(R.id.tv1_map)).getText().toString());

		String desc = "周末去颐和园划船" + userid;
		((EditText) release.findViewById(R.id.miaoshutext)).setText(desc);
		// havebeen and spinner index 3 on both spinners come back below as ifgone "0", ages 25 to
		// 35 and 5 people.
		release.findViewById(R.id.havebeen).performClick();
		((Spinner) release.findViewById(R.id.peoplenum)).setSelection(3);
		((Spinner) release.findViewById(R.id.cage)).setSelection(3);
		((EditText) release.findViewById(R.id.number2)).setText("13912345678");
		release.findViewById(R.id.publishcomment).performClick();
		TestBackend.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(release.isFinishing());

		// The user is new, so the first entry of this user's dynamics is the outing just
		// published.
		JSONObject e = new JSONObject(TestBackend.post("dynamic.php", "accept", "0", "userdynamic_id", userid))
				.getJSONArray("img").getJSONObject(0);
		assertEquals(desc, e.getString("imgdesc"));
		assertEquals("0", e.getString("ifgone"));
		assertEquals("北京市东城区东长安街", e.getString("publishplace"));
		assertEquals("39.915119;116.403963", e.getString("pubcoor"));
		assertEquals("颐和园", e.getString("view"));
		assertEquals("40.00664;116.28137", e.getString("viewcoor"));
		assertEquals("25 35 5 13912345678", e.getString("age") + " " + e.getString("age_next") + " "
				+ e.getString("num_next") + " " + e.getString("publish_phoneNumber"));
		// The same description must also turn up in the list query and in the likeselect search.
		assertTrue(TestBackend.post("ifloginedshow.php", "accept", "0", "type", "1").contains(desc));
		assertTrue(TestBackend.post("likeselect.php", "type", "2", "likedesc", desc, "accept", "0").contains(desc));
		// imgurl must serve exactly the bytes that were picked.
		try (InputStream in = new URL(e.getString("imgurl")).openStream()) {
			assertArrayEquals(png, in.readAllBytes());
		}
	}

	@Test
	public void emptyFormIsRefused() throws Exception {
		Activity release = openRelease();
		// With no photo and no description, publishing is refused with a toast and the screen
		// stays open.
		release.findViewById(R.id.publishcomment).performClick();
		TestBackend.waitFor(() -> "请添加图片并填写描述".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(release.isFinishing());
	}
}
