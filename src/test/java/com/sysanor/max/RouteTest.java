/*
 * Exercises the main activity's route flow through AppDriver: map taps that place the start, end
 * and waypoint markers, the draw button's checks, a drawn route's polyline and instruction drawer,
 * error dialogs from the directions answer, state across recreation and relaunch, and how stored
 * preferences shape the map and route. Helpers read the search field's leading icon, which shows
 * which point the next tap sets, and the end drawer that holds the instructions. Waiting relies on
 * the DirectionsInfoModel singleton getting a non-null status once a directions answer has been
 * parsed.
 */
package com.sysanor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sysanor.max.activities.BestRouteMainActivity;
import com.sysanor.max.models.DirectionsInfoModel;
import com.sysanor.max.user_utils.UserNotification;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.MapsWebServer;

public class RouteTest extends AppDriver {

	/**
	 * Returns the resource id that the search text's left compound drawable was created from, or 0
	 * when no icon is shown.
	 */
	private int searchIcon() {
		TextView search = (TextView) activity.findViewById(R.id.search_src_text);
		Drawable icon = search.getCompoundDrawables()[0];
		return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
	}

	private ListView instructions() {
		return (ListView) activity.findViewById(R.id.right_drawer);
	}

	private DrawerLayout drawers() {
		return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
	}

	private void clickDraw() {
		activity.findViewById(R.id.btn_draw_route).performClick();
		idle(0);
	}

	@Test
	public void tapsAddStartEndAndOneWaypoint() {
		start();
		// Each tap advances the icon: start, then end, then a step marker for the waypoint, then
		// none once the single waypoint is set.
		assertEquals(R.drawable.ic_search_start, searchIcon());
		tap(100, 100);
		assertEquals(R.drawable.ic_search_end, searchIcon());
		tap(200, 150);
		assertEquals(app.getString(R.string.msg_draw_route), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_marker_step, searchIcon());
		tap(150, 250);
		assertEquals(0, searchIcon());
		// A tap after that adds no fourth marker, so the count stays at three.
		tap(50, 50);
		List<Marker> markers = map().getMarkers();
		assertEquals(3, markers.size());
		int[] icons = { R.drawable.ic_marker_start, R.drawable.ic_marker_end, R.drawable.ic_marker_step };
		for (int i = 0; i < 3; i++) {
			assertEquals(icons[i], markers.get(i).getIcon().getResourceId());
		}
		// The marker sits where the finger was.
		assertEquals(200, map().getProjection().toScreenLocation(markers.get(1).getPosition()).x);
	}

	@Test
	public void drawShowsRouteAndInstructions() throws Exception {
		start();
		// Start, end and one waypoint given as offsets, which makes two legs; the default route
		// look is opaque red at width 5.
		drawRoute(-80, -80, 80, 80, 80, -80);
		Polyline route = map().getPolylines().get(0);
		assertEquals(0xFFFF0000, route.getColor());
		assertEquals(5f, route.getWidth(), 0);
		assertTrue(route.getPoints().size() >= 3);
		// Header, two legs of one step each, footer.
		assertEquals(4, instructions().getAdapter().getCount());
		settle();
		// With the default preferences the instruction drawer opens by itself and is unlocked once
		// a route exists.
		assertTrue(drawers().isDrawerOpen(GravityCompat.END));
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawers().getDrawerLockMode(GravityCompat.END));
		TextView distance = (TextView) activity.findViewById(R.id.tvDistance);
		assertTrue(distance.getText().toString().endsWith("km"));
		assertEquals(DirectionsInfoModel.getInstance().getStartAdress(),
				((TextView) activity.findViewById(R.id.tvStartAddress)).getText().toString());
		// The waypoint's leg turns, so its row shows a manoeuvre icon.
		View secondStep = instructions().getAdapter().getView(2, null, instructions());
		assertEquals(View.VISIBLE, secondStep.findViewById(R.id.ic_maneuver).getVisibility());
		// Recycled for the first step, which has no manoeuvre, the row shows no icon.
		View firstStep = instructions().getAdapter().getView(1, secondStep, instructions());
		assertEquals(View.INVISIBLE, firstStep.findViewById(R.id.ic_maneuver).getVisibility());
		// The loading dialog is gone once the route is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void drawChecksPointsNetworkAndAnExistingRoute() throws Exception {
		start();
		// Drawing is refused in turn for no start, no target, no network and an existing route,
		// each with its own toast.
		clickDraw();
		assertEquals(app.getString(R.string.msg_no_start_point), ShadowToast.getTextOfLatestToast());
		tap(100, 100);
		clickDraw();
		assertEquals(app.getString(R.string.msg_no_target_point), ShadowToast.getTextOfLatestToast());
		// Offline also hides the ad view; it shows again once a route has been drawn online.
		offline(true);
		tap(200, 200);
		clickDraw();
		assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		offline(false);
		drawRoute();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		clickDraw();
		assertEquals(app.getString(R.string.msg_already_have_route),
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks that the latest dialog is an AlertDialog on screen whose message is exactly the given
	 * string.
	 */
	private void assertDialogSays(int messageResId) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(messageResId), shadowOf(dialog).getMessage().toString());
	}

	/**
	 * Waits until the parser has stored a status in the model, then idles before the caller checks
	 * dialogs.
	 */
	private void waitForStatus() throws InterruptedException {
		waitFor(() -> DirectionsInfoModel.getInstance().getStatus() != null);
		idle(600);
	}

	@Test
	public void errorsShowTheirDialog() throws Exception {
		start();
		// Both taps are at the same point, so start and end coincide.
		tap(100, 100);
		tap(100, 100);
		// With the server unreachable the answer is an unknown error; the finally block makes it
		// reachable again even if waiting fails, so later steps and tests see a working server.
		MapsWebServer.reachable(false);
		try {
			clickDraw();
			waitForStatus();
		} finally {
			MapsWebServer.reachable(true);
		}
		assertDialogSays(R.string.direction_status_unknown_error);
		// Reachable again, the same coinciding start and end give a zero-results status and no
		// polyline.
		clickDraw();
		waitForStatus();
		assertDialogSays(R.string.direction_status_zero_result);
		assertTrue(map().getPolylines().isEmpty());
	}

	@Test
	public void leavingWhileDrawingShowsNoLaterDialog() throws Exception {
		start();
		tap(100, 100);
		tap(100, 100);
		clickDraw();
		// The activity is finished and destroyed while the request is in flight; when the answer
		// arrives no error dialog appears, so the latest dialog is still the progress dialog.
		activity.finish();
		controller.pause().stop().destroy();
		waitForStatus();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Nor does a finishing activity get a new loading dialog.
		ShadowDialog.reset();
		new UserNotification(activity).showLoadingDialog(R.string.msg_searching);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rotationRestoresPointsDirectionsAndRoute() throws Exception {
		start();
		drawRoute(-80, -80, 80, 80);
		List<?> points = map().getPolylines().get(0).getPoints();
		// Recreating twice checks that the restored state survives a second save as well as the
		// first.
		for (int turn = 0; turn < 2; turn++) {
			// recreate() gives a new activity instance, so the field is reassigned before the
			// helpers look up views.
			activity = controller.recreate().get();
			idle(600);
			assertEquals(2, map().getMarkers().size());
			assertEquals(points, map().getPolylines().get(0).getPoints());
			// Header, the single leg's one step and footer: three rows.
			assertEquals(3, instructions().getAdapter().getCount());
			assertNotNull(((TextView) activity.findViewById(R.id.tvDistance)).getText());
		}
	}

	@Test
	public void relaunchAfterSearchDoesNotSearchAgain() throws Exception {
		start();
		// The two searches set start and end by place name, with no tapped points.
		search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Tempelhof"));
		search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Hauptbahnhof"));
		drawRoute();
		List<?> points = map().getPolylines().get(0).getPoints();
		// Android relaunches with the current intent and the saved state.
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop().destroy();
		// Built from the old activity's intent, which is still the last search intent; the marker
		// count staying at two shows that search is not run again.
		controller = Robolectric.buildActivity(BestRouteMainActivity.class, activity.getIntent())
				.setup(saved);
		activity = controller.get();
		waitForSearch();
		assertEquals(2, map().getMarkers().size());
		assertEquals(points, map().getPolylines().get(0).getPoints());
	}

	@Test
	public void preferencesSetMapTypeTrafficAndRouteLook() throws Exception {
		// Preferences are stored before start so the activity reads them when it is created.
		prefs("MapType", GoogleMap.MAP_TYPE_SATELLITE);
		prefs("showTraffic", true);
		// Opaque blue, which the drawn polyline must take over unchanged.
		prefs("routeColor", 0xFF0000FF);
		prefs("routeWidth", 9);
		// With automatic display off, the drawer stays closed after drawing.
		prefs("AutoShowInstructions", false);
		start();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
		assertTrue(map().isTrafficEnabled());
		drawRoute(-50, 0, 50, 0);
		Polyline route = map().getPolylines().get(0);
		assertEquals(0xFF0000FF, route.getColor());
		assertEquals(9f, route.getWidth(), 0);
		settle();
		assertFalse(drawers().isDrawerOpen(GravityCompat.END));
	}
}
