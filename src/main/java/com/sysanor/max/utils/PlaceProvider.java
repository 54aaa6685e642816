/*
 * A content provider that turns URI queries into HTTP calls to the Places web service and returns
 * the JSON replies as MatrixCursors. query matches the URI to one of three codes and fetches the
 * reply through request. It then builds rows with places, or builds the three suggestion columns
 * the search framework reads. Any exception inside the switch is logged and answered with an empty
 * cursor, and a URI that matches nothing returns null. The HTTP call blocks whichever thread
 * called query.
 */
package com.sysanor.max.utils;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.sysanor.max.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers place searches from the Places web service: text search (SEARCH_URI) and details
 * (DETAILS_URI) give rows of id, latitude and longitude; the suggestion path that searchable.xml
 * names gives the search suggestions. The query is the one selection argument.
 */
public class PlaceProvider extends ContentProvider {

	public static final String AUTHORITY = "com.sysanor.max.PlaceProvider";
	public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/search");
	public static final Uri DETAILS_URI = Uri.parse("content://" + AUTHORITY + "/details");

	private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/";
	private static final int SEARCH = 1;
	private static final int DETAILS = 2;
	private static final int SUGGESTIONS = 3;
	/**
	 * Maps the paths under AUTHORITY to codes. An unmatched URI yields NO_MATCH and reaches the
	 * default branch.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, "search", SEARCH);
		sUriMatcher.addURI(AUTHORITY, "details", DETAILS);
		// SearchManager.SUGGEST_URI_PATH_QUERY is the path segment that the search framework uses
		// for suggestion queries.
		sUriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SUGGESTIONS);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Only the first selection argument is read. With none, an empty query is sent.
		String query = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : "";
		try {
			switch (sUriMatcher.match(uri)) {
			case SEARCH:
				// A reply without a results array becomes an empty cursor, because places accepts
				// null.
				return places(request("textsearch", "query", query).optJSONArray("results"));
			case DETAILS:
				JSONObject result = request("details", "reference", query).optJSONObject("result");
				// The single details result is wrapped in a one-element array so that places
				// handles it like search results. A missing result gives an empty cursor.
				return places(result == null ? null : new JSONArray().put(result));
			case SUGGESTIONS:
				// The extra-data column carries each prediction's reference, the same parameter
				// that a DETAILS query sends.
				MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID,
						SearchManager.SUGGEST_COLUMN_TEXT_1,
						SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA });
				JSONArray predictions = request("autocomplete", "input", query)
						.optJSONArray("predictions");
				// The null check sits inside the loop condition, so a reply without predictions
				// yields an empty cursor. The row index serves as _ID.
				for (int i = 0; predictions != null && i < predictions.length(); i++) {
					JSONObject prediction = predictions.getJSONObject(i);
					cursor.addRow(new Object[] { i, prediction.getString("description"),
							prediction.getString("reference") });
				}
				return cursor;
			default:
				return null;
			}
		} catch (Exception e) {
			Log.e("PlaceProvider", "Places request failed", e);
			// A cursor with zero rows and only the _ID column, so readers find no rows to process.
			return new MatrixCursor(new String[] { BaseColumns._ID });
		}
	}

	/**
	 * One row per place: id, latitude and longitude as decimal strings.
	 */
	private Cursor places(JSONArray results) throws Exception {
		MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID, "lat", "lng" });
		for (int i = 0; results != null && i < results.length(); i++) {
			// getJSONObject throws when a result lacks geometry.location. That sends the whole
			// query to the catch branch, and every row is dropped.
			JSONObject location = results.getJSONObject(i).getJSONObject("geometry")
					.getJSONObject("location");
			// org.json's getString returns numeric coordinates in their decimal string form.
			cursor.addRow(new Object[] { i, location.getString("lat"), location.getString("lng") });
		}
		return cursor;
	}

	private JSONObject request(String service, String param, String value) throws Exception {
		// Only the value is URL-encoded, since the service and parameter names are fixed strings
		// passed by query. The key comes from a string resource.
		URL url = new URL(PLACES_URL + service + "/json?" + param + "="
				+ URLEncoder.encode(value, "UTF-8") + "&key="
				+ getContext().getString(R.string.places_api_key));
		// For HTTP error statuses, getInputStream throws IOException, which the caller's catch
		// turns into an empty cursor.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until end of stream, then decodes the whole body at once,
			// so a UTF-8 character split between two chunks stays intact.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			// Runs even when reading or parsing throws.
			connection.disconnect();
		}
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported, and insert, delete and update change nothing, so the provider
		// only answers queries.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
