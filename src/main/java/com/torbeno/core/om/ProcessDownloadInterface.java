package com.torbeno.core.om;

import com.torbeno.core.LikDBAdapter;

import java.util.Map;

/**
 * Implemented by the OMs that store downloaded records. The download service keeps one object per
 * table and hands it every record of that table.
 */
public interface ProcessDownloadInterface {
	/**
	 * Stores one record (column name to value; a missing column is absent or null).
	 * @param key true: insert without looking for the row (the table was emptied first);
	 *            false: update the row with the same key, or insert it
	 * @return true when the record was stored
	 */
	boolean processDownload(LikDBAdapter db, Map<String, String> map, boolean key);
}
