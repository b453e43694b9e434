package com.torbeno.android.allot.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * Warehouses table object: the columns of Warehouses_companyID.
 */
abstract public class BaseWarehouses extends BaseOM<Warehouses> {
	private static final long serialVersionUID = -1980309462002455705L;
	/** table name */
	public static final String TABLE_NAME = "Warehouses";
	/** column SerialID */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** column: company */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** column: warehouse id */
	public static final String COLUMN_NAME_WAREHOUSEID = "WarehouseID";
	/** column: warehouse number (no spaces) */
	public static final String COLUMN_NAME_WAREHOUSENO = "WarehouseNO";
	/** column: warehouse name */
	public static final String COLUMN_NAME_WAREHOUSENAME = "WarehouseName";
	/**
	 * Columns read by the queries, in cursor order.
	 */
	protected static final String[] READ_WAREHOUSES_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, // 0
		COLUMN_NAME_COMPANYID, // 1
		COLUMN_NAME_WAREHOUSEID, // 2
		COLUMN_NAME_WAREHOUSENO, // 3
		COLUMN_NAME_WAREHOUSENAME, // 4
	};
	/**
	 * Maps each column name to itself, for the columns of the projection.
	 */
	HashMap<String, String> projectionMap;
	/**
	 * Fills the projection map.
	 */
	public BaseWarehouses() {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_WAREHOUSEID, COLUMN_NAME_WAREHOUSEID);
		projectionMap.put(COLUMN_NAME_WAREHOUSENO, COLUMN_NAME_WAREHOUSENO);
		projectionMap.put(COLUMN_NAME_WAREHOUSENAME, COLUMN_NAME_WAREHOUSENAME);
	}
	/**
	 * Name of the company's table, e.g. "Warehouses_5"
	 * @return the tableName
	 */
	public String getTableName(){
		return TABLE_NAME+"_"+getTableCompanyID();
	}

	/**
	 * SQL that creates the table
	 * @return String
	 */
	public String getCreateCMD() {
		// Column order follows the projection.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append(COLUMN_NAME_SERIALID+" INTEGER PRIMARY KEY AUTOINCREMENT"); // 0
		buffer.append(","+COLUMN_NAME_COMPANYID+" INTEGER"); // 1
		buffer.append(","+COLUMN_NAME_WAREHOUSEID+" INTEGER"); // 2
		buffer.append(","+COLUMN_NAME_WAREHOUSENO+" TEXT"); // 3
		buffer.append(","+COLUMN_NAME_WAREHOUSENAME+" TEXT"); // 4
		buffer.append(");");
		return buffer.toString();
	}
	/**
	 * SQL that creates the index
	 * @return String
	 */
	public String[] getCreateIndexCMD() {
		// "Warehouses_5P1" on CompanyID and WarehouseID, the key of findByKey.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE  INDEX IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append("P1 ON ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append(COLUMN_NAME_COMPANYID);
		buffer.append(","+COLUMN_NAME_WAREHOUSEID);
		buffer.append(");");
		return new String[]{buffer.toString()};
	}
	/**
	 * SQL that drops the table
	 * @return String
	 */
	public String getDropCMD() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("DROP TABLE IF EXISTS ");
		buffer.append(getTableName());
		return buffer.toString();
	}
	private long serialID;
	private int companyID;
	private int warehouseID;
	private String warehouseNO;
	private String warehouseName;

	/**
	 * @return the serialID
	 */
	public long getSerialID() {
		return serialID;
	}
	/**
	 * @param serialID the serialID to set
	 */
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	/**
	 * @return the companyID
	 */
	public int getCompanyID() {
		return companyID;
	}
	/**
	 * @param companyID the companyID to set
	 */
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	/**
	 * @return the warehouseID
	 */
	public int getWarehouseID() {
		return warehouseID;
	}
	/**
	 * @param warehouseID the warehouseID to set
	 */
	public void setWarehouseID(int warehouseID) {
		this.warehouseID = warehouseID;
	}
	/**
	 * @return the warehouseNO
	 */
	public String getWarehouseNO() {
		return warehouseNO;
	}
	/**
	 * @param warehouseNO the warehouseNO to set
	 */
	public void setWarehouseNO(String warehouseNO) {
		this.warehouseNO = warehouseNO;
	}
	/**
	 * @return the warehouseName
	 */
	public String getWarehouseName() {
		return warehouseName;
	}
	/**
	 * @param warehouseName the warehouseName to set
	 */
	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}
}
