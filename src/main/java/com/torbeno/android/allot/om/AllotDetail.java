/*
 * Reads and writes one SQLite table of allot line rows, each tied to an allot by CompanyID, PdaID
 * and AllotID and numbered within it by AllotSEQ. Single-row methods work on this object and
 * report their outcome through rid. After a successful insert or lookup rid is 0, after an update
 * or delete it is the affected count, and it is -1 when nothing matched. The three list queries
 * share one filter on the allot key and differ only in an extra ItemNO condition and in sort
 * order; each builds fresh AllotDetail objects. Allot.getAllotListForUpload calls queryByAllot to
 * test whether an allot has any lines.
 */
package com.torbeno.android.allot.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * AllotDetail Object.
 */
public class AllotDetail extends BaseAllotDetail {
	private static final long serialVersionUID = -2033653413649739527L;

	/**
	 * Held only in memory: no method here binds it on insert, writes it on update or reads it from
	 * a cursor.
	 */
	private String userNO;

	/**
	 * Binds columns 2 through 13 of the insert helper in table order, with index 1 left unbound.
	 * rid is set to 0 only when execute returns a row id other than -1, and the generated SerialID
	 * is not copied back into this object.
	 */
	@Override
	public AllotDetail doInsert(LikDBAdapter db) {
		getdb(db);
		DatabaseUtils.InsertHelper ih = db.getInsertHelper(this.getTableName());
		ih.prepareForInsert();
		ih.bind(2, this.getCompanyID());
		ih.bind(3, this.getPdaID());
		ih.bind(4, this.getAllotID());
		ih.bind(5, this.getAllotSEQ());
		ih.bind(6, this.getItemID());
		ih.bind(7, this.getUnit1());
		ih.bind(8, this.getUnit2());
		ih.bind(9, this.getUnit3());
		ih.bind(10, this.getQty1());
		ih.bind(11, this.getQty2());
		ih.bind(12, this.getQty3());
		ih.bind(13, this.getItemNO());
		long id = ih.execute();
		if(id != -1) {
			this.setRid(0);
		}
		return this;
	}

	/**
	 * Overwrites every stored column, key fields included, of the row with this SerialID. rid
	 * holds the number of rows changed, or -1 when the SerialID matched nothing.
	 */
	@Override
	public AllotDetail doUpdate(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		ContentValues args = new ContentValues();
		args.put("CompanyID", this.getCompanyID());
		args.put("PdaID", this.getPdaID());
		args.put("AllotID", this.getAllotID());
		args.put("AllotSEQ", this.getAllotSEQ());
		args.put("ItemID", this.getItemID());
		args.put("Unit1", this.getUnit1());
		args.put("Unit2", this.getUnit2());
		args.put("Unit3", this.getUnit3());
		args.put("Qty1", this.getQty1());
		args.put("Qty2", this.getQty2());
		args.put("Qty3", this.getQty3());
		args.put("ItemNO", this.getItemNO());
		String[] sKeyArgs = { String.valueOf(this.getSerialID()) };
		// Here the SerialID is bound as a selection argument, while doDelete appends it to the
		// clause as text; both select the same row.
		long result = rDB.update(this.getTableName(), args, "SerialID=?", sKeyArgs);
		this.setRid(result);
		if (result == 0) {
			this.setRid(-1);
		}
		closedb(db);
		return this;
	}

	/**
	 * Deletes the line with this SerialID; rid becomes the deleted count, or -1 when no such row
	 * exists.
	 */
	@Override
	public AllotDetail doDelete(LikDBAdapter db) {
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
	 * Finds one line by the full key CompanyID, PdaID, AllotID and AllotSEQ, all of which must be
	 * set first, and copies the remaining columns from the first match. Quantities are read as
	 * doubles and units as text. rid is 0 on a hit and -1 when the cursor is null or empty.
	 */
	@Override
	public AllotDetail findByKey(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and PdaID=" + this.getPdaID());
		qb.appendWhere(" and AllotID=" + this.getAllotID());
		qb.appendWhere(" and AllotSEQ=" + this.getAllotSEQ());

		Cursor c = qb.query(rDB, READ_ALLOTDETAIL_PROJECTION, null, null, null, null,
				null);

		if (c == null) {
			this.setRid(-1);
			return this;
		}

		if (c.moveToFirst()) {
			this.setSerialID(c.getInt(READ_ALLOTDETAIL_SERIALID_INDEX)); 
			this.setAllotSEQ(c.getInt(READ_ALLOTDETAIL_ALLOTSEQ_INDEX)); 
			this.setItemID(c.getInt(READ_ALLOTDETAIL_ITEMID_INDEX)); 
			this.setUnit1(c.getString(READ_ALLOTDETAIL_UNIT1_INDEX)); 
			this.setUnit2(c.getString(READ_ALLOTDETAIL_UNIT2_INDEX)); 
			this.setUnit3(c.getString(READ_ALLOTDETAIL_UNIT3_INDEX)); 
			this.setQty1(c.getDouble(READ_ALLOTDETAIL_QTY1_INDEX)); 
			this.setQty2(c.getDouble(READ_ALLOTDETAIL_QTY2_INDEX)); 
			this.setQty3(c.getDouble(READ_ALLOTDETAIL_QTY3_INDEX)); 
			this.setItemNO(c.getString(READ_ALLOTDETAIL_ITEMNO_INDEX)); 
			this.setRid(0);
		} else {
			this.setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	/**
	 * Matches on SerialID alone, so unlike findByKey it also copies CompanyID, PdaID and AllotID
	 * from the row.
	 */
	@Override
	public AllotDetail queryBySerialID(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("SerialID=" + this.getSerialID());

		Cursor c = qb.query(rDB, READ_ALLOTDETAIL_PROJECTION, null, null, null, null,
				null);

		if (c == null) {
			this.setRid(-1);
			return this;
		}

		if (c.moveToFirst()) {
			this.setSerialID(c.getInt(READ_ALLOTDETAIL_SERIALID_INDEX)); 
			this.setCompanyID(c.getInt(READ_ALLOTDETAIL_COMPANYID_INDEX)); 
			this.setPdaID(c.getInt(READ_ALLOTDETAIL_PDAID_INDEX)); 
			this.setAllotID(c.getInt(READ_ALLOTDETAIL_ALLOTID_INDEX)); 
			this.setAllotSEQ(c.getInt(READ_ALLOTDETAIL_ALLOTSEQ_INDEX)); 
			this.setItemID(c.getInt(READ_ALLOTDETAIL_ITEMID_INDEX)); 
			this.setUnit1(c.getString(READ_ALLOTDETAIL_UNIT1_INDEX)); 
			this.setUnit2(c.getString(READ_ALLOTDETAIL_UNIT2_INDEX)); 
			this.setUnit3(c.getString(READ_ALLOTDETAIL_UNIT3_INDEX)); 
			this.setQty1(c.getDouble(READ_ALLOTDETAIL_QTY1_INDEX)); 
			this.setQty2(c.getDouble(READ_ALLOTDETAIL_QTY2_INDEX)); 
			this.setQty3(c.getDouble(READ_ALLOTDETAIL_QTY3_INDEX)); 
			this.setItemNO(c.getString(READ_ALLOTDETAIL_ITEMNO_INDEX)); 
			this.setRid(0);
		} else {
			this.setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	/**
	 * Returns every line of the allot named by this object's CompanyID, PdaID and AllotID, highest
	 * AllotSEQ first, or an empty list when it has none.
	 */
	public List<AllotDetail> queryByAllot(LikDBAdapter db) {

		List<AllotDetail> allotdetails = new ArrayList<AllotDetail>();
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and PdaID=" + this.getPdaID());
		qb.appendWhere(" and AllotID=" + this.getAllotID());

		Cursor c = qb.query(rDB, READ_ALLOTDETAIL_PROJECTION, null, null, null, null,
				"AllotSEQ desc");
		// moveToFirst both positions the cursor and rejects an empty result, so the do-while only
		// reads rows that exist.
		if (c != null && c.moveToFirst()) {
			do {
				AllotDetail allotdetail = new AllotDetail();

				allotdetail.setSerialID(c.getInt(READ_ALLOTDETAIL_SERIALID_INDEX)); 
				allotdetail.setCompanyID(c.getInt(READ_ALLOTDETAIL_COMPANYID_INDEX)); 
				allotdetail.setPdaID(c.getInt(READ_ALLOTDETAIL_PDAID_INDEX)); 
				allotdetail.setAllotID(c.getInt(READ_ALLOTDETAIL_ALLOTID_INDEX)); 
				allotdetail.setAllotSEQ(c.getInt(READ_ALLOTDETAIL_ALLOTSEQ_INDEX)); 
				allotdetail.setItemID(c.getInt(READ_ALLOTDETAIL_ITEMID_INDEX)); 
				allotdetail.setUnit1(c.getString(READ_ALLOTDETAIL_UNIT1_INDEX)); 
				allotdetail.setUnit2(c.getString(READ_ALLOTDETAIL_UNIT2_INDEX)); 
				allotdetail.setUnit3(c.getString(READ_ALLOTDETAIL_UNIT3_INDEX)); 
				allotdetail.setQty1(c.getDouble(READ_ALLOTDETAIL_QTY1_INDEX)); 
				allotdetail.setQty2(c.getDouble(READ_ALLOTDETAIL_QTY2_INDEX)); 
				allotdetail.setQty3(c.getDouble(READ_ALLOTDETAIL_QTY3_INDEX)); 
				allotdetail.setItemNO(c.getString(READ_ALLOTDETAIL_ITEMNO_INDEX)); 
				allotdetails.add(allotdetail);
			} while (c.moveToNext());
		}
		c.close();
		closedb(db);
		return (allotdetails);
	}

	/**
	 * Uses the same filter as queryByAllot but sorts by ItemNO and then by AllotSEQ. Both keys
	 * ascend, because SQL's default direction applies to ItemNO. For example, lines (B,1), (A,3)
	 * and (A,2) come back as (A,2), (A,3), (B,1).
	 */
	public List<AllotDetail> queryByAllotOrderByItemNO(LikDBAdapter db) {

		List<AllotDetail> allotdetails = new ArrayList<AllotDetail>();
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and PdaID=" + this.getPdaID());
		qb.appendWhere(" and AllotID=" + this.getAllotID());

		Cursor c = qb.query(rDB, READ_ALLOTDETAIL_PROJECTION, null, null, null, null,
				"ItemNO,AllotSEQ asc");
		if (c != null && c.moveToFirst()) {
			do {
				AllotDetail allotdetail = new AllotDetail();

				allotdetail.setSerialID(c.getInt(READ_ALLOTDETAIL_SERIALID_INDEX)); 
				allotdetail.setCompanyID(c.getInt(READ_ALLOTDETAIL_COMPANYID_INDEX)); 
				allotdetail.setPdaID(c.getInt(READ_ALLOTDETAIL_PDAID_INDEX)); 
				allotdetail.setAllotID(c.getInt(READ_ALLOTDETAIL_ALLOTID_INDEX)); 
				allotdetail.setAllotSEQ(c.getInt(READ_ALLOTDETAIL_ALLOTSEQ_INDEX)); 
				allotdetail.setItemID(c.getInt(READ_ALLOTDETAIL_ITEMID_INDEX)); 
				allotdetail.setUnit1(c.getString(READ_ALLOTDETAIL_UNIT1_INDEX)); 
				allotdetail.setUnit2(c.getString(READ_ALLOTDETAIL_UNIT2_INDEX)); 
				allotdetail.setUnit3(c.getString(READ_ALLOTDETAIL_UNIT3_INDEX)); 
				allotdetail.setQty1(c.getDouble(READ_ALLOTDETAIL_QTY1_INDEX)); 
				allotdetail.setQty2(c.getDouble(READ_ALLOTDETAIL_QTY2_INDEX)); 
				allotdetail.setQty3(c.getDouble(READ_ALLOTDETAIL_QTY3_INDEX)); 
				allotdetail.setItemNO(c.getString(READ_ALLOTDETAIL_ITEMNO_INDEX)); 
				allotdetails.add(allotdetail);
			} while (c.moveToNext());
		}
		c.close();
		closedb(db);
		return (allotdetails);
	}

	/**
	 * Narrows queryByAllot's filter to one ItemNO, quoted with sqlEscapeString after
	 * String.valueOf, so a null ItemNO matches only the literal text 'null'. No sort order is
	 * given, so rows come back in whatever order SQLite returns them.
	 */
	public List<AllotDetail> queryByAllotAndItemNO(LikDBAdapter db) {

		List<AllotDetail> allotdetails = new ArrayList<AllotDetail>();
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + this.getCompanyID());
		qb.appendWhere(" and PdaID=" + this.getPdaID());
		qb.appendWhere(" and AllotID=" + this.getAllotID());
		qb.appendWhere(" and ItemNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getItemNO())));

		Cursor c = qb.query(rDB, READ_ALLOTDETAIL_PROJECTION, null, null, null, null,
				null);
		if (c != null && c.moveToFirst()) {
			do {
				AllotDetail allotdetail = new AllotDetail();

				allotdetail.setSerialID(c.getInt(READ_ALLOTDETAIL_SERIALID_INDEX)); 
				allotdetail.setCompanyID(c.getInt(READ_ALLOTDETAIL_COMPANYID_INDEX)); 
				allotdetail.setPdaID(c.getInt(READ_ALLOTDETAIL_PDAID_INDEX)); 
				allotdetail.setAllotID(c.getInt(READ_ALLOTDETAIL_ALLOTID_INDEX)); 
				allotdetail.setAllotSEQ(c.getInt(READ_ALLOTDETAIL_ALLOTSEQ_INDEX)); 
				allotdetail.setItemID(c.getInt(READ_ALLOTDETAIL_ITEMID_INDEX)); 
				allotdetail.setUnit1(c.getString(READ_ALLOTDETAIL_UNIT1_INDEX)); 
				allotdetail.setUnit2(c.getString(READ_ALLOTDETAIL_UNIT2_INDEX)); 
				allotdetail.setUnit3(c.getString(READ_ALLOTDETAIL_UNIT3_INDEX)); 
				allotdetail.setQty1(c.getDouble(READ_ALLOTDETAIL_QTY1_INDEX)); 
				allotdetail.setQty2(c.getDouble(READ_ALLOTDETAIL_QTY2_INDEX)); 
				allotdetail.setQty3(c.getDouble(READ_ALLOTDETAIL_QTY3_INDEX)); 
				allotdetail.setItemNO(c.getString(READ_ALLOTDETAIL_ITEMNO_INDEX)); 
				allotdetails.add(allotdetail);
			} while (c.moveToNext());
		}
		c.close();
		closedb(db);
		return (allotdetails);
	}

	/**
	 * Returns the highest AllotSEQ in this allot rather than a row count. For lines with sequences
	 * 1, 2 and 5 it gives 5, though there are three rows. With no lines, max still yields one row
	 * holding NULL, which the SQLite cursor's getInt returns as 0.
	 */
	@Override
	public int getCount(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		int result = 0;
		String sql = "select max(AllotSEQ) from " + this.getTableName() +
				" where CompanyID=" + this.getCompanyID()
				+ " and PdaID=" + this.getPdaID()
				+ " and AllotID=" + this.getAllotID();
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

	public String getUserNO() {
		return userNO;
	}

	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}
	
	/**
	 * Removes every line of the allot given by CompanyID, PdaID and AllotID in one statement, with
	 * the ids appended as numbers. It leaves the allot row itself in place and sets no rid.
	 */
	public void deleteAllotDetailByAllotKey(LikDBAdapter db){
		SQLiteDatabase rDB = getdb(db);
		String sql = "delete from " + this.getTableName() + " where CompanyID=" + this.getCompanyID() + " and PdaID=" + this.getPdaID()+" and AllotID="+this.getAllotID(); 
		Log.d(TAG, sql);
		rDB.execSQL(sql);
		closedb(db);
	}
}
