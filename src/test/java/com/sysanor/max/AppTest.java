/*
 * Tests of the launched main screen. Each test first sets preferences, packages or connectivity as
 * needed, then calls start and checks views, log lines, started intents, toasts or notifications.
 * AppDriver supplies device setup and timing, ShadowLog exposes the app's log messages, and
 * activity shadows expose the intents the activity tried to start. Drawer checks call settle after
 * every open or close, because drawer state only changes once its animation has run.
 */
package com.sysanor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysanor.max.activities.SettingsActivity;

import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends AppDriver {

	private DrawerLayout drawers() {
		return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
	}

	/** The full-screen mode's top drawer, which holds the search box. */
	private MenuDrawer topDrawer() {
		// Climbs from the search action's view to the MenuDrawer that encloses it. The loop has no
		// other exit, so it relies on such an ancestor existing.
		View view = activity.findViewById(R.id.action_search);
		while (!(view instanceof MenuDrawer)) {
			view = (View) view.getParent();
		}
		return (MenuDrawer) view;
	}

	private boolean logged(String tag, String text) {
		// A message matches if it contains the text anywhere, not only as an exact match.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startShowsMapDrawButtonAdAndDrawers() {
		start();
		// The expected message includes the default locale's string form, such as en_US.
		assertTrue(logged("Parse", "subscribe " + Locale.getDefault().toString()));
		assertTrue(logged("Parse", "default push activity"));
		assertTrue(logged("Tracker", "tracker " + app.getString(R.string.ga_trackingId)));
		assertTrue(logged("Parse", "app opened"));
		assertNotNull(map());
		assertTrue(mapView().isShown());
		assertTrue(activity.findViewById(R.id.btn_draw_route).isShown());
		assertTrue(activity.findViewById(R.id.adView).isShown());
		// Three entries, matching the settings, store and home clicks checked in
		// leftDrawerOpensSettingsStoreAndHome.
		assertEquals(3, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
		// The end drawer starts locked closed, so a swipe cannot open it.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers().getDrawerLockMode(GravityCompat.END));
	}

	@Test
	public void fullScreenHasNoActionBarAndBackClosesDrawersInTurn() {
		start();
		// With no preference written, the screen starts in full-screen mode, which has no support
		// action bar.
		assertNull(activity.getSupportActionBar());
		assertTrue(topDrawer().isMenuVisible());
		// Back closes the top drawer first, then each open side drawer, and finishes the activity
		// only once nothing is open.
		activity.onBackPressed();
		settle();
		assertFalse(topDrawer().isMenuVisible());
		// Each side drawer is opened and closed on its own, so each back press is checked against
		// a single open drawer.
		for (int gravity : new int[] { GravityCompat.START, GravityCompat.END }) {
			drawers().openDrawer(gravity);
			settle();
			assertTrue(drawers().isDrawerOpen(gravity));
			activity.onBackPressed();
			settle();
			assertFalse(drawers().isDrawerOpen(gravity));
		}
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hideSearchOnStartUpLeavesTopDrawerClosed() {
		// Stored before start, because start builds a fresh activity that reads it.
		prefs("hideSearchOnStartUp", true);
		start();
		assertFalse(topDrawer().isMenuVisible());
	}

	@Test
	public void windowedModeHasSearchInActionBarAndToggleOpensLeftDrawer() {
		prefs("FullScreen", false);
		start();
		assertTrue(activity.getSupportActionBar().isShowing());
		assertTrue(activity.findViewById(R.id.mySearchView).isShown());
		// android.R.id.home is the menu id of the action bar's home button, which here opens the
		// left drawer.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle();
		assertTrue(drawers().isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void missingPlayServicesHideMapAndShowError() {
		// Removes the package that prepareDevice installed, so the activity starts without Play
		// services.
		shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
		start();
		assertEquals(View.GONE, activity.findViewById(R.id.map).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_draw_route).getVisibility());
		TextView error = (TextView) activity.findViewById(R.id.tvErrorGoogleServices);
		assertEquals(View.VISIBLE, error.getVisibility());
		// The error text must carry exactly one URLSpan, that is, one link.
		assertEquals(1, ((Spanned) error.getText()).getSpans(0, error.length(), URLSpan.class).length);
		// getLatestDialog returns the most recent dialog shown, so this proves a dialog appeared
		// in addition to the inline error.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void leftDrawerOpensSettingsStoreAndHome() {
		start();
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
		// getNextStartedActivity removes the intent it returns, so each later check sees the
		// intent from the following click.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.sysanor.max", store.getDataString());
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void resumeOfflineToastsAndHidesAd() {
		start();
		offline(true);
		// Pausing and resuming runs the resume path again, now with no active network.
		controller.pause().resume();
		assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void pushPostsOneNotificationPerItemWithAction() {
		start();
		// Three items: one with a VIEW action and a url, one with a SEND action, and one with no
		// action at all.
		app.sendBroadcast(new Intent("com.sysanor.max.CUSTOM_PUSH").putExtra("com.parse.Data",
				"{\"data\":[{\"action\":\"android.intent.action.VIEW\",\"alert\":\"New map\","
						+ "\"url\":\"http://example.com/\"},"
						+ "{\"action\":\"android.intent.action.SEND\",\"alert\":\"Share\",\"share_msg\":\"Hi\"},"
						+ "{\"alert\":\"no action\"}]}"));
		idle(0);
		NotificationManager manager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		// Two notifications, because the item without an action posts nothing.
		assertEquals(2, notifications.size());
		boolean opensUrl = false;
		for (Notification notification : notifications) {
			// getSavedIntent reads back the intent the PendingIntent was made from, without
			// sending it.
			Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
			// The result is OR-accumulated, so the order in which the manager returns
			// notifications does not matter.
			opensUrl |= "http://example.com/".equals(intent.getDataString());
		}
		assertTrue(opensUrl);
	}
}
