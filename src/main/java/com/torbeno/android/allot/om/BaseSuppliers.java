package com.torbeno.android.allot.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * Suppliers table object: the columns of Suppliers_companyID.
 */
abstract public class BaseSuppliers extends BaseOM<Suppliers> {
	private static final long serialVersionUID = -2846510766283074807L;
	/** table name */
	public static final String TABLE_NAME = "Suppliers";
	/** column SerialID */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** column: company */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** column: supplier number (Suppliers.SupplierNO) */
	public static final String COLUMN_NAME_SUPPLIERNO = "SupplierNO";
	/** column: supplier name */
	public static final String COLUMN_NAME_SUPPLIERNM = "SupplierNM";
	/**
	 * Columns read by the queries, in cursor order.
	 */
	protected static final String[] READ_SUPPLIERS_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, // 0
		COLUMN_NAME_COMPANYID, // 1
		COLUMN_NAME_SUPPLIERNO, // 2
		COLUMN_NAME_SUPPLIERNM, // 3
	};
	/**
	 * Maps each column name to itself, for the columns of the projection.
	 */
	HashMap<String, String> projectionMap;
	/**
	 * Fills the projection map.
	 */
	public BaseSuppliers() {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_SUPPLIERNO, COLUMN_NAME_SUPPLIERNO);
		projectionMap.put(COLUMN_NAME_SUPPLIERNM, COLUMN_NAME_SUPPLIERNM);
	}
	/**
	 * Name of the company's table, e.g. "Suppliers_5"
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
		buffer.append(","+COLUMN_NAME_SUPPLIERNO+" TEXT"); // 2
		buffer.append(","+COLUMN_NAME_SUPPLIERNM+" TEXT"); // 3
		buffer.append(");");
		return buffer.toString();
	}
	/**
	 * SQL that creates the index
	 * @return String
	 */
	public String[] getCreateIndexCMD() {
		// "Suppliers_5P1" on CompanyID and SupplierNO, the key of findByKey.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE  INDEX IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append("P1 ON ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append(COLUMN_NAME_COMPANYID);
		buffer.append(","+COLUMN_NAME_SUPPLIERNO);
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
	private String supplierNO;
	private String supplierNM;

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
	 * @return the supplierNO
	 */
	public String getSupplierNO() {
		return supplierNO;
	}
	/**
	 * @param supplierNO the supplierNO to set
	 */
	public void setSupplierNO(String supplierNO) {
		this.supplierNO = supplierNO;
	}
	/**
	 * @return the supplierNM
	 */
	public String getSupplierNM() {
		return supplierNM;
	}
	/**
	 * @param supplierNM the supplierNM to set
	 */
	public void setSupplierNM(String supplierNM) {
		this.supplierNM = supplierNM;
	}
}
