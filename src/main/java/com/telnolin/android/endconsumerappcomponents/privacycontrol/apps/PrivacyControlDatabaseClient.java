/*
 * Wraps the SQL for the privacy_rating table, with columns PackageName, AppName, Rating and
 * Ignored, behind package-private methods that run on a PrivacyControlDatabase. Read methods open
 * a cursor and turn rows into a count or InternalPrivacyRating objects. They log any exception and
 * close the cursor in finally. On failure they fall back to 0, an empty or partly filled map, or
 * null. Write methods pass bound string arguments to executeSql and return nothing, so callers
 * cannot tell whether a row was changed.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol.apps;

import android.content.Context;
import android.database.Cursor;

import com.telnolin.android.internal.utils.Log;

import java.util.HashMap;
import java.util.Map;

final class PrivacyControlDatabaseClient {

	private final PrivacyControlDatabase database;

	PrivacyControlDatabaseClient(Context context) {
		this.database = new PrivacyControlDatabase(context);
	}

	/**
	 * Counts rows not marked ignored whose Rating lies in the closed range from..to. For example,
	 * from 0.5 and to 1.0 also counts rows rated exactly 0.5 or 1.0.
	 */
	int selectAppCountInRatingRange(double from, double to) {
		Cursor cursor = null;

		try {
			cursor = this.database.getCursorForSql("SELECT COUNT(*) FROM privacy_rating " +
					" WHERE Ignored = 0 and Rating >= ? and Rating <= ?",
					new String[] {String.valueOf(from), String.valueOf(to)});

			if (cursor != null && cursor.moveToFirst()) {
				// Returning inside try still runs the finally block, so the cursor is closed on
				// every path.
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e("selectAppCountInRatingRange failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}
	/**
	 * Same closed-range count as above, but ignored rows are counted too.
	 */
	int selectAllAppCountInRatingRange(double from, double to) {
		Cursor cursor = null;

		try {
			cursor = this.database.getCursorForSql("SELECT COUNT(*) FROM privacy_rating " +
							" WHERE Rating >= ? and Rating <= ?",
					new String[] {String.valueOf(from), String.valueOf(to)});

			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			Log.e("selectAppCountInRatingRange failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Loads every row rated at or above minRating into a map keyed by package name. If the query
	 * fails partway, the rows read so far are still returned.
	 */
	Map<String, InternalPrivacyRating> getPrivacyRatings(double minRating) {
		Map<String, InternalPrivacyRating> privacyRatings = new HashMap<>();

		Cursor cursor = null;

		try {
			cursor = this.database.getCursorForSql("SELECT PackageName, AppName, Rating, Ignored "
							+ "FROM privacy_rating " + " WHERE Rating >= ? ORDER BY Ignored ASC, Rating DESC, AppName ASC",
					new String[] {String.valueOf(minRating)});

			if (cursor != null && cursor.moveToFirst()) {
				do {
					// getColumnIndexOrThrow throws when a column is absent; the catch below then
					// ends the loop.
					final int packageNameColumn = cursor.getColumnIndexOrThrow("PackageName");
					final int appNameColumn = cursor.getColumnIndexOrThrow("AppName");
					final int ratingColumn = cursor.getColumnIndexOrThrow("Rating");
					final int ignoredColumn = cursor.getColumnIndexOrThrow("Ignored");

					final InternalPrivacyRating rating = new InternalPrivacyRating(cursor.getString(packageNameColumn),
							cursor.getString(appNameColumn), cursor.getFloat(ratingColumn),
							cursor.getInt(ignoredColumn) == 1);

					// A second row with the same package name replaces the earlier entry in the
					// map.
					privacyRatings.put(rating.getPackageName(), rating);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e("getPrivacyRatings failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return privacyRatings;
	}

	/**
	 * Overwrites name, rating and the ignored flag, stored as 1 or 0, of an existing row; no row
	 * is created when the package is absent.
	 */
	void updatePrivacyRatingList(String packageName, String appName, double rating, boolean ignoreApp) {
		this.database.executeSql("UPDATE privacy_rating SET AppName = ?, Rating = ?, Ignored = ? "
						+ " WHERE PackageName = ?",
				new String[] {appName, String.valueOf(rating), String.valueOf(ignoreApp ? 1 : 0), packageName});
	}

	void deleteFromPrivacyRating(String packageName) {

		this.database.executeSql("DELETE FROM privacy_rating WHERE PackageName = ?",
				new String[] {packageName});
	}

	/**
	 * Variant that leaves the Ignored column as it is.
	 */
	void updatePrivacyRatingList(String packageName, String appName, double rating) {
		this.database.executeSql("UPDATE privacy_rating SET AppName = ?, Rating = ? "
						+ " WHERE PackageName = ?",
				new String[] {appName, String.valueOf(rating),packageName});
	}

	/**
	 * With INSERT OR IGNORE, a row that would break a table constraint is skipped instead of
	 * raising an error.
	 */
	void addToPrivacyRatingList(String packageName, String appName, double rating, boolean ignoreApp) {
		this.database.executeSql("INSERT OR IGNORE INTO "
						+ "privacy_rating (PackageName, AppName, Rating, Ignored) VALUES(?, ?, ?, ?)",
				new String[] {packageName, appName, String.valueOf(rating), String.valueOf(ignoreApp ? 1 : 0)});
	}

	/**
	 * Ignored is not supplied, so it takes whatever default the table defines.
	 */
	void addToPrivacyRatingList(String packageName, String appName, double rating) {
		this.database.executeSql("INSERT OR IGNORE INTO "
						+ "privacy_rating (PackageName, AppName, Rating) VALUES(?, ?, ?)",
				new String[] {packageName, appName, String.valueOf(rating)});
	}

	/**
	 * Reads only the first matching row; returns null when none matches or the query throws.
	 */
	InternalPrivacyRating getPrivacyRating(String packageName) {
		InternalPrivacyRating rating = null;
		Cursor cursor = null;
		try {
			cursor = this.database.getCursorForSql("SELECT PackageName, AppName, Rating, Ignored "
							+ "FROM privacy_rating " + " WHERE PackageName = ?",
					new String[] {packageName});

			if (cursor != null && cursor.moveToFirst()) {
				final int packageNameColumn = cursor.getColumnIndexOrThrow("PackageName");
				final int appNameColumn = cursor.getColumnIndexOrThrow("AppName");
				final int ratingColumn = cursor.getColumnIndexOrThrow("Rating");
				final int ignoredColumn = cursor.getColumnIndexOrThrow("Ignored");

				rating = new InternalPrivacyRating(cursor.getString(packageNameColumn),
						cursor.getString(appNameColumn), cursor.getFloat(ratingColumn),
						cursor.getInt(ignoredColumn) == 1);
			}
		} catch (Exception e) {
			Log.e("getPrivacyRatings failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return rating;
	}

	/**
	 * No WHERE clause, so every stored row gets the same flag.
	 */
	void setAllIgnored(boolean ignore) {
		this.database.executeSql("UPDATE privacy_rating SET Ignored = ? ",  new String[]{String.valueOf(ignore ? 1 : 0)});
	}
}
