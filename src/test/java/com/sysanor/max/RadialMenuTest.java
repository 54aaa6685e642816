/*
 * Drives the radial menu two ways. Through the app, a long press on the map or the menu key opens
 * it in a popup, and touches on its rings change the map type or route mode or clear the route.
 * Directly, a RadialMenuWidget is built with six items that record their presses and is touched at
 * chosen angles and radii. Angles run clockwise from the top, so a touch point is the centre plus
 * the radius times (sin, -cos) of the angle.
 */
package com.sysanor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.GoogleMap;
import com.sysanor.max.radial_menu.v1.RadialMenuItem;
import com.sysanor.max.radial_menu.v1.RadialMenuWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RadialMenuTest extends AppDriver {

	// The entries' and children's wedges: 0 degrees at the top, 120 lower right, 240 lower left.
	private static final int TOP = 0, RIGHT = 120, LEFT = 240;
	/**
	 * Centre of the menu in the widget's coordinates, set by longPressMap from the pressed point;
	 * centerY adds the top of the window's content area to the pressed y.
	 */
	private int centerX, centerY;
	private View widget;

	/**
	 * Sends a down and an up at the same point and time, a tap of zero duration, straight to the
	 * view's dispatchTouchEvent.
	 */
	private static void touch(View view, double x, double y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
	}

	/** Touches the menu at this angle, on the inner ring (true) or the outer ring. */
	private void touchMenu(int degrees, boolean inner) {
		// Adds 10 to the ring's minimum radius so the touch lands just inside that ring rather
		// than on its edge. For example, at 90 degrees with radius r the point is (centerX + r,
		// centerY).
		float radius = app.getResources().getDimension(inner ? R.dimen.MinSize : R.dimen.r2MinSize) + 10;
		touch(widget, centerX + radius * Math.sin(Math.toRadians(degrees)),
				centerY - radius * Math.cos(Math.toRadians(degrees)));
		idle(0);
	}

	private PopupWindow longPressMap() {
		centerX = 120;
		// Holds for longer than the long-press timeout so the map gets a long press, which opens
		// the menu popup.
		touchMap(centerX, 200, ViewConfiguration.getLongPressTimeout() + 100);
		centerY = 200 + activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		widget = popup.getContentView();
		return popup;
	}

	@Test
	public void longPressMenuSetsMapTypeRouteModeAndClears() throws Exception {
		start();
		drawRoute(-50, 0, 50, 0);
		PopupWindow popup = longPressMap();
		assertTrue(popup.isShowing());
		// Inner RIGHT opens that entry's children; outer RIGHT then picks the hybrid map type,
		// which is applied, stored under MapType and toasted, and the popup closes.
		touchMenu(RIGHT, true);
		touchMenu(RIGHT, false);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());
		assertEquals(GoogleMap.MAP_TYPE_HYBRID,
				PreferenceManager.getDefaultSharedPreferences(app).getInt("MapType", 0));
		assertEquals(app.getString(R.string.msg_map_type_template) + app.getString(R.string.map_type_hybrid),
				ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isShowing());

		longPressMap();
		// Inner LEFT then outer LEFT stores route mode 2 and removes the drawn route's polyline
		// while its two markers stay.
		touchMenu(LEFT, true);
		touchMenu(LEFT, false);
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("RouteMode", 0));
		assertTrue(map().getPolylines().isEmpty());
		assertEquals(2, map().getMarkers().size());

		// The menu key opens the menu as well; inner TOP then clears everything: the markers go,
		// the instruction list drops to 2 rows and the end drawer is locked closed.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		touchMenu(TOP, true);
		assertTrue(map().getMarkers().isEmpty());
		assertEquals(2, ((ListView) activity.findViewById(R.id.right_drawer)).getAdapter().getCount());
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.END));
	}

	@Test
	public void touchesRunCentreWedgeOrChildAndCloseOutside() {
		List<String> ran = new ArrayList<String>();
		// Each item appends its name to ran when pressed, so the list records the order of the
		// presses.
		RadialMenuWidget menu = new RadialMenuWidget(app);
		RadialMenuItem[] items = new RadialMenuItem[6];
		for (int i = 0; i < items.length; i++) {
			final String name = "item" + i;
			items[i] = new RadialMenuItem(name, null);
			items[i].setOnMenuItemPressed(() -> ran.add(name));
		}
		// Entries 1 to 3 around the centre item 0; entry 2 has the children 4 and 5.
		items[2].setMenuChildren(Arrays.asList(items[4], items[5]));
		menu.setCenterCircle(items[0]);
		menu.addMenuEntry(Arrays.asList(items[1], items[2], items[3]));
		// Centre radius 40, inner ring 40 to 100 and outer ring 105 to 160, on a 400 by 400 layout
		// centred at (200, 200).
		menu.setCenterCircleRadius(40);
		menu.setInnerRingRadius(40, 100);
		menu.setOuterRingRadius(105, 160);
		menu.layout(0, 0, 400, 400);
		menu.setCenterLocation(200, 200);
		// (210, 195) lies about 11 from the centre, inside the centre radius of 40, so it runs
		// item0.
		touch(menu, 210, 195);
		touch(menu, 200, 200 + 130); // the outer ring, while closed: outside
		touch(menu, 200 - 70, 200);  // 270 degrees: the third entry
		touch(menu, 200 + 70, 200);  // 90 degrees: the second entry, which opens its children
		touch(menu, 200, 200 + 130); // 180 degrees on the outer ring: the second child
		touch(menu, 200, 200 - 130); // 0 degrees: the first child
		// (390, 390) lies about 269 from the centre, beyond the outer ring, so it runs nothing, as
		// the recorded list shows.
		touch(menu, 390, 390);
		// item2 is recorded when it opens its children, so the order is centre, third entry,
		// second entry, then its second and first child.
		assertEquals(Arrays.asList("item0", "item3", "item2", "item5", "item4"), ran);
	}
}
