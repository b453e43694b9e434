package com.torbeno.android.allot.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.ProcessDownloadInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A supplier of the company; its SupplierNO is Products.SuplNO. Key: CompanyID, SupplierNO.
 * Columns are read by position 0 to 3, the order of READ_SUPPLIERS_PROJECTION.
 */
public class Suppliers extends BaseSuppliers implements ProcessDownloadInterface {
	private static final long serialVersionUID = 5647503218739935249L;

	/**
	 * Category filter of queryByCompanyIDClassify; not a column.
	 */
	private String classify;

	/**
	 * Stores a Suppliers record (CompanyID, SupplierNO, SupplierNM).
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean key) {
		setRid(-1);
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setSupplierNO(map.get("SupplierNO"));
		if (!key) {
			findByKey(db);
		}
		setSupplierNM(map.get("SupplierNM"));
		if (key || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	@Override
	public Suppliers doInsert(LikDBAdapter db) {
		getdb(db);
		DatabaseUtils.InsertHelper ih = db.getInsertHelper(getTableName());
		ih.prepareForInsert();
		ih.bind(2, getCompanyID());
		ih.bind(3, getSupplierNO());
		ih.bind(4, getSupplierNM());
		long id = ih.execute();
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
	public Suppliers doUpdate(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_COMPANYID, getCompanyID());
		values.put(COLUMN_NAME_SUPPLIERNO, getSupplierNO());
		values.put(COLUMN_NAME_SUPPLIERNM, getSupplierNM());
		long result = rDB.update(getTableName(), values, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	@Override
	public Suppliers doDelete(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		int result = rDB.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	/** Looks up by CompanyID and SupplierNO; rid 0 on a hit, -1 on a miss. */
	@Override
	public Suppliers findByKey(LikDBAdapter db) {
		return loadFirst(db, "CompanyID=? AND SupplierNO=?",
				new String[] { String.valueOf(getCompanyID()), String.valueOf(getSupplierNO()) });
	}

	@Override
	public Suppliers queryBySerialID(LikDBAdapter db) {
		return loadFirst(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	/**
	 * The suppliers of the company, by SupplierNO. With a classify, only those who supply a
	 * product of that category (Products_companyID.Classify); without, all of them.
	 */
	public List<Suppliers> queryByCompanyIDClassify(LikDBAdapter db) {
		List<Suppliers> list = new ArrayList<Suppliers>();
		SQLiteDatabase rDB = getdb(db);
		String selection = "CompanyID=?";
		String[] args = { String.valueOf(getCompanyID()) };
		if (getClassify() != null) {
			selection += " AND SupplierNO IN (SELECT SuplNO FROM " + BaseProducts.TABLE_NAME + "_" + getTableCompanyID()
					+ " WHERE CompanyID=? AND Classify=?)";
			args = new String[] { String.valueOf(getCompanyID()), String.valueOf(getCompanyID()), getClassify() };
		}
		Cursor c = query(rDB, selection, args);
		while (c.moveToNext()) {
			Suppliers one = new Suppliers();
			one.read(c);
			list.add(one);
		}
		c.close();
		closedb(db);
		return list;
	}

	/** Loads the first matching row into this object; rid 0, or -1 when there is none. */
	private Suppliers loadFirst(LikDBAdapter db, String selection, String[] args) {
		Cursor c = query(getdb(db), selection, args);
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

	/** Rows matching the selection by SupplierNO, columns in READ_SUPPLIERS_PROJECTION order. */
	private Cursor query(SQLiteDatabase rDB, String selection, String[] args) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		return qb.query(rDB, READ_SUPPLIERS_PROJECTION, selection, args, null, null, "SupplierNO asc");
	}

	private void read(Cursor c) {
		setSerialID(c.getLong(0));
		setCompanyID(c.getInt(1));
		setSupplierNO(c.getString(2));
		setSupplierNM(c.getString(3));
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}
}
