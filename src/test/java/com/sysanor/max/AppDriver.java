/*
 * Base class for Robolectric tests of the main screen. prepareDevice runs before each test, and
 * each test then calls start to build BestRouteMainActivity and drives it through these helpers.
 * Time passes only when a helper idles the main looper, so every helper that triggers work ends by
 * idling or by waitFor. waitFor mixes real sleeps with looper time, so work on other threads can
 * finish while posted callbacks still run. drawRoute knows a route has arrived by watching the
 * shared DirectionsInfoModel's status.
 */
package com.sysanor.max;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.sysanor.max.activities.BestRouteMainActivity;
import com.sysanor.max.models.DirectionsInfoModel;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webservice.MapsWebServer;

/**
 * Drives the app as the start does: the web stand-in, Play services present, the launcher
 * activity built from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	/**
	 * The same application object the activity runs in, so preference and connectivity changes
	 * made through it reach the activity.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	protected ActivityController<BestRouteMainActivity> controller;
	protected BestRouteMainActivity activity;
	/**
	 * The network info seen before the first offline call, kept so that offline(false) can restore
	 * it.
	 */
	private NetworkInfo online;

	@Before
	public void prepareDevice() throws Exception {
		MapsWebServer.start();
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		// The model is shared across the activities of one process, and so across tests.
		DirectionsInfoModel.setInstance(null);
	}

	protected void start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Built from the manifest's launch intent, so the activity gets the same action and
		// category as a real launch. setup runs the lifecycle through resume and visible.
		controller = Robolectric.buildActivity(BestRouteMainActivity.class, launch).setup();
		activity = controller.get();
		idle(0);
	}

	protected void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(app).edit();
		// Only Boolean and Integer are handled. Any other value is cast to Integer and throws
		// ClassCastException.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putInt(key, (Integer) value);
		}
		// commit writes synchronously, so the value is stored before the call returns.
		editor.commit();
	}

	protected void offline(boolean offline) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Captured only once, before any change, so repeated calls switch between null and the
		// original network.
		if (online == null) {
			online = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(offline ? null : online);
	}

	protected static void idle(long millis) {
		// Advances the main looper's clock by millis and runs every task that becomes due. Zero
		// runs only the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets animations end: Robolectric draws no frames, so this draws them as a screen would. */
	protected void settle() {
		// Three rounds of half a second of looper time, each followed by a full draw pass, give
		// animations frames to advance through.
		for (int i = 0; i < 3; i++) {
			idle(500);
			View decor = activity.getWindow().getDecorView();
			// The bitmap is thrown away, since only the drawing pass matters. createBitmap needs
			// the decor view to have a nonzero size.
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
					Bitmap.Config.ARGB_8888)));
		}
	}

	/** Runs the main looper, while background tasks and the web stand-in work, until done. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 20 ms real sleep plus 100 ms of looper time: about 4 s of wall
		// time and 20 s of looper time before giving up.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(100);
		}
		// Checked once more, so a condition that became true during the last round still passes.
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Delivers a search intent as the SearchView would, and waits for its answer. */
	protected void search(Intent intent) throws InterruptedException {
		// newIntent hands the intent to the already running activity rather than starting a new
		// one.
		controller.newIntent(intent);
		waitForSearch();
	}

	/** Waits until no search is running. */
	protected void waitForSearch() throws InterruptedException {
		View progress = activity.findViewById(R.id.pbSearch);
		// Waits for exactly GONE; INVISIBLE does not count as finished.
		waitFor(() -> progress.getVisibility() == View.GONE);
	}

	protected GoogleMap map() {
		return mapFragment().getMap();
	}

	protected View mapView() {
		return mapFragment().getView();
	}

	private SupportMapFragment mapFragment() {
		return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
	}

	/** A tap on the map view at (x, y); a long press when holdMillis passes the timeout. */
	protected void touchMap(int x, int y, long holdMillis) {
		// Down and up share the down time, so they form one gesture. Idling between them lets any
		// long-press timer fire when the hold is long enough.
		long down = SystemClock.uptimeMillis();
		mapView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(holdMillis);
		mapView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	protected void tap(int x, int y) {
		// 50 ms is well under the platform long-press timeout, so this counts as a tap.
		touchMap(x, y, 50);
	}

	/** Draws a route between points tapped at these offsets from the map's centre. */
	protected void drawRoute(int... offsets) throws InterruptedException {
		// Offsets come in x, y pairs relative to the centre of the map view. An odd count makes
		// offsets[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < offsets.length; i += 2) {
			tap(mapView().getWidth() / 2 + offsets[i], mapView().getHeight() / 2 + offsets[i + 1]);
		}
		activity.findViewById(R.id.btn_draw_route).performClick();
		// Waits for both the published status and a drawn polyline, since each becomes true at a
		// different point.
		waitFor(() -> "OK".equals(DirectionsInfoModel.getInstance().getStatus())
				&& !map().getPolylines().isEmpty());
		// A further 600 ms of looper time runs the work posted after the polyline appears.
		idle(600);
	}
}
