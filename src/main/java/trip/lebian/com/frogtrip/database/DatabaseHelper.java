/*
 * Creates the SQLite file that stores recorded GPS nodes in a single table named nodes. The column
 * order of that table fixes the cursor indexes MyDatabaseManager reads, and any version change
 * rebuilds the table from nothing.
 */
package trip.lebian.com.frogtrip.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "gps.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "nodes";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns 0 to 6 follow this order when rows are read back. Because nodeNumber
		// autoincrements, its largest value is always the newest row.
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ "(nodeNumber INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "mLatitude REAL," + "mLongitude REAL," + "timePassed INTEGER,"
				+ "distance REAL," + "maxSpeed REAL,"
				+ "direction INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every stored node instead of carrying the rows over.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
