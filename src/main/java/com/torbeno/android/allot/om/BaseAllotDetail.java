/*
 * Holds one line of a transfer, keyed by company, device, transfer number and a sequence number
 * within that transfer. The line is stored in a per-company SQLite table and serialised for
 * upload. getTableName appends the inherited getTableCompanyID value to the base name, and the
 * create, index and drop commands all build on that name. The projection array, its index
 * constants and getCreateCMD list the same thirteen columns in the same order. The index here
 * starts with the same CompanyID, PdaID and AllotID columns that Allot's index uses, then adds
 * AllotSEQ.
 */
package com.torbeno.android.allot.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * 平板調撥明細檔物件
 */
 abstract public class BaseAllotDetail extends BaseOM<AllotDetail> {
	private static final long serialVersionUID = 273161931119416113L;
	/** 資料表名稱*/
	public static final String TABLE_NAME = "AllotDetail";
	/** 資料表中文註解*/
	public static final String TABLE_CH_NAME = "平板調撥明細檔";
	/** 資料表欄位，SerialID*/
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** 資料表欄位，公司別*/
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** 資料表欄位，平板機代號*/
	public static final String COLUMN_NAME_PDAID = "PdaID";
	/** 資料表欄位，調撥單號*/
	public static final String COLUMN_NAME_ALLOTID = "AllotID";
	/** 資料表欄位，單號下序號*/
	public static final String COLUMN_NAME_ALLOTSEQ = "AllotSEQ";
	/** 資料表欄位，商品編號*/
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/** 資料表欄位，商品單位1*/
	public static final String COLUMN_NAME_UNIT1 = "Unit1";
	/** 資料表欄位，商品單位2*/
	public static final String COLUMN_NAME_UNIT2 = "Unit2";
	/** 資料表欄位，商品單位3*/
	public static final String COLUMN_NAME_UNIT3 = "Unit3";
	/** 資料表欄位，調撥數量1*/
	public static final String COLUMN_NAME_QTY1 = "Qty1";
	/** 資料表欄位，調撥數量2*/
	public static final String COLUMN_NAME_QTY2 = "Qty2";
	/** 資料表欄位，調撥數量3*/
	public static final String COLUMN_NAME_QTY3 = "Qty3";
	/** 資料表欄位，調撥商品編號*/
	public static final String COLUMN_NAME_ITEMNO = "ItemNO";
	/**
	 * 查詢欄位: AllotDetail
	 */
	protected static final String[] READ_ALLOTDETAIL_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, // 0
		COLUMN_NAME_COMPANYID, // 1
		COLUMN_NAME_PDAID, // 2
		COLUMN_NAME_ALLOTID, // 3
		COLUMN_NAME_ALLOTSEQ, // 4
		COLUMN_NAME_ITEMID, // 5
		COLUMN_NAME_UNIT1, // 6
		COLUMN_NAME_UNIT2, // 7
		COLUMN_NAME_UNIT3, // 8
		COLUMN_NAME_QTY1, // 9
		COLUMN_NAME_QTY2, // 10
		COLUMN_NAME_QTY3, // 11
		COLUMN_NAME_ITEMNO, // 12
	};
	/**
	 * Each constant is the position of its column in READ_ALLOTDETAIL_PROJECTION. For example,
	 * ALLOTSEQ is 4 because it is the fifth entry. Any change to the array's order has to be
	 * repeated here, or cursor reads by index pick the wrong column.
	 */
	protected static final int READ_ALLOTDETAIL_SERIALID_INDEX = 0;
	protected static final int READ_ALLOTDETAIL_COMPANYID_INDEX = 1;
	protected static final int READ_ALLOTDETAIL_PDAID_INDEX = 2;
	protected static final int READ_ALLOTDETAIL_ALLOTID_INDEX = 3;
	protected static final int READ_ALLOTDETAIL_ALLOTSEQ_INDEX = 4;
	protected static final int READ_ALLOTDETAIL_ITEMID_INDEX = 5;
	protected static final int READ_ALLOTDETAIL_UNIT1_INDEX = 6;
	protected static final int READ_ALLOTDETAIL_UNIT2_INDEX = 7;
	protected static final int READ_ALLOTDETAIL_UNIT3_INDEX = 8;
	protected static final int READ_ALLOTDETAIL_QTY1_INDEX = 9;
	protected static final int READ_ALLOTDETAIL_QTY2_INDEX = 10;
	protected static final int READ_ALLOTDETAIL_QTY3_INDEX = 11;
	protected static final int READ_ALLOTDETAIL_ITEMNO_INDEX = 12;
	/**
	 * Package-private map in which each column name is keyed to itself; it is built fresh by every
	 * constructor call.
	 */
	HashMap<String, String> projectionMap;
	/**
	 * 建構子
	 */
	public BaseAllotDetail() {
		// Thirteen puts follow, one for each entry of the projection array.
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_PDAID, COLUMN_NAME_PDAID);
		projectionMap.put(COLUMN_NAME_ALLOTID, COLUMN_NAME_ALLOTID);
		projectionMap.put(COLUMN_NAME_ALLOTSEQ, COLUMN_NAME_ALLOTSEQ);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_UNIT1, COLUMN_NAME_UNIT1);
		projectionMap.put(COLUMN_NAME_UNIT2, COLUMN_NAME_UNIT2);
		projectionMap.put(COLUMN_NAME_UNIT3, COLUMN_NAME_UNIT3);
		projectionMap.put(COLUMN_NAME_QTY1, COLUMN_NAME_QTY1);
		projectionMap.put(COLUMN_NAME_QTY2, COLUMN_NAME_QTY2);
		projectionMap.put(COLUMN_NAME_QTY3, COLUMN_NAME_QTY3);
		projectionMap.put(COLUMN_NAME_ITEMNO, COLUMN_NAME_ITEMNO);
	}
	/**
	 * 取得資料庫的實際資料表名稱
	 * @return the tableName
	 */
	public String getTableName(){
		// Example: a getTableCompanyID() result of 12 gives "AllotDetail_12", which the create,
		// index and drop commands then all share.
		return TABLE_NAME+"_"+getTableCompanyID();
	}

	/**
	 * 取得建立資料表SQL語法
	 * @return String
	 */
	public String getCreateCMD() {
        final StringBuffer buffer = new StringBuffer();
        // IF NOT EXISTS turns a rerun into a no-op. Schema edits here do not alter a table that
        // already exists until it is dropped and recreated.
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append(getTableName());
        buffer.append(" (");
        // SerialID is the auto-filled row key. The trailing numbers mark each column's position,
        // which has to equal the matching index constant.
        buffer.append(COLUMN_NAME_SERIALID+" INTEGER PRIMARY KEY AUTOINCREMENT"); // 0
        buffer.append(","+COLUMN_NAME_COMPANYID+" INTEGER"); 			// 1
        buffer.append(","+COLUMN_NAME_PDAID+" INTEGER"); 				// 2
        buffer.append(","+COLUMN_NAME_ALLOTID+" INTEGER"); 				// 3
        buffer.append(","+COLUMN_NAME_ALLOTSEQ+" INTEGER"); 			// 4
        buffer.append(","+COLUMN_NAME_ITEMID+" INTEGER"); 				// 5
        buffer.append(","+COLUMN_NAME_UNIT1+" TEXT"); 					// 6
        buffer.append(","+COLUMN_NAME_UNIT2+" TEXT"); 					// 7
        buffer.append(","+COLUMN_NAME_UNIT3+" TEXT"); 					// 8
        // The three quantities are REAL so they can hold the double fields. A value such as 1.5 is
        // stored as 1.5 rather than being cut to an integer.
        buffer.append(","+COLUMN_NAME_QTY1+" REAL");	 			// 9
        buffer.append(","+COLUMN_NAME_QTY2+" REAL"); 			// 10
        buffer.append(","+COLUMN_NAME_QTY3+" REAL"); 			// 11
		// ItemNO is the last column, at position 12. It is created and read with the other
		// columns, but toXML does not write it.
		buffer.append(","+COLUMN_NAME_ITEMNO+" TEXT"); 			// 12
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
        // The index name is the table name plus "P1", for example "AllotDetail_12P1". This keeps
        // it distinct from Allot's index, whose name starts with "Allot_".
        buffer.append("P1 ON ");
        buffer.append(getTableName());
        buffer.append(" (");
        // The four-column key lets SQLite use this index both for all lines of one transfer,
        // matched on the first three columns, and for one exact line, matched on all four.
        buffer.append(COLUMN_NAME_COMPANYID);
        buffer.append(","+COLUMN_NAME_PDAID);
        buffer.append(","+COLUMN_NAME_ALLOTID);
        // With AllotSEQ last, the lines of one transfer sit in sequence order within the index.
        buffer.append(","+COLUMN_NAME_ALLOTSEQ);
        buffer.append(");");
		// Only one statement is needed, returned as a single-element array.
		return new String[]{buffer.toString()};
	}
	/**
	 * 取得刪除資料表SQL語法
	 * @return String
	 */
	public String getDropCMD() {
        final StringBuffer buffer = new StringBuffer();
        // With IF EXISTS, the drop runs without an error even if the table was never created.
        buffer.append("DROP TABLE IF EXISTS ");
        buffer.append(getTableName());
        return buffer.toString();
    }
	
	/**
	 * Each field matches one column. The ints and doubles start at 0 and the Strings start at
	 * null.
	 */
	private long serialID;
	private int companyID;
	private int pdaID;
	private int allotID;
	private int allotSEQ;
	private int itemID;
	private String unit1;
	private String unit2;
	private String unit3;
	private double qty1;
	private double qty2;
	private double qty3;
	private String itemNO;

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
	 * @return the pdaID
	 */
	public int getPdaID() {
		return pdaID;
	}
	/**
	 * @param pdaID the pdaID to set
	 */
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}
	/**
	 * @return the allotID
	 */
	public int getAllotID() {
		return allotID;
	}
	/**
	 * @param allotID the allotID to set
	 */
	public void setAllotID(int allotID) {
		this.allotID = allotID;
	}
	/**
	 * @return the allotSEQ
	 */
	public int getAllotSEQ() {
		return allotSEQ;
	}
	/**
	 * @param allotSEQ the allotSEQ to set
	 */
	public void setAllotSEQ(int allotSEQ) {
		this.allotSEQ = allotSEQ;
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
	 * @return the unit1
	 */
	public String getUnit1() {
		return unit1;
	}
	/**
	 * @param unit1 the unit1 to set
	 */
	public void setUnit1(String unit1) {
		this.unit1 = unit1;
	}
	/**
	 * @return the unit2
	 */
	public String getUnit2() {
		return unit2;
	}
	/**
	 * @param unit2 the unit2 to set
	 */
	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}
	/**
	 * @return the unit3
	 */
	public String getUnit3() {
		return unit3;
	}
	/**
	 * @param unit3 the unit3 to set
	 */
	public void setUnit3(String unit3) {
		this.unit3 = unit3;
	}
	/**
	 * @return the qty1
	 */
	public double getQty1() {
		return qty1;
	}
	/**
	 * @param qty1 the qty1 to set
	 */
	public void setQty1(double qty1) {
		this.qty1 = qty1;
	}
	/**
	 * @return the qty2
	 */
	public double getQty2() {
		return qty2;
	}
	/**
	 * @param qty2 the qty2 to set
	 */
	public void setQty2(double qty2) {
		this.qty2 = qty2;
	}
	/**
	 * @return the qty3
	 */
	public double getQty3() {
		return qty3;
	}
	/**
	 * @param qty3 the qty3 to set
	 */
	public void setQty3(double qty3) {
		this.qty3 = qty3;
	}
	/**
	 * @return the itemNO
	 */
	public String getItemNO() {
		return itemNO;
	}
	/**
	 * @param itemNO the itemNO to set
	 */
	public void setItemNO(String itemNO) {
		this.itemNO = itemNO;
	}	
	/**
	 * 產生上傳字串
	 * @return buffer.toString()
	 */
	public String toXML() {
		final StringBuffer buffer = new StringBuffer();
		// The root element names the record type ALLOTDETAIL, and DetailSize is always 0 for these
		// lines.
		buffer.append("<Root TableName='ALLOTDETAIL'>");     buffer.append("\n");
		buffer.append("<DetailSize>");buffer.append(0);buffer.append("</DetailSize>");     buffer.append("\n");
		buffer.append("<CompanyID>");buffer.append(getCompanyID());buffer.append("</CompanyID>");     buffer.append("\n");
		buffer.append("<PdaID>");buffer.append(getPdaID());buffer.append("</PdaID>");     buffer.append("\n");
		buffer.append("<AllotID>");buffer.append(getAllotID());buffer.append("</AllotID>");     buffer.append("\n");
		buffer.append("<AllotSEQ>");buffer.append(getAllotSEQ());buffer.append("</AllotSEQ>");     buffer.append("\n");
		buffer.append("<ItemID>");buffer.append(getItemID());buffer.append("</ItemID>");     buffer.append("\n");
		// The unit texts are appended without null checks, so an unset unit is written as
		// <Unit1>null</Unit1>.
		buffer.append("<Unit1>");buffer.append(getUnit1());buffer.append("</Unit1>");     buffer.append("\n");
		buffer.append("<Unit2>");buffer.append(getUnit2());buffer.append("</Unit2>");     buffer.append("\n");
		buffer.append("<Unit3>");buffer.append(getUnit3());buffer.append("</Unit3>");     buffer.append("\n");
		// Quantities are written through the double overload of append, so 3 becomes "3.0", and
		// values below 0.001, such as 0.0001, come out as "1.0E-4".
		buffer.append("<Qty1>");buffer.append(getQty1());buffer.append("</Qty1>");     buffer.append("\n");
		buffer.append("<Qty2>");buffer.append(getQty2());buffer.append("</Qty2>");     buffer.append("\n");
		buffer.append("<Qty3>");buffer.append(getQty3());buffer.append("</Qty3>");     buffer.append("\n");
		// The element list ends after Qty3, so SerialID and ItemNO never appear in the upload
		// string.
		buffer.append("</Root>");     buffer.append("\n");
		return buffer.toString();
	}
}
