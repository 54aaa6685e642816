/*
 * Checks place search: a submitted name or a picked suggestion's reference adds a marker at the
 * place and centres the camera on it, while an unknown name or reference adds none. Suggestions
 * are read from the app's PlaceProvider through its suggest-path content URI.
 */
package com.sysanor.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

/**
 * Under Robolectric the SearchView launches no search, so these do Android's part: they deliver
 * the search intents and query the suggestions through the ContentResolver.
 */
public class SearchTest extends AppDriver {

	/**
	 * The position both the name search and the suggestion are expected to resolve to, compared
	 * exactly.
	 */
	private static final LatLng BRANDENBURG_GATE = new LatLng(52.516275, 13.377704);

	/**
	 * Queries the suggest URI, passing the typed text as the single selection argument.
	 */
	private Cursor suggestions(String text) {
		return app.getContentResolver().query(
				Uri.parse("content://com.sysanor.max.PlaceProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY),
				null, " ?", new String[] { text }, null);
	}

	@Test
	public void submittedNameAddsPointAndMovesCamera() throws Exception {
		start();
		search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "brandenburg gate"));
		assertEquals(BRANDENBURG_GATE, map().getMarkers().get(0).getPosition());
		Point onScreen = map().getProjection().toScreenLocation(BRANDENBURG_GATE);
		// The camera is centred on the place, so it projects to the middle of the map view.
		assertEquals(new Point(mapView().getWidth() / 2, mapView().getHeight() / 2), onScreen);
	}

	@Test
	public void typedTextGivesSuggestions() {
		// Matching ignores case and finds the text inside names: "PLATZ" matches two places, with
		// Alexanderplatz first.
		Cursor cursor = suggestions("PLATZ");
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Alexanderplatz", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals(0, suggestions("Atlantis").getCount());
	}

	@Test
	public void pickedSuggestionAddsThatPlace() throws Exception {
		start();
		Cursor cursor = suggestions("gate");
		cursor.moveToFirst();
		// The suggestion carries a reference in its intent-extra-data column; it is delivered as
		// EXTRA_DATA_KEY of an ACTION_VIEW intent, as a picked suggestion would be.
		String reference = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
		search(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, reference));
		assertEquals(BRANDENBURG_GATE, map().getMarkers().get(0).getPosition());
	}

	@Test
	public void unknownNameOrReferenceAddsNoPoint() throws Exception {
		start();
		search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Atlantis"));
		search(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, "nowhere"));
		assertTrue(map().getMarkers().isEmpty());
	}
}
