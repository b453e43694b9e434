/*
 * Reads and writes one SQLite table of allot rows, each looked up by CompanyID, PdaID and AllotID
 * and identified by SerialID for update and delete. Every method gets the database from the shared
 * LikDBAdapter through getdb and reports its outcome in rid. After a successful insert or lookup
 * rid is 0, after an update or delete it is the affected row count, and it is -1 when no row
 * matched. Lookups copy cursor columns into this object, while list methods build fresh Allot
 * objects filtered by company, PDA and user number. Dates are stored as text through sdf,
 * formatted on write and parsed on read. The upload list asks AllotDetail for each row's lines and
 * keeps only the rows that have some.
 */
package com.torbeno.android.allot.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Allot Object.
 */
public class Allot extends BaseAllot {
	private static final long serialVersionUID = 4122924723642296261L;

	/**
	 * Binds this object's fields to insert-helper columns 2 through 11 in table order, leaving
	 * index 1 unbound, so these indexes must follow the table's column order. DT and AllotDT must
	 * be non-null because both are formatted before binding. rid becomes 0 only when execute
	 * returns a row id other than -1; otherwise it keeps its earlier value, and the generated
	 * SerialID is not copied back into this object.
	 */
	@Override
	public Allot doInsert(LikDBAdapter db) {
		getdb(db);
		DatabaseUtils.InsertHelper ih = db.getInsertHelper(this.getTableName());
		ih.prepareForInsert();
		ih.bind(2, this.getViewOrder());
		ih.bind(3, this.getCompanyID());
		ih.bind(4, this.getPdaID());
		ih.bind(5, this.getAllotID());
		// The same sdf pattern parses this text back in the finders, so the write format and the
		// read format have to stay identical.
		ih.bind(6, sdf.format(this.getDT()));
		ih.bind(7, this.getUserNO());
		ih.bind(8, sdf.format(this.getAllotDT()));
		ih.bind(9, this.getOutwareID());
		ih.bind(10, this.getInwareID());
		ih.bind(11, this.getUploadFlag());
		long id = ih.execute();
		if(id != -1) {
			this.setRid(0);
		}
		return this;
	}

	/**
	 * Overwrites every stored column, CompanyID, PdaID and AllotID included, of the row whose
	 * SerialID equals this object's SerialID. rid receives the number of rows changed, for example
	 * 1 for a matched row, and is replaced by -1 when no row has that SerialID.
	 */
	@Override
	public Allot doUpdate(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		ContentValues args = new ContentValues();
		args.put("ViewOrder", this.getViewOrder());
		args.put("CompanyID", this.getCompanyID());
		args.put("PdaID", this.getPdaID());
		args.put("AllotID", this.getAllotID());
		args.put("DT", sdf.format(this.getDT()));
		args.put("UserNO", this.getUserNO());
		args.put("AllotDT", sdf.format(this.getAllotDT()));
		args.put("OutwareID", this.getOutwareID());
		args.put("InwareID", this.getInwareID());
		args.put("UploadFlag", this.getUploadFlag());
		String[] sKeyArgs = { String.valueOf(this.getSerialID()) };
		long result = rDB.update(this.getTableName(), args, "SerialID=?", sKeyArgs);
		this.setRid(result);
		if (result == 0) {
			this.setRid(-1);
		}
		closedb(db);
		return this;
	}

	/**
	 * Removes the row with this SerialID, appending the id to the clause as a number rather than
	 * binding it as an argument. As in doUpdate, rid holds the deleted count or -1 when nothing
	 * was removed.
	 */
	@Override
	public Allot doDelete(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);

		String sqlWhere = "SerialID=" + this.getSerialID();
		if (isDebug) {
			Log.d(TAG, sqlWhere);
		}
		int result = rDB.delete(this.getTableName(), sqlWhere, null);
		this.setRid(result);
		if (result == 0) {
			this.setRid(-1);
		}
		closedb(db);
		return this;
	}

	/**
	 * Looks up a row by CompanyID, PdaID and AllotID, which must already be set, and fills the
	 * remaining fields from the first matching row; the three key fields are not reread. rid is 0
	 * when a row was found and -1 when the cursor is null or empty.
	 */
	@Override
	public Allot findByKey(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		// appendWhere concatenates its pieces with no separator, so each later clause supplies its
		// own leading " and ".
		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and PdaID=" + this.getPdaID());
		qb.appendWhere(" and AllotID=" + this.getAllotID());

		Cursor c = qb.query(rDB, READ_ALLOT_PROJECTION, null, null, null, null,
				null);

		if (c == null) {
			this.setRid(-1);
			return this;
		}

		if (c.moveToFirst()) {
			this.setSerialID(c.getInt(READ_ALLOT_SERIALID_INDEX)); 
			this.setViewOrder(c.getInt(READ_ALLOT_VIEWORDER_INDEX)); 
			try{
				// A NULL date column leaves the field as it was, while text that sdf cannot parse
				// sets the field to null.
				if (c.getString(READ_ALLOT_DT_INDEX)!=null){
					this.setDT(sdf.parse(c.getString(READ_ALLOT_DT_INDEX)));
				}
			}catch(ParseException pe){
				this.setDT(null);
			}
			this.setUserNO(c.getString(READ_ALLOT_USERNO_INDEX)); 
			try{
				if (c.getString(READ_ALLOT_ALLOTDT_INDEX)!=null){
					this.setAllotDT(sdf.parse(c.getString(READ_ALLOT_ALLOTDT_INDEX)));
				}
			}catch(ParseException pe){
				this.setAllotDT(null);
			}
			this.setOutwareID(c.getInt(READ_ALLOT_OUTWAREID_INDEX)); 
			this.setInwareID(c.getInt(READ_ALLOT_INWAREID_INDEX)); 
			this.setUploadFlag(c.getString(READ_ALLOT_UPLOADFLAG_INDEX)); 
			this.setRid(0);
		} else {
			this.setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	/**
	 * Fills this object the same way as findByKey but matches on SerialID alone, so CompanyID,
	 * PdaID and AllotID are also copied from the row.
	 */
	@Override
	public Allot queryBySerialID(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("SerialID=" + this.getSerialID());

		Cursor c = qb.query(rDB, READ_ALLOT_PROJECTION, null, null, null, null,
				null);

		if (c == null) {
			this.setRid(-1);
			return this;
		}

		if (c.moveToFirst()) {
			this.setSerialID(c.getInt(READ_ALLOT_SERIALID_INDEX)); 
			this.setViewOrder(c.getInt(READ_ALLOT_VIEWORDER_INDEX)); 
			this.setCompanyID(c.getInt(READ_ALLOT_COMPANYID_INDEX)); 
			this.setPdaID(c.getInt(READ_ALLOT_PDAID_INDEX)); 
			this.setAllotID(c.getInt(READ_ALLOT_ALLOTID_INDEX)); 
			try{
				if (c.getString(READ_ALLOT_DT_INDEX)!=null){
					this.setDT(sdf.parse(c.getString(READ_ALLOT_DT_INDEX)));
				}
			}catch(ParseException pe){
				this.setDT(null);
			}
			this.setUserNO(c.getString(READ_ALLOT_USERNO_INDEX)); 
			try{
				if (c.getString(READ_ALLOT_ALLOTDT_INDEX)!=null){
					this.setAllotDT(sdf.parse(c.getString(READ_ALLOT_ALLOTDT_INDEX)));
				}
			}catch(ParseException pe){
				this.setAllotDT(null);
			}
			this.setOutwareID(c.getInt(READ_ALLOT_OUTWAREID_INDEX)); 
			this.setInwareID(c.getInt(READ_ALLOT_INWAREID_INDEX)); 
			this.setUploadFlag(c.getString(READ_ALLOT_UPLOADFLAG_INDEX)); 
			this.setRid(0);
		} else {
			this.setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	/**
	 * Returns the rows for this company, PDA and user, highest SerialID first, narrowed further by
	 * UploadFlag only when that field is non-null. UserNO goes through String.valueOf before
	 * quoting, so a null UserNO matches only the literal text 'null'. No matches give an empty
	 * list.
	 */
	public List<Allot> getAllotList(LikDBAdapter db) {

		List<Allot> allots = new ArrayList<Allot>();
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and PdaID=" + this.getPdaID());
		qb.appendWhere(" and UserNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getUserNO())));
		if(this.getUploadFlag()!=null){
			qb.appendWhere(" and UploadFlag=" + DatabaseUtils.sqlEscapeString(this.getUploadFlag()));
		}
		String orderBy = "SerialID desc";
		Cursor c = qb.query(rDB, READ_ALLOT_PROJECTION, null, null, null, null,
				orderBy);
		// The count check guards the do-while, which reads the first row before it ever tests
		// moveToNext.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				Allot allot = new Allot();
				allot.setSerialID(c.getInt(READ_ALLOT_SERIALID_INDEX)); 
				allot.setViewOrder(c.getInt(READ_ALLOT_VIEWORDER_INDEX)); 
				allot.setCompanyID(c.getInt(READ_ALLOT_COMPANYID_INDEX)); 
				allot.setPdaID(c.getInt(READ_ALLOT_PDAID_INDEX)); 
				allot.setAllotID(c.getInt(READ_ALLOT_ALLOTID_INDEX)); 
				try{
					if (c.getString(READ_ALLOT_DT_INDEX)!=null){
						allot.setDT(sdf.parse(c.getString(READ_ALLOT_DT_INDEX)));
					}
				}catch(ParseException pe){
					allot.setDT(null);
				}
				allot.setUserNO(c.getString(READ_ALLOT_USERNO_INDEX)); 
				try{
					if (c.getString(READ_ALLOT_ALLOTDT_INDEX)!=null){
						allot.setAllotDT(sdf.parse(c.getString(READ_ALLOT_ALLOTDT_INDEX)));
					}
				}catch(ParseException pe){
					allot.setAllotDT(null);
				}
				allot.setOutwareID(c.getInt(READ_ALLOT_OUTWAREID_INDEX)); 
				allot.setInwareID(c.getInt(READ_ALLOT_INWAREID_INDEX)); 
				allot.setUploadFlag(c.getString(READ_ALLOT_UPLOADFLAG_INDEX)); 
				allots.add(allot);
			} while (c.moveToNext());
		}
		c.close();
		closedb(db);
		return (allots);
	}
	
	/**
	 * Applies the same filter as getAllotList, with no sort order, and then runs one AllotDetail
	 * query per header row on the same adapter. Three headers therefore cost one header query plus
	 * three detail queries.
	 */
	public List<Allot> getAllotListForUpload(LikDBAdapter db) {

		List<Allot> allots = new ArrayList<Allot>();
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and PdaID=" + this.getPdaID());
		qb.appendWhere(" and UserNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getUserNO())));
		if(this.getUploadFlag()!=null){
			qb.appendWhere(" and UploadFlag=" + DatabaseUtils.sqlEscapeString(this.getUploadFlag()));
		}
		Cursor c = qb.query(rDB, READ_ALLOT_PROJECTION, null, null, null, null,
				null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				Allot allot = new Allot();
				allot.setSerialID(c.getInt(READ_ALLOT_SERIALID_INDEX)); 
				allot.setViewOrder(c.getInt(READ_ALLOT_VIEWORDER_INDEX)); 
				allot.setCompanyID(c.getInt(READ_ALLOT_COMPANYID_INDEX)); 
				allot.setPdaID(c.getInt(READ_ALLOT_PDAID_INDEX)); 
				allot.setAllotID(c.getInt(READ_ALLOT_ALLOTID_INDEX)); 
				try{
					if (c.getString(READ_ALLOT_DT_INDEX)!=null){
						allot.setDT(sdf.parse(c.getString(READ_ALLOT_DT_INDEX)));
					}
				}catch(ParseException pe){
					allot.setDT(null);
				}
				allot.setUserNO(c.getString(READ_ALLOT_USERNO_INDEX)); 
				try{
					if (c.getString(READ_ALLOT_ALLOTDT_INDEX)!=null){
						allot.setAllotDT(sdf.parse(c.getString(READ_ALLOT_ALLOTDT_INDEX)));
					}
				}catch(ParseException pe){
					allot.setAllotDT(null);
				}
				allot.setOutwareID(c.getInt(READ_ALLOT_OUTWAREID_INDEX)); 
				allot.setInwareID(c.getInt(READ_ALLOT_INWAREID_INDEX)); 
				allot.setUploadFlag(c.getString(READ_ALLOT_UPLOADFLAG_INDEX)); 	
				// only allots that have detail lines are uploaded
				AllotDetail ad = new AllotDetail();
				// Only the three key fields are set because queryByAllot filters on exactly
				// CompanyID, PdaID and AllotID.
				ad.setCompanyID(allot.getCompanyID());
				ad.setPdaID(allot.getPdaID());
				ad.setAllotID(allot.getAllotID());
				if(ad.queryByAllot(db).size()>0){
					allots.add(allot);
				}
			} while (c.moveToNext());
		}
		c.close();
		closedb(db);
		return (allots);
	}

	/**
	 * Returns the highest ViewOrder among this user's rows for the current PDA and company. For
	 * ViewOrder values 3, 7 and 5 the result is 7. An aggregate max yields one row even when
	 * nothing matches, and its NULL value is read by the SQLite cursor's getInt as 0.
	 */
	public int getMaxViewOrder(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		int result = 0;
		String sql = "select max(" + COLUMN_NAME_VIEWORDER
				+ ") from " + this.getTableName() + " where UserNO="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(this.getUserNO())) + " and PdaID=" + this.getPdaID()
				+ " and CompanyID=" + this.getCompanyID();
		Log.d(TAG, sql);
		Cursor cursor = rDB.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
			Log.d(TAG, "max ViewOrder=" + result);
		}
		cursor.close();
		closedb(db);
		return result;
	}
	
	/**
	 * Deletes every row for this company, PDA and user in one statement and sets no rid. Rows in
	 * the detail table are left untouched.
	 */
	public void deleteAllAllotByUserNoPdaID(LikDBAdapter db){
		SQLiteDatabase rDB = getdb(db);
		String sql = "delete from " + this.getTableName() + " where CompanyID=" + this.getCompanyID() + " and PdaID=" + this.getPdaID() + " and UserNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getUserNO())); 
		Log.d(TAG, sql);
		rDB.execSQL(sql);
		closedb(db);
	}
}
