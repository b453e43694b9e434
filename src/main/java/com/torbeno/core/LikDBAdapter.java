package com.torbeno.core;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * Holds the one open connection to the app database ("liksys.db" in the context's database dir),
 * shared by all OMs and threads, and the current company whose tables (X_companyID) they use.
 */
public abstract class LikDBAdapter {
	private static final String TAG = LikDBAdapter.class.getName();
	/** file name of the database */
	private static final String DATABASE_NAME = "liksys.db";

	private Context ctx;
	private int poolSize;
	private int companyID;
	private SQLiteDatabase db;
	/** insert helpers by table name, valid while db stays open */
	private HashMap<String, DatabaseUtils.InsertHelper> insertHelpers = new HashMap<String, DatabaseUtils.InsertHelper>();

	public LikDBAdapter(Context context) {
		this(context, false, 0);
	}

	public LikDBAdapter(Context context, boolean isOpenRead) {
		this(context, isOpenRead, 0);
	}

	/**
	 * @param isOpenRead open the database now rather than on the first getdb()
	 * @param poolSize size of the connection's prepared statement cache (0 keeps the default)
	 */
	public LikDBAdapter(Context context, boolean isOpenRead, int poolSize) {
		this.ctx = context;
		this.poolSize = poolSize;
		if (isOpenRead) {
			getdb();
		}
	}

	/**
	 * The tables each company has: created when a company is chosen, downloaded or uploaded.
	 */
	public abstract BaseOM<?>[] getUpDownTables();

	/**
	 * Returns the open database, opening it first if it is not open. Every call gives the same
	 * instance until closedb().
	 */
	public synchronized SQLiteDatabase getdb() {
		if (db == null || !db.isOpen()) {
			insertHelpers.clear();
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (poolSize > 0) {
				db.setMaxSqlCacheSize(Math.min(poolSize, SQLiteDatabase.MAX_SQL_CACHE_SIZE));
			}
			Log.i(TAG, "database opened: " + db.getPath());
		}
		return db;
	}

	/**
	 * Closes the database and drops the insert helpers; the next getdb() opens it again.
	 */
	public synchronized void closedb() {
		for (DatabaseUtils.InsertHelper ih : insertHelpers.values()) {
			ih.close();
		}
		insertHelpers.clear();
		if (db != null) {
			db.close();
			db = null;
			Log.i(TAG, "database closed");
		}
	}

	/**
	 * Insert helper for the table; bind indexes are the 1-based column positions.
	 */
	public synchronized DatabaseUtils.InsertHelper getInsertHelper(String table) {
		SQLiteDatabase rDB = getdb();
		DatabaseUtils.InsertHelper ih = insertHelpers.get(table);
		if (ih == null) {
			ih = new DatabaseUtils.InsertHelper(rDB, table);
			insertHelpers.put(table, ih);
		}
		return ih;
	}

	/**
	 * Ends the transaction of the calling thread if one is open; never throws.
	 */
	public synchronized void endTransaction() {
		try {
			if (db != null && db.isOpen() && db.inTransaction()) {
				db.endTransaction();
				Log.i(TAG, "open transaction ended");
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "endTransaction failed", e);
		}
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	/**
	 * Binds the adapter to another context (a new activity); the database stays the same file.
	 */
	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
