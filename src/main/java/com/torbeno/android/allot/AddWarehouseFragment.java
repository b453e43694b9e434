/*
 * Builds a screen where the user searches the current company's warehouses by name or ID, picks
 * one row, and creates a new Allot record that uses that warehouse as its outware ID. The
 * selection is held in lastSelectedPosition together with the activated flag on each row item. The
 * row click listener, the search button, the preselection and the Add button all read or reset
 * that state. On Add, the record takes its view order and allot ID from two daily sequences and is
 * inserted. Its position in the allot list is then saved to preferences before the screen switches
 * to the query fragment, and Cancel switches back without saving anything.
 */
package com.torbeno.android.allot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.view.AddWarehouseDataAdapter;
import com.torbeno.android.allot.view.AddWarehouseView;
import com.torbeno.android.allot.view.QueryAllotView;
import com.torbeno.core.om.DailySequence;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class AddWarehouseFragment extends AllotMainMenuFragment{
	private static final String TAG=AddWarehouseFragment.class.getName();
	/**
	 * A value of -1 means no row is selected. Otherwise it is an index into the adapter's items,
	 * not a ListView position, because header rows are subtracted on click.
	 */
	protected int lastSelectedPosition=-1;
	ListView lv;
	QueryAllotView omQAV;
	/**
	 * Keys for the two DailySequence counters that supply new allot IDs and view orders.
	 */
	public static final String SEQUENCE_ALLOTID_KEY="ALLOTID";
	public static final String SEQUENCE_VIEWORDERID_KEY="VIEWORDERID";
	
	/**
	 * Only the index is put in the arguments. addWarehouse also reads
	 * QueryAllotFragment.ALLOT_BUNDLE_KEY from them, which stays null unless the caller adds it.
	 */
	public static AllotMainMenuFragment newInstance(int index){
		Log.v(TAG,"in AddWarehouseFragment newInstance("+index+")");
		AddWarehouseFragment f=new AddWarehouseFragment();
		Bundle b=new Bundle();
		b.putInt("index", index);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		return addWarehouse(inflater, container, savedInstanceState);
	}
	
	private View addWarehouse(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.main_addwarehouse, container,false);
		// When this is null, initSetToPreSelected skips preselection.
		omQAV=(QueryAllotView)getArguments().getSerializable(QueryAllotFragment.ALLOT_BUNDLE_KEY);
		final Spinner spSearchMethod=(Spinner)view.findViewById(R.id.addwarehouse_spinner1);
		String items[]=getResources().getStringArray(R.array.addwarehouse_search_method);
		ArrayAdapter aa=new ArrayAdapter(myActivity, R.layout.addwarehouse_search_method,items);
		spSearchMethod.setAdapter(aa);
		final EditText et1=(EditText)view.findViewById(R.id.addwarehouse_editText1);
		lv=(ListView)view.findViewById(R.id.addwarehouse_listView1);
		Button btnSearch=(Button)view.findViewById(R.id.addwarehouse_button1);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG,"search key word:"+et1.getText().toString());
				Log.d(TAG,"search by"+spSearchMethod.getSelectedItem().toString());
				int selPosition=spSearchMethod.getSelectedItemPosition();
				// Position 0 searches by name and passes null as the middle argument, while
				// position 1 searches by ID. Any other position returns early without clearing the
				// selection or refreshing the list.
				switch(selPosition){
				case 0://by warehouse name
					String whName=et1.getText().toString();
					adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),null,whName);
					break;
				case 1://by warehouse id
					String whID=et1.getText().toString();
					adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),whID);
					break;
				default:
					return;
				}
				// The new rows are all unselected, so the old index names no row.
				lastSelectedPosition=-1;
				adapter.notifyDataSetChanged();
			}
		});
		Button btnClear=(Button)view.findViewById(R.id.addwarehouse_button2);
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				et1.setText("");
			}
		});
		Button btnAdd=(Button)view.findViewById(R.id.addwarehouse_button3);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {//add
				// Three guards show the same message: the list is empty, nothing is selected, or
				// the index is beyond the current list size. The last guard also refreshes the
				// list.
				if(adapter.getCount()==0){
					 getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.addwarehouse_dialogMessage1)).show();
					return;
				}
				if(lastSelectedPosition==-1){
					 getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.addwarehouse_dialogMessage1)).show();
					return;
				}
				if(lastSelectedPosition>=adapter.getCount()){
					 getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.addwarehouse_dialogMessage1)).show();
					 adapter.notifyDataSetChanged();
					return;
				}
				Log.d(TAG,"companyID,pdaID,userNO:"+myActivity.currentCompany.getCompanyID()+","+myActivity.omCurrentSysProfile.getPdaId()+","+myActivity.omCurrentAccount.getAccountNo());
				// One Date is used for both DT and AllotDT, so the two timestamps are identical.
				Date now=new Date();
				Allot one=new Allot();
				one.setCompanyID(myActivity.currentCompany.getCompanyID());
				one.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
				one.setDT(now);
				one.setUserNO(myActivity.omCurrentAccount.getAccountNo());
				one.setUploadFlag("N");
				DailySequence seqAllotId=new DailySequence(SEQUENCE_ALLOTID_KEY);
				DailySequence seqViewOrderId=new DailySequence(SEQUENCE_VIEWORDERID_KEY);
				// The view order is drawn before the allot ID, each from its own sequence key.
				one.setViewOrder(seqViewOrderId.getSequence(DBAdapter));
				one.setAllotID(seqAllotId.getSequence(DBAdapter));
				one.setAllotDT(now);
				AddWarehouseView wh=(AddWarehouseView)adapter.getItem(lastSelectedPosition);
				one.setOutwareID(wh.getWarehouseID());
				one.doInsert(DBAdapter);
				// A negative rid counts as a failed insert. The handler then returns before the
				// toast, the backup flag and the navigation.
				if(one.getRid()<0)
					return;
				Toast.makeText(myActivity, "Allot created!", Toast.LENGTH_LONG).show();
				// Sets the backup flag while holding the activity's monitor and wakes a single
				// thread waiting on it. Object.notify throws IllegalMonitorStateException unless
				// this lock is held.
				synchronized (myActivity) {
					myActivity.setNeedBackup(true);
					myActivity.notify();
				}
				Log.d(TAG,"Allot created! ViewOrder:CompanyID:PdaID:AllotID:UserNO:OutwareID->"+one.getViewOrder()+":"+one.getCompanyID()+":"+one.getPdaID()+":"+one.getAllotID()+":"+one.getUserNO()+":"+one.getOutwareID());
				// Reloads the record by key to get its serial ID, then scans the allot list for
				// that ID. For example, if it is the third entry, selectPosition becomes 2; if it
				// is not found, selectPosition stays 0.
				one.findByKey(DBAdapter);
				long lastSelectedAllotSerialID=one.getSerialID();
				List<Allot> listAllot=one.getAllotList(DBAdapter);
				int selectPosition=0;
				int i=0;
				for(Allot a:listAllot){
					if(lastSelectedAllotSerialID==a.getSerialID()){
						selectPosition=i;
						break;
					}	    		
					i++;
				}
				// commit writes synchronously, so the position is stored before the fragment
				// switch below.
				SharedPreferences prefs=myActivity.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=prefs.edit();
				editor.putInt(QueryAllotFragment.LAST_SELECTED_POSITION_KEY, selectPosition);
				editor.commit();
	    		AllotMainMenuFragment frag = QueryAllotFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(frag);
				synchronized (myActivity) {
					myActivity.setNeedBackup(true);
					myActivity.notify();
				}
			}
		});
		Button btnCancel=(Button)view.findViewById(R.id.addwarehouse_button4);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {//cancel
				AllotMainMenuFragment frag = QueryAllotFragment.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(frag);
			}
		});
		// The initial load passes only the company ID, unlike the two- and three-argument search
		// calls.
		adapter=new AddWarehouseDataAdapter(myActivity, DBAdapter);
		adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()));
		lv.setAdapter(adapter);
		// This call must come after gatherData, because it scans the adapter's loaded items.
		initSetToPreSelected();
		ViewGroup ll1;
		TextView header1, header2;
		header1=(TextView)view.findViewById(R.id.addwarehouse_header_textView1);
		header1.setOnClickListener(this);
		header1.setOnLongClickListener(this);
		header2=(TextView)view.findViewById(R.id.addwarehouse_header_textView2);
		header2.setOnClickListener(this);
		header2.setOnLongClickListener(this);
		// Both headers are removed from their shared parent and re-added in the order returned by
		// getSequences. Values other than 0 or 1 add nothing, so a header whose value is absent
		// stays detached.
		ll1=(ViewGroup)header1.getParent();
		ll1.removeAllViews();
		for(Integer i:adapter.getSequences()){
			switch(i){
			case 0:
				ll1.addView(header1);
				break;
			case 1:
				ll1.addView(header2);
				break;
			}
		}

		// Maps each header index to a column width. A width of 0 keeps the header's current width,
		// and other widths are written into the header's existing LayoutParams object.
		TreeMap<Integer,Integer> map=adapter.getColumns();
		for(Integer idx:map.keySet()){
			int value=map.get(idx);
			if(value==0)
				continue;
			LinearLayout.LayoutParams lp=null;
			switch(idx){
			case 0:
				lp=(LinearLayout.LayoutParams)header1.getLayoutParams();
				lp.width=value;
				break;
			case 1:
				lp=(LinearLayout.LayoutParams)header2.getLayoutParams();
				lp.width=value;
				break;
			}
		}
		Log.d(TAG, "getHeaderViewsCount="+lv.getHeaderViewsCount());
		// Captured once, because click positions count header rows. For example, with one header,
		// clicking list position 3 selects adapter item 2.
		final int HeaderViewsCount=lv.getHeaderViewsCount();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
				Log.d(TAG, "onItemClick index="+index);
				// The previous row's flag is cleared only if its index is still within the current
				// list.
				if(lastSelectedPosition!=-1){
					if(lastSelectedPosition<adapter.getCount()){
						AddWarehouseView lastSelectedView=(AddWarehouseView)adapter.getItem(lastSelectedPosition);
						lastSelectedView.setActivated(false);
					}
				}
				lastSelectedPosition=index-HeaderViewsCount;
				AddWarehouseView selectedView=(AddWarehouseView)adapter.getItem(lastSelectedPosition);
				selectedView.setActivated(true);
				adapter.notifyDataSetChanged();
			}
		});
		return view;
	}
	/**
	 * Activates the first item whose warehouse ID equals the passed allot's outware ID, stores its
	 * index and scrolls to it. Nothing changes when no item matches.
	 */
	private void initSetToPreSelected(){
		if(omQAV!=null){
			int selePos=-1;
			for(int i=0;i<adapter.getCount();i++){
				AddWarehouseView v=(AddWarehouseView)adapter.getItem(i);
				if(v.getWarehouseID()==omQAV.getOutwareID()){
					selePos=i;
					v.setActivated(true);
					break;
				}
			}
			if(selePos!=-1){
				lastSelectedPosition=selePos;
				lv.smoothScrollToPosition(selePos);
			}
		}
	}
}
