/*
 * Describes one row that ties an item id to a unit text, a bar code, a package count and two ratio
 * values, kept in a per-company SQLite table. getTableName appends the inherited getTableCompanyID
 * value to the base name, and the create, index and drop commands all use it. The projection
 * array, its index constants and getCreateCMD list the same eight columns in the same order.
 * Unlike the two transfer types, this one has no upload method.
 */
package com.torbeno.android.allot.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * 單位檔物件
 */
 abstract public class BasePrdtUnits extends BaseOM<PrdtUnits> {
	private static final long serialVersionUID = -4245037689707062062L;
	/** 資料表名稱*/
	public static final String TABLE_NAME = "PrdtUnits";
	/** 資料表中文註解*/
	public static final String TABLE_CH_NAME = "單位檔";
	/** 資料表欄位，SerialID*/
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** 資料表欄位，公司別*/
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** 資料表欄位，商品編號*/
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/** 資料表欄位，單位*/
	public static final String COLUMN_NAME_UNIT = "Unit";
	/** 資料表欄位，商品條碼*/
	public static final String COLUMN_NAME_BARCODE = "BarCode";
	/** 資料表欄位，進貨包裝數*/
	public static final String COLUMN_NAME_PACKAGES = "Packages";
	/** 資料表欄位，小單位個數*/
	public static final String COLUMN_NAME_MASTERRATIO = "MasterRatio";
	/** 資料表欄位，換算率*/
	public static final String COLUMN_NAME_RATIO = "Ratio";
	/**
	 * 查詢欄位: PrdtUnits
	 */
	protected static final String[] READ_PRDTUNITS_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, // 0
		COLUMN_NAME_COMPANYID, // 1
		COLUMN_NAME_ITEMID, // 2
		COLUMN_NAME_UNIT, // 3
		COLUMN_NAME_BARCODE, // 4
		COLUMN_NAME_PACKAGES, // 5
		COLUMN_NAME_MASTERRATIO, // 6
		COLUMN_NAME_RATIO, // 7
	};
	/**
	 * Each constant is the position of its column in READ_PRDTUNITS_PROJECTION, and has to be
	 * updated whenever that array changes order.
	 */
	protected static final int READ_PRDTUNITS_SERIALID_INDEX = 0;
	protected static final int READ_PRDTUNITS_COMPANYID_INDEX = 1;
	protected static final int READ_PRDTUNITS_ITEMID_INDEX = 2;
	protected static final int READ_PRDTUNITS_UNIT_INDEX = 3;
	protected static final int READ_PRDTUNITS_BARCODE_INDEX = 4;
	protected static final int READ_PRDTUNITS_PACKAGES_INDEX = 5;
	protected static final int READ_PRDTUNITS_MASTERRATIO_INDEX = 6;
	protected static final int READ_PRDTUNITS_RATIO_INDEX = 7;
	/**
	 * Package-private map in which each of the eight column names is keyed to itself.
	 */
	HashMap<String, String> projectionMap;
	/**
	 * 建構子
	 */
	public BasePrdtUnits() {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_UNIT, COLUMN_NAME_UNIT);
		projectionMap.put(COLUMN_NAME_BARCODE, COLUMN_NAME_BARCODE);
		projectionMap.put(COLUMN_NAME_PACKAGES, COLUMN_NAME_PACKAGES);
		projectionMap.put(COLUMN_NAME_MASTERRATIO, COLUMN_NAME_MASTERRATIO);
		projectionMap.put(COLUMN_NAME_RATIO, COLUMN_NAME_RATIO);
	}
	/**
	 * 取得資料庫的實際資料表名稱
	 * @return the tableName
	 */
	public String getTableName(){
		// Example: a getTableCompanyID() result of 12 gives "PrdtUnits_12".
		return TABLE_NAME+"_"+getTableCompanyID();
	}

	/**
	 * 取得建立資料表SQL語法
	 * @return String
	 */
	public String getCreateCMD() {
        final StringBuffer buffer = new StringBuffer();
        // IF NOT EXISTS means a table already on the device keeps its old columns when this
        // command runs again.
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append(getTableName());
        buffer.append(" (");
        // SerialID is filled by AUTOINCREMENT. The trailing numbers are the column positions that
        // the index constants refer to.
        buffer.append(COLUMN_NAME_SERIALID+" INTEGER PRIMARY KEY AUTOINCREMENT"); // 0
        buffer.append(","+COLUMN_NAME_COMPANYID+" INTEGER"); 			// 1
        buffer.append(","+COLUMN_NAME_ITEMID+" INTEGER"); 				// 2
        buffer.append(","+COLUMN_NAME_UNIT+" TEXT"); 					// 3
        buffer.append(","+COLUMN_NAME_BARCODE+" TEXT"); 				// 4
        // Packages and Ratio are REAL to match their double fields, while MasterRatio sits between
        // them as INTEGER to match its int field.
        buffer.append(","+COLUMN_NAME_PACKAGES+" REAL"); 				// 5
        buffer.append(","+COLUMN_NAME_MASTERRATIO+" INTEGER"); 			// 6
        buffer.append(","+COLUMN_NAME_RATIO+" REAL"); 					// 7
        buffer.append(");");
        return buffer.toString();
    }
	/**
	 * 取得建立索引SQL語法
	 * @return String
	 */
	public String[] getCreateIndexCMD() {
		final StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE  INDEX IF NOT EXISTS ");
        buffer.append(getTableName());
        // The index name is the table name plus "P1", for example "PrdtUnits_12P1".
        buffer.append("P1 ON ");
        buffer.append(getTableName());
        buffer.append(" (");
        // The index covers CompanyID, ItemID and Unit, in that order. It serves lookups of every
        // unit of an item as well as one exact item and unit pair. BarCode is not part of it.
        buffer.append(COLUMN_NAME_COMPANYID);
        buffer.append(","+COLUMN_NAME_ITEMID);
        buffer.append(","+COLUMN_NAME_UNIT);
        buffer.append(");");
		// A single statement is returned in a one-element array.
		return new String[]{buffer.toString()};
	}
	/**
	 * 取得刪除資料表SQL語法
	 * @return String
	 */
	public String getDropCMD() {
        final StringBuffer buffer = new StringBuffer();
        // With IF EXISTS, dropping a table that was never created causes no SQL error.
        buffer.append("DROP TABLE IF EXISTS ");
        buffer.append(getTableName());
        return buffer.toString();
    }
	/**
	 * The fields mirror the eight columns. Numbers start at 0 and the Strings start at null until
	 * they are set.
	 */
	private long serialID;
	private int companyID;
	private int itemID;
	private String unit;
	private String barCode;
	private double packages;
	private int masterRatio;
	private double ratio;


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
	 * @return the itemID
	 */
	public int getItemID() {
		return itemID;
	}
	/**
	 * @param itemID the itemID to set
	 */
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}
	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}
	/**
	 * @param unit the unit to set
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}
	/**
	 * @return the barCode
	 */
	public String getBarCode() {
		return barCode;
	}
	/**
	 * @param barCode the barCode to set
	 */
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	/**
	 * @return the packages
	 */
	public double getPackages() {
		return packages;
	}
	/**
	 * @param packages the packages to set
	 */
	public void setPackages(double packages) {
		this.packages = packages;
	}
	/**
	 * @return the masterRatio
	 */
	public int getMasterRatio() {
		return masterRatio;
	}
	/**
	 * @param masterRatio the masterRatio to set
	 */
	public void setMasterRatio(int masterRatio) {
		this.masterRatio = masterRatio;
	}
	/**
	 * @return the ratio
	 */
	public double getRatio() {
		return ratio;
	}
	/**
	 * @param ratio the ratio to set
	 */
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}		
}
