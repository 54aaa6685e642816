// Stand-in for Google's Directions and Places web services, which cannot be reached here: a
// loopback HTTP server that computes its answers from the request, and the routing that sends
// the app's https://maps.googleapis.com/... requests to it. Places come from places.txt beside
// this file (name|latitude|longitude). A route has one straight leg per pair of consecutive
// points, timed at a speed for the mode.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MapsWebServer {

	public static final String HOST = "maps.googleapis.com";
	private static final String PORT_PROPERTY = "maps.web.port";
	/** Metres per second for each travel mode. */
	private static final Map<String, Double> SPEEDS = new HashMap<String, Double>();
	static {
		SPEEDS.put("driving", 50 / 3.6);
		SPEEDS.put("transit", 30 / 3.6);
		SPEEDS.put("walking", 5 / 3.6);
	}
	private static final String[] COMPASS = { "north", "north-east", "east", "south-east",
			"south", "south-west", "west", "north-west" };
	private static final List<String[]> PLACES = new ArrayList<String[]>();
	private static volatile boolean reachable = true;

	/**
	 * Starts the server and the routing, once per JVM (the routing can be set only once).
	 */
	public static synchronized void start() throws IOException {
		if (System.getProperty(PORT_PROPERTY) != null) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				MapsWebServer.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.isEmpty()) {
				PLACES.add(line.split("\\|"));
			}
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/maps/api/", MapsWebServer::handle);
		server.start();
		final int port = server.getAddress().getPort();
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null
				: new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL url) throws IOException {
						// Every https URL on another host fails here with an IOException, as every
						// request does while reachable is false.
						if (!HOST.equals(url.getHost()) || !reachable) {
							throw new IOException("No network here for " + url.getHost());
						}
						// The server's URI parser refuses a raw "|", which Google's accepts.
						return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(),
								port, url.getFile().replace("|", "%7C")).openConnection();
					}
				});
		System.setProperty(PORT_PROPERTY, String.valueOf(port));
	}

	/** With false, requests fail as they do when the connection drops; true restores them. */
	public static void reachable(boolean reachable) {
		MapsWebServer.reachable = reachable;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String service = exchange.getRequestURI().getPath().replaceAll("^/maps/api/|/json$", "");
		JSONObject answer;
		try {
			if (service.equals("directions")) {
				answer = directions(query);
			} else if (service.startsWith("place/")) {
				answer = places(service.substring(6), query);
			} else {
				answer = null;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = (answer == null ? "Not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static JSONObject directions(Map<String, String> query) throws JSONException {
		List<double[]> points = new ArrayList<double[]>();
		// Origin and destination must be bare "lat,lng" pairs; an address or place name, which
		// Google's service accepts, gives INVALID_REQUEST here.
		points.add(latLng(query.get("origin")));
		String waypoints = query.get("waypoints");
		if (waypoints != null && !waypoints.isEmpty()) {
			// Each waypoint must be a bare "lat,lng" pair; prefixes that Google accepts, such as
			// optimize:true or via:, give INVALID_REQUEST here.
			for (String waypoint : waypoints.split("\\|")) {
				points.add(latLng(waypoint));
			}
		}
		points.add(latLng(query.get("destination")));
		// Only these three modes are known; bicycling, which Google's Directions service also
		// offers, gives INVALID_REQUEST here.
		Double speed = SPEEDS.get(query.get("mode") == null ? "driving" : query.get("mode"));
		if (points.contains(null) || speed == null) {
			return status("INVALID_REQUEST");
		}
		if (Arrays.equals(points.get(0), points.get(points.size() - 1))) {
			return status("ZERO_RESULTS");
		}
		JSONArray legs = new JSONArray();
		double previousBearing = 0;
		for (int i = 0; i + 1 < points.size(); i++) {
			double[] from = points.get(i), to = points.get(i + 1);
			long meters = Math.round(distance(from, to));
			long seconds = Math.round(meters / speed);
			double bearing = bearing(from, to);
			String end = address(to);
			// Each leg holds only this one step. Its duration text is always in minutes, so 90
			// seconds reads "2 mins" and two hours "120 mins", where Google writes hours and "1
			// min".
			JSONObject step = new JSONObject()
					.put("html_instructions", "Head <b>" + COMPASS[(int) Math.round(bearing / 45) % 8]
							+ "</b> to <b>" + end + "</b>")
					.put("distance", value(meters, String.format(Locale.US, "%.1f km", meters / 1000.0)))
					.put("duration", value(seconds, Math.round(seconds / 60.0) + " mins"))
					.put("polyline", new JSONObject().put("points", encode(from, to)));
			if (i > 0) {
				step.put("maneuver", maneuver(bearing - previousBearing));
			}
			previousBearing = bearing;
			legs.put(new JSONObject().put("start_address", address(from)).put("end_address", end)
					.put("distance", step.get("distance")).put("duration", step.get("duration"))
					.put("steps", new JSONArray().put(step)));
		}
		JSONObject route = new JSONObject().put("legs", legs).put("overview_polyline",
				new JSONObject().put("points", encode(points.toArray(new double[0][]))));
		return status("OK").put("routes", new JSONArray().put(route));
	}

	private static JSONObject value(long value, String text) throws JSONException {
		return new JSONObject().put("value", value).put("text", text);
	}

	/** "lat,lng" in range, else null. */
	private static double[] latLng(String text) {
		String[] parts = text == null ? new String[0] : text.split(",");
		try {
			double lat = Double.parseDouble(parts[0]), lng = Double.parseDouble(parts[1]);
			return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180
					? new double[] { lat, lng } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The name of the place at this point, else its coordinates. */
	private static String address(double[] point) {
		for (String[] place : PLACES) {
			if (Math.abs(Double.parseDouble(place[1]) - point[0]) < 1e-6
					&& Math.abs(Double.parseDouble(place[2]) - point[1]) < 1e-6) {
				return place[0];
			}
		}
		return String.format(Locale.US, "%.5f, %.5f", point[0], point[1]);
	}

	/** Haversine distance in metres. */
	private static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0]))
				* Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Initial bearing in degrees clockwise from north, 0 to 360. */
	private static double bearing(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** The manoeuvre for a change of bearing; positive changes turn right. */
	private static String maneuver(double change) {
		double turn = ((change % 360) + 540) % 360 - 180;
		String side = turn > 0 ? "right" : "left";
		double size = Math.abs(turn);
		return size < 15 ? "straight" : size < 45 ? "turn-slight-" + side
				: size < 135 ? "turn-" + side : size < 170 ? "turn-sharp-" + side : "uturn-" + side;
	}

	/** Encoded polyline: zigzag deltas in 1e-5 degrees, in 5-bit chunks offset by 63. */
	private static String encode(double[]... points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
			for (long delta : new long[] { lat - lastLat, lng - lastLng }) {
				long v = delta < 0 ? ~(delta << 1) : delta << 1;
				while (v >= 0x20) {
					out.append((char) ((0x20 | (v & 0x1f)) + 63));
					v >>= 5;
				}
				out.append((char) (v + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static JSONObject places(String service, Map<String, String> query)
			throws JSONException {
		if (service.equals("details")) {
			String reference = query.get("reference");
			for (int i = 0; i < PLACES.size(); i++) {
				// A reference here is just "place" plus the line's index in places.txt, so it
				// changes if that file's order changes; Google's references are opaque tokens.
				if (("place" + i).equals(reference)) {
					return status("OK").put("result", place(i));
				}
			}
			return status(reference == null ? "INVALID_REQUEST" : "NOT_FOUND");
		}
		boolean autocomplete = service.equals("autocomplete");
		String text = query.get(autocomplete ? "input" : "query");
		if (text == null || !(autocomplete || service.equals("textsearch"))) {
			return status("INVALID_REQUEST");
		}
		JSONArray found = new JSONArray();
		for (int i = 0; i < PLACES.size(); i++) {
			if (!text.isEmpty() && PLACES.get(i)[0].toLowerCase(Locale.ROOT)
					.contains(text.toLowerCase(Locale.ROOT))) {
				found.put(autocomplete ? new JSONObject().put("description", PLACES.get(i)[0])
						.put("reference", "place" + i) : place(i));
			}
		}
		return status(found.length() == 0 ? "ZERO_RESULTS" : "OK")
				.put(autocomplete ? "predictions" : "results", found);
	}

	private static JSONObject place(int index) throws JSONException {
		String[] place = PLACES.get(index);
		// Gives only name, reference and location; Google's place results carry more fields, such
		// as formatted_address.
		return new JSONObject().put("name", place[0]).put("reference", "place" + index)
				.put("geometry", new JSONObject().put("location", new JSONObject()
						.put("lat", Double.parseDouble(place[1])).put("lng", Double.parseDouble(place[2]))));
	}
}
