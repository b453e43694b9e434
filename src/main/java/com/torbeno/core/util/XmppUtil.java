package com.torbeno.core.util;

import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.parts.Localpart;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * XMPP session of the tablet: the server pushes data to it, and each message body goes to the
 * call back, in arrival order, on one thread.
 */
public class XmppUtil {
	private static final String TAG = XmppUtil.class.getName();
	private final XmppCallBack callBack;
	private XMPPTCPConnection connection;
	private ExecutorService worker;

	public XmppUtil(XmppCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Connects to ip:port (XMPP domain = ip) and logs in as siteName with password siteName,
	 * registering that account in-band when the first login is refused.
	 */
	public void connectViaXMPP(String ip, int port, String siteName) throws XMPPException, IOException {
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(ip)
				.setHost(ip)
				.setPort(port)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
				.build();
		final XMPPTCPConnection conn = new XMPPTCPConnection(config);
		final ExecutorService w = Executors.newSingleThreadExecutor();
		conn.addSyncStanzaListener(new StanzaListener() {
			@Override
			public void processStanza(Stanza stanza) {
				final String body = ((Message) stanza).getBody();
				if (body != null) {
					w.execute(new Runnable() {
						@Override
						public void run() {
							try {
								callBack.callBack(body);
							} catch (RuntimeException e) {
								Log.e(TAG, "callBack failed", e);
							}
						}
					});
				}
			}
		}, StanzaTypeFilter.MESSAGE);
		boolean done = false;
		try {
			conn.connect();
			try {
				conn.login(siteName, siteName);
			} catch (SASLErrorException e) {
				Log.i(TAG, "login refused, registering " + siteName);
				AccountManager am = AccountManager.getInstance(conn);
				am.sensitiveOperationOverInsecureConnection(true);
				am.createAccount(Localpart.from(siteName), siteName);
				conn.login(siteName, siteName);
			}
			// The server handles a session's stanzas in order: its answer to this ping proves it
			// has the available presence, so pushes to the bare address reach this session.
			PingManager.getInstanceFor(conn).pingMyServer();
			done = true;
		} catch (SmackException e) {
			throw new IOException(e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException(e.getMessage());
		} finally {
			if (!done) {
				conn.disconnect();
				w.shutdown();
			}
		}
		connection = conn;
		worker = w;
		Log.i(TAG, "logged in as " + conn.getUser());
	}

	public boolean isConnect() {
		return connection != null && connection.isConnected();
	}

	/**
	 * Closes the session on a background thread, so the caller (the main thread) is not blocked.
	 */
	public void disConnectViaXMPP() {
		final XMPPTCPConnection conn = connection;
		final ExecutorService w = worker;
		connection = null;
		worker = null;
		if (conn == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				conn.disconnect();
				w.shutdown();
				Log.i(TAG, "disconnected");
			}
		}, TAG).start();
	}
}
