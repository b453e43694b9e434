/*
 * Maps one row of the shared Company table, keyed by user number and company ID, to this object
 * and back. processDownload turns a downloaded field map into an insert or an update, and
 * findByKey, queryBySerialID and queryByUserNO read rows back. The outcome of each call is left in
 * rid, using BaseOM's convention. Reads go through a query builder over READ_COMPANY_PROJECTION,
 * so read must use the same column positions, and doInsert binds by the column order of
 * getCreateCMD.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.torbeno.core.LikDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A company a user may work in, with its phone number, quantity decimals and date
 * pattern. The table is shared by all companies. Key: UserNO, CompanyID.
 */
public class Company extends BaseOM<Company> implements ProcessDownloadInterface {
	private static final long serialVersionUID = 3924986566245044241L;
	/** table name */
	public static final String TABLE_NAME = "Company";
	/** column SerialID */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** column: user number */
	public static final String COLUMN_NAME_USERNO = "UserNO";
	/** column: company */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** column: company name */
	public static final String COLUMN_NAME_COMPANYNM = "CompanyNM";
	/** column: phone number */
	public static final String COLUMN_NAME_TELNO = "TelNo";
	/** column: decimal places of quantities */
	public static final String COLUMN_NAME_BSQTYDECIMAL = "BsqtyDecimal";
	/** column: date pattern */
	public static final String COLUMN_NAME_DATEFORMAT = "DateFormat";
	/**
	 * Columns read by the queries, in cursor order.
	 */
	protected static final String[] READ_COMPANY_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, // 0
		COLUMN_NAME_USERNO, // 1
		COLUMN_NAME_COMPANYID, // 2
		COLUMN_NAME_COMPANYNM, // 3
		COLUMN_NAME_TELNO, // 4
		COLUMN_NAME_BSQTYDECIMAL, // 5
		COLUMN_NAME_DATEFORMAT, // 6
	};
	/** Maps each projected column to itself. */
	HashMap<String, String> projectionMap;

	private long serialID;
	private String userNO;
	private int companyID;
	private String companyNM;
	private String telNo;
	private int bsqtyDecimal;
	private String dateFormat;

	/**
	 * Every projected column maps to itself, so the query builder accepts the projection
	 * unchanged.
	 */
	public Company() {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_USERNO, COLUMN_NAME_USERNO);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_COMPANYNM, COLUMN_NAME_COMPANYNM);
		projectionMap.put(COLUMN_NAME_TELNO, COLUMN_NAME_TELNO);
		projectionMap.put(COLUMN_NAME_BSQTYDECIMAL, COLUMN_NAME_BSQTYDECIMAL);
		projectionMap.put(COLUMN_NAME_DATEFORMAT, COLUMN_NAME_DATEFORMAT);
	}

	/** Shared table: no company suffix. */
	public String getTableName() {
		return TABLE_NAME;
	}

	public String getCreateCMD() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append(" (");
		// This column order fixes the insert helper's 1-based indexes in doInsert: SerialID is 1,
		// UserNO 2, and so on up to DateFormat at 7.
		buffer.append(COLUMN_NAME_SERIALID + " INTEGER PRIMARY KEY AUTOINCREMENT"); // 0
		buffer.append("," + COLUMN_NAME_USERNO + " TEXT"); // 1
		buffer.append("," + COLUMN_NAME_COMPANYID + " INTEGER"); // 2
		buffer.append("," + COLUMN_NAME_COMPANYNM + " TEXT"); // 3
		buffer.append("," + COLUMN_NAME_TELNO + " TEXT"); // 4
		buffer.append("," + COLUMN_NAME_BSQTYDECIMAL + " INTEGER"); // 5
		buffer.append("," + COLUMN_NAME_DATEFORMAT + " TEXT"); // 6
		buffer.append(");");
		return buffer.toString();
	}

	public String[] getCreateIndexCMD() {
		final StringBuffer buffer = new StringBuffer();
		// Creates the index CompanyP1 on (UserNO, CompanyID), which findByKey and queryByUserNO
		// filter on; it is not unique.
		buffer.append("CREATE  INDEX IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append("P1 ON ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append(COLUMN_NAME_USERNO);
		buffer.append("," + COLUMN_NAME_COMPANYID);
		buffer.append(");");
		return new String[] { buffer.toString() };
	}

	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	/**
	 * Stores a Company record (UserNO, CompanyID, CompanyNM, TelNo, BsqtyDecimal, DateFormat).
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean key) {
		// rid and the decimal count are reset first so values left from an earlier record cannot
		// carry over.
		setRid(-1);
		setBsqtyDecimal(0);
		setUserNO(map.get("UserNO"));
		// A missing or non-numeric CompanyID throws NumberFormatException here; it is not caught
		// in this method.
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		if (!key) {
			// On a hit this loads the stored row, including SerialID and rid 0; on a miss rid
			// stays -1 and the other fields are left as they were.
			findByKey(db);
		}
		setCompanyNM(map.get("CompanyNM"));
		setTelNo(map.get("TelNo"));
		// With a lookup hit and no BsqtyDecimal in the map, the stored value is kept; on a miss,
		// or when key is true, it stays 0.
		if (map.get("BsqtyDecimal") != null) {
			setBsqtyDecimal(Integer.parseInt(map.get("BsqtyDecimal")));
		}
		setDateFormat(map.get("DateFormat"));
		// When key is true, the lookup is skipped and the record is always inserted.
		if (key || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		// True when the insert set rid to 0 or the update changed at least one row.
		return getRid() >= 0;
	}

	@Override
	public Company doInsert(LikDBAdapter db) {
		// Called only to update the table company.
		getdb(db);
		DatabaseUtils.InsertHelper ih = db.getInsertHelper(getTableName());
		ih.prepareForInsert();
		// SerialID at index 1 is left unbound, so SQLite assigns it through AUTOINCREMENT.
		ih.bind(2, getUserNO());
		ih.bind(3, getCompanyID());
		ih.bind(4, getCompanyNM());
		ih.bind(5, getTelNo());
		ih.bind(6, getBsqtyDecimal());
		ih.bind(7, getDateFormat());
		long id = ih.execute();
		// execute returns -1 when the insert fails; otherwise the new row ID becomes this object's
		// SerialID.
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
	public Company doUpdate(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_USERNO, getUserNO());
		values.put(COLUMN_NAME_COMPANYID, getCompanyID());
		values.put(COLUMN_NAME_COMPANYNM, getCompanyNM());
		values.put(COLUMN_NAME_TELNO, getTelNo());
		values.put(COLUMN_NAME_BSQTYDECIMAL, getBsqtyDecimal());
		values.put(COLUMN_NAME_DATEFORMAT, getDateFormat());
		long result = rDB.update(getTableName(), values, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		// No changed rows counts as a failure, so an unknown SerialID gives rid -1.
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	@Override
	public Company doDelete(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		int result = rDB.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	/** Looks up by UserNO and CompanyID; rid 0 on a hit, -1 on a miss. */
	@Override
	public Company findByKey(LikDBAdapter db) {
		return loadFirst(db, "UserNO=? AND CompanyID=?",
				new String[] { String.valueOf(getUserNO()), String.valueOf(getCompanyID()) });
	}

	@Override
	public Company queryBySerialID(LikDBAdapter db) {
		return loadFirst(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	/**
	 * The companies of user getUserNO(), by CompanyID; empty if none.
	 */
	public List<Company> queryByUserNO(LikDBAdapter db) {
		List<Company> list = new ArrayList<Company>();
		// Each matching row is copied into its own new Company, in ascending CompanyID order.
		Cursor c = query(getdb(db), "UserNO=?", new String[] { String.valueOf(getUserNO()) }, "CompanyID asc");
		while (c.moveToNext()) {
			Company one = new Company();
			one.read(c);
			list.add(one);
		}
		c.close();
		closedb(db);
		return list;
	}

	/** Loads the first matching row into this object; rid 0, or -1 when there is none. */
	private Company loadFirst(LikDBAdapter db, String selection, String[] args) {
		// No order is given, so when several rows match, the one loaded is whichever SQLite
		// returns first.
		Cursor c = query(getdb(db), selection, args, null);
		if (c.moveToFirst()) {
			read(c);
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	/** Rows matching the selection, columns in READ_COMPANY_PROJECTION order. */
	private Cursor query(SQLiteDatabase rDB, String selection, String[] args, String orderBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		return qb.query(rDB, READ_COMPANY_PROJECTION, selection, args, null, null, orderBy);
	}

	private void read(Cursor c) {
		// These positions follow READ_COMPANY_PROJECTION; reordering that array means changing
		// every index here.
		setSerialID(c.getLong(0));
		setUserNO(c.getString(1));
		setCompanyID(c.getInt(2));
		setCompanyNM(c.getString(3));
		setTelNo(c.getString(4));
		setBsqtyDecimal(c.getInt(5));
		setDateFormat(c.getString(6));
	}

	public long getSerialID() {
		return serialID;
	}

	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}

	public String getUserNO() {
		return userNO;
	}

	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public String getCompanyNM() {
		return companyNM;
	}

	public void setCompanyNM(String companyNM) {
		this.companyNM = companyNM;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public int getBsqtyDecimal() {
		return bsqtyDecimal;
	}

	public void setBsqtyDecimal(int bsqtyDecimal) {
		this.bsqtyDecimal = bsqtyDecimal;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
}
