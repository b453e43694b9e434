/*
 * Uses the shared core activity for the Allot app: it supplies an AllotDBAdapter before the base
 * onCreate runs, logs lifecycle events and opens the Allot main menu next.
 */
package com.torbeno.android.allot;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LikSysAdvActivity extends com.torbeno.core.LikSysAdvActivity {
	private static final String TAG = LikSysAdvActivity.class.getName();
	
	/* (non-Javadoc)
     * @see com.torbeno.core.LikSysAdvActivity#onCreate(android.os.Bundle)
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super class 有使用DBAdapter,所以須在之前設定.
        this.DBAdapter = new AllotDBAdapter(this.getBaseContext(), true);       
        super.onCreate(savedInstanceState);
    }   
    @Override
	public void onStop() {
    	super.onStop();
        Log.d(TAG, "onStop called!");
    }
    @Override
	public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy called!");
    }
    
	@Override
	public void startMainMenuActivity() {
		// 下一個畫面
		Intent intent = new Intent(this, AllotMainMenuActivity.class);
		// The main menu receives the current system profile, account and company under the
		// KEY_SYSPROFILE, KEY_ACCOUNT and KEY_COMPANYID extras, so these key strings must match
		// what that screen reads.
		intent.putExtra("KEY_SYSPROFILE", omCurrentSysProfile);
		intent.putExtra("KEY_ACCOUNT", omCurrentAccount);			
		intent.putExtra("KEY_COMPANYID", currentCompany);			
		startActivity(intent);
	}

    
}
