/*
 * Runs the main map screen, where the user picks up to three route points, asks the Google
 * Directions web service for a route between them, draws it as a polyline and lists its steps in a
 * right-hand drawer. A point comes either from a map tap or from a place search: SearchView
 * intents feed two cursor loaders backed by PlaceProvider, and the found place is added the same
 * way as a tap. Pressing the draw button builds the request URL, downloads the JSON in
 * DownloadTask, parses it in ParserTask and polls the shared DirectionsInfoModel singleton through
 * showInstructionsInfo until a status appears. mRoutePoints, mGoogleMap and that singleton are the
 * state these steps share, and onSaveInstanceState hands a finished route back to onCreate after
 * re-creation. A radial pie menu, opened by a long press or the menu key, switches map type and
 * travel mode or clears the map, while a left drawer offers settings, the store page and exit.
 */
package com.sysanor.max.activities;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysanor.max.R;
import com.sysanor.max.adapters.InstructionsAdapter;
import com.sysanor.max.fragments.MySupportMapFragment;
import com.sysanor.max.models.DirectionsInfoModel;
import com.sysanor.max.network_utils.NetworkUtils;
import com.sysanor.max.parsers.DirectionsJSONParser;
import com.sysanor.max.radial_menu.v1.RadialMenuItem;
import com.sysanor.max.radial_menu.v1.RadialMenuItem.RadialMenuItemClickListener;
import com.sysanor.max.radial_menu.v1.RadialMenuWidget;
import com.sysanor.max.user_utils.UserNotification;
import com.sysanor.max.user_utils.UserPreferences;
import com.sysanor.max.utils.AppUtils;
import com.sysanor.max.utils.PlaceProvider;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Implements LoaderCallbacks itself, so both the place search (loader id 0) and the place details
 * (loader id 1) requests report back into onCreateLoader and onLoadFinished below.
 */
public class BaseActivity extends TrackedActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Travel mode codes saved through UserPreferences.routeMode; getDirectionsUrl turns them into
	 * the mode parameter of the request and showInstructionsInfo into the header icon.
	 */
	public final static int MODE_DRIVING = 0;
	public final static int MODE_TRANSIT = 1;
	public final static int MODE_WALKING = 2;
	/**
	 * Sentinel passed to setSearchPointIcon to remove the hint icon (any value not above zero does
	 * that) and to setItemChecked on the left drawer list when it closes.
	 */
	public final static int INCORRECT_ITEM = -1;
	/**
	 * Number of route points at the time the last route was drawn. Because it is static, every
	 * instance shares it and it survives re-creation of the activity in the same process; the draw
	 * button compares it with mRoutePoints.size() to refuse redrawing an unchanged route.
	 */
	static int sMarkerCount;
	protected UserPreferences mUserPreferences;
	protected AppUtils mAppUtils;
	/**
	 * Top offset of the content view inside the window, recomputed on every map long press and
	 * added to the projected y coordinate before the pie menu is centred.
	 */
	public int screenTopHeight;
	public AdView mAdView;
	/**
	 * View the pie menu is shown over; it is only looked up when the Play services check succeeds.
	 */
	public View menuView;
	public Button btnDraw;
	public RadialMenuItem menuCloseItem;
	public RadialMenuItem menuItemMapClear;
	public RadialMenuItem menuItemDrivingMode;
	public RadialMenuItem menuItemTransitMode;
	public RadialMenuItem menuItemWalkingMode;
	public RadialMenuItem menuItemMapNormal;
	public RadialMenuItem menuItemMapHybrid;
	public RadialMenuItem menuItemMapSatellite;
	public RadialMenuItem menuItemMapTerrain;
	public RadialMenuItem menuItemMapType;
	public RadialMenuItem menuItemRouteMode;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListRight;
	private ListView mDrawerListLeft;
	private TextView tvDistance;
	private TextView tvDuration;
	private ImageView imgTravelMode;
	private View mInstructionsHeader;
	private View mInstructionsFooter;
	private InstructionsAdapter instructionsAdapter;
	/**
	 * Text field of whichever SearchView initSearchView set up last; its left compound drawable
	 * hints whether the next point will be the start, the end or a waypoint.
	 */
	private AutoCompleteTextView mSearchTextView;
	/**
	 * Assigned from the top drawer in full-screen mode or from the action bar search item in
	 * onCreateOptionsMenu; the loader callbacks and the suggestion listener show and hide it.
	 */
	private ProgressBar mSearchProgressBar;
	private RadialMenuWidget pieMenu;
	/**
	 * Set only in initMap, which only runs when the Play services check succeeds, so the lifecycle
	 * methods check that status or null before touching it.
	 */
	private GoogleMap mGoogleMap;
	private NetworkUtils mNetworkUtils;
	private Context mContext;
	private Location mLocation;
	private UserNotification mUserNotification;
	/**
	 * Milliseconds between runs of showInstructionsInfo while the route status is still empty.
	 */
	private final int INSTRUCTIONS_SHOW_DELAY = 500;
	/**
	 * Top sliding drawer holding the search view; it stays null unless full-screen mode is on, so
	 * every use checks for null first.
	 */
	private MenuDrawer mDrawerMenuTop;
	private Tracker mTracker;

	private List<RadialMenuItem> menuItemMapTypes = new ArrayList<RadialMenuItem>();
	private List<RadialMenuItem> menuItemRouteModes = new ArrayList<RadialMenuItem>();
	private Polyline mPolyline;
	/**
	 * Ordered route points: index 0 is the start, 1 the end and 2 an optional waypoint.
	 * addRoutePoint keeps the size at three or less, and clearMap chooses marker icons by these
	 * indexes.
	 */
	private ArrayList<LatLng> mRoutePoints = new ArrayList<LatLng>();
	/**
	 * Created while the activity object is built on the main thread, so every runnable posted here
	 * runs on the UI thread and may update views directly.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The tracker and preferences are created first because every later step logs events or
		// reads a preference.
		super.onCreate(savedInstanceState);
		// Get tracker.
		mTracker = GoogleAnalytics.getInstance(this).getTracker(
				getResources().getString(R.string.ga_trackingId));
		// set user preferences
		mUserPreferences = new UserPreferences(this);
		mAppUtils = new AppUtils();
		mContext = getApplicationContext();
		// set full screen, hide action bar
		if (mUserPreferences.isFullScreen()) {
			// supportRequestWindowFeature must run before any content view is set, which is why it
			// comes before MenuDrawer.setContentView.
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            // Full-screen mode hides the status bar as well as the title.
            getWindow().setFlags(
            		WindowManager.LayoutParams.FLAG_FULLSCREEN,
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Below Honeycomb the support action bar is additionally hidden by hand.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            	getSupportActionBar().hide();
			}
			// The overlay drawer at the top holds the search view; its setContentView below places
			// main_activity under it and takes the place of the plain setContentView used in the
			// other branch.
			mDrawerMenuTop = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY,
					Position.TOP);
			mDrawerMenuTop.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
			mDrawerMenuTop.setMenuView(R.layout.menu_top);
			mDrawerMenuTop.setDrawOverlay(false);
			mDrawerMenuTop.setContentView(R.layout.main_activity);
			// Opens the search drawer at start-up unless the user chose to keep it hidden.
			if (!mUserPreferences.hideSearchOnStartUp()) {
				mDrawerMenuTop.openMenu(true);
			}
			mSearchProgressBar = (ProgressBar) mDrawerMenuTop.findViewById(R.id.pbSearch);
			// Retrieve the SearchView and plug it into SearchManager
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			// Without an action bar the search view comes from the drawer layout, so it is bound
			// to the searchable configuration here rather than in onCreateOptionsMenu.
			SearchView searchView = (SearchView) mDrawerMenuTop.findViewById(R.id.action_search);
			searchView.setIconifiedByDefault(false);
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			initSearchView(searchView);
		} else {
			setContentView(R.layout.main_activity);
		}
		// Handles a search or suggestion intent that launched the activity, but not again when
		// the activity is re-created from saved state. Later ones arrive through onNewIntent.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
		// init user notification dialog
		mUserNotification = new UserNotification(this);
		// init network
		mNetworkUtils = new NetworkUtils(this);
		// inits header
		mInstructionsHeader = getLayoutInflater().inflate(
				R.layout.instructions_header, null);
		// inits footer
		mInstructionsFooter = getLayoutInflater().inflate(
				R.layout.instructions_footer, null);
		// init views
		tvDistance = (TextView) mInstructionsHeader
				.findViewById(R.id.tvDistance);
		tvDuration = (TextView) mInstructionsHeader
				.findViewById(R.id.tvDuration);
		imgTravelMode = (ImageView) mInstructionsHeader
				.findViewById(R.id.imgTravelMode);
		// May be null when the inflated layout has no draw button, which is why the listener below
		// is only set after a null check.
		btnDraw = (Button) findViewById(R.id.btn_draw_route);
		// initializing ads
		initAdView();
		// Check Google play services compatibility
		int checkGoogleServiceStatus = mAppUtils.checkPlayServices(mContext);
		// Everything that needs a map (map setup, radial menu, route drawing and restore) lives in
		// this branch; the else branch hides the map and explains the problem instead.
		if (checkGoogleServiceStatus == ConnectionResult.SUCCESS) {
			// Loading map
			initMap();
			// Initialize radial menu
			menuView = findViewById(R.id.menuView);
			initRadialMenu();
			// The adapter is handed the instruction list of the DirectionsInfoModel singleton;
			// clearData and showInstructionsInfo call notifyDataSetChanged on it after that model
			// changes.
			instructionsAdapter = new InstructionsAdapter(DirectionsInfoModel
					.getInstance().getRouteInstructins(), mContext);
			if (btnDraw != null) {
				btnDraw.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Refuses a redraw when a route is already shown for the same number of
						// points. Example: a route drawn with two points sets sMarkerCount to 2;
						// adding a waypoint makes the size 3, which differs, so the next press
						// requests the route again.
						if (!DirectionsInfoModel.getInstance()
								.getRouteInstructins().isEmpty()
								&& mRoutePoints.size() == sMarkerCount) {
							mAppUtils.showToastShort(mContext,
									R.string.msg_already_have_route);
						} else {
							// Records the count before drawing, so a second press with the same
							// points hits the check above.
							sMarkerCount = mRoutePoints.size();
							// clearData empties the old instructions, and clearMap drops the old
							// polyline while redrawing the markers from mRoutePoints.
							clearData();
							clearMap();
							boolean isOk = drawRoute();
							// The loading dialog and the polling of showInstructionsInfo start
							// only when drawRoute really sent a request; a missing point or a lost
							// network has already produced a toast there.
							if (isOk) {
								mUserNotification.showLoadingDialog(R.string.msg_searching, false);
								mHandler.postDelayed(showInstructionsInfo, INSTRUCTIONS_SHOW_DELAY);
							}
							mTracker.sendEvent("UI_Action", "Button_Press",
									"btnDraw", null);
						}
					}
				});
			}
			// Restores a route saved by onSaveInstanceState; the points, the DirectionsInfoModel
			// parcel and the polyline vertices are always written together, so each nested check
			// expects the others to be present.
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("MarkerPoints")) {
					mRoutePoints = savedInstanceState
							.getParcelableArrayList("MarkerPoints");
					if (mRoutePoints != null && mRoutePoints.size() > 0) {
						if (savedInstanceState
								.containsKey(DirectionsInfoModel.class
										.getSimpleName())) {
							// recover directions
							DirectionsInfoModel instance = savedInstanceState
									.getParcelable(DirectionsInfoModel.class
											.getSimpleName());
							DirectionsInfoModel.setInstance(instance);
							if (instance != null) {
								if (savedInstanceState
										.containsKey("PolylinePoints")) {
									PolylineOptions lineOptions = new PolylineOptions();
									ArrayList<LatLng> latlngLst = savedInstanceState.getParcelableArrayList("PolylinePoints");
									lineOptions.addAll(latlngLst);
									lineOptions.width(mUserPreferences
											.routeWidth());
									lineOptions.color(mUserPreferences
											.routeColor());
									// clearMap redraws the restored markers first, then the saved
									// polyline is added on top with the current width and colour
									// preferences.
									clearMap();
									mPolyline = mGoogleMap.addPolyline(lineOptions);
									// Uses a shorter 200 ms delay; if the restored model carries a
									// status the first run fills the drawer, otherwise it keeps
									// polling every INSTRUCTIONS_SHOW_DELAY ms.
									mHandler.postDelayed(showInstructionsInfo,
											200);
								}
							}
						}
					}
				}
			}
		} else {
			// Without usable Play services the map is hidden and an error text with clickable
			// links is shown; 7 is passed as the request code of the error dialog.
			View mapView = findViewById(R.id.map);
			mapView.setVisibility(View.GONE);
			TextView tvErrorGoogleServices = (TextView) findViewById(R.id.tvErrorGoogleServices);
			tvErrorGoogleServices
					.setMovementMethod(LinkMovementMethod.getInstance());
			tvErrorGoogleServices.setVisibility(View.VISIBLE);
			mTracker.sendEvent("UI_State", "PlayServices", "Unsupported", null);
			btnDraw.setVisibility(View.GONE);
			GooglePlayServicesUtil.getErrorDialog(
					checkGoogleServiceStatus, this, 7).show();

		}
		// Runs in both branches; it attaches mInstructionsHeader and mInstructionsFooter, created
		// above, to the right drawer list.
		initSlidingMenus();
	}

	/**
	 * Gets the map from the map fragment, turns on the my-location layer and applies the saved map
	 * type; from then on every map tap becomes a route point.
	 */
	private void initMap() {
		// Starts each map setup with no points; onCreate may replace the list afterwards with
		// points from the saved state.
		mRoutePoints = new ArrayList<LatLng>();
		mGoogleMap = ((MySupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		mGoogleMap.setMyLocationEnabled(true);
		mGoogleMap.setMapType(mUserPreferences.mapType());
		// Will auto zoom
		mGoogleMap
				.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						// Zooms only when a location fix is already known at the moment the map
						// finishes loading: level 15, animated over 3000 ms. Without a fix the
						// camera stays where it is.
						mLocation = mGoogleMap.getMyLocation();
						if (mLocation != null) {
							mGoogleMap.animateCamera(
									CameraUpdateFactory.newLatLngZoom(new LatLng(
											mLocation.getLatitude(), mLocation
													.getLongitude()), 15),
									3000, null);
						}
					}
				});
		// setting click event listener for the map
		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			// adds the tapped position as a route point
			@Override
			public void onMapClick(LatLng point) {
				addRoutePoint(point);
			}
		});

	}

	/**
	 * Removes everything from the map, the route polyline included, then puts back one marker per
	 * route point. Callers use it to drop a drawn route while keeping the points the user chose.
	 */
	public void clearMap() {
		mGoogleMap.clear();
		// One options object is reused; its position and icon are overwritten before every
		// addMarker call.
		MarkerOptions options = new MarkerOptions();
		for (int i = 0; i < mRoutePoints.size(); i++) {
			// setting the position of the marker
			options.position(new LatLng(mRoutePoints.get(i).latitude, mRoutePoints
					.get(i).longitude));

			// Index 0 gets the start icon, 1 the end icon and any higher index the waypoint icon,
			// so three points show start, end and waypoint.
			switch (i) {
			case 0:
				// start location marker
				options.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_marker_start));
				break;
			case 1:
				// end location marker
				options.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_marker_end));
				break;
			default:
				// waypoint marker
				options.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_marker_step));
				break;

			}
			// add new marker to the Google Map Android API V2
			mGoogleMap.addMarker(options);
		}

	}

	/**
	 * Appends a tapped or searched point, draws its marker and moves the search hint icon on to
	 * the next kind of point. A fourth point is ignored and the hint is cleared.
	 */
	private void addRoutePoint(LatLng point) {
		// max points = 3: start, end and one waypoint
		if (mRoutePoints.size() >= 3) {
			setSearchPointIcon(INCORRECT_ITEM);
			return;
		}
		// adding new item to the ArrayList
		mRoutePoints.add(point);

		// creating MarkerOptions
		MarkerOptions options = new MarkerOptions();

		// setting the position of the marker
		options.position(point);

		// first point is the start, second the end, the rest are waypoints
		if (mRoutePoints.size() == 1) {
			// First point: start marker, and the hint switches to the end icon.
			options.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_marker_start));
			setSearchPointIcon(R.drawable.ic_search_end);
		} else if (mRoutePoints.size() == 2) {
			// Second point: end marker, the hint switches to the waypoint icon and a toast prompts
			// the user to draw the route.
			options.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_marker_end));
			setSearchPointIcon(R.drawable.ic_marker_step);
			mAppUtils.showToastShort(mContext, R.string.msg_draw_route);
		} else {
			// Third point: waypoint marker; no further point is accepted, so the hint is removed.
			options.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_marker_step));
			setSearchPointIcon(INCORRECT_ITEM);
		}
		// add new marker to the Google Map Android API V2
		mGoogleMap.addMarker(options);
	}

	/**
	 * Sends the directions request when at least two points exist and the network is up, returning
	 * true only in that case. Every other path shows a toast and returns false, which the draw
	 * button uses to decide whether to start polling.
	 */
	public boolean drawRoute() {
		if (mRoutePoints.size() == 0) {
			mAppUtils.showToastLong(this, R.string.msg_no_start_point);
		} else if (mRoutePoints.size() == 1) {
			mAppUtils.showToastLong(this, R.string.msg_no_target_point);
		} else if (mRoutePoints.size() >= 2) {
			if (mNetworkUtils.isNetworkAvailable()) {
				// Shows the ad view again if an earlier network failure had hidden it.
				if (mAdView.getVisibility() == View.GONE) {
					mAdView.setVisibility(View.VISIBLE);
				}
				// Only the first two points become origin and destination; a third one goes into
				// the request as a waypoint through getDirectionsUrl.
				LatLng origin = mRoutePoints.get(0);
				LatLng dest = mRoutePoints.get(1);
				// Getting URL to the Google Directions API
				String url = getDirectionsUrl(origin, dest);
				// The shared model is cleared before the new request goes out;
				// showInstructionsInfo polls this same model for the status.
				DirectionsInfoModel.getInstance().clear();
				DownloadTask downloadTask = new DownloadTask();
				// Start downloading json data from Google Directions API
				downloadTask.execute(url);
				return true;
			} else {
				mAppUtils.showToastLong(this, R.string.msg_no_internet);
				mAdView.setVisibility(View.GONE);
				return false;
			}
		}
		return false;
	}

	/**
	 * Handling intent data
	 */
	private void handleIntent(Intent intent) {
		// A search intent goes to the place search loader, and a suggestion click, which arrives
		// as ACTION_VIEW carrying the suggestion's extra data, goes to the place details loader.
		// Null intents and blank actions are ignored.
		if (intent != null && StringUtils.isNotBlank(intent.getAction())) {
			if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
				// handles a search query
				doSearch(intent.getStringExtra(SearchManager.QUERY));
			} else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
				// handles a click on a search suggestion
				getPlace(intent
						.getStringExtra(SearchManager.EXTRA_DATA_KEY));
			}
		}
	}

	/**
	 * Called on new intent event arrival
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the latest intent instead of the one that
		// started the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	// handles a search query
	private void doSearch(String query) {
		// restartLoader replaces any running loader with the same id, so a new query supersedes
		// the previous one.
		Bundle data = new Bundle();
		data.putString("query", query);
		// loader 0: search
		getSupportLoaderManager().restartLoader(0,
				data, this);
	}

	// load details for a place
	private void getPlace(String query) {
		Bundle data = new Bundle();
		data.putString("query", query);
		// loader 1: place details
		getSupportLoaderManager().restartLoader(1,
				data, this);
	}

	/**
	 * Both loaders query PlaceProvider with the text as the only selection argument; id 0 uses the
	 * search URI and id 1 the details URI. Any other id leaves the result null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle query) {

		CursorLoader cLoader = null;
		// The progress bar stays visible until onLoadFinished hides it.
		mSearchProgressBar.setVisibility(View.VISIBLE);
		if (id == 0) {
			cLoader = new CursorLoader(getBaseContext(),
					PlaceProvider.SEARCH_URI, null, null,
					new String[] { query.getString("query") }, null);
		} else if (id == 1) {
			cLoader = new CursorLoader(getBaseContext(),
					PlaceProvider.DETAILS_URI, null, null,
					new String[] { query.getString("query") }, null);
		}

		return cLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Reads latitude and longitude as strings from columns 1 and 2 and parses them as doubles.
		// When the cursor has several rows only the last one is kept; for example, two rows give
		// the position of the second row.
		mSearchProgressBar.setVisibility(View.GONE);
		LatLng position = null;
		// Checked again because mGoogleMap is only set when Play services are usable.
		if (mAppUtils.checkPlayServices(mContext) == ConnectionResult.SUCCESS) {
			while (cursor.moveToNext()) {
				position = new LatLng(Double.parseDouble(cursor.getString(1)),
						Double.parseDouble(cursor.getString(2)));
			}
			// An empty cursor leaves position null, so apart from hiding the progress bar nothing
			// changes.
			if (position != null) {
				addRoutePoint(position);
				// clear search text
				mSearchTextView.setText("");
				// Zooms to level 15 on the found place so the new marker is in view.
				CameraUpdate cameraPosition = CameraUpdateFactory
						.newLatLngZoom(position, 15);
				mGoogleMap.animateCamera(cameraPosition);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Re-points mSearchProgressBar and mSearchTextView at the views inside the action view of the
	 * search menu item, so the loader callbacks and hint icon then work on the action bar search.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		LinearLayout linearLayout = (LinearLayout)MenuItemCompat.getActionView(searchItem);
		mSearchProgressBar = (ProgressBar) linearLayout.findViewById(R.id.pbSearch);
		SearchView searchView = (SearchView) linearLayout.findViewById(R.id.mySearchView);
		initSearchView(searchView);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shared by both search view setups. A suggestion click submits the suggestion's text as a
	 * query, and the hint starts at the start-point icon because no point has been chosen yet.
	 */
	private void initSearchView(final SearchView searchView) {
		searchView
				.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

					@Override
					public boolean onSuggestionSelect(int position) {
						return false;
					}

					@Override
					public boolean onSuggestionClick(int position) {
						// Shown here because the query submitted below leads to a loader whose
						// callbacks hide it again.
						mSearchProgressBar.setVisibility(View.VISIBLE);
						CursorAdapter adapter = searchView
								.getSuggestionsAdapter();
						Cursor c = (Cursor) adapter.getItem(position);
						// The first text column of the chosen suggestion row becomes the query;
						// setQuery with submit set to true sends it as a search, which
						// handleIntent then sees as ACTION_SEARCH.
						String query = c
								.getString(c
										.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
						searchView.setQuery(query, true);
						searchView.clearFocus();
						// Returning true marks the click as handled, so the search view does not
						// also fire the suggestion's own intent.
						return true;
					}
				});
		mSearchTextView = ((AutoCompleteTextView) searchView.findViewById(R.id.search_src_text));
		setSearchPointIcon(R.drawable.ic_search_start);
	}

	/**
	 * A positive resource id draws that icon at 35 by 35 pixels on the left of the search text;
	 * zero or a negative value such as INCORRECT_ITEM removes it. setBounds is required because
	 * setCompoundDrawables draws the drawable with the bounds it already has.
	 */
	private void setSearchPointIcon(int resId) {
		if (resId > 0) {
				Drawable img = getResources().getDrawable( resId);
				img.setBounds( 0, 0, 35, 35 );
				mSearchTextView.setCompoundDrawables( img, null, null, null );
			} else {
			mSearchTextView.setCompoundDrawables(null, null, null, null);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The long-press listener is attached here and only when Play services are usable, since
		// mGoogleMap is null otherwise.
		if (mAppUtils.checkPlayServices(mContext) == ConnectionResult.SUCCESS) {
			mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

				public void onMapLongClick(final LatLng point) {
					Rect screenRectgle = new Rect();
					Window wind = getWindow();

					wind.getDecorView()
							.getWindowVisibleDisplayFrame(screenRectgle);
					/* now screenRectgle variable holds the live view rectgle */
					/* offset of the content view from the top of the window */

					screenTopHeight = wind.findViewById(Window.ID_ANDROID_CONTENT)
							.getTop();
					// toScreenLocation gives pixels relative to the map; the content view's top
					// offset is added to y, so a point projected to y = 400 with a content top of
					// 75 centres the menu at y = 475.
					Projection projection = mGoogleMap.getProjection();
					Point screenPosition = projection.toScreenLocation(point);
					pieMenu.setCenterLocation(screenPosition.x,
							screenPosition.y + screenTopHeight);
					pieMenu.show(menuView);
					mTracker.sendEvent("UI_Action", "GoogleMap_Press", "MapLongClick", null);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network the user is told and the ad view is hidden; drawRoute and onAdLoaded
		// show it again later.
		if (!mNetworkUtils.isNetworkAvailable()) {
			mAppUtils.showToastLong(mContext, R.string.msg_no_internet);
			mAppUtils.showToastShort(mContext, R.string.msg_no_internet);
			mTracker.sendEvent("UI_State", "Network", "Disabled", null);
			mAdView.setVisibility(View.GONE);
		}
		// Re-applies the traffic layer from preferences on every resume, so a change made in the
		// settings screen takes effect when the user returns.
		if (mGoogleMap != null) {
			if (mUserPreferences.showTraffic()) {
				mGoogleMap.setTrafficEnabled(true);
			} else {
				mGoogleMap.setTrafficEnabled(false);
			}
		}
		mAdView.resume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance to handle the home icon press that opens or
		// closes the drawer; anything else falls through to the default handling.
		return mDrawerToggle.onOptionsItemSelected(item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		mAdView.pause();
		// Close left and right drawers
		mDrawerLayout.closeDrawers();

		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back closes, in this order, the top search drawer, the left drawer and the right drawer,
		// and only leaves the activity when none of them is open.
		if (mDrawerMenuTop != null && mDrawerMenuTop.isMenuVisible()) {
			mDrawerMenuTop.closeMenu(true);
		} else {
			if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
				mDrawerLayout.closeDrawer(mDrawerListLeft);
			} else if (mDrawerLayout.isDrawerOpen(mDrawerListRight)) {
				mDrawerLayout.closeDrawer(mDrawerListRight);
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removes a pending showInstructionsInfo, so the polling loop cannot touch views or
		// dialogs after the activity is destroyed.
		mHandler.removeCallbacks(showInstructionsInfo);
		mAdView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The toggle exists only when initSlidingMenus took its non-full-screen, action bar
			// branch, hence the nested checks before syncing it.
			if (!mUserPreferences.isFullScreen()) {
				if (getSupportActionBar() != null) {
					if (mDrawerToggle != null) {
						mDrawerToggle.syncState();
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves only a finished route: points, a drawn polyline and at least one instruction must
		// all exist, and onCreate restores the three keys together. The polyline vertices are
		// copied into an ArrayList because putParcelableArrayList needs one.
		if (!mRoutePoints.isEmpty() && mPolyline != null
				&& DirectionsInfoModel
						.getInstance().getRouteInstructins().size() > 0) {
			outState.putParcelableArrayList("MarkerPoints", mRoutePoints);
			outState.putParcelable(
					DirectionsInfoModel.class.getSimpleName(),
					DirectionsInfoModel.getInstance());
			outState.putParcelableArrayList("PolylinePoints", new ArrayList<LatLng>(mPolyline.getPoints()));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle is null in full-screen mode or without an action bar.
		if (mDrawerToggle != null) {
			// Pass any configuration change to the drawer toggls
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	// menu methods
	private void initMenuClear() {
		// Clear item: removes markers and route, empties the points and instructions, resets the
		// hint to the start icon and locks the right drawer shut again, so the next tap starts a
		// new route.
		menuItemMapClear = new RadialMenuItem(getString(R.string.map_clear),
				getString(R.string.map_clear));
		menuItemMapClear.setDisplayIcon(R.drawable.ic_map_clear);
		menuItemMapClear
				.setOnMenuItemPressed(new RadialMenuItemClickListener() {

					@Override
					public void execute() {
						pieMenu.dismiss();
						mGoogleMap.clear();
						mRoutePoints.clear();
						setSearchPointIcon(R.drawable.ic_search_start);
						clearData();
						// Keeps the now empty instruction drawer from being swiped open until
						// showInstructionsInfo unlocks it for a new route.
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerListRight);
						mTracker.sendEvent("UI_Action", "RadialMenuItem_Press", "menuItemMapClear", null);
					}
				});
	}

	/**
	 * Empties the shared model and refreshes the instruction list, so the right drawer shows no
	 * steps from an old route.
	 */
	private void clearData() {
		DirectionsInfoModel.getInstance().clear();
		instructionsAdapter.notifyDataSetChanged();

	}

	private void initMenuClose() {
		// The close item sits in the pie's centre circle and only dismisses the menu.
		menuCloseItem = new RadialMenuItem(getString(R.string.close), null);
		menuCloseItem
				.setDisplayIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menuCloseItem
				.setOnMenuItemPressed(new RadialMenuItemClickListener() {

					@Override
					public void execute() {
						pieMenu.dismiss();
						mTracker.sendEvent("UI_Action", "RadialMenuItem_Press", "menuCloseItem", null);
					}
				});
	}

	private void initMenuMapType() {
		menuItemMapHybrid = new RadialMenuItem(
				getString(R.string.map_type_hybrid),
				getString(R.string.map_type_hybrid));
		menuItemMapHybrid.setDisplayIcon(R.drawable.ic_map_type_hybrid);
		menuItemMapHybrid
				.setOnMenuItemPressed(new RadialMenuItemClickListener() {

					@Override
					public void execute() {
						// Each map type item applies the type to the map, stores it in preferences
						// (initMap reads it on the next start), confirms with a toast built from a
						// template plus the type name, and dismisses the menu.
						mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						mUserPreferences.mapType(GoogleMap.MAP_TYPE_HYBRID);
						mAppUtils.showToastShort(
								mContext,
								getResources()
										.getString(R.string.msg_map_type_template)
										+ getResources().getString(
												R.string.map_type_hybrid));
						pieMenu.dismiss();
						mTracker.sendEvent("UI_Action", "MenuMapType_Select", "menuItemMapHybrid", null);
					}
				});
		menuItemMapSatellite = new RadialMenuItem(getString(R.string.map_type_satelite),
				getString(R.string.map_type_satelite));
		menuItemMapSatellite.setDisplayIcon(R.drawable.ic_map_type_satellite);
		menuItemMapSatellite
				.setOnMenuItemPressed(new RadialMenuItemClickListener() {

					@Override
					public void execute() {
						mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						mUserPreferences.mapType(GoogleMap.MAP_TYPE_SATELLITE);
						mAppUtils.showToastShort(
								mContext,
								getResources()
										.getString(R.string.msg_map_type_template)
										+ getResources().getString(
												R.string.map_type_satelite));
						pieMenu.dismiss();
						mTracker.sendEvent("UI_Action", "MenuMapType_Select", "menuItemMapSatellite", null);
					}
				});
		menuItemMapTerrain = new RadialMenuItem(getString(R.string.map_type_terrain), null);
		menuItemMapTerrain.setDisplayIcon(R.drawable.ic_launcher);
		menuItemMapTerrain
				.setOnMenuItemPressed(new RadialMenuItemClickListener() {

					@Override
					public void execute() {
						mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						mUserPreferences.mapType(GoogleMap.MAP_TYPE_TERRAIN);
						mAppUtils.showToastShort(
								mContext,
								getResources()
										.getString(R.string.msg_map_type_template)
										+ getResources().getString(
												R.string.map_type_terrain));
						pieMenu.dismiss();
						mTracker.sendEvent("UI_Action", "MenuMapType_Select", "menuItemMapTerrain", null);
					}
				});
		menuItemMapNormal = new RadialMenuItem(
				getString(R.string.map_type_normal),
				getString(R.string.map_type_normal));
		menuItemMapNormal.setDisplayIcon(R.drawable.ic_map_type_normal);
		menuItemMapNormal
				.setOnMenuItemPressed(new RadialMenuItemClickListener() {

					@Override
					public void execute() {
						mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						mUserPreferences.mapType(GoogleMap.MAP_TYPE_NORMAL);
						mAppUtils.showToastShort(
								mContext,
								getResources()
										.getString(R.string.msg_map_type_template)
										+ getResources().getString(
												R.string.map_type_normal));
						pieMenu.dismiss();
						mTracker.sendEvent("UI_Action", "MenuMapType_Select", "menuItemMapNormal", null);
					}
				});
		// The parent item's own action only sends an analytics event; its children are the normal,
		// hybrid and satellite items added below.
		menuItemMapType = new RadialMenuItem(getString(R.string.map_type), getString(R.string.map_type));
		menuItemMapType.setDisplayIcon(R.drawable.ic_map_type);
		menuItemMapTypes.add(menuItemMapNormal);
		menuItemMapTypes.add(menuItemMapHybrid);
		menuItemMapTypes.add(menuItemMapSatellite);
		menuItemMapType.setMenuChildren(menuItemMapTypes);
		menuItemMapType.setOnMenuItemPressed(new RadialMenuItemClickListener() {
			
			@Override
			public void execute() {
				mTracker.sendEvent("UI_Action", "RadialMenuItem_Press", "menuItemMapType", null);
			}
		});
	}

	private void initMenuRouteMode() {
		menuItemDrivingMode = new RadialMenuItem(getString(R.string.route_mode_driving), null);
		menuItemDrivingMode.setDisplayIcon(R.drawable.ic_route_driving);
		menuItemDrivingMode
				.setOnMenuItemPressed(new RadialMenuItemClickListener() {

					@Override
					public void execute() {
						// Each mode item stores the mode, drops the drawn route while keeping the
						// markers (clearMap), empties the instructions and confirms with a toast.
						// The new mode only applies to the next request, because getDirectionsUrl
						// reads it from preferences.
						mUserPreferences.routeMode(MODE_DRIVING);
						clearMap();
						mAppUtils.showToastShort(
								mContext,
								getResources().getString(
										R.string.msg_route_mode_template)
										+ getResources().getString(
												R.string.route_mode_driving));
						// Since the instructions are now empty, the draw button's
						// already-have-route check fails and the next press requests the route
						// again in the new mode.
						clearData();
						pieMenu.dismiss();
						mTracker.sendEvent("UI_Action", "MenuRouteMode_Select", "menuItemDrivingMode", null);
					}
				});
		menuItemTransitMode = new RadialMenuItem(getString(R.string.route_mode_transit),null);
		menuItemTransitMode.setDisplayIcon(R.drawable.ic_route_transit);
		menuItemTransitMode
				.setOnMenuItemPressed(new RadialMenuItemClickListener() {

					@Override
					public void execute() {
						mUserPreferences.routeMode(MODE_TRANSIT);
						clearMap();
						mAppUtils.showToastShort(
								mContext,
								getResources().getString(
										R.string.msg_route_mode_template)
										+ getResources().getString(
												R.string.route_mode_transit));
						clearData();
						pieMenu.dismiss();
						mTracker.sendEvent("UI_Action", "MenuRouteMode_Select", "menuItemTransitMode", null);
					}
				});
		menuItemWalkingMode = new RadialMenuItem(getString(R.string.route_mode_walking), null);
		menuItemWalkingMode.setDisplayIcon(R.drawable.ic_route_walking);
		menuItemWalkingMode
				.setOnMenuItemPressed(new RadialMenuItemClickListener() {

					@Override
					public void execute() {
						mUserPreferences.routeMode(MODE_WALKING);
						clearMap();
						mAppUtils.showToastShort(
								mContext,
								getResources().getString(
										R.string.msg_route_mode_template)
										+ getResources()
												.getString(
														R.string.route_mode_walking));
						clearData();
						pieMenu.dismiss();
						mTracker.sendEvent("UI_Action", "MenuRouteMode_Select", "menuItemWalkingMode", null);
					}
				});
		// Like the map type parent, this item only logs its press; its children are the driving,
		// transit and walking items.
		menuItemRouteMode = new RadialMenuItem(getString(R.string.route_mode), getString(R.string.route_mode));
		menuItemRouteMode.setDisplayIcon(R.drawable.ic_driver_route);
		menuItemRouteModes.add(menuItemDrivingMode);
		menuItemRouteModes.add(menuItemTransitMode);
		menuItemRouteModes.add(menuItemWalkingMode);
		menuItemRouteMode.setMenuChildren(menuItemRouteModes);
		menuItemRouteMode.setOnMenuItemPressed(new RadialMenuItemClickListener() {
			
			@Override
			public void execute() {
				mTracker.sendEvent("UI_Action", "RadialMenuItem_Press", "menuItemRouteMode", null);
			}
		});
	}

	private void initRadialMenu() {
		// The items are built before the widget is configured because setCenterCircle and
		// addMenuEntry take them.
		pieMenu = new RadialMenuWidget(this);
		initMenuClose();
		initMenuClear();
		initMenuMapType();
		initMenuRouteMode();
		// sizes from the dimension resources
		Resources r = getResources();
		// Sizes come from dimension resources, converted to whole pixels by the int casts.
		pieMenu.setIconSize(
				(int) r.getDimension(R.dimen.MinIconSize),
				(int) r.getDimension(R.dimen.r2MaxSize));
		pieMenu.setTextSize((int) r.getDimension(R.dimen.textSize));
		pieMenu.setInnerRingRadius(
				(int) r.getDimension(R.dimen.MinSize),
				(int) r.getDimension(R.dimen.MaxSize));
		pieMenu.setCenterCircleRadius((int) r.getDimension(R.dimen.MinSize));
		pieMenu.setOuterRingRadius(
				(int) r.getDimension(R.dimen.r2MinSize),
				(int) r.getDimension(R.dimen.r2MaxSize));
		pieMenu.setOutlineColor(Color.BLACK,  170);
		pieMenu.setInnerRingColor(0xAA66CC, 120);
		pieMenu.setOuterRingColor(0xA099CC, 120);
		pieMenu.setCenterCircle(menuCloseItem);
		// Focusable in touch mode so the widget can receive key events for its menu-key listener.
		pieMenu.setFocusableInTouchMode(true);
		pieMenu.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_MENU)
						&& (event.getRepeatCount() == 0)) {
					pieMenu.show(menuView);
					if (pieMenu.isShown()) {
						pieMenu.dismiss();
						return true;
					}
					
				}
				return false;
			}
		});
		// Top-level entries in order: clear, map type and route mode. The double-brace list is an
		// anonymous ArrayList subclass filled in its initializer.
		pieMenu.addMenuEntry(new ArrayList<RadialMenuItem>() {
			{
				add(menuItemMapClear);
				add(menuItemMapType);
				add(menuItemRouteMode);
			}
		});
	}

	private void initAdView() {
		// Loads one ad when the view is set up; a successful load makes a hidden ad view visible
		// again, and the other callbacks only pass through to the base listener.
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				if (mAdView.getVisibility() == View.GONE) {
					mAdView.setVisibility(View.VISIBLE);
				}
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

		});

	}

	private void initSlidingMenus() {
		// Initializing

		String[] mMenuTitles = getResources().getStringArray(
				R.array.menu_items_array);

		// The left list holds the app menu and the right list holds the route instructions, framed
		// by the header and footer views created in onCreate.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Left drawer
		mDrawerListLeft = (ListView) findViewById(R.id.left_drawer);
		// Right menu drawer
		mDrawerListRight = (ListView) findViewById(R.id.right_drawer);
		ViewGroup.LayoutParams drawerLeftListParams, drawerRightListParams;
		// Header and footer are added as not selectable, and before setAdapter, which older
		// platform versions require for headers and footers.
		mDrawerListRight.addHeaderView(mInstructionsHeader, null, false);
		mDrawerListRight.addFooterView(mInstructionsFooter, null, false);
		mDrawerListRight.setAdapter(instructionsAdapter);
		drawerLeftListParams = mDrawerListLeft.getLayoutParams();
		drawerRightListParams = mDrawerListRight.getLayoutParams();
		// The right drawer width follows the orientation: 65 percent of the screen width in
		// portrait and 40 percent in landscape, for example 702 px on a 1080 px wide portrait
		// screen and 768 px on a 1920 px wide landscape screen.
		if (drawerLeftListParams != null && drawerRightListParams != null
				&& mAppUtils.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
			mTracker.sendEvent("UI_State", "Orientation", "ORIENTATION_PORTRAIT", null);
			drawerRightListParams.width = (int) (AppUtils.getScreenSize(this).x * 0.65);
		} else if (drawerLeftListParams != null
				&& drawerRightListParams != null
				&& mAppUtils.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
			mTracker.sendEvent("UI_State", "Orientation", "ORIENTATION_LANDSCAPE", null);
			drawerRightListParams.width = (int) (AppUtils.getScreenSize(this).x * 0.4);
		}
		// Set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// Set the adapter for the list view
		mDrawerListLeft.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_menu_item, mMenuTitles));
		// Set the list's click listener
		mDrawerListLeft.setOnItemClickListener(new DrawerItemClickListener());

		// Keep the right drawer locked closed until a route is shown
		mDrawerLayout.setDrawerLockMode(
				DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				mDrawerListRight);
		// While a side drawer is open the top drawer's bezel swipe is switched off, so the two
		// drawers do not compete for the same gestures; closing restores it.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (mDrawerMenuTop != null) {
					mDrawerMenuTop.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (mDrawerMenuTop != null) {
					mDrawerMenuTop
							.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
				}
			}
		});
		// When the action bar is used, this listener is replaced below by mDrawerToggle, which
		// makes the same touch-mode switch and also logs events and refreshes the options menu.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (!mUserPreferences.isFullScreen()) {
				if (getSupportActionBar() != null) {
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					getSupportActionBar().setHomeButtonEnabled(true);
					getSupportActionBar().setDisplayShowTitleEnabled(false);
					// ActionBarDrawerToggle ties together the the proper
					// interactions between the sliding drawer and the action
					// bar app icon
					mDrawerToggle = new ActionBarDrawerToggle(this, // host
																	// Activity
							mDrawerLayout, // DrawerLayout object
							R.drawable.ic_drawer, // nav drawer image to
													// replace 'Up'
													// caret
							R.string.drawer_open, // "open drawer"
													// description for
													// accessibility
							R.string.drawer_close // "close drawer"
													// description for
													// accessibility
					) {

						public void onDrawerClosed(View view) {
							supportInvalidateOptionsMenu(); // creates
															// call to
															// onPrepareOptionsMenu()
							if (view == mDrawerListLeft) {
								mDrawerListLeft.setItemChecked(INCORRECT_ITEM,
										true);
							}
							if (view == mDrawerListLeft) {
								mTracker.sendEvent("UI_Action",
										"onDrawerClosed", "mDrawerListLeft",
										null);
							} else if (view == mDrawerListRight) {
								mTracker.sendEvent("UI_Action",
										"onDrawerClosed", "mDrawerListRight",
										null);
							}
							if (mDrawerMenuTop != null) {
								mDrawerMenuTop
										.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
							}
						}

						public void onDrawerOpened(View drawerView) {
							supportInvalidateOptionsMenu(); // creates
															// call to
															// onPrepareOptionsMenu()
							if (drawerView == mDrawerListLeft) {
								mTracker.sendEvent("UI_Action",
										"onDrawerOpened", "mDrawerListLeft",
										null);
							} else if (drawerView == mDrawerListRight) {
								mTracker.sendEvent("UI_Action",
										"onDrawerOpened", "mDrawerListRight",
										null);
							}
							if (mDrawerMenuTop != null) {
								mDrawerMenuTop
										.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
							}
						}
					};
					// Setting the toggle as the listener replaces the one set above, so only one
					// of them is active.
					mDrawerLayout.setDrawerListener(mDrawerToggle);
				}
			}
		}
	}

	/**
	 * The click listener for ListView in the navigation drawer
	 */
	public class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(view, position);
		}
	}

	private void selectItem(View view, int position) {
		// Only clicks in the left list act: 0 opens settings, 1 opens the app's store page through
		// a market URI, and 2 sends the user to the home screen without finishing this activity.
		// The drawers close after any click.
		if (view.getParent() == mDrawerListLeft) {
			switch (position) {
			case 0:
				Intent intentSettings = new Intent(this,
						SettingsActivity.class);
				mTracker.sendEvent("UI_Action", "SlidingLeftMenuItem_Press", "Settings", null);
				startActivity(intentSettings);
				break;
			case 1:
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse("market://details?id=com.sysanor.max"));
				mTracker.sendEvent("UI_Action", "SlidingLeftMenuItem_Press", "Thanks", null);
				startActivity(marketIntent);
				break;
			case 2:
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				mTracker.sendEvent("UI_Action", "SlidingLeftMenuItem_Press", "Exit", null);
				startActivity(intent);
				break;
			default:
				break;

			}
		}
		mDrawerLayout.closeDrawers();
	}

	/**
	 * Polls on the UI thread until the shared model holds a non-empty status, then hides the
	 * loading dialog and shows either the route details or a dialog explaining the status.
	 */
	Runnable showInstructionsInfo = new Runnable() {

		public void run() {
			if (DirectionsInfoModel.getInstance().getStatus() != null
					&& !DirectionsInfoModel.getInstance().getStatus().equals("")) {
				mUserNotification.hideAlertDialog();
				if (DirectionsInfoModel.getInstance().getStatus().equals("OK")) {
					// An OK status unlocks the right drawer and fills its header and footer with
					// the start and end addresses, distance, duration and the icon of the stored
					// travel mode.
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mDrawerListRight);
					TextView tvStartAddres = (TextView) mInstructionsHeader
							.findViewById(R.id.tvStartAddress);
					tvStartAddres.setText(DirectionsInfoModel.getInstance()
							.getStartAdress());
					TextView tvEndAddres = (TextView) mInstructionsFooter
							.findViewById(R.id.tvEndAddress);
					tvEndAddres.setText(DirectionsInfoModel.getInstance()
							.getEndAdress());
					instructionsAdapter.notifyDataSetChanged();
					// A stored mode that matches none of the three constants leaves the previous
					// icon in place.
					switch (mUserPreferences.routeMode()) {
					case MODE_DRIVING:
						imgTravelMode.setImageResource(R.drawable.ic_route_driving);
						break;
					case MODE_TRANSIT:
						imgTravelMode.setImageResource(R.drawable.ic_route_transit);
						break;
					case MODE_WALKING:
						imgTravelMode.setImageResource(R.drawable.ic_route_walking);
						break;
					default:
						break;
					}
					tvDistance.setText(DirectionsInfoModel.getInstance()
							.getDistance());
					tvDuration.setText(DirectionsInfoModel.getInstance()
							.getDuration());
					// The drawer only opens by itself when the user enabled automatic
					// instructions; otherwise it can now be swiped open.
					if (mUserPreferences.isAutoShowInstructions()) {
						mDrawerLayout.openDrawer(mDrawerListRight);
					}
					// Zooms to the start point at level 17 over 2000 ms.
					if (mRoutePoints.size() > 0) {
						mGoogleMap.animateCamera(CameraUpdateFactory
								.newLatLngZoom(mRoutePoints.get(0),
										17), 2000, null);
					}
				} else if (DirectionsInfoModel.getInstance().getStatus()
						.equals("NOT_FOUND")) {
					// Each other listed status gets its own dialog; a status that is not listed
					// only hides the loading dialog.
					mUserNotification.showInfoDialog(R.string.direction_status_not_found);
				} else if (DirectionsInfoModel.getInstance().getStatus()
						.equals("ZERO_RESULTS")) {
					mUserNotification.showInfoDialog(R.string.direction_status_zero_result);
				} else if (DirectionsInfoModel.getInstance().getStatus()
						.equals("MAX_WAYPOINTS_EXCEEDED")) {
					mUserNotification.showInfoDialog(R.string.direction_status_max_waypoints_exceed);
				} else if (DirectionsInfoModel.getInstance().getStatus()
						.equals("INVALID_REQUEST")) {
					mUserNotification.showInfoDialog(R.string.direction_status_invalid_request);
				} else if (DirectionsInfoModel.getInstance().getStatus()
						.equals("OVER_QUERY_LIMIT")) {
					mUserNotification.showInfoDialog(R.string.direction_status_over_query_limit);
				} else if (DirectionsInfoModel.getInstance().getStatus()
						.equals("REQUEST_DENIED")) {
					mUserNotification.showInfoDialog(R.string.direction_status_request_denied);
				} else if (DirectionsInfoModel.getInstance().getStatus()
						.equals("UNKNOWN_ERROR")) {
					mUserNotification.showInfoDialog(R.string.direction_status_unknown_error);
				}
			} else {
				// Still pending, so check again after INSTRUCTIONS_SHOW_DELAY ms. This runnable
				// has no retry limit; it keeps going until a status appears or onDestroy
				// removes it.
				mHandler.postDelayed(this, INSTRUCTIONS_SHOW_DELAY);
			}
		}
	};

	// Builds the Google Directions API request url
	private String getDirectionsUrl(LatLng origin, LatLng dest) {
		// Origin of route
		String str_origin = "origin=" + origin.latitude + ","
				+ origin.longitude;
		// Destination of route
		String str_dest = "destination=" + dest.latitude + ","
				+ dest.longitude;
		// Sensor parameter
		String sensor = "sensor=false";
		// Waypoints
		String waypoints = "";
		// Points after the first two become waypoints, each followed by a pipe; a third point at
		// (1.5, 2.5) gives waypoints=1.5,2.5| in the query.
		for (int i = 2; i < mRoutePoints.size(); i++) {
			LatLng point = mRoutePoints.get(i);
			if (i == 2)
				waypoints = "waypoints=";
			waypoints += point.latitude + "," + point.longitude + "|";
		}
		// Deafult route mode is Driving
		String mode = "mode=driving";
		// Any stored mode other than transit or walking keeps mode=driving.
		if (mUserPreferences.routeMode() == MODE_DRIVING) {
			mode = "mode=driving";
		} else if (mUserPreferences.routeMode() == MODE_TRANSIT) {
			mode = "mode=transit";
		}
		if (mUserPreferences.routeMode() == MODE_WALKING) {
			mode = "mode=walking";
		}
		// Language of results
		String langParam = "language=" + Locale.getDefault().toString();
		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor + "&"
				+ waypoints + "&" + mode + "&" + langParam;
		// Transit requests also carry departure_time in whole seconds, so 12345678 ms from
		// currentTimeMillis becomes 12345. The language parameter is the default Locale's toString
		// form, such as en_US.
		if (mUserPreferences.routeMode() == MODE_TRANSIT) {
			String departure_time = "departure_time=";
			departure_time += String.valueOf(System.currentTimeMillis() / 1000);
			parameters = str_origin + "&" + str_dest + "&" + sensor + "&"
					+ waypoints + "&" + departure_time + "&" + mode + "&"
					+ langParam;
		}
		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output
				+ "?" + parameters;

		return url;
	}

	/**
	 * A method to download json data from url
	 */
	private String downloadUrl(String strUrl) throws IOException {
		// Reads the whole response body into one string, line by line, so the line breaks are
		// dropped. An exception inside the try leaves data at its initial empty value, and the
		// stream and connection are released in finally either way.
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
		} finally {
			if (iStream != null)
				iStream.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return data;
	}

	// Fetches data from url passed
	private class DownloadTask extends AsyncTask<String, Void, String> {

		// Downloading data in non-ui thread
		@Override
		protected String doInBackground(String... url) {

			// For storing data from web service
			String data = "";

			// Exceptions from downloadUrl are swallowed here too, so the result is never null and
			// ParserTask always runs.
			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			} catch (Exception e) {
			}
			return data;
		}

		// Executes in UI thread, after the execution of
		// doInBackground()
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Parsing is chained from the UI thread into a second background task.
			ParserTask parserTask = new ParserTask();

			// Invokes the thread for parsing the JSON data
			parserTask.execute(result);
		}
	}

	/** A class to parse the Google Directions in JSON format */
	private class ParserTask
			extends
			AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

		// Parsing the data in non-ui thread
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(
				String... jsonData) {

			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;

			try {
				// A failed download arrives as "". JSONObject then throws, the exception is
				// caught, routes stays null, no polyline is added and the status is set to
				// UNKNOWN_ERROR, so showInstructionsInfo stops polling and shows its dialog.
				jObject = new JSONObject(jsonData[0]);
				DirectionsJSONParser parser = new DirectionsJSONParser(mContext);

				// Starts parsing data
				routes = parser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
				// Setting this status is what ends the polling of showInstructionsInfo when
				// parsing fails.
				DirectionsInfoModel.getInstance().set("UNKNOWN_ERROR", null, null, null, null);
			}
			return routes;
		}

		// Executes in UI thread, after the parsing process
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			ArrayList<LatLng> points = null;
			PolylineOptions lineOptions = null;
			// mPolyline is reset first, so a failed parse leaves no polyline for
			// onSaveInstanceState to save.
			mPolyline = null;

			// Traversing through all the routes
			if (result != null) {
				// Every route is converted, but lineOptions is replaced for each one, so only the
				// last route is drawn; with a single route that is simply the route.
				for (int i = 0; i < result.size(); i++) {
					points = new ArrayList<LatLng>();
					lineOptions = new PolylineOptions();

					// Fetching i-th route
					List<HashMap<String, String>> path = result.get(i);

					// Fetching all the points in i-th route
					for (int j = 0; j < path.size(); j++) {
						HashMap<String, String> point = path.get(j);

						// Each point map must hold "lat" and "lng" strings that parse as doubles.
						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);

						points.add(position);
					}

					// Adding all the points in the route to LineOptions
					lineOptions.addAll(points);
					lineOptions.width(mUserPreferences.routeWidth());
					lineOptions.color(mUserPreferences.routeColor());
				}
			}

			// Drawing polyline in the Google Map for the last route
			if (lineOptions != null) {
				mPolyline = mGoogleMap.addPolyline(lineOptions);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The hardware menu key opens the pie menu at the centre set by the most recent map long
		// press; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			pieMenu.show(menuView);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
