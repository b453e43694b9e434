package com.torbeno.core.om;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of the table objects (OM). An OM holds one row and reports its last operation in rid:
 * 0 when a read or insert succeeded, -1 when no row matched, otherwise the rows changed.
 * Company tables are named X_companyID; the company comes from the DB adapter unless
 * setTableCompanyID was called.
 */
public abstract class BaseOM<T> implements Serializable {
	private static final long serialVersionUID = -6212307045811645328L;
	protected static final String TAG = BaseOM.class.getName();
	/** logs the SQL when the log tag "BaseOM" is set to DEBUG */
	protected static final boolean isDebug = Log.isLoggable(BaseOM.class.getSimpleName(), Log.DEBUG);

	/** formats and parses the stored dates, same pattern as Constant.sqliteDF; one per object */
	protected transient DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private long rid = 0;
	private int tableCompanyID;
	/** true once setTableCompanyID was called; getdb then keeps that company */
	private boolean isTableCompanyIDSet = false;

	public abstract String getTableName();

	public abstract String getCreateCMD();

	/** never null; an empty array when the table has no index */
	public abstract String[] getCreateIndexCMD();

	public abstract String getDropCMD();

	public abstract T doInsert(LikDBAdapter db);

	public abstract T doUpdate(LikDBAdapter db);

	public abstract T doDelete(LikDBAdapter db);

	public abstract T findByKey(LikDBAdapter db);

	public abstract T queryBySerialID(LikDBAdapter db);

	/**
	 * Returns the adapter's open database. Unless setTableCompanyID was called, the table
	 * company follows the adapter's current company.
	 */
	public SQLiteDatabase getdb(LikDBAdapter db) {
		if (!isTableCompanyIDSet) {
			tableCompanyID = db.getCompanyID();
		}
		return db.getdb();
	}

	/**
	 * Leaves the connection open: it is shared by all objects and threads and may be inside a
	 * download transaction. LikDBAdapter.closedb() closes it.
	 */
	public void closedb(LikDBAdapter db) {
		if (isDebug) {
			Log.d(TAG, getTableName() + " done, connection kept open");
		}
	}

	/**
	 * true if the table (of the adapter's company) exists.
	 */
	public boolean testTableExists(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		Cursor c = rDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { getTableName() });
		boolean exists = c.moveToFirst();
		c.close();
		return exists;
	}

	/**
	 * Empties the table before a fresh download. A table with a UserNO column loses only the
	 * rows of that account. true on success.
	 */
	public boolean deleteAllData(LikDBAdapter db, String accountNo) {
		SQLiteDatabase rDB = getdb(db);
		try {
			boolean hasUserNO = false;
			Cursor c = rDB.rawQuery("PRAGMA table_info(" + getTableName() + ")", null);
			while (c.moveToNext()) {
				if ("UserNO".equals(c.getString(c.getColumnIndex("name")))) {
					hasUserNO = true;
				}
			}
			c.close();
			int count;
			if (hasUserNO) {
				count = rDB.delete(getTableName(), "UserNO=?", new String[] { accountNo });
			} else {
				count = rDB.delete(getTableName(), "1", null);
			}
			Log.i(TAG, getTableName() + ": " + count + " rows deleted");
			return true;
		} catch (SQLException e) {
			Log.e(TAG, "delete from " + getTableName() + " failed", e);
			return false;
		}
	}

	/**
	 * Number of rows in the table.
	 */
	public int getCount(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		Cursor c = rDB.rawQuery("SELECT count(*) FROM " + getTableName(), null);
		int result = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return result;
	}

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public int getTableCompanyID() {
		return tableCompanyID;
	}

	/**
	 * Fixes the company of the table name; getdb no longer changes it.
	 */
	public void setTableCompanyID(int tableCompanyID) {
		this.tableCompanyID = tableCompanyID;
		this.isTableCompanyIDSet = true;
	}
}
