// Stand-in for the Maps SDK's GoogleMap, the renderer's model: it keeps what the app gives it
// (markers, polylines, map type, traffic, my-location, camera) and calls the app's listeners.
// SupportMapFragment's view draws it and turns touches into clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final View view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	OnMapClickListener clickListener;
	OnMapLongClickListener longClickListener;
	OnMapLoadedCallback loadedCallback;

	GoogleMap(View view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		view.invalidate();
		return polyline;
	}

	/** What the map shows now, in the order added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		view.invalidate();
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		// Only stored: nothing draws traffic here, whereas the Maps SDK overlays it on the map.
		trafficEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Only stored: no location dot is drawn here, and only getMyLocation reads the flag.
		myLocationEnabled = enabled;
	}

	/** The device's last known location while my-location is on, else null. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) view.getContext().getSystemService(
				Context.LOCATION_SERVICE);
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	/**
	 * Jumps to the target at once and ignores durationMs. It calls onFinish before returning and
	 * never calls onCancel, whereas the Maps SDK animates over time and can cancel.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		target = update.target;
		zoom = update.zoom;
		view.invalidate();
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}
}
