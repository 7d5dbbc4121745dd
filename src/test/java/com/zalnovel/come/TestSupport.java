package com.zalnovel.come;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovel.come.service.PlayerForegroundService;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Test support: each test's start (stub server once per JVM, permissions, animators, player), running the main looper while requests are in flight, and cutting the app's requests. */
public class TestSupport {

	/**
	 * Before each test that starts the app's screens: the stub server (once per JVM), the manifest's permissions as an
	 * install grants them, animators off, and no player left by an earlier test.
	 */
	public static void setUp() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// requestedPermissions is null when the manifest asks for none.
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		// Every BasicActivity starts 500 ms animators each second until it is destroyed (its mini-player runnable). Under
		// Robolectric each frame moves the clock on, so two such screens out of step keep the looper's idle() busy without end.
		// Animators off, as for any UI test; the setting is static, so it would otherwise carry from one class to the next.
		ValueAnimator.setDurationScale(0f);
		// the service keeps its player in a static field: one left playing by an earlier test would go on here
		if (PlayerForegroundService.player != null) {
			// The player field is static, so a newly built service given the stop action reaches
			// the player an earlier test left.
			Robolectric.buildService(PlayerForegroundService.class, new Intent(PlayerForegroundService.ACTION_STOP_FOREGROUND)).create().startCommand(0, 0);
		}
		// This drops a callback that could still point at an activity from an earlier test.
		PlayerForegroundService.setPlayerActivityCallback(null);
	}

	/** Runs the main looper until the condition holds or 20 s pass; returns the condition. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Each round runs the main looper before it checks, and the check runs once more after the
		// deadline. The 20 ms sleeps give background threads real time to work.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given real time, letting requests come back. */
	public static void settle(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This condition holds only after real time has passed, so the 20 s cap in waitFor
				// also caps settle: a millis of 30000 still stops after about 20 s.
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** The app's requests fail as they do with no network: through a closed port, without retries. */
	public static void cutRequests() throws Exception {
		// Port 0 gives a free port. Once it is closed nothing listens there, so connections are
		// refused at once.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ComeAPP.getHttpClient().setProxy("localhost", closed.getLocalPort());
		// No retries and no wait between them, so a failure comes back at once.
		ComeAPP.getHttpClient().setMaxRetriesAndTimeout(0, 0);
	}

	/** The app's requests to one API fail as with no network; the others run. */
	public static void cutRequests(final String api) {
		ComeAPP.getHttpClient().setMaxRetriesAndTimeout(0, 0);
		((DefaultHttpClient) ComeAPP.getHttpClient().getHttpClient()).addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) throws HttpException {
				// The query string is dropped before matching, so "/api/userLogin?x=1" matches api
				// "userLogin".
				if (request.getRequestLine().getUri().split("\\?")[0].endsWith("/api/" + api)) {
					throw new HttpException("no network");
				}
			}
		});
	}

	/**
	 * Runs the main looper until no request of the app has run for 100 ms, then until every AsyncTask queued so far has
	 * run. The pool counts a request only once a thread has picked it up, and the client reads each answer on a thread of
	 * its own after the pool is done with it: the quiet time lets both land.
	 */
	public static void finishBackgroundWork() throws Exception {
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) ComeAPP.getHttpClient().getThreadPool();
		// The count starts at -1, so the first round always counts as activity and the 100 ms
		// quiet time starts from then.
		final long[] lastSeen = {-1, 0}; // requests completed, and when a request last ran
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				long now = System.currentTimeMillis();
				// Any running, queued or newly completed request starts the quiet time again.
				if (requests.getActiveCount() != 0 || !requests.getQueue().isEmpty() || requests.getCompletedTaskCount() != lastSeen[0]) {
					lastSeen[0] = requests.getCompletedTaskCount();
					lastSeen[1] = now;
				}
				return now - lastSeen[1] >= 100;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		final CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one after another, so when this marker runs, every task
		// queued before it has run.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		// The result of await is not checked: after 20 s this goes on anyway.
		done.await(20, TimeUnit.SECONDS);
		// This delivers what those tasks posted back to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views of a class under v, in order; in the player view, its ImageButtons are previous, play/pause, next. */
	public static List<View> find(View v, Class<?> cls, List<View> out) {
		if (cls.isInstance(v)) {
			out.add(v);
		}
		// Only a ViewGroup is descended into, so views are collected parent first, in child order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), cls, out);
		}
		return out;
	}
}
