/*
 * Screen for choosing data tables to download and starting that download in
 * AllotDataDownloadIntentService. init() holds a dim-screen wake lock, looks up the parent site's
 * "D" address entry in the local database, and parses a resource string of name=display pairs into
 * two maps. The view lists display names as a checklist. The download button checks its
 * preconditions, locks the UI and sends the chosen real table names to the service.
 * removeFromToDoTableList and startDownloadFileListTask then shrink the pending list so a later
 * press resumes with only the tables left. onStop saves the selection and progress to preferences
 * and releases the wake lock.
 */
package com.torbeno.android.allot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;
import java.util.TreeSet;

public class AllotDownloadFragment extends AllotMainMenuFragment{
	
	protected static final String TAG = AllotDownloadFragment.class.getName();
	public static final String DOWNLOAD_TABLE_LIST_KEY = "AllotDownloadFragment.DownloadTableListKey";
	public static final String DOWNLOAD_PROGRESS_KEY = "AllotDownloadFragment.ProgressKey";
	public static final String DOWNLOAD_PROGRESS_STRING_KEY = "AllotDownloadFragment.ProgressStringKey";
	/**
	 * Creates the fragment with the given menu index stored under the "index" argument key.
	 */
	public static MainMenuFragment newInstance(int index) {
		Log.v(TAG, "in AllotDownloadFragment newInstance(" + index + ")");
		MainMenuFragment f = new AllotDownloadFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }
	
	
	/**
	 * Comma-terminated display names picked at the last download press; onStop saves it only when
	 * it is non-empty.
	 */
	StringBuffer sb;
	PowerManager.WakeLock wl;
	String uri;
	boolean isDownload =false;
	boolean isContinue = false;
	SiteIPList omSIP;
	/**
	 * tm maps each real table name to its display name, and revtm maps each display name to a
	 * comma-terminated list of real names. For "A=X,B=X,C=Y", tm is {A:X, B:X, C:Y} and revtm is
	 * {X:"A,B,", Y:"C,"}.
	 */
	TreeMap<String,String> tm = new TreeMap<String,String>();
	TreeMap<String,String> revtm = new TreeMap<String,String>();
	StringBuffer sbAllTables = new StringBuffer();
	StringBuffer sbTableList = new StringBuffer();
	/**
	 * Real table names still pending; filled on a fresh download and shrunk by
	 * removeFromToDoTableList.
	 */
	ArrayList<String> toDoTableList = new ArrayList<String>();
	View root;
	ProgressBar bar;
	TextView tvProgress;
	ListView lv;
	Button btnSelectAll;
	Button btnDeselectAll;
	Button btnDownload;
	Button btnStop;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// init must run before the view is built, because the checklist adapter reads sbAllTables,
		// which init fills.
		init();

        return setup_main_allotdownload(inflater,container,savedInstanceState);
	}
	@Override
	public void onStop() {
		super.onStop();
		
		SharedPreferences preferences = myActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		Log.d(TAG, "saved data=" + sb);
		// An empty or never-built selection leaves the previously stored table list in place
		// instead of overwriting it.
		if (sb != null && sb.length() > 0) {
			editor.putString(DOWNLOAD_TABLE_LIST_KEY, sb.toString());
		}
		editor.putInt(DOWNLOAD_PROGRESS_KEY, bar.getProgress());
		editor.putString(DOWNLOAD_PROGRESS_STRING_KEY, tvProgress.getText().toString());
		// commit writes synchronously, so the values are stored before the lock is released and
		// the fragment stops.
		editor.commit();
		myActivity.gtv.setText("");
		
		// Release errors are swallowed so onStop always finishes; the isHeld check avoids
		// releasing a lock that is not held.
		try {
			if (wl.isHeld()) {
				wl.release();
			}
		} catch (Throwable th) {
			// ignored
		}
	}
	private void init(){

		PowerManager pm = (PowerManager) myActivity.getSystemService(Context.POWER_SERVICE);
		// The lock is acquired when the view is created and held until onStop.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();
		
		//用來取得MSG上的IP位址及PORT號碼
		SiteInfo omSN = new SiteInfo();
		omSN.setSiteName(DEVICEID);
		omSN.getSiteInfoBySiteName(DBAdapter);
		Log.d(TAG, omSN.getSiteName());
		//再找上層
		omSN.setSiteName(omSN.getParent());
		omSN.getSiteInfoBySiteName(DBAdapter);
		Log.d(TAG, "parent:" + omSN.getSiteName());
		//再用上層去找WEB_SERVER & XMPP_SERVER
		omSIP = new SiteIPList();
		omSIP.setSiteName(omSN.getSiteName());
		omSIP.setType("D");
		// Takes the first matching "D" entry, so the parent site must have at least one such row.
		omSIP = omSIP.getSiteIPListBySiteNameAndType(DBAdapter).get(0);

		ArrayList <String> tableList = new ArrayList <String>();
	
		String str[] = this.getResources().getString(R.string.allotdownloadTableNameMapping).trim().split(",");
		for(int i = 0; i < str.length; i++)
		{
			String mv[] = str[i].split("=");
			// Pairs that do not split into exactly two parts are skipped silently.
			if(mv.length == 2)
			{
				// Keeps the first-seen order of display names without duplicates; with
				// "A=X,B=X,C=Y" this yields [X, Y].
				if (!tableList.contains(mv[1])) {
					tableList.add(mv[1]);
				}
				tm.put(mv[0], mv[1]);
				// The first real name for a display name starts a new list. Later ones are
				// appended, so each entry ends with a comma.
				if (revtm.get(mv[1]) == null) {
					StringBuffer realName = new StringBuffer();
					realName.append(mv[0]).append(",");
					revtm.put(mv[1], realName.toString());
				} else {
					StringBuffer realName = new StringBuffer();
					realName.append(revtm.get(mv[1])).append(mv[0]).append(",");
					revtm.put(mv[1], realName.toString());
				}
			}			
		}
		for (String s:tableList) {
			sbAllTables.append(s).append(",");
		}		
	}
	private View setup_main_allotdownload(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_allotdownload, container, false);
		
		lv = (ListView)v.findViewById(R.id.allotdownload_listView1);
		
		bar = (ProgressBar)v.findViewById(R.id.allotdownload_progressBar1);
		tvProgress = (TextView)v.findViewById(R.id.allotdownload_textView1);
		ArrayAdapter<String> aa =
			new ArrayAdapter<String>(myActivity,android.R.layout.select_dialog_multichoice,sbAllTables.toString().split(","));
		lv.setAdapter(aa);
		// Every table starts checked.
		for (int i = 0; i < lv.getCount(); i++) {
			lv.setItemChecked(i, true);
		}
		btnSelectAll=(Button)v.findViewById(R.id.allotdownload_button1);
		btnSelectAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for (int i = 0; i < lv.getCount(); i++) {
					lv.setItemChecked(i, true);
				}
			}
		});
		
		btnDeselectAll=(Button)v.findViewById(R.id.allotdownload_button2);
		btnDeselectAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				for (int i = 0; i < lv.getCount(); i++) {
					lv.setItemChecked(i, false);
				}
			}
		});
		
		btnDownload=(Button)v.findViewById(R.id.allotdownload_button3);
		btnDownload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				
				// A download already started from this fragment blocks another start.
				if(isDownload){
					String Message = getResources().getString(R.string.Message12);
					Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
					getAlertDialogForMessage(getResources().getString(R.string.allotdownloadMessage1), Message).show();
				}
				else if(myActivity.currentCompany == null || myActivity.currentCompany.getCompanyID() == 0)
				{
					String Message = getResources().getString(R.string.Message21);
					Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
					getAlertDialogForMessage(getResources().getString(R.string.allotdownloadMessage1), Message).show();
				}
				else
				{
					sb = new StringBuffer();
					// Positions never touched are absent from the array, and get returns false for
					// them, so they count as unselected.
					SparseBooleanArray sparseBooleanArray = lv.getCheckedItemPositions();
					for(int i=0; i < lv.getCount(); i++)
					{
						if(sparseBooleanArray.get(i))
						{
							Log.d(TAG, "selected table:" + lv.getItemAtPosition(i));
							sb.append(lv.getItemAtPosition(i)).append(",");
						}
					}
					// Nothing checked means there is nothing to send, so the user is warned and no
					// service starts.
					if (sb.length() == 0) {
						String Message = getResources().getString(R.string.Message26);
						Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
						getAlertDialogForMessage(getResources().getString(R.string.allotdownloadMessage1), Message).show();
						return;
					}
					Allot om=new Allot();
					om.setCompanyID(myActivity.currentCompany.getCompanyID());
					om.setUserNO(myActivity.omCurrentAccount.getAccountNo());
					om.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
					om.setUploadFlag("N");
					// Allot rows for this company, user and device with upload flag "N" block the
					// download.
					if(om.getAllotList(DBAdapter).size() > 0)
					{
						String Message = getResources().getString(R.string.allotdownloadMessage2);
						getAlertDialogForMessage(getResources().getString(R.string.allotdownloadMessage1), Message).show();
					}
					else
					{
						myActivity.gtv.setText("");
						lv.setEnabled(false);
						bar.setProgress(0);
						bar.setVisibility(View.VISIBLE);
						tvProgress.setText("0%");
						tvProgress.setVisibility(View.VISIBLE);
						btnSelectAll.setEnabled(false);
						btnDeselectAll.setEnabled(false);
						// Stop stays disabled while downloading; startDownloadFileListTask enables
						// it again.
						btnStop.setEnabled(false);
						ProgressBar gbar = (ProgressBar) myActivity.findViewById(R.id.global_progressBar1);						
						gbar.setProgress(0);
						gbar.setVisibility(View.VISIBLE);
						myActivity.giv.setEnabled(false);
						myActivity.giv2.setEnabled(false);
						myActivity.iv3.setEnabled(false);
						myActivity.ivBT4.setEnabled(false);
						myActivity.ivBT5.setEnabled(false);
						myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(false);
						myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(false);
						myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(false);
						Log.d(TAG, omSIP.getIp());
						Log.d(TAG, String.valueOf(omSIP.getWebPort()));
						Log.d(TAG, String.valueOf(omSIP.getQueuePort()));
						Intent it = new Intent(myActivity.getBaseContext(),AllotDataDownloadIntentService.class);						
						it.putExtra("ip", omSIP.getIp());
						it.putExtra("siteName", DEVICEID);
						it.putExtra("http_port", String.valueOf(omSIP.getWebPort()));
						it.putExtra("xmpp_port", String.valueOf(omSIP.getQueuePort()));
						it.putExtra("DownloadURI", getResources().getString(R.string.allotdownloadURI));
						it.putExtra("DownloadFinishURI", getResources().getString(R.string.allotdownloadFinishURI));
						it.putExtra("LastReceivedDataURI", getResources().getString(R.string.allotdownloadLastReceivedDataURI));
						it.putExtra("accountNo", myActivity.omCurrentAccount.getAccountNo());
						it.putExtra("companyID", String.valueOf(myActivity.currentCompany.getCompanyID()));
						it.putExtra("pdaID", myActivity.omCurrentSysProfile.getPdaId());
						it.putExtra("isContinue", isContinue);

						Calendar cal = Calendar.getInstance();
						it.putExtra("lineDate", sdf.format(cal.getTime()));
						// Display names as checked, for example ["X"] from "X,".
						String displayNames[] = sb.toString().split(",");
						// When continuing, the service receives the remaining real tables, not the
						// current checklist selection.
						if (isContinue) {
							sbTableList = new StringBuffer();
							for (String s:toDoTableList) {
								sbTableList.append(s).append(",");
							}
							Log.d(TAG,"continueTableNameList=" + sbTableList);
							it.putExtra("tableNameList", sbTableList.toString());
						} else {
							StringBuffer continueTableNameList = new StringBuffer();
							for (int i = 0; i < displayNames.length; i++) {
								if (revtm.get(displayNames[i]) != null) {
									continueTableNameList.append(revtm.get(displayNames[i]));
								}
							}
							String temp[] = continueTableNameList.toString().split(",");
							for(String s:temp)
			                {
								toDoTableList.add(s);
			                }
							Log.d(TAG,"realTableNameList=" + continueTableNameList);							
							it.putExtra("tableNameList", continueTableNameList.toString());
						}
						myActivity.startService(it);			
						// Set only after startService, so the guard at the top blocks a second
						// press from here on.
						isDownload = true;
					}
				}
			}	
		});
		
		btnStop=(Button)v.findViewById(R.id.allotdownload_button4);
		btnStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// Re-enables global controls and menu items 2 and 3, switches to the allot query
				// screen, then stops the download service.
				myActivity.gtv.setText("");
				myActivity.giv.setEnabled(true);
				myActivity.iv3.setEnabled(true);
				myActivity.ivBT4.setEnabled(true);
				myActivity.ivBT5.setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item2).setEnabled(true);
				myActivity.menu.findItem(R.id.mainmenu_item3).setEnabled(true);
				AllotMainMenuFragment fragment = QueryAllotFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(fragment);
				Intent it = new Intent(myActivity.getBaseContext(),AllotDataDownloadIntentService.class);	
				myActivity.stopService(it);
			}	
		});
		
		root = v;
		return v;
	}
	/**
	 * Drops one finished real table name from the pending list; an unknown name leaves the list
	 * unchanged.
	 */
	protected void removeFromToDoTableList(String currentItem) {
		toDoTableList.remove(currentItem);
		Log.d(TAG,"table list after update=" + toDoTableList);
	}
	protected void startDownloadFileListTask(boolean isStop) {
		if (toDoTableList.size() > 0) {
			myActivity.gbar.setVisibility(View.GONE);
			// Maps remaining real names back to display names. The TreeSet removes duplicates and
			// sorts them, so pending A and B (both X) show as one entry X.
			TreeSet<String> ts = new TreeSet<String>();			
			for (String s:toDoTableList) {
				if (tm.get(s) != null) {
					ts.add(tm.get(s));
				}
			}
			String[] str = new String[ts.size()];
			int k = 0;
			for(String m:ts)
	        {
				str[k] = m;
				k++;
	        }
			this.isContinue = true;
			ArrayAdapter<String> aa =
				new ArrayAdapter<String>(myActivity,android.R.layout.select_dialog_multichoice,str);
			
			lv.setAdapter(aa);//listview會呼叫adapter
			for (int i = 0; i < lv.getCount(); i++) {
				lv.setItemChecked(i, true);
			}
			// The list stays locked, so resuming always covers every remaining table.
			lv.setEnabled(false);
			btnSelectAll.setEnabled(false);
			btnDeselectAll.setEnabled(false);
			btnStop.setEnabled(true);
			myActivity.giv2.setEnabled(true);
		}else
		{
			// Nothing is left, so continue mode and the pending list are reset, the list is
			// emptied and download is disabled.
			myActivity.gbar.setVisibility(View.GONE);
			this.isContinue = false;
			this.toDoTableList = new ArrayList <String>();
			TextView gtv = (TextView) myActivity.findViewById(R.id.global_textView2);
			String alertMessage = this.getResources().getString(R.string.Message16);
			gtv.setText(alertMessage);
			lv.setAdapter(null);
			btnDownload.setEnabled(false);
			btnStop.setEnabled(true);
			btnSelectAll.setEnabled(false);
			btnDeselectAll.setEnabled(false);
			myActivity.giv2.setEnabled(true);			
		}
	}
}
