/*
 * Stand-in for the maker's other app, which shares orbit data through the content provider
 * com.jalvibex.ConstellationProvider. It keeps one row of orbit elements per satellite in SQLite:
 * content://com.jalvibex.ConstellationProvider/tles (query every row, insert) and .../tles/<object_id>
 * (query that row, update it). Its columns come in the order the app reads them by index.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Starts with an empty table, created when the database is first opened, so the app sees rows only
 * after it inserts them. The projection is always ignored, and so is the selection on the
 * single-row URI and in update; inserting an object_id already present throws, and updating a
 * missing one changes 0 rows.
 */
public class ConstellationProvider extends ContentProvider {
	public static final String AUTHORITY = "com.jalvibex.ConstellationProvider";
	static final String TABLE = "tles";
	static final String[] COLUMNS = { "object_id", "name", "epoch", "mean_motion_1st_der", "mean_motion_2nd_der",
			"bstar", "inclination", "right_ascension", "eccentricity", "argument_of_perigee", "mean_anomaly",
			"mean_motion" };
	private static final int ALL = 1, ONE = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, TABLE, ALL);
		MATCHER.addURI(AUTHORITY, TABLE + "/#", ONE);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "constellations.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE tles (object_id INTEGER PRIMARY KEY, name TEXT, epoch REAL,"
						+ " mean_motion_1st_der REAL, mean_motion_2nd_der REAL, bstar REAL, inclination REAL,"
						+ " right_ascension REAL, eccentricity REAL, argument_of_perigee REAL, mean_anomaly REAL,"
						+ " mean_motion REAL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case ALL:
			return helper.getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, "object_id");
		case ONE:
			return helper.getReadableDatabase().query(TABLE, COLUMNS, "object_id = ?",
					new String[] { uri.getLastPathSegment() }, null, null, null);
		default:
			throw new IllegalArgumentException("unknown uri " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != ALL)
			throw new IllegalArgumentException("unknown uri " + uri);
		long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != ONE)
			throw new IllegalArgumentException("unknown uri " + uri);
		return helper.getWritableDatabase().update(TABLE, values, "object_id = ?",
				new String[] { uri.getLastPathSegment() });
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app never deletes orbit data");
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == ONE ? "vnd.android.cursor.item/tle" : "vnd.android.cursor.dir/tle";
	}
}
