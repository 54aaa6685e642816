/*
 * Turns a Directions JSON answer into drawable paths and a filled shared model. parse walks
 * routes, then legs, then steps, and decodes each step's encoded polyline into lat/lng maps
 * appended to that route's path. Only the first route also adds instructions, maneuvers, addresses
 * and summed leg totals. formatDistance and formatDuration turn those totals into display text
 * just before the single closing set call.
 */
package com.sysanor.max.parsers;

import android.content.Context;

import com.sysanor.max.models.DirectionsInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Directions answer: returns each route as its points and fills the shared
 * DirectionsInfoModel with the status, addresses, totals and the steps' instructions.
 */
public class DirectionsJSONParser {

	public DirectionsJSONParser(Context context) {
	}

	/**
	 * Returns one list of points per route; each point is a map with "lat" and "lng". The status
	 * is set for every answer, and last, since the activity polls it.
	 */
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		DirectionsInfoModel model = DirectionsInfoModel.getInstance();
		// getString throws JSONException when status is missing, so that answer propagates to the
		// caller and the model is left untouched.
		String status = jObject.getString("status");
		JSONArray jRoutes = jObject.optJSONArray("routes");
		// A non-OK status, or OK with no routes, publishes only the status with null details and
		// returns an empty list. The model's lists are not touched on this path.
		if (!"OK".equals(status) || jRoutes == null || jRoutes.length() == 0) {
			model.set(status, null, null, null, null);
			return routes;
		}
		// Steps are appended straight into the shared lists that the adapter holds. Nothing here
		// clears them, so earlier entries remain unless clear ran first.
		List<String> instructions = model.getRouteInstructins();
		List<String> maneuvers = model.getManeuver();
		String startAddress = null;
		String endAddress = null;
		long meters = 0;
		long seconds = 0;
		for (int i = 0; i < jRoutes.length(); i++) {
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			for (int j = 0; j < jLegs.length(); j++) {
				JSONObject jLeg = jLegs.getJSONObject(j);
				JSONArray jSteps = jLeg.getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					JSONObject jStep = jSteps.getJSONObject(k);
					String polyline = jStep.getJSONObject("polyline").getString("points");
					for (double[] point : decodePoly(polyline)) {
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("lat", Double.toString(point[0]));
						hm.put("lng", Double.toString(point[1]));
						path.add(hm);
					}
					// The details describe the first route only.
					if (i == 0) {
						instructions.add(jStep.getString("html_instructions"));
						// A step without a maneuver gets an empty string, so both lists keep the
						// same length.
						maneuvers.add(jStep.optString("maneuver", ""));
					}
				}
				if (i == 0) {
					// The start address comes from the first leg, and every leg overwrites the end
					// address. A two-leg route therefore yields leg 0's start and leg 1's end.
					if (j == 0) {
						startAddress = jLeg.optString("start_address");
					}
					endAddress = jLeg.optString("end_address");
					// Totals are summed over the legs in meters and seconds. getLong throws if a
					// leg lacks either value.
					meters += jLeg.getJSONObject("distance").getLong("value");
					seconds += jLeg.getJSONObject("duration").getLong("value");
				}
			}
			routes.add(path);
		}
		model.set(status, startAddress, endAddress, formatDistance(meters),
				formatDuration(seconds));
		return routes;
	}

	private static String formatDistance(long meters) {
		// For example, 850 gives "850 m", and 1234 gives "1.2 km", rounded to one decimal and
		// always written with a dot because of Locale.US.
		if (meters < 1000) {
			return meters + " m";
		}
		return String.format(Locale.US, "%.1f km", meters / 1000.0);
	}

	private static String formatDuration(long seconds) {
		// Rounds to whole minutes first. For example, 29 s gives 0 min, 89 s gives 1 min, and 3725
		// s gives 62 min, shown as "1 h 2 min".
		long mins = Math.round(seconds / 60.0);
		if (mins < 60) {
			return mins + " min";
		}
		return (mins / 60) + " h " + (mins % 60) + " min";
	}

	/**
	 * Decodes an encoded polyline: each value is a zigzag-encoded delta in 1e-5 degrees, sent in
	 * 5-bit chunks offset by 63, with 0x20 marking that more chunks follow.
	 */
	private static List<double[]> decodePoly(String encoded) {
		List<double[]> poly = new ArrayList<double[]>();
		int index = 0, lat = 0, lng = 0;
		// Each point consumes two values, latitude then longitude. A string that ends partway
		// through a value makes charAt throw StringIndexOutOfBoundsException.
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int c = 0; c < 2; c++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zigzag decoding: even results are non-negative and odd results are negative. For
				// example, 4 gives 2, and 3 gives ~1, which is -2.
				delta[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			// Deltas accumulate, so each point is relative to the one before it and the first
			// point is relative to zero. Dividing by 1E5 turns the integers into degrees.
			lat += delta[0];
			lng += delta[1];
			poly.add(new double[] { lat / 1E5, lng / 1E5 });
		}
		return poly;
	}
}
