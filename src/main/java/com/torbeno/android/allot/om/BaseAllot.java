/*
 * Describes one transfer record kept in a per-company SQLite table and turns it into an upload
 * string. The create, index and drop methods all build on getTableName, which appends the
 * inherited getTableCompanyID value, so for a given company id they all target the same physical
 * table. The projection array and its index constants fix the order in which a query cursor's
 * columns are read, and getCreateCMD declares the same eleven columns in that same order. A caller
 * has to run getCreateCMD before getCreateIndexCMD, since the index names the table it is built
 * on. toXML reads the fields through the getters and writes every one of them except the serial id
 * and the upload flag.
 */
package com.torbeno.android.allot.om;

import com.torbeno.core.Constant;
import com.torbeno.core.om.BaseOM;

import java.util.Date;
import java.util.HashMap;

/**
 * 平板調撥檔物件
 */
 abstract public class BaseAllot extends BaseOM<Allot> {
	private static final long serialVersionUID = -248767315610571451L;
	/** 資料表名稱*/
	public static final String TABLE_NAME = "Allot";
	/** 資料表中文註解*/
	public static final String TABLE_CH_NAME = "平板調撥檔";
	/** 資料表欄位，SerialID*/
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** 資料表欄位，ViewOrder*/
	public static final String COLUMN_NAME_VIEWORDER = "ViewOrder";
	/** 資料表欄位，公司別*/
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** 資料表欄位，平板機代號*/
	public static final String COLUMN_NAME_PDAID = "PdaID";
	/** 資料表欄位，調撥單號*/
	public static final String COLUMN_NAME_ALLOTID = "AllotID";
	/** 資料表欄位，業務日期*/
	public static final String COLUMN_NAME_DT = "DT";
	/** 資料表欄位，人員編號*/
	public static final String COLUMN_NAME_USERNO = "UserNO";
	/** 資料表欄位，實際調撥日期*/
	public static final String COLUMN_NAME_ALLOTDT = "AllotDT";

	/** 資料表欄位，出貨庫別*/
	public static final String COLUMN_NAME_OUTWAREID = "OutwareID";

	/** 資料表欄位，進貨庫別*/
	public static final String COLUMN_NAME_INWAREID = "InwareID";

	/** 資料表欄位，上傳標記(Y:已上傳 N:尚未上傳)*/
	public static final String COLUMN_NAME_UPLOADFLAG = "UploadFlag";
	/**
	 * 查詢欄位: Allot
	 */
	protected static final String[] READ_ALLOT_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, // 0
		COLUMN_NAME_VIEWORDER, // 1
		COLUMN_NAME_COMPANYID, // 2
		COLUMN_NAME_PDAID, // 3
		COLUMN_NAME_ALLOTID, // 4
		COLUMN_NAME_DT, // 5
		COLUMN_NAME_USERNO, // 6
		COLUMN_NAME_ALLOTDT, // 7
		COLUMN_NAME_OUTWAREID, // 8
		COLUMN_NAME_INWAREID, // 9
		COLUMN_NAME_UPLOADFLAG, // 10
	};
	/**
	 * Each constant is the position of its column in READ_ALLOT_PROJECTION. Adding, removing or
	 * reordering a column in that array means renumbering these constants too, or a cursor read by
	 * index returns the wrong column.
	 */
	protected static final int READ_ALLOT_SERIALID_INDEX = 0;
	protected static final int READ_ALLOT_VIEWORDER_INDEX = 1;
	protected static final int READ_ALLOT_COMPANYID_INDEX = 2;
	protected static final int READ_ALLOT_PDAID_INDEX = 3;
	protected static final int READ_ALLOT_ALLOTID_INDEX = 4;
	protected static final int READ_ALLOT_DT_INDEX = 5;
	protected static final int READ_ALLOT_USERNO_INDEX = 6;
	protected static final int READ_ALLOT_ALLOTDT_INDEX = 7;
	protected static final int READ_ALLOT_OUTWAREID_INDEX = 8;
	protected static final int READ_ALLOT_INWAREID_INDEX = 9;
	protected static final int READ_ALLOT_UPLOADFLAG_INDEX = 10;
	/**	資料表欄位，UploadFlag，Y:已上傳*/
	public static final String UPLOADFLAG_Y= "Y"; 
	/**	資料表欄位，UploadFlag，N:未上傳*/
	public static final String UPLOADFLAG_N= "N"; 

	/**
	 * Package-private map in which each column name is keyed to itself, so a lookup of "AllotID"
	 * returns "AllotID".
	 */
	HashMap<String, String> projectionMap;
	/**
	 * 建構子
	 */
	public BaseAllot() {
		// Each object builds its own map, and the eleven puts below match READ_ALLOT_PROJECTION
		// entry for entry.
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_VIEWORDER, COLUMN_NAME_VIEWORDER);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_PDAID, COLUMN_NAME_PDAID);
		projectionMap.put(COLUMN_NAME_ALLOTID, COLUMN_NAME_ALLOTID);
		projectionMap.put(COLUMN_NAME_DT, COLUMN_NAME_DT);
		projectionMap.put(COLUMN_NAME_USERNO, COLUMN_NAME_USERNO);
		projectionMap.put(COLUMN_NAME_ALLOTDT, COLUMN_NAME_ALLOTDT);
		projectionMap.put(COLUMN_NAME_OUTWAREID, COLUMN_NAME_OUTWAREID);
		projectionMap.put(COLUMN_NAME_INWAREID, COLUMN_NAME_INWAREID);
		projectionMap.put(COLUMN_NAME_UPLOADFLAG, COLUMN_NAME_UPLOADFLAG);
	}
	/**
	 * 取得資料庫的實際資料表名稱
	 * @return the tableName
	 */
	public String getTableName(){
		// Example: if getTableCompanyID() yields 12, the result is "Allot_12". Each company
		// therefore gets its own table, and every SQL string below depends on what
		// getTableCompanyID returns at the moment it is called.
		return TABLE_NAME+"_"+getTableCompanyID();
	}

	/**
	 * 取得建立資料表SQL語法
	 * @return String
	 */
	public String getCreateCMD() {
        final StringBuffer buffer = new StringBuffer();
        // Because of IF NOT EXISTS, a rerun does nothing once the table exists. A column added
        // here therefore does not reach a table already created until that table is dropped and
        // created again.
        buffer.append("CREATE TABLE IF NOT EXISTS ");
        buffer.append(getTableName());
        buffer.append(" (");
        // SerialID is the SQLite row key and AUTOINCREMENT fills it on insert. The trailing
        // numbers on these lines equal the index constants, so the column order here has to stay
        // in step with the projection.
        buffer.append(COLUMN_NAME_SERIALID+" INTEGER PRIMARY KEY AUTOINCREMENT"); // 0
        buffer.append(","+COLUMN_NAME_VIEWORDER+" INTEGER"); 			// 1
        buffer.append(","+COLUMN_NAME_COMPANYID+" INTEGER"); 			// 2
        buffer.append(","+COLUMN_NAME_PDAID+" INTEGER"); 				// 3
        buffer.append(","+COLUMN_NAME_ALLOTID+" INTEGER"); 				// 4
        // DT, UserNO, AllotDT and UploadFlag are declared TEXT, so the two Date fields of this
        // object are held in the table as text rather than as dates.
        buffer.append(","+COLUMN_NAME_DT+" TEXT"); 					// 5
        buffer.append(","+COLUMN_NAME_USERNO+" TEXT"); 				// 6
        buffer.append(","+COLUMN_NAME_ALLOTDT+" TEXT"); 				// 7
        buffer.append(","+COLUMN_NAME_OUTWAREID+" INTEGER"); 			// 8
        buffer.append(","+COLUMN_NAME_INWAREID+" INTEGER"); 			// 9
        buffer.append(","+COLUMN_NAME_UPLOADFLAG+" TEXT"); 			// 10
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
        // The index name is the table name with "P1" appended, for example "Allot_12P1", so each
        // company table gets its own distinct index name.
        buffer.append("P1 ON ");
        buffer.append(getTableName());
        buffer.append(" (");
        // The composite index runs CompanyID, PdaID, AllotID in that order, which lets SQLite use
        // it for filters on CompanyID, on CompanyID plus PdaID, or on all three.
        buffer.append(COLUMN_NAME_COMPANYID);
        buffer.append(","+COLUMN_NAME_PDAID);
        buffer.append(","+COLUMN_NAME_ALLOTID);
        buffer.append(");");
		// The return type allows several statements, but this type supplies exactly one.
		return new String[]{buffer.toString()};
	}
	/**
	 * 取得刪除資料表SQL語法
	 * @return String
	 */
	public String getDropCMD() {
        final StringBuffer buffer = new StringBuffer();
        // With IF EXISTS, dropping a table that was never created runs without raising an SQL
        // error.
        buffer.append("DROP TABLE IF EXISTS ");
        buffer.append(getTableName());
        return buffer.toString();
    }
	/**
	 * The fields mirror the eleven columns. The int fields start at 0 and the Date and String
	 * fields start at null until a setter or a cursor read fills them.
	 */
	private long serialID;
	private int viewOrder;
	private int companyID;
	private int pdaID;
	private int allotID;
	private Date DT;
	private String userNO;
	private Date allotDT;
	private int outwareID;
	private int inwareID;
	private String uploadFlag;
	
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
	 * @return the viewOrder
	 */
	public int getViewOrder() {
		return viewOrder;
	}
	/**
	 * @param viewOrder the viewOrder to set
	 */
	public void setViewOrder(int viewOrder) {
		this.viewOrder = viewOrder;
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
	 * @return the dT
	 */
	public Date getDT() {
		return DT;
	}
	/**
	 * @param dT the dT to set
	 */
	public void setDT(Date dT) {
		DT = dT;
	}
	/**
	 * @return the userNO
	 */
	public String getUserNO() {
		return userNO;
	}
	/**
	 * @param userNO the userNO to set
	 */
	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}
	/**
	 * @return the allotDT
	 */
	public Date getAllotDT() {
		return allotDT;
	}
	/**
	 * @param allotDT the allotDT to set
	 */
	public void setAllotDT(Date allotDT) {
		this.allotDT = allotDT;
	}
	/**
	 * @return the outwareID
	 */
	public int getOutwareID() {
		return outwareID;
	}
	/**
	 * @param outwareID the outwareID to set
	 */
	public void setOutwareID(int outwareID) {
		this.outwareID = outwareID;
	}
	/**
	 * @return the inwareID
	 */
	public int getInwareID() {
		return inwareID;
	}
	/**
	 * @param inwareID the inwareID to set
	 */
	public void setInwareID(int inwareID) {
		this.inwareID = inwareID;
	}
	/**
	 * @return the uploadFlag
	 */
	public String getUploadFlag() {
		return uploadFlag;
	}
	/**
	 * @param uploadFlag the uploadFlag to set
	 */
	public void setUploadFlag(String uploadFlag) {
		this.uploadFlag = uploadFlag;
	}	
	/**
	 * 產生上傳字串
	 * @return buffer.toString()
	 */
	public String toXML() {
		final StringBuffer buffer = new StringBuffer();
		// DetailSize is always written as 0 for this record type.
		buffer.append("<Root TableName='ALLOT'>");     buffer.append("\n");
		buffer.append("<DetailSize>");buffer.append(0);buffer.append("</DetailSize>");     buffer.append("\n");
		buffer.append("<ViewOrder>");buffer.append(getViewOrder());buffer.append("</ViewOrder>");     buffer.append("\n");
		buffer.append("<CompanyID>");buffer.append(getCompanyID());buffer.append("</CompanyID>");     buffer.append("\n");
		buffer.append("<PdaID>");buffer.append(getPdaID());buffer.append("</PdaID>");     buffer.append("\n");
		buffer.append("<AllotID>");buffer.append(getAllotID());buffer.append("</AllotID>");     buffer.append("\n");
		// The DT and AllotDT tags appear only when their date is non-null, so a receiver has to
		// accept either tag being absent. When present, the text comes from
		// Constant.sqliteDF.format.
		if(getDT()!=null){
		buffer.append("<DT>");buffer.append(Constant.sqliteDF.format(getDT()));buffer.append("</DT>");     buffer.append("\n");}
		// UserNO has no null check, and StringBuffer.append writes a null String as the text null,
		// which gives <UserNO>null</UserNO>.
		buffer.append("<UserNO>");buffer.append(getUserNO());buffer.append("</UserNO>");     buffer.append("\n");
		if(getAllotDT()!=null){
		buffer.append("<AllotDT>");buffer.append(Constant.sqliteDF.format(getAllotDT()));buffer.append("</AllotDT>");     buffer.append("\n");}
		buffer.append("<OutwareID>");buffer.append(getOutwareID());buffer.append("</OutwareID>");     buffer.append("\n");
		buffer.append("<InwareID>");buffer.append(getInwareID());buffer.append("</InwareID>");     buffer.append("\n");
		// Every element, including the closing Root, is followed by a newline, so the returned
		// string always ends with "\n".
		buffer.append("</Root>");     buffer.append("\n");
		return buffer.toString();
	}
}
