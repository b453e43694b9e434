package com.torbeno.core.util;

/**
 * Splits a "CODE:message" reply at its first colon.
 */
public class HttpMessage {
	private String returnCode;
	private String returnMessage;

	/**
	 * Parses the trimmed text. Returns false for null or for text without a colon; the code and
	 * message of an earlier parse are cleared either way.
	 */
	public boolean parseMessage(String text) {
		returnCode = null;
		returnMessage = null;
		if (text == null) {
			return false;
		}
		String s = text.trim();
		int idx = s.indexOf(':');
		if (idx < 0) {
			return false;
		}
		returnCode = s.substring(0, idx);
		returnMessage = s.substring(idx + 1);
		return true;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}
}
