package com.pj.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.pj.medical.activity.GuidePageActivity;
import com.pj.medical.doctor.activity.DoctorMainActivity;
import com.pj.medical.myservice.GetVersionService;
import com.pj.medical.patient.activity.PatientMainActivity;
import com.pj.medical.patient.activity.loginandregister.LoginActivity;
import com.pj.medical.patient.chat.JPush.SetAlias;

import server.MedServer;

/** Runs the app under Robolectric against the server stand-in, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	protected MedServer server;

	/** A background task that throws kills the app on a device; here it fails the test once the work has run out. */
	private static final List<Throwable> died = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void startServer() throws Exception {
		died.clear();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		server = MedServer.start(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putString("server_url", server.base).commit();
	}

	@After
	public void stopServer() {
		SetAlias.set(RuntimeEnvironment.getApplication(), "");
		// let this test's screens finish their background work before the next test starts
		settle();
		server.stop();
	}

	/** While the test holds the server, waits until a screen's request has reached it and is held there. */
	private static void requestHeld() {
		waitFor("a request held at the server", () -> Thread.getAllStackTraces().values().stream()
				.anyMatch(st -> Arrays.stream(st).anyMatch(f -> f.getClassName().equals(MedServer.class.getName()) && f.getMethodName().equals("dispatch"))));
	}

	/** The server holds the request that load sends until the account's token has lapsed and the screen is gone; the refusal then comes to a screen already left. */
	protected void leaveWhileLoading(ActivityController<?> screen, JsonObject account, Runnable load) {
		settle();
		synchronized (server) {
			load.run();
			requestHeld();
			account.getAsJsonObject(account.has("info") ? "info" : "profiler").addProperty("token", "lapsed" + System.nanoTime());
			screen.pause().stop().destroy();
		}
		settle();
	}

	/** Lets the background work run out and its answers reach the screens. */
	protected static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int idle = 0; idle < 3; idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0) {
			waitFor("background work", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		}
		if (!died.isEmpty()) {
			Throwable first = died.get(0);
			died.clear();
			throw new AssertionError("a background task died", first);
		}
	}

	/** Lets the main looper run until the condition holds (background threads do the HTTP). */
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The service the Application started, run as the system would; its task queues after the screens'. */
	protected static void runVersionService() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GetVersionService.class.getName(), i.getComponent().getClassName());
		ServiceController<GetVersionService> c = Robolectric.buildService(GetVersionService.class, i).create();
		waitFor("the version check", () -> shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
	}

	/** Opens the next screen the app started, checking it is the expected one. */
	protected static <T extends Activity> T next(Class<T> c) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return start(c, intent);
	}

	/** Waits until the app starts a screen, checking it is the expected one; gives its intent. */
	protected static Intent started(Class<?> c) {
		Intent[] got = new Intent[1];
		waitFor(c.getSimpleName(), () -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(c.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	/** Waits until the app starts a screen, and opens it. */
	protected static <T extends Activity> T waitForNext(Class<T> c) {
		return start(c, started(c));
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger drag across a view, from (x1,y) to (x2,y). */
	protected static void swipe(View v, float x1, float x2, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulls the list down from its top. */
	protected static void pullDown(ListView lv) {
		View v = (View) lv.getParent();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 30; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + 10 * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 100, 310, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the launcher: the guide pages, swiped to the last, whose button opens the login screen. */
	protected static LoginActivity openLogin() {
		GuidePageActivity guide = start(GuidePageActivity.class, null);
		View flow = guide.findViewById(R.id.advertising_viewflow);
		swipe(flow, 400, 50, 300);
		for (View v : flow.getTouchables()) {
			if (v.getId() == R.id.tologin && v.isShown()) {
				v.performClick();
			}
		}
		return next(LoginActivity.class);
	}

	protected static LoginActivity fillLogin(int tab, String phone, String password) {
		LoginActivity login = openLogin();
		click(login, tab);
		type(login, R.id.loginusernameet, phone);
		type(login, R.id.loginpwdet, password);
		click(login, R.id.loginbt);
		return login;
	}

	protected static PatientMainActivity loginPatient(String phone, String password) {
		fillLogin(R.id.lm_patient, phone, password);
		return waitForNext(PatientMainActivity.class);
	}

	protected static DoctorMainActivity loginDoctor(String phone, String password) {
		fillLogin(R.id.lm_doctor, phone, password);
		return waitForNext(DoctorMainActivity.class);
	}

	/** The inner list of a pull-to-refresh view, once it shows this many data rows. */
	protected static ListView list(View root, int id, int rows) {
		ListView lv = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(rows + " rows", () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows);
		return lv;
	}

	protected static ListView list(Activity a, int id, int rows) {
		return list(a.getWindow().getDecorView(), id, rows);
	}

	/** Data row i of a list, after its header rows. */
	protected static View dataRow(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	protected static String dataCell(ListView lv, int i, int id) {
		return ((TextView) dataRow(lv, i).findViewById(id)).getText().toString();
	}

	/** The first bookable slot (a visible button) in a workplace row. */
	protected static Button slot(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof Button) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = slot(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
