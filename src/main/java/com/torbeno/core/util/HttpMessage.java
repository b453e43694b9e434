package com.torbeno.core.util;

/**
 * Splits a "CODE:message" reply at its first colon.
 */
public class HttpMessage {
	private String returnCode;
	private String returnMessage;

	/**
	 * Parses the trimmed text. Returns false for null, for text without a colon, or when the part
	 * before it is not a code of letters or digits (an upload result line such as
	 * "撥出倉:A;撥入倉:B上傳完成" is plain text); the code and message of an earlier parse are
	 * cleared either way.
	 */
	public boolean parseMessage(String text) {
		returnCode = null;
		returnMessage = null;
		if (text == null) {
			return false;
		}
		String s = text.trim();
		int idx = s.indexOf(':');
		if (idx < 0 || !s.substring(0, idx).matches("[0-9A-Za-z]+")) {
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
