/*
 * Lists allots in a ListView, tracks one highlighted row, and lets the user delete an allot by
 * long-press or move on to the warehouse or collect screens with the selected allot attached.
 * queryAllot orders and sizes the header from the adapter, loads rows through gatherData, and
 * wires every listener. All handlers share lastSelectedPosition, which is read from the activity's
 * preferences when the view is created and written back in onStop. After a confirmed delete, the
 * list is reloaded, the selection is cleared, and the activity is flagged for backup and notified
 * under its own monitor.
 */
package com.torbeno.android.allot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.android.allot.view.QueryAllotDataAdapter;
import com.torbeno.android.allot.view.QueryAllotView;

import java.util.TreeMap;

public class QueryAllotFragment extends AllotMainMenuFragment{
	public static final String ALLOT_BUNDLE_KEY = "QueryAllotFragment.AllotBundleKey";	
	public static final String LAST_SELECTED_POSITION_KEY = "QueryAllotFragment.LastSelectedPositionKey";
	/**
	 * Index of the highlighted row in the adapter, or INVALID_POSITION when none is selected.
	 * Readers also compare it with adapter.getCount(), because a restored value can outrun a
	 * shorter list, e.g. a saved 5 against 3 rows.
	 */
	protected int lastSelectedPosition = ListView.INVALID_POSITION;
	
	/**
	 * 建立主畫面右側fragment物件, 會帶一個參數來指定fragment要顯示的版面
	 * @param index
	 */
	public static AllotMainMenuFragment newInstance(int index){
		Log.v(TAG,"in QueryAllotFragment newInstance("+index+")");
		QueryAllotFragment f = new QueryAllotFragment();
		
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return queryAllot(inflater,container, savedInstanceState);
	}
	private View queryAllot(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the view is returned from onCreateView and the fragment
		// manager attaches it.
		View view = inflater.inflate(R.layout.main_queryallot, container,false);
		SharedPreferences prefs = myActivity.getPreferences(Context.MODE_PRIVATE);
		// Restores the selection saved by onStop; if nothing was saved yet, there is no selection.
		this.lastSelectedPosition = prefs.getInt(LAST_SELECTED_POSITION_KEY, ListView.INVALID_POSITION);
		this.adapter = new QueryAllotDataAdapter(myActivity,DBAdapter);
		
		TextView textView1 = (TextView)view.findViewById(R.id.queryallot_header_textView1);
		textView1.setOnLongClickListener(this);
		textView1.setOnClickListener(this);
		
		TextView textView2 = (TextView)view.findViewById(R.id.queryallot_header_textView2);
		textView2.setOnLongClickListener(this);
		textView2.setOnClickListener(this);
		
		TextView textView3 = (TextView)view.findViewById(R.id.queryallot_header_textView3);
		textView3.setOnLongClickListener(this);
		textView3.setOnClickListener(this);
		
		TextView textView4 = (TextView)view.findViewById(R.id.queryallot_header_textView4);
		textView4.setOnLongClickListener(this);
		textView4.setOnClickListener(this);
		
		
		// The four headers are assumed to share one parent. They are detached and re-added in the
		// adapter's sequence order, e.g. sequences [2,0,1,3] put textView3 first. Values outside
		// 0..3 add nothing, and a header missing from the sequence stays detached.
		ViewGroup headerLinearLayout = (ViewGroup) textView1.getParent();
		//remove view(header)
		headerLinearLayout.removeAllViews();
		
		TextView textView;
		//add view(header)
		for(Integer sequence:adapter.getSequences()){
			switch (sequence) {
				case 0:
					textView = textView1;
					headerLinearLayout.addView(textView);
					break;
				case 1:
					textView = textView2;
					headerLinearLayout.addView(textView);
					break;
				case 2:
					textView = textView3;
					headerLinearLayout.addView(textView);
					break;
				case 3:
					textView = textView4;
					headerLinearLayout.addView(textView);
					break;
					
			}
		}
		
		//refresh width(header)
		LinearLayout.LayoutParams params = null;
		// A width of 0 leaves the layout's own width. The cast needs the header parent to be a
		// LinearLayout. The params are changed before the view is returned, so the first layout
		// uses them.
		TreeMap<Integer,Integer> columns = this.adapter.getColumns();
		for(Integer columnID:columns.keySet()){
			int columnWidth = columns.get(columnID).intValue();
			if (columnWidth == 0) continue;
			switch (columnID) {
			case 0:
				params = (LinearLayout.LayoutParams) textView1.getLayoutParams();
				params.width =columnWidth;
				break;
			case 1:
				params = (LinearLayout.LayoutParams) textView2.getLayoutParams();
				params.width =columnWidth;
				break;
			case 2:
				params = (LinearLayout.LayoutParams) textView3.getLayoutParams();
				params.width =columnWidth;
				break;
			case 3:
				params = (LinearLayout.LayoutParams) textView4.getLayoutParams();
				params.width =columnWidth;
				break;
			}
		}
		
		final ListView lv = (ListView) view.findViewById(R.id.queryallot_listView1);
		
		// Rows are filtered by the current company id, the PDA id (both passed as strings) and the
		// account number. Loading must happen before setAdapter and before the highlight restore
		// below, which checks getCount().
		adapter.gatherData(
				String.valueOf(myActivity.currentCompany.getCompanyID()),
				String.valueOf(myActivity.omCurrentSysProfile.getPdaId()),
				myActivity.omCurrentAccount.getAccountNo());
		lv.setAdapter(this.adapter);
		//對ListView註冊事件, 當點選ListView的item時, 執行動作
		//設定清單View點選事件; 點選時, 就把adapter中該筆記錄的active設為true
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// Clears the previous row's activated flag, but only if that row still exists.
				// This keeps at most one row marked.
				if(QueryAllotFragment.this.lastSelectedPosition!=ListView.INVALID_POSITION){
					if(QueryAllotFragment.this.lastSelectedPosition<QueryAllotFragment.this.adapter.getCount()){
						QueryAllotView lastSelectedView = (QueryAllotView)QueryAllotFragment.this.adapter.getItem(QueryAllotFragment.this.lastSelectedPosition);
						lastSelectedView.setActivated(false);
					}
				}
				QueryAllotFragment.this.lastSelectedPosition = position;
				QueryAllotView selectedView = (QueryAllotView)QueryAllotFragment.this.adapter.getItem(QueryAllotFragment.this.lastSelectedPosition);
				selectedView.setActivated(true);
				// The flag lives on the adapter's item, so the list must be told to redraw before
				// the highlight shows.
				QueryAllotFragment.this.adapter.notifyDataSetChanged();
				
				// A selection enables menu item1; deleting the allot disables it again.
				MenuItem menuItem1 = QueryAllotFragment.this.myActivity.menu.findItem(R.id.mainmenu_item1);
				if(menuItem1!=null) menuItem1.setEnabled(true);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View view, int position,long id) {
				
				Log.d(TAG, "list view onLongItemClick index=" + position);
				
				// Routes the long-press through the click listener first, so the pressed row
				// becomes the selection. The listView argument is null, which that listener never
				// reads.
				ViewGroup viewGroup;
				if (view instanceof ViewGroup) viewGroup = (ViewGroup) view;
				else viewGroup = (ViewGroup) view.getParent();
				if (viewGroup != null) {
					lv.getOnItemClickListener()
							.onItemClick(null, viewGroup, position,
									QueryAllotFragment.this.adapter.getItemId(position));
				}				
				QueryAllotView selectedView = (QueryAllotView)QueryAllotFragment.this.adapter.getItem(position);
				Allot allot = new Allot();
				allot.setSerialID(selectedView.getSerialID());
				// queryBySerialID fills the allot from the database; a negative rid is taken as
				// not found, and nothing further happens.
				allot.queryBySerialID(QueryAllotFragment.this.DBAdapter);
				if (allot.getRid() < 0L)  return false;
							
				AllotDetail allotDetail = new AllotDetail(); 
				allotDetail.setCompanyID(allot.getCompanyID()); 
				allotDetail.setPdaID(allot.getPdaID());
				allotDetail.setAllotID(allot.getAllotID());
				// An allot that still has detail rows cannot be deleted, so only a message is
				// shown. Otherwise a confirm dialog names the out and in warehouses.
				if (allotDetail.queryByAllot(QueryAllotFragment.this.DBAdapter).size() > 0) {
					Log.i(TAG, "Allot can not be deleted!");
					String message = QueryAllotFragment.this.getResources().getString(R.string.queryallot_dialogMessage1);
					QueryAllotFragment.this.getAlertDialogForMessage(QueryAllotFragment.this.getResources().getString(R.string.Message34a), message).show();
				}else {
					Log.i(TAG, "Allot can be deleted!, bring dialog...");
					String title = QueryAllotFragment.this.getResources().getString(R.string.queryallot_dialogMessage2);
					String message = QueryAllotFragment.this.getResources().getString(R.string.queryallot_dialogMessage3) + 
							"撥出倉:"+selectedView.getOutwareName()+"撥入倉:"+selectedView.getInwareName();
					QueryAllotFragment.this.getAlertDialogForAllotDelete(title, message,allot).show();
				}
				return false;
			}
		});
		
		
		Button button1 = (Button)view.findViewById(R.id.queryallot_button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The warehouse screen always opens; the selected allot is added to its arguments
				// only when the selection is in range.
				AllotMainMenuFragment destFragment = AddWarehouseFragment.newInstance(R.id.mainmenu_item4);
				Bundle args = destFragment.getArguments();
				if (QueryAllotFragment.this.lastSelectedPosition != ListView.INVALID_POSITION)
				if (QueryAllotFragment.this.lastSelectedPosition < QueryAllotFragment.this.adapter.getCount())
				{
					QueryAllotView selectedView = (QueryAllotView)QueryAllotFragment.this.adapter.getItem(QueryAllotFragment.this.lastSelectedPosition);
					args.putSerializable(QueryAllotFragment.ALLOT_BUNDLE_KEY, selectedView);
				}
				QueryAllotFragment.this.myActivity.showMainMenuFragment(destFragment);
			}
		});
		
		Button button2 = (Button)view.findViewById(R.id.queryallot_button2);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collecting needs a selected row that is still in the list.
				if (QueryAllotFragment.this.lastSelectedPosition == ListView.INVALID_POSITION || QueryAllotFragment.this.lastSelectedPosition >= QueryAllotFragment.this.adapter.getCount()) {
					String message = QueryAllotFragment.this.getResources().getString(R.string.collect_dialogMessage1);
					QueryAllotFragment.this.getAlertDialogForMessage(QueryAllotFragment.this.getResources().getString(R.string.Message34a), message).show();
				}else {
					// A selected allot whose in-warehouse id is 0 cannot be collected and gets a
					// message instead.
					QueryAllotView currentSelectedAllotView = (QueryAllotView)QueryAllotFragment.this.adapter.getItem(QueryAllotFragment.this.lastSelectedPosition);
					if (currentSelectedAllotView.getInwareID()==0) {//撥入倉未收訖
						String message = QueryAllotFragment.this.getResources().getString(R.string.collect_dialogMessage1a);
						QueryAllotFragment.this.getAlertDialogForMessage(QueryAllotFragment.this.getResources().getString(R.string.Message34a), message).show();
					}else {
						AllotMainMenuFragment destFragment = CollectFragment.newInstance(R.id.mainmenu_item1);
						Bundle args = destFragment.getArguments();
						args.putSerializable(QueryAllotFragment.ALLOT_BUNDLE_KEY, currentSelectedAllotView);
						QueryAllotFragment.this.myActivity.showMainMenuFragment(destFragment);
					}
				}
				
			}
		});
		
		// Restore the highlight of the last selected row
		if (this.lastSelectedPosition != ListView.INVALID_POSITION)
		if (this.lastSelectedPosition < adapter.getCount())
		((QueryAllotView) this.adapter.getItem(this.lastSelectedPosition)).setActivated(true);
			
		return view;
	}	
	@Override
	public void onStop() {
		super.onStop();
		
		// Saves the selection so the next queryAllot can restore it; commit writes synchronously.
		SharedPreferences prefs = myActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(LAST_SELECTED_POSITION_KEY, lastSelectedPosition);
		prefsEditor.commit();
		
		// Clears the flag on the adapter's item so the highlight does not stay set after the
		// fragment stops.
		if (adapter != null)
		if (lastSelectedPosition != ListView.INVALID_POSITION)
		if (lastSelectedPosition < adapter.getCount())
		((QueryAllotView) adapter.getItem(lastSelectedPosition)).setActivated(false);
	}
	
	/**
	 * Builds the confirm dialog for deleting allot. Only the positive button acts; the negative
	 * button just closes.
	 */
	private AlertDialog getAlertDialogForAllotDelete(String title, String message,final Allot allot) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(		                
		                getResources().getString(R.string.Button1)
		                , new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	allot.doDelete(DBAdapter);
		                    	// A non-negative rid after doDelete is treated as success. Only
		                    	// then are rows reloaded and selection state reset.
		                    	if (allot.getRid() >= 0) {
			            			adapter.gatherData(
			            					String.valueOf(myActivity.currentCompany.getCompanyID()),
			            					String.valueOf(myActivity.omCurrentSysProfile.getPdaId()),
			            					myActivity.omCurrentAccount.getAccountNo());
			            			// The selection is cleared below, so the menu action that
			            			// needs a selected row is disabled.
			            			myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(false);
			            			adapter.notifyDataSetChanged();
			            			lastSelectedPosition = ListView.INVALID_POSITION;
			            			Log.d(TAG, "Allot deleted!");
			    					Toast.makeText(getActivity().getBaseContext(), "Allot deleted!", Toast.LENGTH_SHORT).show();	
			    					// notify requires holding the activity's monitor; calling it
			    					// outside synchronized would throw
			    					// IllegalMonitorStateException. Setting the flag inside the
			    					// same block means a thread woken from wait sees it.
			    					synchronized (myActivity) {
										myActivity.setNeedBackup(true);			
										//Wake the waiting task
										myActivity.notify();																						
									} 
		                    	}
		                    }
		                });
		builder.setNegativeButton(
		                getResources().getString(R.string.Button2)
		                , new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// User cancelled the dialog
		                    }
		                });
		return builder.create();
	}	
}
