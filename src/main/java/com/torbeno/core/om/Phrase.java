/*
 * Keeps one company's stock phrases in a SQLite table whose name ends with getTableCompanyID().
 * processDownload turns one downloaded record map into an insert or an update. When key is false
 * it first calls findByKey, which matches on CompanyID and PhraseNO. Lookups go through loadFirst,
 * which reads cursor columns by position in READ_PHRASE_PROJECTION order. Every operation reports
 * its outcome through rid: 0 or a changed-row count means success, and -1 means a miss or a
 * failure.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.torbeno.core.LikDBAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * A company's stock phrase (number and text). Table Phrase_companyID. Key: CompanyID,
 * PhraseNO.
 */
public class Phrase extends BaseOM<Phrase> implements ProcessDownloadInterface {
	private static final long serialVersionUID = -3973344282652688100L;
	/** table name */
	public static final String TABLE_NAME = "Phrase";
	/** column SerialID */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** column: company */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** column: phrase number */
	public static final String COLUMN_NAME_PHRASENO = "PhraseNO";
	/** column: phrase text */
	public static final String COLUMN_NAME_PHRASENM = "PhraseNM";
	/**
	 * Columns read by the queries, in cursor order.
	 */
	protected static final String[] READ_PHRASE_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, // 0
		COLUMN_NAME_COMPANYID, // 1
		COLUMN_NAME_PHRASENO, // 2
		COLUMN_NAME_PHRASENM, // 3
	};
	/** Maps each projected column to itself. */
	HashMap<String, String> projectionMap;

	private long serialID;
	private int companyID;
	private String phraseNO;
	private String phraseNM;

	public Phrase() {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_PHRASENO, COLUMN_NAME_PHRASENO);
		projectionMap.put(COLUMN_NAME_PHRASENM, COLUMN_NAME_PHRASENM);
	}

	/** Per company, e.g. "Phrase_5". */
	public String getTableName() {
		return TABLE_NAME + "_" + getTableCompanyID();
	}

	public String getCreateCMD() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append(" (");
		// The column order here fixes the positions that doInsert binds to, so a column added or
		// moved here must be matched there.
		buffer.append(COLUMN_NAME_SERIALID + " INTEGER PRIMARY KEY AUTOINCREMENT"); // 0
		buffer.append("," + COLUMN_NAME_COMPANYID + " INTEGER"); // 1
		buffer.append("," + COLUMN_NAME_PHRASENO + " TEXT"); // 2
		buffer.append("," + COLUMN_NAME_PHRASENM + " TEXT"); // 3
		buffer.append(");");
		return buffer.toString();
	}

	/**
	 * The index is not unique, so one CompanyID and PhraseNO pair can occur in several rows; it
	 * speeds up the lookup in findByKey.
	 */
	public String[] getCreateIndexCMD() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE  INDEX IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append("P1 ON ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append(COLUMN_NAME_COMPANYID);
		buffer.append("," + COLUMN_NAME_PHRASENO);
		buffer.append(");");
		return new String[] { buffer.toString() };
	}

	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	/**
	 * Stores a Phrase record (CompanyID, PhraseNO, PhraseNM).
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean key) {
		// When key is true no lookup runs, so rid stays -1 here until doInsert sets it.
		setRid(-1);
		// Integer.parseInt throws NumberFormatException when CompanyID is missing (null) or is not
		// a number.
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setPhraseNO(map.get("PhraseNO"));
		if (!key) {
			// On a hit, this call overwrites SerialID and every field from the stored row, and
			// sets rid to 0.
			findByKey(db);
		}
		// The text is set after the lookup, because the lookup would otherwise replace the
		// downloaded text with the stored one.
		setPhraseNM(map.get("PhraseNM"));
		// A miss (rid -1) inserts a new row. A hit updates the row by the SerialID that findByKey
		// just loaded.
		if (key || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	@Override
	public Phrase doInsert(LikDBAdapter db) {
		getdb(db);
		DatabaseUtils.InsertHelper ih = db.getInsertHelper(getTableName());
		ih.prepareForInsert();
		// InsertHelper indexes are 1-based in table column order. Index 1 (SerialID) is left
		// unbound, so AUTOINCREMENT assigns it.
		ih.bind(2, getCompanyID());
		ih.bind(3, getPhraseNO());
		ih.bind(4, getPhraseNM());
		long id = ih.execute();
		// execute returns the new row id, or -1 when the insert fails.
		if (id != -1) {
			setSerialID(id);
			setRid(0);
		} else {
			setRid(-1);
		}
		return this;
	}

	/** Updates the row with this SerialID; rid = rows changed, or -1. */
	@Override
	public Phrase doUpdate(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_COMPANYID, getCompanyID());
		values.put(COLUMN_NAME_PHRASENO, getPhraseNO());
		values.put(COLUMN_NAME_PHRASENM, getPhraseNM());
		long result = rDB.update(getTableName(), values, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		// For example, one updated row gives rid 1, while no matching SerialID gives -1.
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	@Override
	public Phrase doDelete(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		int result = rDB.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	/** Looks up by CompanyID and PhraseNO; rid 0 on a hit, -1 on a miss. */
	@Override
	public Phrase findByKey(LikDBAdapter db) {
		// String.valueOf turns a null PhraseNO into the text "null", so a null key matches only
		// rows that store that literal text.
		return loadFirst(db, "CompanyID=? AND PhraseNO=?",
				new String[] { String.valueOf(getCompanyID()), String.valueOf(getPhraseNO()) });
	}

	@Override
	public Phrase queryBySerialID(LikDBAdapter db) {
		return loadFirst(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	/** Loads the first matching row into this object; rid 0, or -1 when there is none. */
	private Phrase loadFirst(LikDBAdapter db, String selection, String[] args) {
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		Cursor c = qb.query(rDB, READ_PHRASE_PROJECTION, selection, args, null, null, null);
		// Only the first matching row is read; any later duplicates are ignored.
		if (c.moveToFirst()) {
			setSerialID(c.getLong(0));
			setCompanyID(c.getInt(1));
			setPhraseNO(c.getString(2));
			setPhraseNM(c.getString(3));
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	public long getSerialID() {
		return serialID;
	}

	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public String getPhraseNO() {
		return phraseNO;
	}

	public void setPhraseNO(String phraseNO) {
		this.phraseNO = phraseNO;
	}

	public String getPhraseNM() {
		return phraseNM;
	}

	public void setPhraseNM(String phraseNM) {
		this.phraseNM = phraseNM;
	}
}
