/*
 * Lets the user pick a company for the current account from a spinner and makes that company
 * current. A selection updates the activity's current company and the database adapter's company
 * id. It then creates each up/down table and its indexes for that company and shows the company
 * name in the activity's global header. When versionInfo is "1", the spinner is disabled; the OK
 * button always opens the allot query screen.
 */
package com.torbeno.android.allot;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.core.om.BaseOM;
import com.torbeno.core.view.BaseDataAdapter;
import com.torbeno.core.view.CompanyNameDataAdapter;
import com.torbeno.core.view.CompanyNameView;

public class SetCompanyFragment extends AllotMainMenuFragment {
	
	/**
	 * 建立主畫面右側fragment物件, 會帶一個參數來指定fragment要顯示的版面
	 * @param index
	 */
	public static AllotMainMenuFragment newInstance(int index){
		Log.v(TAG,"in SetCompanyFragment newInstance("+index+")");
		SetCompanyFragment f = new SetCompanyFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setupCompany(inflater,container,savedInstanceState);
	}

    private View setupCompany(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_set_company,container, false);
		// Loads the companies linked to the current account number.
		final BaseDataAdapter adapter = new CompanyNameDataAdapter(myActivity,DBAdapter);
		adapter.gatherData(myActivity.omCurrentAccount.getAccountNo());
		Log.d(TAG, "company size="+adapter.getCount());
		
		Spinner spinner = (Spinner)rootView.findViewById(R.id.set_company_spinner1);
		spinner.setAdapter(adapter);
		// Starts on the current company, so opening the screen does not switch it.
		for (int i = 0; i < adapter.getCount(); i++)
			if (((CompanyNameView) adapter.getItem(i)).getCompanyID() == myActivity.currentCompany.getCompanyID())
				spinner.setSelection(i);
		// The spinner is only locked, not skipped. Android still reports the initial selection, so
		// the table setup below runs on the company it starts on.
		if (myActivity.omCurrentSysProfile.getVersionInfo().equals("1")) 
		spinner.setEnabled(false);//服務版
		else
		spinner.setEnabled(true);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		 
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				Log.d("LikSys", "onItemClick index=" + position);
				
				if(adapter!=null){
					CompanyNameView selectedCompany = (CompanyNameView)adapter.getItem(position);
					
					Toast.makeText(myActivity, "You have selected item : "+selectedCompany.getCompanyNM(), Toast.LENGTH_SHORT).show();
					// Both the activity and the database adapter must switch companies before the
					// tables are created, because each table below takes the new company id.
					myActivity.currentCompany = selectedCompany;
					DBAdapter.setCompanyID(selectedCompany.getCompanyID());
					SQLiteDatabase db = DBAdapter.getdb();
					
					// Each table is given the new company id and its create statement is run; a
					// null statement skips only the create. An SQLException is logged per table,
					// so the loop goes on to the next table, but the failing table's remaining
					// index statements are skipped.
					for(int i=0;i<((AllotDBAdapter)DBAdapter).getUpDownTables().length;i++){
						BaseOM onetable = ((AllotDBAdapter)DBAdapter).getUpDownTables()[i];
						onetable.setTableCompanyID(selectedCompany.getCompanyID());
						try{
							String createSql = onetable.getCreateCMD();
							if (createSql!=null)
							db.execSQL(createSql);
							//create the indexes of the table
							String[] indexes = onetable.getCreateIndexCMD();
							for (int indexCount=0;indexCount<indexes.length;indexCount++)
							{
								String createIndex = indexes[indexCount];
								DBAdapter.getdb().execSQL (createIndex);
							}
						}catch(SQLException sqle){
							Log.w(TAG, "exception while creating table..."+onetable.getTableName());
							sqle.printStackTrace();
						}
					} 
					// Closed once, after every table and index has been handled through the same
					// database handle.
					DBAdapter.closedb();
					TextView companyTextView = (TextView) myActivity.findViewById(R.id.global_textView1);
					companyTextView.setText(selectedCompany.getCompanyNM());
				}				
		      }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		      });
		
		
		
		
		Button btnOk = (Button)rootView.findViewById(R.id.set_company_button1);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves this screen for the allot list, which loads its rows for the company
				// chosen here.
				AllotMainMenuFragment queryFragment = QueryAllotFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(queryFragment);
			}
		});
		
	
		return rootView;
	}
}
