/*
 * Uploads locally stored allot records, each with its detail rows, to an HTTP server and reports
 * the outcome through broadcasts. onHandleIntent reads the server address, the account and a
 * comma-separated list of serial IDs with matching display names, then calls startUploadData. For
 * each record, startUploadData builds one XML document and posts it. A reply starting with "0000"
 * marks the record as uploaded, and each result and a percentage go out as broadcasts. The fields
 * count, countLast and isAlive are shared between the upload and a sleep loop in onHandleIntent
 * that stops once isAlive is cleared or count stops changing.
 */
package com.torbeno.android.allot;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.util.OmUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 *	Uploads allot data in the background
 */
public class AllotUploadService extends IntentService {
	private static final String TAG = AllotUploadService.class.getName();
	private LikDBAdapter DBAdapter;
	/**
	 * Extra key and action for every message sent by sendBroadcast, so receivers must filter on
	 * this action and read this key.
	 */
	static public final String RESULT = "DATA";
	static public final String LIKSYS_COREDATA_UPLOAD_ACTION = "LIKSYS_COREDATA_UPLOAD_ACTION";
	
	/**
	 * Cleared when every ID is confirmed, when startUploadData returns, by the stall check and by
	 * onDestroy; the wait loop runs only while it is true.
	 */
	private boolean isAlive = true;
	
	List<Map<String,String>> data;
	String ip;
	String siteName;
	String httpPort;
	String XMPPPort;
	String accountNo;
	String serialIDs;
	String names;
	/**
	 * Counts serialized detail rows; countLast is the stall check's previous snapshot, and its
	 * start value of -1 makes the first check count as a change.
	 */
	private int count =0;
	private int countLast =-1;
	private static final int LOOP_BEFORE_STOP =5;
	private static final int SLEEP_INTERVAL = 2000;

	
	public AllotUploadService() {
		super(TAG);
	}
	public AllotUploadService(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// 取得DBAdapter
		DBAdapter = AllotMainMenuActivity.DBAdapter;
		// Every value comes from an intent extra; XMPPPort is only logged.
		ip = intent.getStringExtra("ip");
		siteName = intent.getStringExtra("siteName");
		httpPort = intent.getStringExtra("http_Port");
		XMPPPort = intent.getStringExtra("xmpp_port");
		accountNo = intent.getStringExtra("accountNo");
		serialIDs = intent.getStringExtra("serialIDs");
		names = intent.getStringExtra("names");
		//檔案處理
		startUploadData();
		
		//防止主程序掛掉而背景程序出問題
		int doneCount =0;
		// Each 2000 ms tick compares count with the last snapshot, and any change resets
		// doneCount. On the fifth unchanged check in a row (LOOP_BEFORE_STOP), isAlive is cleared
		// and a "1000:" failure broadcast goes out. That is about 10 seconds without a new detail
		// row.
		while(isAlive){
			try {
				Thread.sleep(SLEEP_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(count == countLast){
				if(doneCount >=LOOP_BEFORE_STOP){
					Log.d(TAG, "Warning, data upload not finished in last "+((SLEEP_INTERVAL/1000)*LOOP_BEFORE_STOP)+" seconds!, ending service loop...");
					isAlive =false;
					sendBroadcast("1000:"+this.getBaseContext().getResources().getString(R.string.Message17));
				}
			}
			else{
				doneCount =0;
			}
			countLast =count;
			doneCount ++;
		}

	}
	@Override
	public void onDestroy() {
		// Clearing the flag lets the wait loop in onHandleIntent exit when the service is
		// destroyed.
		isAlive = false;
		super.onDestroy();
		Log.i(TAG, "onDestroy called");
	}
	/**
	 * totalSize is the progress denominator, serialIDset holds IDs not yet confirmed by the
	 * server, and serialNameMap maps each ID to its display name for messages.
	 */
	int totalSize=0;
	HashSet<String> serialIDset = new HashSet<String>();
	TreeMap<String, String> serialNameMap = new TreeMap<String, String>();
	
	//進行上傳作業
	private void startUploadData(){
		Log.d(TAG, "host:"+this.ip);
		Log.d(TAG, "siteName:"+this.siteName);
		Log.d(TAG, "XMPPPort:"+this.XMPPPort);
		Log.d(TAG, "accountNo:"+this.accountNo);
		Log.d(TAG, "serialIDs:"+this.serialIDs);
		Log.d(TAG, "names:"+this.names);
		
		// IDs and names are paired by index, so names needs at least as many comma-separated
		// entries as serialIDs.
		final String[] serialIDArray = this.serialIDs.split(",");
		final String[] nameArray = this.names.split(",");
		
		totalSize = serialIDArray.length;
		// The service object serves every queued intent, so IDs left by an earlier run go.
		serialIDset.clear();
		for(int i =0;i <serialIDArray.length;i++){
			serialNameMap.put(serialIDArray[i], nameArray[i]);
			serialIDset.add(serialIDArray[i]);
		}
		
		final HttpClient httpClient = new DefaultHttpClient();
		// The receiver gets a 0 percent start before any request is made.
		sendBroadcast("Progress:" + 0);
		
		for(int i =0;i <serialIDArray.length;i++){
			Allot allot= new Allot();
			// A non-numeric ID throws NumberFormatException, which is not caught here.
			allot.setSerialID(Long.parseLong(serialIDArray[i]));
			allot.queryBySerialID(DBAdapter);
			if(allot.getRid()>=0){// 有找到存在的資料才上傳, 避免抓到不存在的資料,app死掉
				final StringBuffer xmlsbAll = new StringBuffer();
				xmlsbAll.append("<Root TableName='ALLOT'>").append("\n"); // Allot
				AllotDetail allotDetail = new AllotDetail();
				allotDetail.setCompanyID(allot.getCompanyID());
				allotDetail.setPdaID(allot.getPdaID());
				allotDetail.setAllotID(allot.getAllotID());
				List<AllotDetail> allotDetailLst = allotDetail.queryByAllot(DBAdapter);	
				// DetailSize tells the server how many Detail elements follow.
				xmlsbAll.append("<DetailSize>").append(allotDetailLst.size())
				.append("</DetailSize>").append("\n");
		
				xmlsbAll.append("<ViewOrder>").append(allot.getViewOrder())
						.append("</ViewOrder>").append("\n");
				xmlsbAll.append("<CompanyID>").append(allot.getCompanyID())
						.append("</CompanyID>").append("\n");
				xmlsbAll.append("<PdaID>").append(allot.getPdaID())
						.append("</PdaID>").append("\n");
				xmlsbAll.append("<AllotID>").append(allot.getAllotID())
						.append("</AllotID>").append("\n");
				// Optional fields are left out when null; dates are written with
				// Constant.sqliteDF.
				if (allot.getDT() != null) {
				xmlsbAll.append("<DT>")
						.append(Constant.sqliteDF.format(allot.getDT()))
						.append("</DT>").append("\n");
				}
				xmlsbAll.append("<UserNO>").append(allot.getUserNO())
						.append("</UserNO>").append("\n");
				if (allot.getAllotDT() != null) {
				xmlsbAll.append("<AllotDT>")
						.append(Constant.sqliteDF.format(allot.getAllotDT()))
						.append("</AllotDT>").append("\n");
				}
				xmlsbAll.append("<OutwareID>").append(allot.getOutwareID())
						.append("</OutwareID>").append("\n");
				xmlsbAll.append("<InwareID>").append(allot.getInwareID())
						.append("</InwareID>").append("\n");
				if (allot.getUploadFlag() != null) {
				xmlsbAll.append("<UploadFlag>")
						.append(allot.getUploadFlag()).append("</UploadFlag>")
						.append("\n");
				}
				xmlsbAll.append("<DetailList TableName='ALLOTDETAIL'>").append("\n"); //AllotDetail
				for(AllotDetail detail : allotDetailLst ){
					
					
					xmlsbAll.append("<Detail>").append("\n");// Detail 開始
					xmlsbAll.append("<CompanyID>").append(detail.getCompanyID())
							.append("</CompanyID>").append("\n");
					xmlsbAll.append("<PdaID>").append(detail.getPdaID())
							.append("</PdaID>").append("\n");
					xmlsbAll.append("<AllotID>").append(detail.getAllotID())
							.append("</AllotID>").append("\n");
					xmlsbAll.append("<AllotSEQ>").append(detail.getAllotSEQ())
							.append("</AllotSEQ>").append("\n");
					xmlsbAll.append("<ItemID>").append(detail.getItemID())
							.append("</ItemID>").append("\n");
					// Unit text is wrapped in CDATA; every other value is appended as is.
					if (detail.getUnit1() != null) {
						xmlsbAll.append("<Unit1>").append("<![CDATA[")
								.append(detail.getUnit1()).append("]]>")
								.append("</Unit1>").append("\n");
					}
					if (detail.getUnit2() != null) {
						xmlsbAll.append("<Unit2>").append(
								"<![CDATA[").append(
								detail.getUnit2()).append("]]>").append(
								"</Unit2>").append("\n");
					}
					if (detail.getUnit3() != null) {
						xmlsbAll.append("<Unit3>").append(
								"<![CDATA[").append(
								detail.getUnit3()).append("]]>").append(
								"</Unit3>").append("\n");
					}
					xmlsbAll.append("<Qty1>").append(detail.getQty1())
							.append("</Qty1>").append("\n");
					xmlsbAll.append("<Qty2>").append(detail.getQty2())
							.append("</Qty2>").append("\n");
					xmlsbAll.append("<Qty3>").append(detail.getQty3())
							.append("</Qty3>").append("\n");
				
					xmlsbAll.append("</Detail>").append("\n"); // Detail 結束
					// One increment per detail row keeps the stall check alive; a record with no
					// detail rows leaves count unchanged.
					count++;//計算上傳的資料總數, 以防掛掉
				}
				xmlsbAll.append("</DetailList>").append("\n");//AllotDetail 結束
				xmlsbAll.append("</Root>"); // Allot 結

				final String xml = xmlsbAll.toString();
				Log.i(TAG, xml);
				Log.i(TAG, "start uploading ...");
				
				try {
					// upload
					
					StringBuffer url = new StringBuffer();
					url.append("http://").append(ip).append(":")
							.append(httpPort).append(
							getText(R.string.processAllotUploadURI)).append("?siteName=").append(
							siteName).append("&userNo=").append(accountNo).append("&systemNo=").append(
							getText(R.string.app_code));
					
					Log.i(TAG, "url=" + url.toString());
		            HttpPost post = new HttpPost(url.toString());
		            // Ten seconds apply both to connecting and to waiting for data on the socket.
		            HttpConnectionParams.setConnectionTimeout(
		                    post.getParams(), 10000); // Timeout Limit
		            
		            HttpConnectionParams.setSoTimeout(post.getParams(), 10000); // Timeout Limit
		            // The entity writes the XML once on demand and reports itself as not
		            // repeatable, so its body cannot be replayed.
		            post.setEntity(new AbstractHttpEntity() {
						@Override
						public boolean isStreaming() {
							return false;
						}
						@Override
						public boolean isRepeatable() {
							return false;
						}
						@Override
						public InputStream getContent() throws IOException,
								IllegalStateException {
							//Only support writeTo method
							throw new UnsupportedOperationException();
						}
						@Override
						public long getContentLength() {
							//return -1 to use chunked transfer encoding
							return -1;
						}
						@Override
						public void writeTo(OutputStream outstream) throws IOException {
							// getBytes() encodes with the platform default charset.
							outstream.write(xml.getBytes());
							outstream.flush();
						}
					});
		            
		            // BasicResponseHandler returns the body for a 2xx reply and throws
		            // HttpResponseException, a ClientProtocolException, for status 300 or above.
		            String result = httpClient.execute(post, new BasicResponseHandler()).trim();
		            Log.i(TAG, "result=" + result);
					try {
						OmUtil omUtil = OmUtil.getInstance();
						TreeMap<String, Map<String, String>> maps = new TreeMap<String, Map<String, String>>();
						// Only a reply beginning with "0000" counts as success; the record is then
						// flagged "Y" in the local database.
						if(result != null && result.startsWith("0000")){
							omUtil.toMap(maps, result);			
							allot.setUploadFlag("Y");
							allot.doUpdate(DBAdapter);							
							// Progress is reported only if the record still has a valid rid after
							// doUpdate.
							if(allot.getRid()>=0){
								Log.i(TAG, "Allot"+" "+"serialID="+allot.getSerialID()+" "+"updated!");
								String message = serialNameMap.get(serialIDArray[i]) + this.getBaseContext().getResources().getString(R.string.Message18);
								sendBroadcast(message);
								this.serialIDset.remove(serialIDArray[i]);
								// Percentage is done over total with integer division; with
								// totalSize 4 and one ID left, this gives (3*100)/4 = 75.
								sendBroadcast("Progress:" + ((totalSize - serialIDset.size()) * 100)/totalSize);
							}
							
							// Once the last ID is confirmed, a final "0000:" broadcast goes out
							// and the wait loop is told to stop.
							if(this.serialIDset.size() == 0){
								sendBroadcast("0000:" + this.getBaseContext().getResources().getString(R.string.Message18));
								isAlive = false;
							}
							
						}else{
							// A non-"0000" reply reports the record by name with "-" and the
							// failure text; its ID stays in serialIDset.
							String message = serialNameMap.get(serialIDArray[i]) + "-" + this.getBaseContext().getResources().getString(R.string.Message18a);
							sendBroadcast(message);
						}
						
								
					} catch (IOException e) {
						e.printStackTrace();
						sendBroadcast("1001-"+e.getMessage());
					}
				}catch (ClientProtocolException e) {
					Log.e(TAG, e.fillInStackTrace().toString());
					sendBroadcast("1001-"+e.getMessage());
				} catch (IOException e) {
					Log.e(TAG, e.fillInStackTrace().toString());
					sendBroadcast("1001-"+e.getMessage());
				}
			}
		}
		
		// Any ID not confirmed, whether skipped, rejected or failed, leads to one summary "1000:"
		// broadcast.
		if(serialIDset.size() != 0){
			sendBroadcast("1000:" + this.getBaseContext().getResources().getString(R.string.Message18b));
		}
		
		// One client serves every request in the loop and is shut down only after all of them.
		httpClient.getConnectionManager().shutdown();
		isAlive = false;
	}

	/**
	 * Messages are plain strings whose prefix ("Progress:", "0000:", "1000:", "1001-") or bare
	 * record name tells the receiver what happened.
	 */
	private void sendBroadcast(final String message) {
		Intent intent = new Intent();
		intent.putExtra(RESULT, message);
		intent.setAction(LIKSYS_COREDATA_UPLOAD_ACTION);
		this.getBaseContext().sendBroadcast(intent);
		
	}
}
