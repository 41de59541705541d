package com.drabevel.littledate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drabevel.littledate.activity.FaceActivity;
import com.drabevel.littledate.activity.LoginActivity;
import com.drabevel.littledate.activity.MainActivity;
import com.drabevel.littledate.activity.PasswordActivity;
import com.drabevel.littledate.activity.PasswordEmailActivity;
import com.drabevel.littledate.activity.RegisterActivity;
import com.drabevel.littledate.activity.Registerpro;
import com.drabevel.littledate.activity.StarActivity;
import com.drabevel.littledate.activity.WelcomeActivity;
import com.umeng.message.PushAgent;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start routing, register, log in and forgotten password, from StarActivity on. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	@Test
	public void startRoutesToWelcomeOrFaceThenMain() {
		Intent next = shadowOf(Robolectric.buildActivity(StarActivity.class).setup().get()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		welcome.findViewById(R.id.welcome_login).performClick();
		assertEquals("com.drabevel.date.LOGIN", shadowOf(welcome).getNextStartedActivity().getAction());
		welcome.findViewById(R.id.register_tv).performClick();
		assertEquals("com.drabevel.date.REGISTER", shadowOf(welcome).getNextStartedActivity().getAction());

		prefs().edit().putString("name", "13800000000").commit();
		StarActivity star = Robolectric.buildActivity(StarActivity.class).setup().get();
		next = shadowOf(star).getNextStartedActivity();
		assertEquals(FaceActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(star.isFinishing());
		FaceActivity face = Robolectric.buildActivity(FaceActivity.class, next).setup().get();
		assertNull(shadowOf(face).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), shadowOf(face).getNextStartedActivity().getComponent().getClassName());
		assertTrue(face.isFinishing());
	}

	@Test
	public void registerWithTheCodeThenLoginScreenIsFilled() throws Exception {
		RegisterActivity reg = registerScreen();
		String phone = TestBackend.newPhone();
		text(reg, R.id.inphone, phone);
		Button code = (Button) reg.findViewById(R.id.outtime);
		code.performClick();
		TestBackend.waitFor(() -> code.getText().toString().endsWith("秒后发送"));
		// 短信里的验证码：应用收到的服务器回答
		String sms = ReflectionHelpers.getField(reg, "gister_code");

		reg.findViewById(R.id.loa).performClick();
		Intent terms = shadowOf(reg).getNextStartedActivity();
		Registerpro pro = Robolectric.buildActivity(Registerpro.class, terms).setup().get();
		assertTrue(((TextView) pro.findViewById(R.id.textView1_pro)).getText().length() > 0);
		shadowOf(pro).clickMenuItem(android.R.id.home);
		assertEquals("com.drabevel.date.REGISTER", shadowOf(pro).getNextStartedActivity().getAction());
		assertTrue(pro.isFinishing());

		text(reg, R.id.incode, sms);
		text(reg, R.id.inpassword, "secret1");
		text(reg, R.id.intopassword, "secret1");
		assertFalse(reg.findViewById(R.id.buttonregister).performClick());// 未同意协议时注册按钮不响应
		reg.findViewById(R.id.gistercheckBox).performClick();
		reg.findViewById(R.id.buttonregister).performClick();
		Intent login = waitStarted(reg);
		assertEquals("com.drabevel.date.LOGIN", login.getAction());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertEquals(phone, ((EditText) screen.findViewById(R.id.login_username)).getText().toString());
		assertEquals("secret1", ((EditText) screen.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void loginSavesUserAndAliasThenOpensMain() throws Exception {
		String phone = TestBackend.newPhone();
		String userid = TestBackend.newUser(phone, "secret1");
		Intent next = shadowOf(Robolectric.buildActivity(StarActivity.class).setup().get()).getNextStartedActivity();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		welcome.findViewById(R.id.welcome_login).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity())
				.setup().get();
		text(login, R.id.login_username, phone);
		text(login, R.id.login_password, "secret1");
		login.findViewById(R.id.button1).performClick();
		assertEquals(MainActivity.class.getName(), waitStarted(login).getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, prefs().getString("name", null));
		assertEquals("secret1", prefs().getString("password", null));
		assertEquals(userid, prefs().getString("userid", null));
		TestBackend.waitFor(() -> phone.equals(PushAgent.getAlias("SINA_WEIBO")));
	}

	@Test
	public void forgottenPasswordIsResetAndLogsIn() throws Exception {
		String phone = TestBackend.newPhone();
		TestBackend.newUser(phone, "oldpass1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickText(login, "忘记密码？");
		PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		text(pw, R.id.edname, phone);
		pw.findViewById(R.id.button_password).performClick();
		Intent next = shadowOf(pw).getNextStartedActivity();
		assertEquals(phone, next.getStringExtra("phonename"));
		assertTrue(pw.isFinishing());
		PasswordEmailActivity reset = Robolectric.buildActivity(PasswordEmailActivity.class, next).setup().get();
		text(reset, R.id.edemail, "newpass1");
		text(reset, R.id.edemail1, "newpass1");
		reset.findViewById(R.id.button11).performClick();
		Intent again = waitStarted(reset);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		LoginActivity login2 = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
		assertEquals("newpass1", ((EditText) login2.findViewById(R.id.login_password)).getText().toString());
		login2.findViewById(R.id.button1).performClick();
		assertEquals(MainActivity.class.getName(), waitStarted(login2).getComponent().getClassName());
	}

	@Test
	public void registerRefusesBadPhoneRegisteredPhoneAndDifferentPasswords() throws Exception {
		RegisterActivity reg = registerScreen();
		text(reg, R.id.inphone, "12345678901");
		reg.findViewById(R.id.outtime).performClick();
		assertEquals("请输入有效的用户名", ShadowToast.getTextOfLatestToast());

		String taken = TestBackend.newPhone();
		TestBackend.newUser(taken, "secret1");
		text(reg, R.id.inphone, taken);
		reg.findViewById(R.id.outtime).performClick();
		TestBackend.waitFor(() -> "帐号已被注册".equals(ShadowToast.getTextOfLatestToast()));

		text(reg, R.id.inphone, TestBackend.newPhone());
		Button code = (Button) reg.findViewById(R.id.outtime);
		code.performClick();
		TestBackend.waitFor(() -> code.getText().toString().endsWith("秒后发送"));
		text(reg, R.id.incode, ReflectionHelpers.getField(reg, "gister_code"));
		text(reg, R.id.inpassword, "secret1");
		text(reg, R.id.intopassword, "secret2");
		((CheckBox) reg.findViewById(R.id.gistercheckBox)).setChecked(true);
		reg.findViewById(R.id.buttonregister).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void loginAndPasswordScreensRefuseMistakes() throws Exception {
		String phone = TestBackend.newPhone();
		TestBackend.newUser(phone, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.login_username, "16" + phone.substring(2));
		text(login, R.id.login_password, "secret1");
		login.findViewById(R.id.button1).performClick();
		assertEquals("请输入有效的用户名", ShadowToast.getTextOfLatestToast());
		text(login, R.id.login_username, phone);
		text(login, R.id.login_password, "wrong12");
		login.findViewById(R.id.button1).performClick();
		TestBackend.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		text(pw, R.id.edname, "12" + phone.substring(2));
		pw.findViewById(R.id.button_password).performClick();
		assertEquals("请输入有效的用户名", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pw).getNextStartedActivity());

		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), PasswordEmailActivity.class)
				.putExtra("phonename", TestBackend.newPhone());
		PasswordEmailActivity reset = Robolectric.buildActivity(PasswordEmailActivity.class, unknown).setup().get();
		text(reset, R.id.edemail, "newpass1");
		text(reset, R.id.edemail1, "newpass2");
		reset.findViewById(R.id.button11).performClick();
		assertEquals("两次密码输入不一致", ((TextView) reset.findViewById(R.id.textViewhint1)).getText().toString());
		text(reset, R.id.edemail1, "newpass1");
		reset.findViewById(R.id.button11).performClick();
		TestBackend.waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	private static RegisterActivity registerScreen() {
		Intent next = shadowOf(Robolectric.buildActivity(StarActivity.class).setup().get()).getNextStartedActivity();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		welcome.findViewById(R.id.register_tv).performClick();
		return Robolectric.buildActivity(RegisterActivity.class, shadowOf(welcome).getNextStartedActivity())
				.setup().get();
	}

	private static Intent waitStarted(Activity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		TestBackend.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void text(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE);
	}
}
