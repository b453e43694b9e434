/*
 * Copies product rows between a per-company SQLite table and this object's fields, and merges
 * downloaded product records into that table. processDownload parses one record from a string map
 * and, unless told the record is new, calls findByKey to look for a row with the same CompanyID
 * and ItemID; it then picks doInsert or doUpdate. Single-row queries fill this object in place,
 * while list queries build a new Products for each cursor row. Every read takes columns by
 * position 0 to 17 in READ_PRODUCTS_PROJECTION order.
 */
package com.torbeno.android.allot.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.ProcessDownloadInterface;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Status is kept in rid: lookups set 0 on a hit and -1 on a miss, doInsert sets 0 on success, and
 * doUpdate and doDelete store the affected row count, or -1 when it is zero.
 */
public class Products extends BaseProducts implements ProcessDownloadInterface {
	
	private static final long serialVersionUID = 7543792711582753599L;

	@Override
	public boolean processDownload(LikDBAdapter db,Map<String, String> map,boolean key) {
		//如果key为真，则是新插入的
		//如果rid小于零，则是没有找到
		// nothing carries over from the previous record
		setRid(-1);
		setPiece(0);
		setRatio1(0);
		setRatio2(0);
		setRatio3(0);
		setCompanyID(Integer.parseInt(map.get("CompanyID")));
		setItemID(Integer.parseInt(map.get("ItemID")));
		// findByKey overwrites the fields with the stored row and sets SerialID, which doUpdate
		// later needs for its WHERE clause.
		if(!key){
			findByKey(db);
		}
		// String fields are always replaced from the map, even with null, so a field absent from
		// the download clears the stored value on update.
		setItemNO(map.get("ItemNO"));
		setItemNM(map.get("ItemNM"));
		setDimension(map.get("Dimension"));
		// Only surrounding blanks are removed, so " Tools " is stored as "Tools"; a null stays
		// null.
		setClassify(map.get("Classify")==null?null:map.get("Classify").trim());
		// Numbers behave differently from strings: with no "Piece" in the map, a new record keeps
		// the 0 set above, but an existing row whose stored Piece is 12 keeps 12, because
		// findByKey loaded it.
		if(map.get("Piece")!=null)
			setPiece(Double.parseDouble(map.get("Piece")));
		setBarCode(map.get("BarCode"));
		setNewProduct(map.get("NewProduct"));
		setSuplNO(map.get("SuplNO"));
		setUnit(map.get("Unit"));
		setUnit1(map.get("Unit1"));
		setUnit2(map.get("Unit2"));
		setUnit3(map.get("Unit3"));
		if(map.get("Ratio1")!=null)
			setRatio1(Double.parseDouble(map.get("Ratio1")));
		if(map.get("Ratio2")!=null)
			setRatio2(Double.parseDouble(map.get("Ratio2")));
		if(map.get("Ratio3")!=null)
			setRatio3(Double.parseDouble(map.get("Ratio3")));
		
		if(key){//新增
			doInsert(db);
		}else {
			// findByKey sets rid to -1 both when no row matches and when the cursor is null, so
			// either case leads to an insert.
			if(getRid()<0){//Findbykey没有找到
				doInsert(db);
			}else {//找到数据
				doUpdate(db);
			}
		}
		// rid is below zero only when the insert failed, or when the update touched no row.
		return getRid()>=0?true:false;
	}

	@Override
	public Products doInsert(LikDBAdapter db) {
		getdb(db);
		// Bind indices are column positions in the table, not positions in
		// READ_PRODUCTS_PROJECTION.
		DatabaseUtils.InsertHelper insertHelper=db.getInsertHelper(this.getTableName());
		insertHelper.prepareForInsert();
		// Binding starts at column 2, so the first column is never bound here; CompanyID and
		// ItemID sit in positions 2 and 3.
		insertHelper.bind(2, getCompanyID());
		insertHelper.bind(3, getItemID());
		insertHelper.bind(4, getItemNO());
		insertHelper.bind(5, getItemNM());
		insertHelper.bind(6, getDimension());
		insertHelper.bind(7, getClassify());
		insertHelper.bind(8, getPiece());
		insertHelper.bind(9, getBarCode());
		insertHelper.bind(10, getNewProduct());
		insertHelper.bind(11, getSuplNO());
		insertHelper.bind(12, getUnit());
		insertHelper.bind(13, getUnit1());
		insertHelper.bind(14, getUnit2());
		insertHelper.bind(15, getUnit3());
		insertHelper.bind(16, getRatio1());
		insertHelper.bind(17, getRatio2());
		insertHelper.bind(18, getRatio3());
		// execute returns the new row id, or -1 when the insert fails.
		long r=insertHelper.execute();
		if(r!=-1){
			// rid becomes 0 rather than the row id, and a failed insert leaves rid unchanged, so
			// callers must set rid to -1 beforehand to detect failure, as processDownload does.
			setRid(0);
		}
		return this;
	}

	@Override
	public Products doUpdate(LikDBAdapter db) {
		SQLiteDatabase rDB=getdb(db);
        // CompanyID, ItemID and SerialID are not written, so an update never moves a row to
        // another key.
        ContentValues values = new ContentValues();
        values.put("ItemNO", getItemNO());
        values.put("ItemNM", getItemNM());
        values.put("Dimension", getDimension());
        values.put("Classify", getClassify());
        values.put("Piece", getPiece());
        values.put("BarCode", getBarCode());
        values.put("NewProduct", getNewProduct());
        values.put("SuplNO", getSuplNO());
        values.put("Unit", getUnit());
        values.put("Unit1", getUnit1());
        values.put("Unit2", getUnit2());
        values.put("Unit3", getUnit3());
        values.put("Ratio1", getRatio1());
        values.put("Ratio2", getRatio2());
        values.put("Ratio3", getRatio3());
        String [] whereArgs=new String[1];
        // SerialID must already be loaded, by findByKey or queryBySerialID; otherwise the update
        // may match no row.
        whereArgs[0]=String.valueOf(getSerialID());
        long l=rDB.update(getTableName(), values, "SerialID=?", whereArgs);
        // rid holds the number of changed rows, so one matching row gives 1; zero rows is turned
        // into -1 so that a miss is negative like elsewhere.
        setRid(l);
        if(l==0){
        	setRid(-1);
        }
        closedb(db);
		return this;
	}

	@Override
	public Products doDelete(LikDBAdapter db) {
		SQLiteDatabase rDB=getdb(db);
		// SerialID is written into the SQL as a number, so no whereArgs are needed.
		String where="SerialID="+getSerialID();
		if(isDebug)
			Log.d(TAG,where);
		// Passing a null whereArgs is fine because the condition has no placeholders.
		int r=rDB.delete(getTableName(), where, null);
		setRid(r);
		if(r==0){
			setRid(-1);
		}
		closedb(db);
		return this;
	}

	@Override
	public Products findByKey(LikDBAdapter db) {
		SQLiteDatabase rDB=getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);
        // Both conditions go into one WHERE clause; appendWhere adds text with no separator, hence
        // the leading " and ".
        qb.appendWhere("CompanyID="+getCompanyID());
        qb.appendWhere(" and ItemID="+getItemID());
        Cursor cursor=qb.query(rDB, READ_PRODUCTS_PROJECTION, null, null, null, null,null);
        if(cursor==null){
        	setRid(-1);
        	return this;
        }else if(cursor.moveToFirst()){//如果返回是真
        	// Columns 1 and 2, CompanyID and ItemID, are skipped since they are the search key and
        	// already set.
        	setSerialID(cursor.getInt(0));
        	setItemNO(cursor.getString(3));
        	setItemNM(cursor.getString(4));
        	setDimension(cursor.getString(5));
        	setClassify(cursor.getString(6));
        	setPiece(cursor.getDouble(7));
        	setBarCode(cursor.getString(8));
        	setNewProduct(cursor.getString(9));
        	setSuplNO(cursor.getString(10));
        	setUnit(cursor.getString(11));
        	setUnit1(cursor.getString(12));
        	setUnit2(cursor.getString(13));
        	setUnit3(cursor.getString(14));
        	setRatio1(cursor.getDouble(15));
        	setRatio2(cursor.getDouble(16));
        	setRatio3(cursor.getDouble(17));
        	// rid 0 marks that a row was found; callers such as processDownload test it with
        	// getRid()<0.
        	setRid(0);
        }else{
        	setRid(-1);
        }
        // The cursor is closed before closedb so the database is not released while a cursor still
        // reads from it.
        cursor.close();
        closedb(db);
		return this;
	}

	/**根据主键查找
	 * @param db
	 * @return
	 */
	@Override
	public Products queryBySerialID(LikDBAdapter db) {
		SQLiteDatabase rDB=getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);
        // Unlike findByKey, this lookup also reloads CompanyID and ItemID, since only SerialID is
        // known beforehand.
        qb.appendWhere("SerialID="+getSerialID());
        Cursor cursor=qb.query(rDB, READ_PRODUCTS_PROJECTION, null, null, null, null,null);
        if(cursor==null){
        	setRid(-1);
        	return this;
        }else if(cursor.moveToFirst()){//如果返回是真
        	setSerialID(cursor.getInt(0));
        	setCompanyID(cursor.getInt(1));
        	setItemID(cursor.getInt(2));
        	setItemNO(cursor.getString(3));
        	setItemNM(cursor.getString(4));
        	setDimension(cursor.getString(5));
        	setClassify(cursor.getString(6));
        	setPiece(cursor.getDouble(7));
        	setBarCode(cursor.getString(8));
        	setNewProduct(cursor.getString(9));
        	setSuplNO(cursor.getString(10));
        	setUnit(cursor.getString(11));
        	setUnit1(cursor.getString(12));
        	setUnit2(cursor.getString(13));
        	setUnit3(cursor.getString(14));
        	setRatio1(cursor.getDouble(15));
        	setRatio2(cursor.getDouble(16));
        	setRatio3(cursor.getDouble(17));
        	setRid(0);
        }else{
        	setRid(-1);
        }
        cursor.close();
        closedb(db);
		return this;
	}
	
	
	/**根据货号查找
	 * @param db
	 * @return
	 */
	public Products queryByItemNO(LikDBAdapter db) {
		SQLiteDatabase rDB=getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);
        qb.appendWhere("CompanyID="+getCompanyID());
        // String.valueOf turns a null ItemNO into the text "null", and sqlEscapeString quotes it,
        // so a null searches for that literal item number instead of failing.
        qb.appendWhere(" and ItemNO="+DatabaseUtils.sqlEscapeString(String.valueOf(getItemNO())));
        Cursor cursor=qb.query(rDB, READ_PRODUCTS_PROJECTION, null, null, null, null,null);
        if(cursor==null){
        	setRid(-1);
        	return this;
        }else if(cursor.moveToFirst()){//如果返回是真
        	setSerialID(cursor.getInt(0));
        	setCompanyID(cursor.getInt(1));
        	setItemID(cursor.getInt(2));
        	setItemNO(cursor.getString(3));
        	setItemNM(cursor.getString(4));
        	setDimension(cursor.getString(5));
        	setClassify(cursor.getString(6));
        	setPiece(cursor.getDouble(7));
        	setBarCode(cursor.getString(8));
        	setNewProduct(cursor.getString(9));
        	setSuplNO(cursor.getString(10));
        	setUnit(cursor.getString(11));
        	setUnit1(cursor.getString(12));
        	setUnit2(cursor.getString(13));
        	setUnit3(cursor.getString(14));
        	setRatio1(cursor.getDouble(15));
        	setRatio2(cursor.getDouble(16));
        	setRatio3(cursor.getDouble(17));
        	setRid(0);
        }else{
        	setRid(-1);
        }
        cursor.close();
        closedb(db);
		return this;
	}
	
	/**根据公司编号得到类别
	 * @param db
	 * @return
	 */
	public List<String> queryClassifyByCompanyID(LikDBAdapter db) {
		List<String> lst=new ArrayList<String>();
		String []  projection={"Classify"};
		SQLiteDatabase rDB=getdb(db);
        String [] args={String.valueOf(getCompanyID())};
        // Grouping by Classify makes every category appear once, sorted ascending, and rows with a
        // NULL category are left out.
        Cursor cursor=rDB.query(getTableName(), projection, "CompanyID=? AND Classify IS NOT NULL",
        		args , "Classify",null,"Classify asc");
        // With no rows the method returns an empty list, never null.
        if(cursor!=null&&cursor.getCount()>0){
        	cursor.moveToFirst();
        	do {
        		lst.add(cursor.getString(0));
			} while (cursor.moveToNext());
        }
        cursor.close();
        closedb(db);
		return lst;
	}

	
	/**根据类别和供应商得到产品对象
	 * @param db
	 * @return
	 */
	public List<Products> queryProductsByClassifySuppliers(LikDBAdapter db) {
		List<Products> lst=new ArrayList<Products>();
		SQLiteDatabase rDB=getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);
        qb.appendWhere("CompanyID="+getCompanyID());
        // A null or blank category means no category filter; for example Classify " " lists every
        // product of the company.
        if(getClassify()!=null&&!getClassify().trim().equals("")){
        	qb.appendWhere(" and Classify="+DatabaseUtils.sqlEscapeString(getClassify()));
        }
        // The supplier filter follows the same rule, so with both values blank the result is every
        // product of the company, ordered by ItemNO.
        if(getSuplNO()!=null&&!getSuplNO().trim().equals("")){
        	qb.appendWhere(" and SuplNO="+DatabaseUtils.sqlEscapeString(getSuplNO()));
        }
        Cursor cursor=qb.query(rDB, READ_PRODUCTS_PROJECTION, null, null, null, null,
        		"ItemNO asc");
        if(cursor!=null&&cursor.getCount()>0){
        	cursor.moveToFirst();
        	do {
        		// Each row gets a fresh object, so this object's fields stay as they were and can
        		// be reused as the filter.
        		Products prd=new Products();
        		prd.setSerialID(cursor.getInt(0));
        		prd.setCompanyID(cursor.getInt(1));
        		prd.setItemID(cursor.getInt(2));
        		prd.setItemNO(cursor.getString(3));
        		prd.setItemNM(cursor.getString(4));
        		prd.setDimension(cursor.getString(5));
        		prd.setClassify(cursor.getString(6));
        		prd.setPiece(cursor.getDouble(7));
        		prd.setBarCode(cursor.getString(8));
        		prd.setNewProduct(cursor.getString(9));
        		prd.setSuplNO(cursor.getString(10));
        		prd.setUnit(cursor.getString(11));
        		prd.setUnit1(cursor.getString(12));
        		prd.setUnit2(cursor.getString(13));
        		prd.setUnit3(cursor.getString(14));
        		prd.setRatio1(cursor.getDouble(15));
        		prd.setRatio2(cursor.getDouble(16));
        		prd.setRatio3(cursor.getDouble(17));
        		prd.setRid(0);
        		lst.add(prd);
        	} while (cursor.moveToNext());
        }
        cursor.close();
        closedb(db);
        
        return lst;
	}

	/**根据新品得到产品对象
	 * @param db
	 * @return
	 */
	public List<Products> getProductsByNew(LikDBAdapter db) {
		List<Products> lst=new ArrayList<Products>();
		SQLiteDatabase rDB=getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);
        qb.appendWhere("CompanyID="+getCompanyID());
        // A null NewProduct becomes the text "null", so only rows holding that literal text match.
        qb.appendWhere(" and NewProduct="+DatabaseUtils.sqlEscapeString(String.valueOf(getNewProduct())));
        Cursor cursor=qb.query(rDB, READ_PRODUCTS_PROJECTION, null, null, null, null,
        		"ItemNO asc");
        if(cursor!=null&&cursor.getCount()>0){
        	cursor.moveToFirst();
        	do {
        		Products prd=new Products();
        		prd.setSerialID(cursor.getInt(0));
        		prd.setCompanyID(cursor.getInt(1));
        		prd.setItemID(cursor.getInt(2));
        		prd.setItemNO(cursor.getString(3));
        		prd.setItemNM(cursor.getString(4));
        		prd.setDimension(cursor.getString(5));
        		prd.setClassify(cursor.getString(6));
        		prd.setPiece(cursor.getDouble(7));
        		prd.setBarCode(cursor.getString(8));
        		prd.setNewProduct(cursor.getString(9));
        		prd.setSuplNO(cursor.getString(10));
        		prd.setUnit(cursor.getString(11));
        		prd.setUnit1(cursor.getString(12));
        		prd.setUnit2(cursor.getString(13));
        		prd.setUnit3(cursor.getString(14));
        		prd.setRatio1(cursor.getDouble(15));
        		prd.setRatio2(cursor.getDouble(16));
        		prd.setRatio3(cursor.getDouble(17));
        		prd.setRid(0);
        		lst.add(prd);
        	} while (cursor.moveToNext());
        }
        cursor.close();
        closedb(db);
		
		return lst;
	}

	/**根据关键字得到产品对象
	 * @param db
	 * @return
	 */
	public List<Products>  getProductsByKeyWord(LikDBAdapter db) {
		List<Products> lst=new ArrayList<Products>();
		SQLiteDatabase rDB=getdb(db);
		// The set drops rows repeated by the join, for example one product with three matching
		// units. It keeps the ItemNO order of the SQL; the SerialID tells products apart.
		TreeSet<Products> ts = new TreeSet<Products>(
				 new Comparator<Products>() {
				  public int compare(Products o1, Products o2) {
				  // String.valueOf lets a null ItemNO compare as "null" instead of throwing inside
				  // the set.
				  int byItemNO = String.valueOf(o1.getItemNO()).compareTo(String.valueOf(o2.getItemNO()));
				  return byItemNO != 0 ? byItemNO : Long.compare(o1.getSerialID(), o2.getSerialID());
				 }
				 });
		
		String sql=null;
		// Without a barcode, only the products table is searched; with one, products are joined to
		// their unit rows, whose barcodes are searched instead.
		if(getBarCode()==null){
			// The column prefix Products_ plus db.getCompanyID() must name the same table as
			// getTableName(). ItemNO matches by prefix and ItemNM anywhere: ItemNO "AB" finds
			// "AB12", and ItemNM "bolt" finds "Hex bolt M8". Each filter that is null is dropped.
			sql="select * from "+getTableName()+" where Products_"+db.getCompanyID()+".CompanyID=?"+
				(getItemNO()==null?"":" and ItemNO like "+DatabaseUtils.sqlEscapeString(getItemNO()+"%"))+
				(getItemNM()==null?"":" and ItemNM like "+DatabaseUtils.sqlEscapeString("%"+getItemNM()+"%"))+
				(getClassify()==null?"":" and Classify="+DatabaseUtils.sqlEscapeString(getClassify()))+" order by "+getTableName()+".ItemNO";
		}else{
			// The barcode matches as a suffix: "123" finds a unit barcode "9876123". CompanyID and
			// ItemID join every unit row to its product.
			sql="select * from "+getTableName()+",PrdtUnits_"+db.getCompanyID()+" " +
					"where Products_"+db.getCompanyID()+".CompanyID=PrdtUnits_"+db.getCompanyID()+".CompanyID and " +
							"Products_"+db.getCompanyID()+".ItemID=PrdtUnits_"+db.getCompanyID()+".ItemID and " +
									"PrdtUnits_"+db.getCompanyID()+".BarCode like "+DatabaseUtils.sqlEscapeString("%"+getBarCode())+
									(getClassify()==null?"":" and Classify="+DatabaseUtils.sqlEscapeString(getClassify()))+ 
									" and Products_"+db.getCompanyID()+".CompanyID=?"+
									" order by "+getTableName()+".ItemNO";
		}
		Log.d(TAG, sql);
		 // Each SQL form has exactly one placeholder, the CompanyID, taken from this object rather
		 // than from db.
		 String [] args={String.valueOf(getCompanyID())};
       Cursor cursor=rDB.rawQuery(sql, args);
       if(cursor!=null&&cursor.getCount()>0){
       	cursor.moveToFirst();
       	do {
       		Products prd=new Products();
       		// select * returns the products table's columns first because it is listed first in
       		// FROM, so positions 0 to 17 still hold product fields in the join.
       		prd.setSerialID(cursor.getInt(0));
       		prd.setCompanyID(cursor.getInt(1));
       		prd.setItemID(cursor.getInt(2));
       		prd.setItemNO(cursor.getString(3));
       		prd.setItemNM(cursor.getString(4));
       		prd.setDimension(cursor.getString(5));
       		prd.setClassify(cursor.getString(6));
       		prd.setPiece(cursor.getDouble(7));
       		prd.setBarCode(cursor.getString(8));
       		prd.setNewProduct(cursor.getString(9));
       		prd.setSuplNO(cursor.getString(10));
       		prd.setUnit(cursor.getString(11));
       		prd.setUnit1(cursor.getString(12));
       		prd.setUnit2(cursor.getString(13));
       		prd.setUnit3(cursor.getString(14));
       		prd.setRatio1(cursor.getDouble(15));
       		prd.setRatio2(cursor.getDouble(16));
       		prd.setRatio3(cursor.getDouble(17));
       		prd.setRid(0);
       		ts.add(prd);
       	} while (cursor.moveToNext());
       }
       cursor.close();
       closedb(db);
       // Copying out of the set gives the list in ItemNO order with the repeats removed.
       for(Products products:ts){
    	   lst.add(products);
       }
		return lst;
	}
	
	/**根据条码得到产品对象
	 * @param db
	 * @return
	 */
	public Products getProductsByBarCode(LikDBAdapter db) {
		SQLiteDatabase rDB=getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        qb.setProjectionMap(projectionMap);
        // The match is exact and ignores CompanyID, so a barcode shared by two companies loads
        // whichever row comes first.
        qb.appendWhere("BarCode="+DatabaseUtils.sqlEscapeString(String.valueOf(getBarCode())));
        Cursor cursor=qb.query(rDB, READ_PRODUCTS_PROJECTION, null, null, null, null,null);
        if(cursor==null){
        	setRid(-1);
        	return this;
        }else if(cursor.moveToFirst()){//如果返回是真
        	setSerialID(cursor.getInt(0));
        	setCompanyID(cursor.getInt(1));
        	setItemID(cursor.getInt(2));
        	setItemNO(cursor.getString(3));
        	setItemNM(cursor.getString(4));
        	setDimension(cursor.getString(5));
        	setClassify(cursor.getString(6));
        	setPiece(cursor.getDouble(7));
        	setBarCode(cursor.getString(8));
        	setNewProduct(cursor.getString(9));
        	setSuplNO(cursor.getString(10));
        	setUnit(cursor.getString(11));
        	setUnit1(cursor.getString(12));
        	setUnit2(cursor.getString(13));
        	setUnit3(cursor.getString(14));
        	setRatio1(cursor.getDouble(15));
        	setRatio2(cursor.getDouble(16));
        	setRatio3(cursor.getDouble(17));
        	setRid(0);
        }else{
        	setRid(-1);
        }
        cursor.close();
        closedb(db);
		return this;
	}
}
