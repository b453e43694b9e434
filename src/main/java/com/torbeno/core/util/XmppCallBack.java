package com.torbeno.core.util;

/**
 * Receives the body of each message pushed over XMPP.
 */
public interface XmppCallBack {
	void callBack(String result);
}
