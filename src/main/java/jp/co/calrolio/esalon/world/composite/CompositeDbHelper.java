/*
 * Opens the SQLite database at dbPath at schema version 1 and, when the file is first created,
 * makes the single composite_info table.
 */
package jp.co.calrolio.esalon.world.composite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CompositeDbHelper extends SQLiteOpenHelper {

	public CompositeDbHelper(Context context, String dbPath) {
		super(context, dbPath, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// composite_id must be unique and every column except color is NOT NULL, so an insert that
		// leaves out any other column fails.
		String sql = "create table "
			+ "composite_info"
			+ "(_id integer primary key autoincrement, "
			+ "regist text not null, "
			+ "composite_id text unique not null, "
			+ "target_id text not null, "
			+ "hair_id text not null, "
			+ "move_h integer not null, "
			+ "move_v integer not null, "
			+ "scalesize real not null, "
			+ "scale_h real not null, "
			+ "scale_v real not null, "
			+ "angle real not null, "
			+ "reverse integer not null, "
			+ "color integer, "
			+ "brightness integer not null);";
		db.execSQL(sql);
	}

	/**
	 * Empty, so raising the version passed to super would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
