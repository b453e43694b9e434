package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.torbeno.core.LikDBAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * A site (e.g. this tablet) and its parent site, whose server the tablet uses. The
 * table is shared by all companies. Key: SiteName.
 */
public class SiteInfo extends BaseOM<SiteInfo> implements ProcessDownloadInterface {
	private static final long serialVersionUID = 4464771224704068252L;
	/** table name */
	public static final String TABLE_NAME = "SiteInfo";
	/** column SerialID */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** column: site name */
	public static final String COLUMN_NAME_SITENAME = "SiteName";
	/** column: parent site */
	public static final String COLUMN_NAME_PARENT = "Parent";
	/**
	 * Columns read by the queries, in cursor order.
	 */
	protected static final String[] READ_SITEINFO_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, // 0
		COLUMN_NAME_SITENAME, // 1
		COLUMN_NAME_PARENT, // 2
	};
	/** Maps each projected column to itself. */
	HashMap<String, String> projectionMap;

	private long serialID;
	private String siteName;
	private String parent;

	public SiteInfo() {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_SITENAME, COLUMN_NAME_SITENAME);
		projectionMap.put(COLUMN_NAME_PARENT, COLUMN_NAME_PARENT);
	}

	/** Shared table: no company suffix. */
	public String getTableName() {
		return TABLE_NAME;
	}

	public String getCreateCMD() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append(COLUMN_NAME_SERIALID + " INTEGER PRIMARY KEY AUTOINCREMENT"); // 0
		buffer.append("," + COLUMN_NAME_SITENAME + " TEXT"); // 1
		buffer.append("," + COLUMN_NAME_PARENT + " TEXT"); // 2
		buffer.append(");");
		return buffer.toString();
	}

	public String[] getCreateIndexCMD() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE  INDEX IF NOT EXISTS ");
		buffer.append(getTableName());
		buffer.append("P1 ON ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append(COLUMN_NAME_SITENAME);
		buffer.append(");");
		return new String[] { buffer.toString() };
	}

	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	/**
	 * Stores a SiteInfo record (SiteName, Parent) from the log-in reply.
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean key) {
		setRid(-1);
		setSiteName(map.get("SiteName"));
		if (!key) {
			findByKey(db);
		}
		setParent(map.get("Parent"));
		if (key || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	@Override
	public SiteInfo doInsert(LikDBAdapter db) {
		getdb(db);
		DatabaseUtils.InsertHelper ih = db.getInsertHelper(getTableName());
		ih.prepareForInsert();
		ih.bind(2, getSiteName());
		ih.bind(3, getParent());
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
	public SiteInfo doUpdate(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_SITENAME, getSiteName());
		values.put(COLUMN_NAME_PARENT, getParent());
		long result = rDB.update(getTableName(), values, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	@Override
	public SiteInfo doDelete(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		int result = rDB.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	/** Looks up by SiteName; rid 0 on a hit, -1 on a miss. */
	@Override
	public SiteInfo findByKey(LikDBAdapter db) {
		return loadFirst(db, "SiteName=?", new String[] { String.valueOf(getSiteName()) });
	}

	@Override
	public SiteInfo queryBySerialID(LikDBAdapter db) {
		return loadFirst(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	/**
	 * Fills this object with the site named getSiteName(), e.g. to read its parent.
	 */
	public SiteInfo getSiteInfoBySiteName(LikDBAdapter db) {
		return findByKey(db);
	}

	/** Loads the first matching row into this object; rid 0, or -1 when there is none. */
	private SiteInfo loadFirst(LikDBAdapter db, String selection, String[] args) {
		SQLiteDatabase rDB = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		Cursor c = qb.query(rDB, READ_SITEINFO_PROJECTION, selection, args, null, null, null);
		if (c.moveToFirst()) {
			setSerialID(c.getLong(0));
			setSiteName(c.getString(1));
			setParent(c.getString(2));
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	public long getSerialID() {
		return serialID;
	}

	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
