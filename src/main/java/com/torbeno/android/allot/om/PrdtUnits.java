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
 * One unit of a product with its barcode. Key: CompanyID, ItemID, Unit. Columns are read by
 * position 0 to 7, the order of READ_PRDTUNITS_PROJECTION.
 */
public class PrdtUnits extends BasePrdtUnits implements ProcessDownloadInterface {
	private static final long serialVersionUID = 5966142326300429442L;

	/**
	 * Stores a PrdtUnits record (CompanyID, ItemID, Unit, BarCode, Packages, MasterRatio, Ratio).
	 * The numbers are optional; MasterRatio may come as "12.0".
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean key) {
		setRid(-1);
		setPackages(0);
		setMasterRatio(0);
		setRatio(0);
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setItemID(Integer.parseInt(map.get("ItemID")));
		setUnit(map.get("Unit"));
		if (!key) {
			findByKey(db);
		}
		setBarCode(map.get("BarCode"));
		if (map.get("Packages") != null)
			setPackages(Double.parseDouble(map.get("Packages")));
		if (map.get("MasterRatio") != null)
			setMasterRatio((int) Double.parseDouble(map.get("MasterRatio")));
		if (map.get("Ratio") != null)
			setRatio(Double.parseDouble(map.get("Ratio")));
		if (key || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	@Override
	public PrdtUnits doInsert(LikDBAdapter db) {
		getdb(db);
		DatabaseUtils.InsertHelper ih = db.getInsertHelper(getTableName());
		ih.prepareForInsert();
		ih.bind(2, getCompanyID());
		ih.bind(3, getItemID());
		ih.bind(4, getUnit());
		ih.bind(5, getBarCode());
		ih.bind(6, getPackages());
		ih.bind(7, getMasterRatio());
		ih.bind(8, getRatio());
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
	public PrdtUnits doUpdate(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_COMPANYID, getCompanyID());
		values.put(COLUMN_NAME_ITEMID, getItemID());
		values.put(COLUMN_NAME_UNIT, getUnit());
		values.put(COLUMN_NAME_BARCODE, getBarCode());
		values.put(COLUMN_NAME_PACKAGES, getPackages());
		values.put(COLUMN_NAME_MASTERRATIO, getMasterRatio());
		values.put(COLUMN_NAME_RATIO, getRatio());
		long result = rDB.update(getTableName(), values, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	@Override
	public PrdtUnits doDelete(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		int result = rDB.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	/** Looks up by CompanyID, ItemID and Unit; rid 0 on a hit, -1 on a miss. */
	@Override
	public PrdtUnits findByKey(LikDBAdapter db) {
		return loadFirst(db, "CompanyID=? AND ItemID=? AND Unit=?", new String[] {
				String.valueOf(getCompanyID()), String.valueOf(getItemID()), String.valueOf(getUnit()) });
	}

	@Override
	public PrdtUnits queryBySerialID(LikDBAdapter db) {
		return loadFirst(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	/**
	 * Every unit whose BarCode equals getBarCode() (the table is the company's own), by ItemID
	 * and Unit; empty if none.
	 */
	public List<PrdtUnits> getProductsByBarCode(LikDBAdapter db) {
		List<PrdtUnits> list = new ArrayList<PrdtUnits>();
		Cursor c = query(getdb(db), "BarCode=?", new String[] { String.valueOf(getBarCode()) }, "ItemID,Unit asc");
		while (c.moveToNext()) {
			PrdtUnits one = new PrdtUnits();
			one.read(c);
			list.add(one);
		}
		c.close();
		closedb(db);
		return list;
	}

	/** Loads the first matching row into this object; rid 0, or -1 when there is none. */
	private PrdtUnits loadFirst(LikDBAdapter db, String selection, String[] args) {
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

	/** Rows matching the selection, columns in READ_PRDTUNITS_PROJECTION order. */
	private Cursor query(SQLiteDatabase rDB, String selection, String[] args, String orderBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		return qb.query(rDB, READ_PRDTUNITS_PROJECTION, selection, args, null, null, orderBy);
	}

	private void read(Cursor c) {
		setSerialID(c.getLong(READ_PRDTUNITS_SERIALID_INDEX));
		setCompanyID(c.getInt(READ_PRDTUNITS_COMPANYID_INDEX));
		setItemID(c.getInt(READ_PRDTUNITS_ITEMID_INDEX));
		setUnit(c.getString(READ_PRDTUNITS_UNIT_INDEX));
		setBarCode(c.getString(READ_PRDTUNITS_BARCODE_INDEX));
		setPackages(c.getDouble(READ_PRDTUNITS_PACKAGES_INDEX));
		setMasterRatio(c.getInt(READ_PRDTUNITS_MASTERRATIO_INDEX));
		setRatio(c.getDouble(READ_PRDTUNITS_RATIO_INDEX));
	}
}
