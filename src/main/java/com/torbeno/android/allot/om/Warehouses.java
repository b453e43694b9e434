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
 * A warehouse of the company, the source and target of an allot. Key: CompanyID, WarehouseID.
 * Columns are read by position 0 to 4, the order of READ_WAREHOUSES_PROJECTION.
 */
public class Warehouses extends BaseWarehouses implements ProcessDownloadInterface {
	private static final long serialVersionUID = -7571936256141461469L;

	/**
	 * Stores a Warehouses record (CompanyID, WarehouseID, WarehouseNO, WarehouseName).
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean key) {
		setRid(-1);
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setWarehouseID(Integer.parseInt(map.get("WarehouseID")));
		if (!key) {
			findByKey(db);
		}
		setWarehouseNO(map.get("WarehouseNO"));
		setWarehouseName(map.get("WarehouseName"));
		if (key || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	@Override
	public Warehouses doInsert(LikDBAdapter db) {
		getdb(db);
		DatabaseUtils.InsertHelper ih = db.getInsertHelper(getTableName());
		ih.prepareForInsert();
		ih.bind(2, getCompanyID());
		ih.bind(3, getWarehouseID());
		ih.bind(4, getWarehouseNO());
		ih.bind(5, getWarehouseName());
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
	public Warehouses doUpdate(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_COMPANYID, getCompanyID());
		values.put(COLUMN_NAME_WAREHOUSEID, getWarehouseID());
		values.put(COLUMN_NAME_WAREHOUSENO, getWarehouseNO());
		values.put(COLUMN_NAME_WAREHOUSENAME, getWarehouseName());
		long result = rDB.update(getTableName(), values, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	@Override
	public Warehouses doDelete(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		int result = rDB.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	/**
	 * Looks up by CompanyID and WarehouseID; rid 0 on a hit, -1 on a miss (the other fields then
	 * stay as they were).
	 */
	@Override
	public Warehouses findByKey(LikDBAdapter db) {
		return loadFirst(db, "CompanyID=? AND WarehouseID=?",
				new String[] { String.valueOf(getCompanyID()), String.valueOf(getWarehouseID()) });
	}

	@Override
	public Warehouses queryBySerialID(LikDBAdapter db) {
		return loadFirst(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	/**
	 * Looks up by CompanyID and the exact WarehouseNO; rid 0 on a hit, -1 on a miss.
	 */
	public Warehouses queryByWarehouseNO(LikDBAdapter db) {
		return loadFirst(db, "CompanyID=? AND WarehouseNO=?",
				new String[] { String.valueOf(getCompanyID()), String.valueOf(getWarehouseNO()) });
	}

	/**
	 * All warehouses of the company, by WarehouseNO.
	 */
	public List<Warehouses> queryByCompanyID(LikDBAdapter db) {
		return loadList(db, "CompanyID=?", new String[] { String.valueOf(getCompanyID()) });
	}

	/**
	 * Warehouses of the company whose WarehouseNO starts with getWarehouseNO() and whose
	 * WarehouseName contains getWarehouseName(); a null field is no filter. By WarehouseNO.
	 */
	public List<Warehouses> queryByKeyWord(LikDBAdapter db) {
		String selection = "CompanyID=?";
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(getCompanyID()));
		if (getWarehouseNO() != null) {
			selection += " AND WarehouseNO LIKE ?";
			args.add(getWarehouseNO() + "%");
		}
		if (getWarehouseName() != null) {
			selection += " AND WarehouseName LIKE ?";
			args.add("%" + getWarehouseName() + "%");
		}
		return loadList(db, selection, args.toArray(new String[args.size()]));
	}

	/** Loads the first matching row into this object; rid 0, or -1 when there is none. */
	private Warehouses loadFirst(LikDBAdapter db, String selection, String[] args) {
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

	/** All matching rows, by WarehouseNO. */
	private List<Warehouses> loadList(LikDBAdapter db, String selection, String[] args) {
		List<Warehouses> list = new ArrayList<Warehouses>();
		Cursor c = query(getdb(db), selection, args);
		while (c.moveToNext()) {
			Warehouses one = new Warehouses();
			one.read(c);
			list.add(one);
		}
		c.close();
		closedb(db);
		return list;
	}

	/** Rows matching the selection by WarehouseNO, columns in READ_WAREHOUSES_PROJECTION order. */
	private Cursor query(SQLiteDatabase rDB, String selection, String[] args) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		return qb.query(rDB, READ_WAREHOUSES_PROJECTION, selection, args, null, null, "WarehouseNO asc");
	}

	private void read(Cursor c) {
		setSerialID(c.getLong(0));
		setCompanyID(c.getInt(1));
		setWarehouseID(c.getInt(2));
		setWarehouseNO(c.getString(3));
		setWarehouseName(c.getString(4));
	}
}
