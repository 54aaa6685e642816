// Stand-in for the Maps SDK's Projection: Web Mercator (256 pixels wide at zoom 0) about the
// camera target, which sits at the centre of the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Maps points to view pixels and back about a centred target; unlike the Maps SDK, it ignores
 * camera bearing and tilt.
 */
public final class Projection {

	private final double scale;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, int width, int height) {
		scale = 256 * Math.pow(2, zoom);
		centerX = worldX(target);
		centerY = worldY(target);
		this.width = width;
		this.height = height;
	}

	private double worldX(LatLng point) {
		return (point.longitude + 180) / 360 * scale;
	}

	private double worldY(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location) - centerX + width / 2.0),
				(int) Math.round(worldY(location) - centerY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = centerX + point.x - width / 2.0;
		double y = centerY + point.y - height / 2.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
		return new LatLng(lat, x / scale * 360 - 180);
	}
}
