/*
 * Builds Directions API JSON answers from small string templates, feeds them to
 * DirectionsJSONParser and checks both the returned path of lat/lng maps and what the parser
 * stores in the DirectionsInfoModel singleton. The model is shared and read after each parse, so
 * it is cleared before every test to keep values from an earlier test from leaking in.
 */
package com.sysanor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysanor.max.models.DirectionsInfoModel;
import com.sysanor.max.parsers.DirectionsJSONParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectionsJSONParserTest {

	/**
	 * The same instance the parser fills; most assertions read results from it rather than from
	 * parse's return value.
	 */
	private final DirectionsInfoModel model = DirectionsInfoModel.getInstance();

	@Before
	public void clearModel() {
		model.clear();
	}

	/**
	 * Builds one leg object; steps is a comma-joined string of step() results placed inside the
	 * JSON array, and the addresses are inserted without escaping, so they must not contain
	 * quotes.
	 */
	private static String leg(String from, String to, int meters, int seconds, String steps) {
		return "{\"start_address\":\"" + from + "\",\"end_address\":\"" + to
				+ "\",\"distance\":{\"value\":" + meters + "},\"duration\":{\"value\":" + seconds
				+ "},\"steps\":[" + steps + "]}";
	}

	/**
	 * A null maneuver leaves the key out entirely, which the parser turns into an empty string in
	 * getManeuver, as the second test expects.
	 */
	private static String step(String html, String polyline, String maneuver) {
		return "{\"html_instructions\":\"" + html + "\",\"polyline\":{\"points\":\"" + polyline + "\"}"
				+ (maneuver == null ? "" : ",\"maneuver\":\"" + maneuver + "\"") + "}";
	}

	/**
	 * Wraps the legs in a single route with status OK, so get(0) of the result is that route's
	 * decoded path.
	 */
	private List<List<HashMap<String, String>>> parse(String legs) throws Exception {
		return new DirectionsJSONParser(RuntimeEnvironment.getApplication()).parse(new JSONObject(
				"{\"status\":\"OK\",\"routes\":[{\"legs\":[" + legs + "]}]}"));
	}

	@Test
	public void decodesEncodedPolylines() throws Exception {
		// One step whose polyline decodes to three points; only the first and last are checked, as
		// strings, so the parser's number-to-text formatting is part of what is tested.
		List<HashMap<String, String>> path = parse(leg("A", "B", 1, 1,
				step("Go", "_p~iF~ps|U_ulLnnqC_mqNvxq`@", null))).get(0);
		assertEquals(3, path.size());
		assertEquals("38.5", path.get(0).get("lat"));
		assertEquals("-120.2", path.get(0).get("lng"));
		assertEquals("43.252", path.get(2).get("lat"));
		assertEquals("-126.453", path.get(2).get("lng"));
	}

	@Test
	public void totalsRunOverAllLegsAndStepsStayAlignedWithManeuvers() throws Exception {
		// Two legs of 1500 m / 3000 s and 700 m / 1200 s: totals 2200 m, shown as 2.2 km, and 4200
		// s, which is 70 minutes, shown as 1 h 10 min. The start address comes from the first leg
		// and the end address from the last.
		parse(leg("Start", "Middle", 1500, 3000, step("Head north", "??", null) + ","
				+ step("Turn <b>left</b>", "??", "turn-left"))
				+ "," + leg("Middle", "End", 700, 1200, step("Keep on", "??", null)));
		assertEquals("OK", model.getStatus());
		assertEquals("Start", model.getStartAdress());
		assertEquals("End", model.getEndAdress());
		assertEquals("2.2 km", model.getDistance());
		assertEquals("1 h 10 min", model.getDuration());
		assertEquals(Arrays.asList("Head north", "Turn <b>left</b>", "Keep on"), model.getRouteInstructins());
		// One maneuver entry per step, in order, with an empty string where a step has none, so it
		// lines up index for index with the instructions.
		assertEquals(Arrays.asList("", "turn-left", ""), model.getManeuver());
	}

	@Test
	public void errorAnswerSetsStatusOnly() throws Exception {
		// An error status with no routes: the parser still records the status but leaves the
		// distance null and the instruction list empty.
		List<?> routes = new DirectionsJSONParser(RuntimeEnvironment.getApplication())
				.parse(new JSONObject("{\"status\":\"NOT_FOUND\",\"routes\":[]}"));
		assertTrue(routes.isEmpty());
		assertEquals("NOT_FOUND", model.getStatus());
		assertNull(model.getDistance());
		assertTrue(model.getRouteInstructins().isEmpty());
	}
}
