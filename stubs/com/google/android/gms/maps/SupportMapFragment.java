// Stand-in for the Maps SDK's SupportMapFragment. Its view draws the map as plain shapes: a
// background by map type, the polylines and the marker icons. A tap calls the map's click
// listener and a long press its long-click listener, with the LatLng under the finger.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MapView view = new MapView(inflater.getContext());
		map = new GoogleMap(view);
		view.map = map;
		return view;
	}

	static class MapView extends View {

		private static final int[] BACKGROUNDS = { Color.LTGRAY, 0xFFF2EFE9, 0xFF2E4A3A,
				0xFFD8C9A3, 0xFF3E5A48 };
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final GestureDetector detector;
		GoogleMap map;
		private boolean loaded;

		MapView(Context context) {
			super(context);
			detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					if (map.clickListener != null) {
						map.clickListener.onMapClick(pointAt(e));
					}
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					if (map.longClickListener != null) {
						map.longClickListener.onMapLongClick(pointAt(e));
					}
				}
			});
		}

		private LatLng pointAt(MotionEvent e) {
			return map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY()));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only taps and long presses are handled, with no drag or pinch, so the camera moves
			// only through animateCamera.
			return detector.onTouchEvent(event);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Calls onMapLoaded once, after the first non-zero size; the Maps SDK calls it when
			// the map tiles have rendered.
			if (!loaded && w > 0 && h > 0) {
				loaded = true;
				post(new Runnable() {
					@Override
					public void run() {
						if (map.loadedCallback != null) {
							map.loadedCallback.onMapLoaded();
						}
					}
				});
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(BACKGROUNDS[map.getMapType()]);
			Projection projection = map.getProjection();
			paint.setStrokeCap(Paint.Cap.ROUND);
			for (Polyline line : map.getPolylines()) {
				paint.setColor(line.getColor());
				paint.setStrokeWidth(line.getWidth());
				Point last = null;
				for (LatLng point : line.getPoints()) {
					Point p = projection.toScreenLocation(point);
					if (last != null) {
						canvas.drawLine(last.x, last.y, p.x, p.y, paint);
					}
					last = p;
				}
			}
			for (Marker marker : map.getMarkers()) {
				Point p = projection.toScreenLocation(marker.getPosition());
				Drawable icon = getResources().getDrawable(marker.getIcon().getResourceId());
				int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
				// Centres the icon on the point, whereas the Maps SDK's default anchor is the
				// middle of the icon's bottom edge.
				icon.setBounds(p.x - w / 2, p.y - h / 2, p.x + w / 2, p.y + h / 2);
				icon.draw(canvas);
			}
		}
	}
}
