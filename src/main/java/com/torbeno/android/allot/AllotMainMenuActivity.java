/*
 * Hosts the allotment main menu and keeps its data and backups in step. onCreate picks the
 * database adapter and company, then shows a starting fragment, and each options-menu item swaps
 * in the fragment with that item's id. onStart registers two broadcast receivers that pass
 * download and upload service results to the current fragment and to gtv and gbar. It also makes
 * sure the Allot and AllotDetail tables exist, starts a backup thread, prunes old backup files and
 * starts a version check. The backup thread and onStop share the isAlive and needBackup flags
 * under the activity's own monitor, and barcode and Bluetooth callbacks go to CollectFragment when
 * it is shown.
 */
package com.torbeno.android.allot;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.core.Constant;
import com.torbeno.core.LikSysAdvActivity;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.MainMenuFragment;
import com.torbeno.core.util.FileUtil;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.view.CompanyNameView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class AllotMainMenuActivity extends MainMenuActivity{

	/**
	 * Holds the ANDROID_ID read in onCreate; cleanup keeps only the backup-directory marker file
	 * whose name contains it and creates "<id>.id" when none does.
	 */
	String DEVICEID;
	/**
	 * Retention in days, parsed from a string resource in onCreate; cleanup deletes backup entries
	 * last modified before now minus this many days, so with 7 anything untouched for more than a
	 * week goes.
	 */
	private int iAllotBackupFileDays;
	/**
	 * Built fresh for each receiver in onStart; the field keeps only the last filter built.
	 */
	IntentFilter intentFilter;
	Menu menu;
	/**
	 * One hour in milliseconds: the longest the backup thread waits before checking its flags
	 * again when no backup is pending.
	 */
	private final int THREAD_WAIT_INTERVAL = 3600000;
	/**
	 * Loop condition of the backup thread; onStart sets it true before starting a thread and
	 * onStop sets it false under the monitor.
	 */
	private boolean isAlive = true;
	/**
	 * Starts true, so a newly started thread writes a backup at once; the thread clears it before
	 * writing, and only setNeedBackup sets it again.
	 */
	private boolean needBackup = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate called!");
		
		DEVICEID = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// Only when no adapter exists yet: the company comes from the launching intent, and an
		// adapter from LikSysAdvActivity is reused and pointed at this company and context;
		// otherwise a new AllotDBAdapter is built.
		if(DBAdapter == null){
			// currentCompany is assigned only in this branch; when DBAdapter already exists, the
			// value the field already holds is used below.
			currentCompany = (CompanyNameView)getIntent().getSerializableExtra("KEY_COMPANYID");
			if(LikSysAdvActivity.DBAdapter != null){
				DBAdapter = LikSysAdvActivity.DBAdapter;
				DBAdapter.setCompanyID(currentCompany.getCompanyID());
				DBAdapter.setCtx(this);
			}else{
				DBAdapter = new AllotDBAdapter(this, true);
				DBAdapter.setCompanyID(currentCompany.getCompanyID());
			}
		}
		
		// Runs after DBAdapter and currentCompany are set, so both are in place before the base
		// class's onCreate.
		super.onCreate(savedInstanceState);
		
		// Company id 0 means no company is chosen, so the company setup screen opens instead of
		// the allotment query.
		if(currentCompany.getCompanyID()!=0){
			MainMenuFragment fragment = QueryAllotFragment.newInstance(R.id.mainmenu_item32);
        	showMainMenuFragment(fragment);
		}else{
			MainMenuFragment fragment = SetCompanyFragment.newInstance(R.id.mainmenu_item22);
        	showMainMenuFragment(fragment);
		}
		
		// Integer.parseInt throws NumberFormatException unless the resource is plain integer text.
		iAllotBackupFileDays = Integer.parseInt(getResources().getString(R.string.AllotBackupFileDays));
		
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart called!");

		super.onStart();
		
		// Each receiver gets its own filter for one action; both are unregistered in onStop, so
		// registrations pair with each start and stop.
		intentFilter = new IntentFilter();
        intentFilter.addAction(AllotDataDownloadIntentService.LIKSYS_COREDATA_DOWNLOAD_ACTION);
        this.registerReceiver(intentReceiver, intentFilter);
        
        intentFilter = new IntentFilter();
        intentFilter.addAction(AllotUploadService.LIKSYS_COREDATA_UPLOAD_ACTION);
        this.registerReceiver(intentReceiverUpload, intentFilter);

        Allot allot = new Allot();
		// When the table is missing, the drop command runs if there is one, then the create
		// command, then each index statement in array order.
		if(!allot.testTableExists(DBAdapter)){
			SQLiteDatabase db = DBAdapter.getdb();
			String cmdstr = allot.getDropCMD();
			if(cmdstr!=null){
				db.execSQL(cmdstr);
			}
			cmdstr = allot.getCreateCMD();
			if(cmdstr!=null){
				db.execSQL(cmdstr);
			}
			String[] indexCmd = allot.getCreateIndexCMD();
			for(int i=0;i<indexCmd.length;i++){
				db.execSQL(indexCmd[i]);
			}
		}
		
		AllotDetail allotDetail = new AllotDetail();
		// The same drop, create and index sequence, applied to the detail table.
		if(!allotDetail.testTableExists(DBAdapter)){
			SQLiteDatabase db = DBAdapter.getdb();
			String cmdstr = allotDetail.getDropCMD();
			if(cmdstr!=null){
				db.execSQL(cmdstr);
			}
			cmdstr = allotDetail.getCreateCMD();
			if(cmdstr!=null){
				db.execSQL(cmdstr);
			}
			String[] indexCmd = allotDetail.getCreateIndexCMD();
			for(int i=0;i<indexCmd.length;i++){
				db.execSQL(indexCmd[i]);
			}
		}
		
		// Reset here because onStop left it false to end the previous thread.
		isAlive = true;
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				while(isAlive){
					Log.d(TAG, "needBackup="+needBackup);
                    // Waiting releases the monitor, so onStop's notify can wake the thread; after
                    // waking it goes back to the loop test and exits once isAlive is false.
                    synchronized(AllotMainMenuActivity.this){
                    	if(!needBackup){
                    		try {
								AllotMainMenuActivity.this.wait(THREAD_WAIT_INTERVAL);
							} catch (InterruptedException e) {
							}
                    		continue;
                    	}
                    	// Cleared before writing, so a write that fails is not retried until
                    	// setNeedBackup(true) is called.
                    	needBackup = false;
                    	Log.i(TAG, "start backup...");
                    	// A directory saved in preferences wins; otherwise getBackupDir chooses
                    	// one, and cleanup normally stores that choice.
                    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
                    	String backupDir = settings.getString(SetupBackupDirFragment.BACKUP_DIR_KEY, null);
                     	if(backupDir==null)
                     		backupDir = getBackupDir();
                     	Log.d(TAG, "backupDir in run="+backupDir);
                     	// The name is the system number, an underscore, the current time formatted
                     	// with Constant.sqliteDFS, and ".txt", so each run makes a new file.
                     	String fileName = omCurrentSysProfile.getSystemNo()+"_"+Constant.sqliteDFS.format(new Date())+".txt";
	    				File f = new File(backupDir+"/"+fileName);
	    				FileUtil fileUtil = new FileUtil(f);
	    				// Record layout: each allot's XML and each of its details' XML are
	    				// followed by the separator text and a newline, and an atomic marker line
	    				// closes the group. One allot with two details gives four lines: allot,
	    				// detail, detail, marker.
	    				StringBuffer sb = new StringBuffer();
	    				try{
		    				Allot allot = new Allot();
		    				// Allots are listed for this company, user and PDA only.
		    				allot.setCompanyID(currentCompany.getCompanyID());
		    				allot.setUserNO(omCurrentAccount.getAccountNo());
		    				allot.setPdaID(omCurrentSysProfile.getPdaId());
		    				Log.d(TAG, "DBAdapter.getCompanyID()="+DBAdapter.getCompanyID());
		    				Log.d(TAG, "currentCompany.getCompanyID()="+currentCompany.getCompanyID());
		    		        for(Allot object:allot.getAllotList(DBAdapter)) {
		    		          	sb.append(object.toXML());
		    		           	sb.append("---~~~seperate_line~~~---");
		    		           	sb.append("\n");
		    		           	AllotDetail allotDetail = new AllotDetail();
		    		           	allotDetail.setCompanyID(currentCompany.getCompanyID());
		    		           	allotDetail.setPdaID(omCurrentSysProfile.getPdaId());
		    		           	// Details are fetched per allot by allot ID within the same
		    		           	// company and PDA.
		    		           	allotDetail.setAllotID(object.getAllotID());
		    		           	for(AllotDetail aod: allotDetail.queryByAllot(DBAdapter)){
		    		           		sb.append(aod.toXML());
		    		           		sb.append("---~~~seperate_line~~~---");
		    		           		sb.append("\n");
		    		           	}
		    		           	sb.append("---~~~seperate_line_atomic~~~---");
		    		           	sb.append("\n");
		    		        }
		    		        // The whole buffer is written in one call; an IOException is only
		    		        // logged, and the file may be partial or missing.
		    		        fileUtil.write(sb.toString());
	    				}catch(IOException e){
	    					Log.e(TAG, "write file error");
	    				}
                    }
				}
			}
			
		});
		
		t.start();
		// Runs on the calling thread right after the backup thread starts.
		this.cleanup();
		
		verifyApkVersionTask = new AllotVerifyApkVersionTask(this);
		verifyApkVersionTask.execute();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop called!");

		super.onStop();
		// Pairs with the registrations in onStart.
		this.unregisterReceiver(intentReceiver);
		this.unregisterReceiver(intentReceiverUpload);
		// Ends the backup thread; onStart starts a new one.
		synchronized (this) {
			// If the thread is mid-write, it finishes that file and then stops at the next loop
			// test.
			isAlive = false;
			notify();
		}
		
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy called!");
		
		super.onDestroy();

	}
	
	private void cleanup(){
		
		Calendar calendar = Calendar.getInstance();
		// Cutoff is now minus the retention days; an entry whose lastModified is before it gets
		// deleted.
		calendar.add(Calendar.DAY_OF_MONTH, 0-iAllotBackupFileDays);
		 
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		String backupDir = settings.getString(SetupBackupDirFragment.BACKUP_DIR_KEY, null);
		// Saves the default directory so later reads of the preference, including the backup
		// thread's, resolve the same path.
		if(backupDir==null){
			backupDir = getBackupDir();
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(SetupBackupDirFragment.BACKUP_DIR_KEY, backupDir);
			editor.commit();
		}
		
		Log.d(TAG, "backupDir="+backupDir);
		File f = new File(backupDir);
		File[] files = f.listFiles();
		// listFiles returns null when the path is missing or not a directory, so nothing is pruned
		// and no marker is made.
		if(files==null)
			return;

		for(int i=0;i<files.length;i++){
			File tf = files[i];
			Date fileDate = new Date(tf.lastModified());
			Log.d(TAG, tf.getName()+",lastModified="+fileDate);
			// Applies to every entry, marker files included, so an old marker is deleted here and
			// recreated below.
			if(fileDate.before(calendar.getTime())){
				if(tf.delete())
					Log.i(TAG, tf.getName()+" deleted!");
			}
		}
		
		// Lists the remaining ".id" marker files; if the directory exists but holds none, an empty
		// array comes back and the marker is still created.
		File[] deviceidFile = f.listFiles(new FilenameFilter(){

			@Override
			public boolean accept(File dir, String filename) {
				if(filename.endsWith(".id"))
					return true;
				else
					return false;
			}
			
		});
		if(deviceidFile!=null){
			Log.d(TAG, "deviceidFile size="+deviceidFile.length);
			boolean foundFlag = false;
			for(File df:deviceidFile){
				// Markers whose name does not contain this device's id are removed; one that does
				// sets foundFlag.
				if(df.getName().indexOf(DEVICEID)<0){
					df.delete();
				}else{
					foundFlag = true;
				}
			}
			
			if(!foundFlag){
				try {
					new File(backupDir+"/"+DEVICEID+".id").createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept for later use by the activity.
        this.menu = menu;
        
        MainMenuFragment fragment = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
        if(fragment!=null){
        	// With the query screen shown, item1 is disabled when nothing is selected (-1) and
        	// enabled when the selection is inside the adapter's range; otherwise its state stays
        	// as inflated.
        	if(fragment instanceof QueryAllotFragment){
	            MenuItem item1 = menu.findItem(R.id.mainmenu_item1);
	            QueryAllotFragment qf = (QueryAllotFragment)fragment;
	            if(qf.lastSelectedPosition!=-1){
	            	if(qf.adapter!=null && qf.lastSelectedPosition<qf.adapter.getCount())
	            		item1.setEnabled(true);
	            }else
	            	item1.setEnabled(false);
	        }
        }
        
        return true;
    }
	
	@Override
	protected AlertDialog getAlertDialogForDisconnectBluetooth(String title, String message){
        // The positive button puts CollectFragment back into scan mode if it is shown; the
        // negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.Button1),
            new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
					if(fragment instanceof CollectFragment){
						((CollectFragment)fragment).resetToScanMode();
					}
				}
            	
            });
        builder.setNegativeButton(getResources().getString(R.string.Button2),
            new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
            	
            });
        return builder.create();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, item.getTitle().toString()+" selected!");
		
		MainMenuFragment fragment = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		// Choosing the item whose id matches the shown fragment's index does nothing and reports
		// the event handled.
		if(fragment!=null)
			if(fragment.getIndex()==item.getItemId())
				return true;
		int id = item.getItemId();
		// After the early return, the fragment is null or has another index, so each case builds a
		// new fragment with the item id as its index.
		switch(id){
	    	case R.id.mainmenu_item1:
	    		if(fragment==null || fragment.getIndex()!=R.id.mainmenu_item1){
	    			fragment = CollectFragment.newInstance(R.id.mainmenu_item1);
	    			showMainMenuFragment(fragment);
	    		}else
	    			showMainMenuFragment(fragment);
	    		return true;
	    	case R.id.mainmenu_item21:
	    		if(fragment==null || fragment.getIndex()!=R.id.mainmenu_item21){
	    			fragment = SetupIpPortFragment.newInstance(R.id.mainmenu_item21);
	    			showMainMenuFragment(fragment);
	    		}else
	    			showMainMenuFragment(fragment);
	    		return true;
	    	case R.id.mainmenu_item22:
	    		if(fragment==null || fragment.getIndex()!=R.id.mainmenu_item22){
	    			fragment = SetCompanyFragment.newInstance(R.id.mainmenu_item22);
	    			showMainMenuFragment(fragment);
	    		}else
	    			showMainMenuFragment(fragment);
	    		return true;
	    	case R.id.mainmenu_item23:
	    		if(fragment==null || fragment.getIndex()!=R.id.mainmenu_item23){
	    			fragment = AllotDownloadFragment.newInstance(R.id.mainmenu_item23);
	    			showMainMenuFragment(fragment);
	    		}else
	    			showMainMenuFragment(fragment);
	    		return true;
	    	case R.id.mainmenu_item24:
	    		if(fragment==null || fragment.getIndex()!=R.id.mainmenu_item24){
	    			fragment = AllotUploadFragment.newInstance(R.id.mainmenu_item24);
	    			showMainMenuFragment(fragment);
	    		}else
	    			showMainMenuFragment(fragment);
	    		return true;
	    	case R.id.mainmenu_item25:
	    		if(fragment==null || fragment.getIndex()!=R.id.mainmenu_item25){
	    			fragment = SetupBackupDirFragment.newInstance(R.id.mainmenu_item25);
	    			showMainMenuFragment(fragment);
	    		}else
	    			showMainMenuFragment(fragment);
	    		return true;
	    	case R.id.mainmenu_item31:
	    		if(fragment==null || fragment.getIndex()!=R.id.mainmenu_item31){
	    			fragment = ShowTabletSerialNoFragment.newInstance(R.id.mainmenu_item31);
	    			showMainMenuFragment(fragment);
	    		}else
	    			showMainMenuFragment(fragment);
	    		return true;
	    	case R.id.mainmenu_item32:
	    		showMainMenuFragment(QueryAllotFragment.newInstance(R.id.mainmenu_item32));
	    		return true;
	    	case R.id.mainmenu_item33:
	    		if(fragment==null || fragment.getIndex()!=R.id.mainmenu_item33){
	    			fragment = ShowDevelopInfoFragment.newInstance(R.id.mainmenu_item33);
	    			showMainMenuFragment(fragment);
	    		}else
	    			showMainMenuFragment(fragment);
	    		return true;
	    	default:
	    		// Ids not listed here are handled by the base class.
	    		return super.onOptionsItemSelected(item);
	    }
    }
	
	
	
	@Override
	protected void doAddByBarCode(String barCode){
		if(this.getFragmentManager()!=null){
			MainMenuFragment xFragment = (MainMenuFragment)this.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			if(xFragment instanceof CollectFragment)
				((CollectFragment)xFragment).doAddByBarCode(barCode);
			else
				Toast.makeText(this, "not CollectFragment", Toast.LENGTH_LONG).show();
		}else
			Toast.makeText(this, "FragmentManager is null", Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void doForDisconnectBluetooth(){
		
	}
	
	@Override
	protected void doForConnectBluetooth(){
		// After a reconnect, a shown CollectFragment goes back to scan mode.
		Fragment mFragment = this.getFragmentManager().findFragmentById(R.id.main_frameLayout1);
		if(mFragment instanceof CollectFragment){
			((CollectFragment)mFragment).resetToScanMode();
		}
	}

	public boolean isNeedBackup() {
		return needBackup;
	}

	/**
	 * Does not notify the thread, so a waiting backup thread sees the new value only when its wait
	 * ends or onStop wakes it.
	 */
	public void setNeedBackup(boolean needBackup) {
		this.needBackup = needBackup;
	}

	protected String getBackupDir(){
		// Resource paths are appended straight to the external storage path, so they need a
		// leading separator; the extended directory is used only when it already exists.
		String filePathName = Environment.getExternalStorageDirectory()+getResources().getString(R.string.AllotBackupExtDir);
		File f = new File(filePathName);
		FileUtil fileUtil = new FileUtil(f);
		if(!f.exists()){
			filePathName = Environment.getExternalStorageDirectory()+getResources().getString(R.string.AllotBackupDir);
		}
		return filePathName;
	}
	
	/**
	 * Handles download-service results by prefix. "Toast:" shows the text after its six
	 * characters. "Progress:" sets the download bar to the parsed integer, so "45" gives 45 and
	 * "45%". "UpdateTableList:" removes the named table from the to-do list. Anything else is
	 * treated as the final result.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver(){

		// Refreshed on every broadcast, so it always refers to the fragment currently in the
		// frame.
		MainMenuFragment fragment = null;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "intentReceiver..."+intent.getAction());
			
			fragment = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			String ins = intent.getStringExtra(AllotDataDownloadIntentService.RESULT);
			if(ins==null)
				return;
			Log.i(TAG, ins);
			if(ins.startsWith("Toast:")){
				String msg = ins.substring(6);
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}else if(ins.startsWith("Progress:")){
				HttpMessage message = new HttpMessage();
				if(message.parseMessage(ins)){
					if(fragment instanceof AllotDownloadFragment){
						AllotDownloadFragment downloadFragment = (AllotDownloadFragment)fragment;
						// Integer.parseInt requires the parsed message to be integer text.
						downloadFragment.bar.setProgress(Integer.parseInt(message.getReturnMessage()));
						Log.d(TAG, "bar setProgress="+downloadFragment.bar.getProgress());
						downloadFragment.tvProgress.setText(message.getReturnMessage()+"%");
					}
				}
			}else if(ins.startsWith("UpdateTableList:")){
				HttpMessage message = new HttpMessage();
				if(message.parseMessage(ins)){
					if(fragment instanceof AllotDownloadFragment){
						AllotDownloadFragment downloadFragment = (AllotDownloadFragment)fragment;
						downloadFragment.removeFromToDoTableList(message.getReturnMessage());
					}
				}
			}else{
				// A final result always updates gtv and hides gbar; the download fragment, when
				// shown, also gets its controls re-enabled and its file list reloaded.
				HttpMessage message = new HttpMessage();
				if(message.parseMessage(ins)){
	    			gtv.setText(message.getReturnMessage());

					if(fragment instanceof AllotDownloadFragment){
						AllotDownloadFragment downloadFragment = (AllotDownloadFragment)fragment;
		    			// Return code "0000" takes the completion path, which first fills the bars
		    			// to 100; any other code skips that, with the same re-enabling.
		    			if(message.getReturnCode().equals("0000")){

							downloadFragment.bar.setProgress(100);
							downloadFragment.bar.setVisibility(View.INVISIBLE);
							downloadFragment.tvProgress.setText("100%");
							downloadFragment.tvProgress.setVisibility(View.INVISIBLE);
							gbar.setProgress(100);
							gbar.setVisibility(View.GONE);
							downloadFragment.lv.setEnabled(true);
							downloadFragment.btnSelectAll.setEnabled(true);
							downloadFragment.btnDeselectAll.setEnabled(true);
							downloadFragment.isDownload = false;
							downloadFragment.startDownloadFileListTask(true);
		    			}else{
		    				Log.i(TAG, "MessageCode="+message.getReturnCode()+",Message="+message.getReturnMessage());
		    				gtv.setText(message.getReturnMessage());
							gbar.setVisibility(View.GONE);
							
							downloadFragment.bar.setVisibility(View.INVISIBLE);
							downloadFragment.tvProgress.setVisibility(View.INVISIBLE);
							downloadFragment.lv.setEnabled(true);
							downloadFragment.btnSelectAll.setEnabled(true);
							downloadFragment.btnDeselectAll.setEnabled(true);
							downloadFragment.isDownload = false;
							gbar.setVisibility(View.GONE);
		    				downloadFragment.startDownloadFileListTask(true);
		    			}
		    		}else{
	    				Log.i(TAG, "MessageCode="+message.getReturnCode()+",Message="+message.getReturnMessage());
	    				gtv.setText(message.getReturnMessage());
						gbar.setVisibility(View.GONE);
		    		}
				}else{
					// A message HttpMessage cannot parse is shown raw in gtv.
					gtv.setText(ins);
					gbar.setVisibility(View.GONE);
				}
	    			
			}
		}
		
	};
	
	/**
	 * Uses the same prefix protocol as the download receiver, without "UpdateTableList:", and
	 * targets AllotUploadFragment.
	 */
	private BroadcastReceiver intentReceiverUpload = new BroadcastReceiver(){

		MainMenuFragment fragment = null;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "intentReceiverUpload..."+intent.getAction());
			fragment = (MainMenuFragment)getFragmentManager().findFragmentById(R.id.main_frameLayout1);
			String ins = intent.getStringExtra(AllotUploadService.RESULT);
			if(ins==null)
				return;
			Log.i(TAG, ins);
			if(ins.startsWith("Toast:")){
				String msg = ins.substring(6);
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}else if(ins.startsWith("Progress:")){
				HttpMessage message = new HttpMessage();
				if(message.parseMessage(ins)){
					if(fragment instanceof AllotUploadFragment){
						AllotUploadFragment uploadFragment = (AllotUploadFragment)fragment;
						uploadFragment.bar.setProgress(Integer.parseInt(message.getReturnMessage()));
						Log.d(TAG, "bar setProgress="+uploadFragment.bar.getProgress());
						uploadFragment.tvProgress.setText(message.getReturnMessage()+"%");
					}
				}
			}else{
				HttpMessage message = new HttpMessage();
				if(message.parseMessage(ins)){
	    			gtv.setText(message.getReturnMessage());

					if(fragment instanceof AllotUploadFragment){
						AllotUploadFragment uploadFragment = (AllotUploadFragment)fragment;
		    			// On "0000", the list is rebuilt from getUploadList with a multi-choice
		    			// adapter, and the upload button is disabled when nothing is left to
		    			// upload.
		    			if(message.getReturnCode().equals("0000")){
							uploadFragment.bar.setProgress(100);
							uploadFragment.bar.setVisibility(View.INVISIBLE);
							uploadFragment.tvProgress.setText("100%");
							uploadFragment.tvProgress.setVisibility(View.INVISIBLE);
							gbar.setProgress(100);
							gbar.setVisibility(View.GONE);
		    				uploadFragment.lv.setEnabled(true);
		    				uploadFragment.isUpload = false;
		    				uploadFragment.uploadList = uploadFragment.getUploadList();
		    				uploadFragment.adapter = new ArrayAdapter<String>(AllotMainMenuActivity.this, android.R.layout.select_dialog_multichoice, uploadFragment.uploadList);
		    				uploadFragment.lv.setAdapter(uploadFragment.adapter);
							if(uploadFragment.uploadList.length==0)
								uploadFragment.btnUpload.setEnabled(false);
	   					}else{
	   						Log.i(TAG, "MessageCode="+message.getReturnCode()+",Message="+message.getReturnMessage());
		    				gtv.setText(message.getReturnMessage());
							gbar.setVisibility(View.GONE);
							
							uploadFragment.bar.setVisibility(View.INVISIBLE);
	   						uploadFragment.tvProgress.setVisibility(View.INVISIBLE);
		    				uploadFragment.lv.setEnabled(true);
		    				uploadFragment.btnSelectAll.setEnabled(true);
		    				uploadFragment.btnDeselectAll.setEnabled(true);
		    				uploadFragment.isUpload = false;
		    				uploadFragment.uploadList = uploadFragment.getUploadList();
		    				uploadFragment.adapter = new ArrayAdapter<String>(AllotMainMenuActivity.this, android.R.layout.select_dialog_multichoice, uploadFragment.uploadList);
		    				uploadFragment.lv.setAdapter(uploadFragment.adapter);
							if(uploadFragment.uploadList.length==0)
								uploadFragment.btnUpload.setEnabled(false);
		    			}
		    		}else{
	    				Log.i(TAG, "MessageCode="+message.getReturnCode()+",Message="+message.getReturnMessage());
	    				gtv.setText(message.getReturnMessage());
						gbar.setVisibility(View.GONE);
		    		}
				}else{
					// Unlike the download receiver, an unparseable result leaves gbar as it is.
					gtv.setText(ins);
				}
			}
		}
		
	};
}
