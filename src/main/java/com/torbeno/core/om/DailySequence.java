package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

/**
 * Hands out the numbers of one sequence (e.g. "ALLOTID"): 1, 2, 3, ... per key. The numbers never
 * repeat, so an allot number stays unique among the stored allots of all days. The table
 * "DailySequence" is shared by all companies and created on first use.
 */
public class DailySequence {
	private static final String TAG = DailySequence.class.getName();
	/** table name */
	public static final String TABLE_NAME = "DailySequence";
	/** column SerialID */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** column: sequence key */
	public static final String COLUMN_NAME_SEQKEY = "SeqKey";
	/** column: last number given */
	public static final String COLUMN_NAME_SEQ = "Seq";

	private String key;

	public DailySequence(String key) {
		this.key = key;
	}

	/**
	 * Returns the next number of this key and stores it.
	 */
	public int getSequence(LikDBAdapter db) {
		SQLiteDatabase rDB = db.getdb();
		rDB.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COLUMN_NAME_SERIALID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_NAME_SEQKEY + " TEXT,"
				+ COLUMN_NAME_SEQ + " INTEGER);");
		rDB.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + TABLE_NAME + "P1 ON " + TABLE_NAME
				+ " (" + COLUMN_NAME_SEQKEY + ");");
		int seq;
		String[] args = { key };
		rDB.beginTransaction();
		try {
			Cursor c = rDB.query(TABLE_NAME, new String[] { COLUMN_NAME_SEQ }, COLUMN_NAME_SEQKEY + "=?",
					args, null, null, null);
			ContentValues values = new ContentValues();
			if (c.moveToFirst()) {
				seq = c.getInt(0) + 1;
				values.put(COLUMN_NAME_SEQ, seq);
				rDB.update(TABLE_NAME, values, COLUMN_NAME_SEQKEY + "=?", args);
			} else {
				seq = 1;
				values.put(COLUMN_NAME_SEQKEY, key);
				values.put(COLUMN_NAME_SEQ, seq);
				rDB.insertOrThrow(TABLE_NAME, null, values);
			}
			c.close();
			rDB.setTransactionSuccessful();
		} finally {
			rDB.endTransaction();
		}
		Log.d(TAG, key + "=" + seq);
		return seq;
	}
}
