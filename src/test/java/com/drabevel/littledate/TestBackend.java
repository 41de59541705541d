package com.drabevel.littledate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helper: talks to the backend stand-in that the build starts, and waits for the app's threads. */
public final class TestBackend {
	private static final AtomicInteger COUNTER = new AtomicInteger();

	private TestBackend() {
	}

	/** A phone number no other test uses: 13 + 9 digits. */
	public static String newPhone() {
		long n = (System.nanoTime() / 1000 + COUNTER.incrementAndGet()) % 1_000_000_000L;
		return String.format("13%09d", n);
	}

	/** POSTs the fields (name, value, name, value ...) to /xiaoyue_code/php_code/NAME and returns the body. */
	public static String post(String name, String... fields) throws Exception {
		waitForServer();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		String path = name.startsWith("/") ? name : "/xiaoyue_code/php_code/" + name;
		HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	/** Registers a new user and returns its id. */
	public static String newUser(String phone, String password) throws Exception {
		post("registered_send.php", "registerphone", phone);
		post("phoneregister_deal.php", "registerphone", phone, "password", password, "U_leat_id", "test");
		return new JSONObject(post("/php_code/user_login.php", "userloginid", phone, "userloginpassword", password))
				.getString("Userid");
	}

	/** Sets nick name, sex, age and avatar, so that the profile counts as complete. */
	public static void completeProfile(String userid, String nickName) throws Exception {
		post("user_update.php", "userid", userid, "nickName", nickName, "sex", "男", "age", "25", "image", PNG);
	}

	/** Publishes an event for the user and returns its imgid. */
	public static String publish(String userid, String ifgone, String desc) throws Exception {
		return new JSONObject(post("publish.php", "userid", userid, "imgdesc", desc, "ifgone", ifgone,
				"publishplace", "北京市海淀区", "pubcoor", "39.98;116.31", "view", "颐和园", "viewcoor", "39.99;116.27",
				"age", "18", "age_next", "30", "num_next", "5", "publish_phoneNumber", "13800000000", "image", PNG))
				.getString("imgid");
	}

	/** Stores the user as LoginActivity does after a login. */
	public static void storeLogin(String phone, String password, String userid) {
		RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE).edit()
				.putString("name", phone).putString("password", password).putString("userid", userid).commit();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Whether a live thread still runs a runnable of the screen: a load still going, or a worker whose looper never quits. */
	public static boolean workerAlive(Class<?> screen) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(screen.getName() + "$") && frame.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	private static void waitForServer() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("api.example", 80)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	/** A 1x1 PNG, base64, as the app sends image bytes. */
	public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
}
