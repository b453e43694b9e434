package com.torbeno.core.om;

import java.io.Serializable;
import java.util.Map;

/**
 * The tablet's system profile, as the server sends it at log-in: the system number, the PDA id
 * that keys the tablet's allots, and the edition ("1" is the service edition).
 */
public class SysProfile implements Serializable {
	private static final long serialVersionUID = 1L;
	private String systemNo;
	private int pdaId;
	private String versionInfo;

	/**
	 * Fills the profile from a record's data map (SystemNo, PdaID, VersionInfo).
	 */
	public SysProfile(Map<String,String> map) {
		systemNo = map.get("SystemNo");
		pdaId = Integer.parseInt(map.get("PdaID").trim());
		versionInfo = map.get("VersionInfo");
	}
	public String getSystemNo() {
		return systemNo;
	}
	public int getPdaId() {
		return pdaId;
	}
	public String getVersionInfo() {
		return versionInfo;
	}
}
