package com.torbeno.android.allot.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * Products table object: the columns of Products_companyID.
 */
abstract public class BaseProducts extends BaseOM<Products> {
	private static final long serialVersionUID = -8229497326511274569L;
	/** table name */
	public static final String TABLE_NAME = "Products";
	/** column SerialID */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** column: company */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/** column: product id */
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/** column: product number */
	public static final String COLUMN_NAME_ITEMNO = "ItemNO";
	/** column: product name */
	public static final String COLUMN_NAME_ITEMNM = "ItemNM";
	/** column: dimension */
	public static final String COLUMN_NAME_DIMENSION = "Dimension";
	/** column: category */
	public static final String COLUMN_NAME_CLASSIFY = "Classify";
	/** column: pieces */
	public static final String COLUMN_NAME_PIECE = "Piece";
	/** column: barcode */
	public static final String COLUMN_NAME_BARCODE = "BarCode";
	/** column: new product (Y = new) */
	public static final String COLUMN_NAME_NEWPRODUCT = "NewProduct";
	/** column: supplier number (Suppliers.SupplierNO) */
	public static final String COLUMN_NAME_SUPLNO = "SuplNO";
	/** column: base unit */
	public static final String COLUMN_NAME_UNIT = "Unit";
	/** column: unit 1 */
	public static final String COLUMN_NAME_UNIT1 = "Unit1";
	/** column: unit 2 */
	public static final String COLUMN_NAME_UNIT2 = "Unit2";
	/** column: unit 3 */
	public static final String COLUMN_NAME_UNIT3 = "Unit3";
	/** column: unit 1 in base units */
	public static final String COLUMN_NAME_RATIO1 = "Ratio1";
	/** column: unit 2 in base units */
	public static final String COLUMN_NAME_RATIO2 = "Ratio2";
	/** column: unit 3 in base units */
	public static final String COLUMN_NAME_RATIO3 = "Ratio3";
	/**
	 * Columns read by the queries, in cursor order.
	 */
	protected static final String[] READ_PRODUCTS_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, // 0
		COLUMN_NAME_COMPANYID, // 1
		COLUMN_NAME_ITEMID, // 2
		COLUMN_NAME_ITEMNO, // 3
		COLUMN_NAME_ITEMNM, // 4
		COLUMN_NAME_DIMENSION, // 5
		COLUMN_NAME_CLASSIFY, // 6
		COLUMN_NAME_PIECE, // 7
		COLUMN_NAME_BARCODE, // 8
		COLUMN_NAME_NEWPRODUCT, // 9
		COLUMN_NAME_SUPLNO, // 10
		COLUMN_NAME_UNIT, // 11
		COLUMN_NAME_UNIT1, // 12
		COLUMN_NAME_UNIT2, // 13
		COLUMN_NAME_UNIT3, // 14
		COLUMN_NAME_RATIO1, // 15
		COLUMN_NAME_RATIO2, // 16
		COLUMN_NAME_RATIO3, // 17
	};
	/**
	 * Maps each column name to itself, for the eighteen columns of the projection.
	 */
	HashMap<String, String> projectionMap;
	/**
	 * Fills the projection map.
	 */
	public BaseProducts() {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_ITEMNO, COLUMN_NAME_ITEMNO);
		projectionMap.put(COLUMN_NAME_ITEMNM, COLUMN_NAME_ITEMNM);
		projectionMap.put(COLUMN_NAME_DIMENSION, COLUMN_NAME_DIMENSION);
		projectionMap.put(COLUMN_NAME_CLASSIFY, COLUMN_NAME_CLASSIFY);
		projectionMap.put(COLUMN_NAME_PIECE, COLUMN_NAME_PIECE);
		projectionMap.put(COLUMN_NAME_BARCODE, COLUMN_NAME_BARCODE);
		projectionMap.put(COLUMN_NAME_NEWPRODUCT, COLUMN_NAME_NEWPRODUCT);
		projectionMap.put(COLUMN_NAME_SUPLNO, COLUMN_NAME_SUPLNO);
		projectionMap.put(COLUMN_NAME_UNIT, COLUMN_NAME_UNIT);
		projectionMap.put(COLUMN_NAME_UNIT1, COLUMN_NAME_UNIT1);
		projectionMap.put(COLUMN_NAME_UNIT2, COLUMN_NAME_UNIT2);
		projectionMap.put(COLUMN_NAME_UNIT3, COLUMN_NAME_UNIT3);
		projectionMap.put(COLUMN_NAME_RATIO1, COLUMN_NAME_RATIO1);
		projectionMap.put(COLUMN_NAME_RATIO2, COLUMN_NAME_RATIO2);
		projectionMap.put(COLUMN_NAME_RATIO3, COLUMN_NAME_RATIO3);
	}
	/**
	 * Name of the company's table, e.g. "Products_5"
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
		// Column order follows the projection, 0 to 17.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append(COLUMN_NAME_SERIALID+" INTEGER PRIMARY KEY AUTOINCREMENT"); // 0
		buffer.append(","+COLUMN_NAME_COMPANYID+" INTEGER"); // 1
		buffer.append(","+COLUMN_NAME_ITEMID+" INTEGER"); // 2
		buffer.append(","+COLUMN_NAME_ITEMNO+" TEXT"); // 3
		buffer.append(","+COLUMN_NAME_ITEMNM+" TEXT"); // 4
		buffer.append(","+COLUMN_NAME_DIMENSION+" TEXT"); // 5
		buffer.append(","+COLUMN_NAME_CLASSIFY+" TEXT"); // 6
		buffer.append(","+COLUMN_NAME_PIECE+" REAL"); // 7
		buffer.append(","+COLUMN_NAME_BARCODE+" TEXT"); // 8
		buffer.append(","+COLUMN_NAME_NEWPRODUCT+" TEXT"); // 9
		buffer.append(","+COLUMN_NAME_SUPLNO+" TEXT"); // 10
		buffer.append(","+COLUMN_NAME_UNIT+" TEXT"); // 11
		buffer.append(","+COLUMN_NAME_UNIT1+" TEXT"); // 12
		buffer.append(","+COLUMN_NAME_UNIT2+" TEXT"); // 13
		buffer.append(","+COLUMN_NAME_UNIT3+" TEXT"); // 14
		buffer.append(","+COLUMN_NAME_RATIO1+" REAL"); // 15
		buffer.append(","+COLUMN_NAME_RATIO2+" REAL"); // 16
		buffer.append(","+COLUMN_NAME_RATIO3+" REAL"); // 17
		buffer.append(");");
		return buffer.toString();
	}
	/**
	 * SQL that creates the index
	 * @return String
	 */
	public String[] getCreateIndexCMD() {
		// "Products_5P1" on CompanyID and ItemID, the key of findByKey.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE  INDEX IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append("P1 ON ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append(COLUMN_NAME_COMPANYID);
		buffer.append(","+COLUMN_NAME_ITEMID);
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
	private int itemID;
	private String itemNO;
	private String itemNM;
	private String dimension;
	private String classify;
	private double piece;
	private String barCode;
	private String newProduct;
	private String suplNO;
	private String unit;
	private String unit1;
	private String unit2;
	private String unit3;
	private double ratio1;
	private double ratio2;
	private double ratio3;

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
	 * @return the itemNM
	 */
	public String getItemNM() {
		return itemNM;
	}
	/**
	 * @param itemNM the itemNM to set
	 */
	public void setItemNM(String itemNM) {
		this.itemNM = itemNM;
	}
	/**
	 * @return the dimension
	 */
	public String getDimension() {
		return dimension;
	}
	/**
	 * @param dimension the dimension to set
	 */
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
	/**
	 * @return the classify
	 */
	public String getClassify() {
		return classify;
	}
	/**
	 * @param classify the classify to set
	 */
	public void setClassify(String classify) {
		this.classify = classify;
	}
	/**
	 * @return the piece
	 */
	public double getPiece() {
		return piece;
	}
	/**
	 * @param piece the piece to set
	 */
	public void setPiece(double piece) {
		this.piece = piece;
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
	 * @return the newProduct
	 */
	public String getNewProduct() {
		return newProduct;
	}
	/**
	 * @param newProduct the newProduct to set
	 */
	public void setNewProduct(String newProduct) {
		this.newProduct = newProduct;
	}
	/**
	 * @return the suplNO
	 */
	public String getSuplNO() {
		return suplNO;
	}
	/**
	 * @param suplNO the suplNO to set
	 */
	public void setSuplNO(String suplNO) {
		this.suplNO = suplNO;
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
	 * @return the ratio1
	 */
	public double getRatio1() {
		return ratio1;
	}
	/**
	 * @param ratio1 the ratio1 to set
	 */
	public void setRatio1(double ratio1) {
		this.ratio1 = ratio1;
	}
	/**
	 * @return the ratio2
	 */
	public double getRatio2() {
		return ratio2;
	}
	/**
	 * @param ratio2 the ratio2 to set
	 */
	public void setRatio2(double ratio2) {
		this.ratio2 = ratio2;
	}
	/**
	 * @return the ratio3
	 */
	public double getRatio3() {
		return ratio3;
	}
	/**
	 * @param ratio3 the ratio3 to set
	 */
	public void setRatio3(double ratio3) {
		this.ratio3 = ratio3;
	}
}
