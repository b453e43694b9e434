/*
 * Downloads a queue of database tables from a server: the intent supplies the connection settings
 * and a comma-separated table list, XMPP is connected, and an HTTP request asks the server to
 * start sending the first table. Rows then arrive through callBack, the XmppCallBack hook handed
 * to XmppUtil. HEADER messages open a database transaction and record table sizes, data messages
 * are passed to a cached per-table ProcessDownloadInterface, and FOOTER messages commit the
 * transaction, check the counts, and request another round or the next table. Meanwhile
 * onHandleIntent polls the shared row counter as a watchdog until isAlive is cleared. All status
 * goes out as broadcasts.
 */
package com.torbeno.android.allot;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.ProcessDownloadInterface;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.HttpUtil;
import com.torbeno.core.util.OmUtil;
import com.torbeno.core.util.XmppCallBack;
import com.torbeno.core.util.XmppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.jivesoftware.smack.XMPPException;

public class AllotDataDownloadIntentService extends IntentService implements XmppCallBack {
	private static final String TAG = "AllotDataDownloadIntentService";
	/**
	 * Every 500 processed rows, the polling loop reports the last received sequence. For example,
	 * if count moves from 499 to 1003 between polls, count/500 goes from 0 to 2 and only one
	 * report is sent.
	 */
	private static final int KEEP_DOWNLOAD_RECORD_INTERVAL = 500;
	/**
	 * With a 3000 ms poll and a limit of 60 idle polls, the watchdog stops after 60 polls in a row
	 * without new rows, about 180 seconds, which is the figure the log line computes.
	 */
	private static final int SLEEP_INTERVAL = 3000;
	private static final int LOOP_BEFORE_STOP = 60;
     /**
      * Marker that splits one XMPP data message into several row records.
      */
     static final String MESSAGE_SEPERATOR = "---seperate_line---"; 
	public static final String OM_PACKAGE_CORE = "com.torbeno.core.om.";
	public static final String OM_PACKAGE_NAME = "com.torbeno.android.allot.om.";
    public static final String LIKSYS_COREDATA_DOWNLOAD_ACTION = "LIKSYS_COREDATA_DOWNLOAD_ACTION";
    public static final String RESULT = "DATA";
    public static final String RESULT_CONNECT_ERROR = "INFO:CONNECT ERROR";

    /**
     * Number of rows processed successfully per table across all rounds. It is reset only by a
     * HEADER whose flag is "0".
     */
    private TreeMap<String,Integer> tmActSize = new TreeMap<String,Integer>();
	/**
	 * Rows processed per table in the current round. Every HEADER resets it, and the matching
	 * FOOTER compares it with the expected size.
	 */
	private TreeMap<String,Integer> tmRoundSize= new TreeMap<String,Integer>();
    /**
     * Total row count per table, as announced by the HEADER whose flag is "0". It is the
     * denominator for progress.
     */
    private TreeMap<String,Integer> tmTotalSize = new TreeMap<String,Integer>();
    /**
     * Cache of download handler instances. The key is OM_PACKAGE_NAME plus the table name, even
     * for classes loaded from the core package.
     */
    private TreeMap<String,ProcessDownloadInterface> tmClass = new TreeMap<String,ProcessDownloadInterface>();
    
    String accountNo;
	String ip;
	String httpPort;
	String XMPPPort;
	String siteName;
	String sDownloadURI;
	String lastReceivedDataURI;
	String sDownloadFinishURI;
	int companyID;
	int pdaID;
	private LikDBAdapter DBAdapter;
	/**
	 * callBack writes these, and the polling loop in onHandleIntent reads them to build its
	 * sequence reports. They are volatile so the loop sees the latest row.
	 */
	private volatile String tableName;
	private volatile Map<String,String> detail;
	/**
	 * Number of rows between progress broadcasts. Each HEADER sets it to total/100, with a minimum
	 * of 1.
	 */
	int progressInterval = 10;
    private final XmppUtil xmppUtil	= new XmppUtil(this);
    private volatile boolean isAlive = true;
    /**
     * Passed to processDownload for every table except Company, which always gets false.
     * Continuing a download sets it to false.
     */
    private boolean isOnlyInsert = true;
	private boolean isContinue=false;
    /**
     * Every processed row increments this, whether or not it succeeded, so the watchdog counts any
     * row as activity. countLast holds the value from the previous poll.
     */
    private volatile int count=0;
    private int countLast=-1;
    private int keepRecordCount=0;
	String tableNameList;
	/**
	 * Queue of tables still to download, with the current table at the head.
	 */
	ArrayList<String> alTableName = new ArrayList<String>();
	String lineDate;
	
	public AllotDataDownloadIntentService() {
		super("AllotDataDownloadIntentService");
	 }

	@Override
	protected void onHandleIntent(Intent intent) {
		ip = intent.getStringExtra("ip");
		siteName = intent.getStringExtra("siteName");
		httpPort = intent.getStringExtra("http_port");
		XMPPPort = intent.getStringExtra("xmpp_port");
		sDownloadURI = intent.getStringExtra("DownloadURI");
		lastReceivedDataURI = intent.getStringExtra("LastReceivedDataURI");
		sDownloadFinishURI = intent.getStringExtra("DownloadFinishURI");
		accountNo =intent.getStringExtra("accountNo");
		companyID=Integer.parseInt(intent.getStringExtra("companyID"));
		pdaID=intent.getIntExtra("pdaID",0);
		isContinue = intent.getBooleanExtra("isContinue",false);
		lineDate = intent.getStringExtra("lineDate");
		tableNameList = intent.getStringExtra("tableNameList");
			
		
		// A continued download also skips clearTable, so existing rows are kept.
		if(isContinue){
			isOnlyInsert=false;
		}
			
    	
    	
		// Uses the database adapter held statically by AllotMainMenuActivity.
		DBAdapter =AllotMainMenuActivity.DBAdapter;
    	
		// For example, "A,B" gives the queue [A, B, Company, Phrase], because Company and Phrase
		// are always appended last.
		String[] strArry = tableNameList.split(",");
    	
    	
    	for(int i=0;i<strArry.length;i++){
    		alTableName.add(strArry[i]);
    	}
    	alTableName.add("Company");
    	alTableName.add("Phrase");
    	if(alTableName.size()==0){
			isAlive=false;
			sendBroadcast("0000:"+ getBaseContext().getResources().getString(R.string.Message11));
			return;
		}
    
		try {
			// Only starts the download. Rows arrive asynchronously through callBack, so the loop
			// below keeps this handler running until callBack, onDestroy or the watchdog clears
			// isAlive.
			startDownloadData();
			int idleloop =0;
			while (isAlive){
					Thread.sleep(SLEEP_INTERVAL);
					// An unchanged count means no row arrived during the last poll. A changed
					// count resets idleloop, which then becomes 1 after the increment below.
					if (count==countLast){
						if(idleloop>=LOOP_BEFORE_STOP){
							Log.d(TAG, "Warning, no data download in last "+String.valueOf(SLEEP_INTERVAL*idleloop/1000)+ " seconds!, ending service loop...");
							isAlive=false;
							// detail is the last row processed, so its DownloadSeq is the furthest
							// point reached for tableName.
							if (detail!=null){
								int DownloadSeq = Integer.parseInt(detail.get("DownloadSeq"));
								String url = "http://"+ip+":"+httpPort+lastReceivedDataURI
								+"?userNo="+accountNo
								+"&tableName="+tableName
								+"&downloadSeq="+DownloadSeq
								+"&siteName="+siteName
								+"&systemNo="+getResources().getText(R.string.app_code).toString();
								Log.d(TAG, "connecting..."+url);
								Log.d(TAG, "XMPP result:"+HttpUtil.httpConnect(url));
							}
							sendBroadcast("1000:"+ getBaseContext().getResources().getString(R.string.Message15));
						}
					}else{
							idleloop=0;
					}
					countLast =count;
					idleloop++;
					
					// Integer division puts count into buckets of 500, and a report is sent only
					// when the bucket number rises.
					int keepRecordCount2 = count/KEEP_DOWNLOAD_RECORD_INTERVAL;
					if (keepRecordCount2 > keepRecordCount){
						if (detail!=null){
							int DownloadSeq = Integer.parseInt(detail.get("DownloadSeq"));
							String url = "http://"+ip+":"+httpPort+lastReceivedDataURI
							+"?userNo="+accountNo
							+"&tableName="+tableName
							+"&downloadSeq="+DownloadSeq
							+"&siteName="+siteName
							+"&systemNo="+getResources().getText(R.string.app_code).toString();
							Log.d(TAG, "connecting..."+url);
							Log.d(TAG, "XMPP result:"+HttpUtil.httpConnect(url));
						}
					}
					keepRecordCount=keepRecordCount2;
					
			}	
		}catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			isAlive=false;
			sendBroadcast(RESULT_CONNECT_ERROR);
		}
    	
	}
	
	
    @Override
    public void onDestroy() {
    	// Clearing the flag lets the polling loop exit on its next pass.
    	isAlive=false;
        super.onDestroy();
 		Log.i(TAG, "onDestroy called");
 		if(xmppUtil != null){
			if(xmppUtil.isConnect()){
				xmppUtil.disConnectViaXMPP();
			}
		}
 		// Calls the adapter's own endTransaction during teardown.
 		DBAdapter.endTransaction();
    }

	/**
	 * XMPP is connected before the HTTP request that asks the server to send rows, so incoming
	 * rows have a receiver.
	 */
	private void startDownloadData() throws IOException, XMPPException{
	   	
		Log.d(TAG, "host:"+ip);
		Log.d(TAG, "siteName:"+siteName);
		Log.d(TAG, "httpPort:"+httpPort);
		Log.d(TAG, "XMPPPort:"+XMPPPort);
		Log.d(TAG, "DownloadURI:"+sDownloadURI);
		Log.d(TAG, "DownloadFinishURI:"+sDownloadFinishURI);
		Log.d(TAG, "accountNo:"+accountNo);
		Log.d(TAG, "tableNameList:"+tableNameList);
		Log.d(TAG, "isOnlyInsert:"+isOnlyInsert);
		Log.d(TAG, "lineDate:"+lineDate);
		Log.d(TAG, "companyID:"+companyID);
		Log.d(TAG, "isContinue:"+isContinue);
        xmppUtil.connectViaXMPP(ip,Integer.parseInt(XMPPPort),siteName);
        
        Log.i(TAG, "XMPP connected!");
        
        // Clears only the queue head here; callBack clears each later table just before requesting
        // it.
        clearTable(alTableName.get(0));
      
		String url1 = "http://"+ip+":"+httpPort+sDownloadURI
		+"?userNo="+accountNo
		+"&companyID="+companyID
		+"&siteName="+siteName
		+"&lineDate="+lineDate
		+"&tableName="+alTableName.get(0)
		+"&systemNo="+getResources().getText(R.string.app_code).toString();
		
		String result = HttpUtil.httpConnect(url1);
		
			Log.d(TAG, "HTTP result:"+result);
			// A reply starting with "0001" is broadcast as the bare Message10 text, without a code
			// prefix.
			if (result.startsWith("0001")){
				sendBroadcast(getBaseContext().getResources().getString(R.string.Message10));
			}
				
			
	
	}
	
    /**
     * Loads the table's BaseOM by reflection: Phrase comes from the core package and every other
     * table from the app package. If the table exists, only this account's rows are deleted.
     * Otherwise the drop, create and index statements are run. Reflection failures are only
     * printed.
     */
    private void clearTable(String tableName){
    	if(!isContinue){
			try {
				BaseOM om = null;
				if(tableName.equals("Phrase")){
					om = (BaseOM) (Class.forName(OM_PACKAGE_CORE+tableName)).newInstance();
				}else{
					om = (BaseOM) (Class.forName(OM_PACKAGE_NAME+tableName)).newInstance();
				}
				if(om.testTableExists(DBAdapter)){
					if (om.deleteAllData(DBAdapter,accountNo)){
						Log.i(TAG, "delete all data in "+tableName+" success!");
					}else{
						Log.i(TAG, "delete all data in "+tableName+" failed!");
					}
				}else{
					Log.i(TAG, "clearing table..."+tableName);
					String SQL = om.getDropCMD();
					if (SQL!=null){
						DBAdapter.getdb().execSQL(SQL);
					}
					SQL = om.getCreateCMD();
					if (SQL!=null){
						DBAdapter.getdb().execSQL(SQL);
					}
					String[] SQL2 = om.getCreateIndexCMD();
					for (int i =0 ;i<SQL2.length;i++){
						SQL= SQL2[i];
						DBAdapter.getdb().execSQL(SQL);
					}

				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
        
    	}
    }
	/**
	 * Every status message uses one action, with the text in the DATA extra. The prefixes used are
	 * "0000:", "1000:", "1001:", "Progress:" and "UpdateTableList:".
	 */
	private void sendBroadcast(String msg) {
		Intent it=new Intent();
		it.putExtra(RESULT,msg);
		it.setAction(LIKSYS_COREDATA_DOWNLOAD_ACTION);
		getBaseContext().sendBroadcast(it);
	}

	/**
	 * Dispatches on the message prefix: HEADER, FOOTER, ECHORESPONSE (ignored), or anything else,
	 * which is treated as row data.
	 */
	@Override
	public void callBack(String result){
		OmUtil omUtil = OmUtil.getInstance();
		Map<String,Map<String,String>> rootmap = new TreeMap<String,Map<String,String>>();
    		try {
    			// A HEADER starts a round. Its rows are written inside a transaction with locking
    			// off until the matching FOOTER commits it.
    			if (result.startsWith("HEADER")){
					DBAdapter.getdb().beginTransaction();
					DBAdapter.getdb().setLockingEnabled(false);
					omUtil.toMap(rootmap, result);
					String header = rootmap.get("HEADER").get("HEADER");
					Log.d(TAG, "get data from XMPP, HEADER:"+header);
					// Header text has the form "table=size,flag". For example, "Orders=250,0"
					// records a total of 250, resets the success count to 0, and broadcasts
					// "Progress:0".
					String[] headerArry = header.split("=");
					if (headerArry.length == 2) {
						String[] headerArry2 = headerArry[1].split(",");
						if (headerArry2[1].equals("0")){
							tmTotalSize.put(headerArry[0], Integer.parseInt(headerArry2[0]));
							tmActSize.put(headerArry[0], 0);
							sendBroadcast("Progress:0");
						}
						// For example, a total of 250 gives a broadcast every 2 rows, and a total
						// of 40 gives one every row.
						progressInterval = tmTotalSize.get(headerArry[0])/100 < 1 ? 1: tmTotalSize.get(headerArry[0])/100;

						Log.i(TAG,"totalSize="+String.valueOf(tmTotalSize.get(headerArry[0])));
						tmRoundSize.put(headerArry[0], 0);
		    			sendBroadcast(headerArry[0]+getBaseContext().getResources().getString(R.string.Message10));
					}
					return;		
				} else if(result.startsWith("FOOTER")){
						DBAdapter.getdb().setTransactionSuccessful();
						DBAdapter.getdb().endTransaction();
						DBAdapter.getdb().setLockingEnabled(true);
					omUtil.toMap(rootmap, result);
					String footer = rootmap.get("FOOTER").get("FOOTER");
					Log.d(TAG, "get data from XMPP, FOOTER:"+footer);
					// Footer text has the form "table=expSize,flag".
					String[] footerArry = footer.split("=");
					if (footerArry.length == 2) {
						String[] footerArry2 = footerArry[1].split(",");
						int expSize = Integer.parseInt(footerArry2[0]);
						// An expected size of 0 means the round carried no rows. The table is
						// dropped from the queue at once, with no sequence report.
						if (expSize==0){
								alTableName.remove(footerArry[0]);
								sendBroadcast("UpdateTableList:"+footerArry[0]);
								if(alTableName.size()==0){
									isAlive=false;
									sendBroadcast("0000:"+ getBaseContext().getResources().getString(R.string.Message11));
									return;
								}
								// Company is never cleared before its download.
								if(!alTableName.get(0).equals("Company")){
									clearTable(alTableName.get(0));
								}
								
								String url3 = "http://"+ip+":"+httpPort+sDownloadURI
								+"?userNo="+accountNo
								+"&companyID="+companyID
								+"&siteName="+siteName
								+"&lineDate="+lineDate
								+"&tableName="+alTableName.get(0)
								+"&systemNo="+getResources().getText(R.string.app_code).toString();
								Log.i(TAG, "DownloadURI="+url3);
								Log.i(TAG, "HTTP result(next table download):"+HttpUtil.httpConnect(url3));
							}else{
								 Log.i(TAG, "roundSize:expSize"+String.valueOf(tmRoundSize.get(footerArry[0]))+":"+expSize);
								// Every row of the round must have been processed successfully.
								// Any shortfall aborts the whole download.
								if (tmRoundSize.get(footerArry[0])==expSize){
									
									// Reports the DownloadSeq of the round's last row, taken from
									// detail, for tableName.
									int DownloadSeq = Integer.parseInt(detail.get("DownloadSeq"));
									String url2 = "http://"+ip+":"+httpPort+lastReceivedDataURI
									+"?userNo="+accountNo
									+"&tableName="+tableName
									+"&downloadSeq="+DownloadSeq
									+"&siteName="+siteName
									+"&systemNo="+getResources().getText(R.string.app_code).toString();
									Log.i(TAG, "lastReceivedDataURL="+url2);
									String result3 = HttpUtil.httpConnect(url2);
									HttpMessage hm = new HttpMessage();
									if (hm.parseMessage(result3) ) {
										if (hm.getReturnCode().equals("0000")){
											// When the footer flag is "0", the table counts as
											// finished only if successes over all rounds equal the
											// announced total. Any other flag requests another
											// round.
											if (footerArry2[1].equals("0")){
												// intValue() makes this a numeric comparison rather
												// than a comparison of Integer references.
												if (tmActSize.get(footerArry[0]).intValue()==tmTotalSize.get(footerArry[0]).intValue()){
													Log.i(TAG, "table finished, act size="+tmActSize.get(footerArry[0]));
													String url4 = "http://"+ip+":"+httpPort+sDownloadFinishURI
													+"?userNo="+accountNo
													+"&siteName="+siteName
													+"&systemNo="+getResources().getText(R.string.app_code).toString()
													+"&tableName="+footerArry[0]
													+"&companyID="+companyID;
													
													
													Log.i(TAG, "DownloadFinishURI="+url4);
													result3 = HttpUtil.httpConnect(url4);
													Log.i(TAG, "HTTP result:"+result3);
													if (hm.parseMessage(result3)){
														if (hm.getReturnCode().equals("0000")){
															sendBroadcast(footerArry[0]+getBaseContext().getResources().getString(R.string.Message11));
														}
														
													}
													// Removing the finished table makes the next one the
													// queue head.
													alTableName.remove(footerArry[0]);
													sendBroadcast("UpdateTableList:"+footerArry[0]);
													if(alTableName.size()==0){
														isAlive=false;
														sendBroadcast("0000:"+ getBaseContext().getResources().getString(R.string.Message11));
														return;
													}
													if(!alTableName.get(0).equals("Company")){
														clearTable(alTableName.get(0));
													}
													
													String url5 = "http://"+ip+":"+httpPort+sDownloadURI
													+"?userNo="+accountNo
													+"&companyID="+companyID
													+"&siteName="+siteName
													+"&systemNo="+getResources().getText(R.string.app_code).toString()
													+"&lineDate="+lineDate
													+"&tableName="+alTableName.get(0);
													Log.i(TAG, "DownloadURI="+url5);
													Log.i(TAG, "HTTP result(next table download):"+HttpUtil.httpConnect(url5));
													
												}else{
													Log.e(TAG, "actSize:totalSize"+String.valueOf(tmActSize.get(footerArry[0]))+":"+String.valueOf(tmTotalSize.get(footerArry[0])));
													sendBroadcast("1000:"+footerArry[0]+getBaseContext().getResources().getString(R.string.Message15a));
													isAlive=false;
												}
											} else {
												// Requests another round of the current queue head,
												// with flag=1 and downloadSeq=-1.
												String url5 = "http://"+ip+":"+httpPort+sDownloadURI
												+"?userNo="+accountNo
												+"&companyID="+companyID
												+"&siteName="+siteName
												+"&lineDate="+lineDate
												+"&tableName="+alTableName.get(0)
												+"&flag="+"1"
												+"&downloadSeq="+"-1"
												+"&systemNo="+getResources().getText(R.string.app_code).toString();
												Log.i(TAG, "DownloadURI="+url5);
												Log.i(TAG, "HTTP result(continue download):"+HttpUtil.httpConnect(url5));
											}
										}else{
											Log.e(TAG, "ReturnCode="+hm.getReturnCode()+", ReturnMessage="+hm.getReturnMessage());
											sendBroadcast("1000:"+footerArry[0]+getBaseContext().getResources().getString(R.string.Message15a));
											isAlive=false;
										}
									}else{
										Log.e(TAG, "unknown http result="+result3);
										sendBroadcast("1000:"+footerArry[0]+getBaseContext().getResources().getString(R.string.Message15a));
										isAlive=false;
									}
									
								}else{
									Log.e(TAG, "roundSize!=expSize");
									sendBroadcast("1000:"+footerArry[0]+getBaseContext().getResources().getString(R.string.Message15a));
									isAlive=false;
								}
							}
						}

					}else if(result.startsWith("ECHORESPONSE")){
						return;
					}else{
						// One message may carry several rows. rootmap is reused, so each row's
						// entries overwrite those of the previous one.
						String[] split = result.split(MESSAGE_SEPERATOR);
						Log.d(TAG, "split.length="+split.length);
						for(int i =0 ;i<split.length;i++){
							result = split[i];
				
							omUtil.toMap(rootmap, result);
							
							// Updating tableName and detail on every row keeps the polling loop's
							// reports pointing at the latest row.
							tableName = rootmap.get("TableName").get("TableName");
							detail = rootmap.get("Data");
							Log.d(TAG, "insert data into ..."+tableName);
							
								ProcessDownloadInterface pdi;
								try {
									// Company and Phrase handlers come from the core package, and
									// other tables from the app package. Each handler is created
									// once and then reused.
									if (tmClass.get(OM_PACKAGE_NAME+tableName)==null){
										if(tableName.equals("Company")||tableName.equals("Phrase")){
											pdi = (ProcessDownloadInterface)(Class.forName(OM_PACKAGE_CORE+tableName)).newInstance();
										}else{
											pdi = (ProcessDownloadInterface)(Class.forName(OM_PACKAGE_NAME+tableName)).newInstance();
										}
										tmClass.put(OM_PACKAGE_NAME+tableName, pdi);
									}else{
										pdi = tmClass.get(OM_PACKAGE_NAME+tableName);
									}
									// Company is always processed with false, whatever the value
									// of isOnlyInsert.
									boolean success = pdi.processDownload(DBAdapter, detail,tableName.equals("Company")?false:isOnlyInsert);
									count++;
									if (success){
										int actSize = tmActSize.get(tableName)+1;
										tmActSize.put(tableName, actSize);
										int roundSize = tmRoundSize.get(tableName) + 1;
										tmRoundSize.put(tableName, roundSize);
										// For example, a success count of 125 out of 250 gives 50.
										// It is broadcast only when 125 is a multiple of
										// progressInterval.
										int progress = actSize*100/tmTotalSize.get(tableName);
										if (actSize%progressInterval ==0) {
											sendBroadcast("Progress:"+progress);
										}
									}else{
										Log.e(TAG, "can not process data:"+detail);
									}
									
								} catch (ClassNotFoundException e) {
									Log.e(TAG, "ClassNotFoundException:"+detail);
								} catch (InstantiationException e) {
									Log.e(TAG, "InstantiationException:"+detail);
								} catch (IllegalAccessException e) {
									Log.e(TAG, "IllegalAccessException:"+detail);
								}
							}
						}
				} catch (IOException e) {
					e.printStackTrace();
					sendBroadcast("1001:"+ e.getMessage());
				}
    }

}
