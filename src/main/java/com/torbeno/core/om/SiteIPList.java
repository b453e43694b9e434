package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.torbeno.core.LikDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The address of a site's server by type ("D" = data server): IP, web (HTTP) port
 * and queue (XMPP) port. The table is shared by all companies. Key: SiteName, Type.
 */
public class SiteIPList extends BaseOM<SiteIPList> implements ProcessDownloadInterface {
	private static final long serialVersionUID = -3633808976155713126L;
	/** table name */
	public static final String TABLE_NAME = "SiteIPList";
	/** column SerialID */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/** column: site name */
	public static final String COLUMN_NAME_SITENAME = "SiteName";
	/** column: type (D = data server) */
	public static final String COLUMN_NAME_TYPE = "Type";
	/** column: IP address */
	public static final String COLUMN_NAME_IP = "IP";
	/** column: HTTP port */
	public static final String COLUMN_NAME_WEBPORT = "WebPort";
	/** column: XMPP port */
	public static final String COLUMN_NAME_QUEUEPORT = "QueuePort";
	/**
	 * Columns read by the queries, in cursor order.
	 */
	protected static final String[] READ_SITEIPLIST_PROJECTION = new String[] {
		COLUMN_NAME_SERIALID, // 0
		COLUMN_NAME_SITENAME, // 1
		COLUMN_NAME_TYPE, // 2
		COLUMN_NAME_IP, // 3
		COLUMN_NAME_WEBPORT, // 4
		COLUMN_NAME_QUEUEPORT, // 5
	};
	/** Maps each projected column to itself. */
	HashMap<String, String> projectionMap;

	private long serialID;
	private String siteName;
	private String type;
	private String ip;
	private int webPort;
	private int queuePort;

	public SiteIPList() {
		projectionMap = new HashMap<String, String>();
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_SITENAME, COLUMN_NAME_SITENAME);
		projectionMap.put(COLUMN_NAME_TYPE, COLUMN_NAME_TYPE);
		projectionMap.put(COLUMN_NAME_IP, COLUMN_NAME_IP);
		projectionMap.put(COLUMN_NAME_WEBPORT, COLUMN_NAME_WEBPORT);
		projectionMap.put(COLUMN_NAME_QUEUEPORT, COLUMN_NAME_QUEUEPORT);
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
		buffer.append("," + COLUMN_NAME_TYPE + " TEXT"); // 2
		buffer.append("," + COLUMN_NAME_IP + " TEXT"); // 3
		buffer.append("," + COLUMN_NAME_WEBPORT + " INTEGER"); // 4
		buffer.append("," + COLUMN_NAME_QUEUEPORT + " INTEGER"); // 5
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
		buffer.append("," + COLUMN_NAME_TYPE);
		buffer.append(");");
		return new String[] { buffer.toString() };
	}

	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	/**
	 * Stores a SiteIPList record (SiteName, Type, IP, WebPort, QueuePort) from the log-in reply.
	 */
	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean key) {
		setRid(-1);
		setSiteName(map.get("SiteName"));
		setType(map.get("Type"));
		if (!key) {
			findByKey(db);
		}
		setIp(map.get("IP"));
		setWebPort(Integer.parseInt(map.get("WebPort")));
		setQueuePort(Integer.parseInt(map.get("QueuePort")));
		if (key || getRid() < 0) {
			doInsert(db);
		} else {
			doUpdate(db);
		}
		return getRid() >= 0;
	}

	@Override
	public SiteIPList doInsert(LikDBAdapter db) {
		getdb(db);
		DatabaseUtils.InsertHelper ih = db.getInsertHelper(getTableName());
		ih.prepareForInsert();
		ih.bind(2, getSiteName());
		ih.bind(3, getType());
		ih.bind(4, getIp());
		ih.bind(5, getWebPort());
		ih.bind(6, getQueuePort());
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
	public SiteIPList doUpdate(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_SITENAME, getSiteName());
		values.put(COLUMN_NAME_TYPE, getType());
		values.put(COLUMN_NAME_IP, getIp());
		values.put(COLUMN_NAME_WEBPORT, getWebPort());
		values.put(COLUMN_NAME_QUEUEPORT, getQueuePort());
		long result = rDB.update(getTableName(), values, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	@Override
	public SiteIPList doDelete(LikDBAdapter db) {
		SQLiteDatabase rDB = getdb(db);
		int result = rDB.delete(getTableName(), "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		setRid(result == 0 ? -1 : result);
		closedb(db);
		return this;
	}

	/** Looks up the first row of SiteName and Type; rid 0 on a hit, -1 on a miss. */
	@Override
	public SiteIPList findByKey(LikDBAdapter db) {
		return loadFirst(db, "SiteName=? AND Type=?",
				new String[] { String.valueOf(getSiteName()), String.valueOf(getType()) });
	}

	@Override
	public SiteIPList queryBySerialID(LikDBAdapter db) {
		return loadFirst(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	/**
	 * The addresses of site getSiteName() with type getType(), in stored order; empty if none.
	 */
	public List<SiteIPList> getSiteIPListBySiteNameAndType(LikDBAdapter db) {
		List<SiteIPList> list = new ArrayList<SiteIPList>();
		Cursor c = query(getdb(db), "SiteName=? AND Type=?",
				new String[] { String.valueOf(getSiteName()), String.valueOf(getType()) }, "SerialID asc");
		while (c.moveToNext()) {
			SiteIPList one = new SiteIPList();
			one.read(c);
			list.add(one);
		}
		c.close();
		closedb(db);
		return list;
	}

	/**
	 * The server (type D) of the parent of the named site, or null when none is stored.
	 */
	public static SiteIPList getParentServer(LikDBAdapter db, String siteName) {
		SiteInfo omSN = new SiteInfo();
		omSN.setSiteName(siteName);
		omSN.getSiteInfoBySiteName(db);
		SiteIPList omSIP = new SiteIPList();
		omSIP.setSiteName(omSN.getParent());
		omSIP.setType("D");
		List<SiteIPList> list = omSIP.getSiteIPListBySiteNameAndType(db);
		return list.size() > 0 ? list.get(0) : null;
	}

	/** Loads the first matching row into this object; rid 0, or -1 when there is none. */
	private SiteIPList loadFirst(LikDBAdapter db, String selection, String[] args) {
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

	/** Rows matching the selection, columns in READ_SITEIPLIST_PROJECTION order. */
	private Cursor query(SQLiteDatabase rDB, String selection, String[] args, String orderBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		return qb.query(rDB, READ_SITEIPLIST_PROJECTION, selection, args, null, null, orderBy);
	}

	private void read(Cursor c) {
		setSerialID(c.getLong(0));
		setSiteName(c.getString(1));
		setType(c.getString(2));
		setIp(c.getString(3));
		setWebPort(c.getInt(4));
		setQueuePort(c.getInt(5));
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getWebPort() {
		return webPort;
	}

	public void setWebPort(int webPort) {
		this.webPort = webPort;
	}

	public int getQueuePort() {
		return queuePort;
	}

	public void setQueuePort(int queuePort) {
		this.queuePort = queuePort;
	}
}
