/*
 * Queries the allots flagged N for the current company, tablet id and account, turns each into a
 * view carrying both warehouse names, and shows the views' strings as a multi-choice list. Row i
 * of the list, uploadList[i] and uploadAllotViews.get(i) always refer to the same allot, which is
 * how startUpload maps checked rows back to serial IDs. Starting builds comma-joined serial IDs
 * and names, locks the list, resets the progress widgets and hands everything to the service in
 * one intent. The stop button stops that service and returns to the query screen.
 */
package com.torbeno.android.allot;

import android.content.Intent;
import android.os.Bundle;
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

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.Warehouses;
import com.torbeno.android.allot.view.UploadAllotView;
import com.torbeno.core.om.SiteIPList;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the allots that wait for upload and have lines, by their warehouse names, and uploads the
 * checked ones through AllotUploadService. The activity's upload receiver shows the progress and
 * refreshes the list.
 */
public class AllotUploadFragment extends AllotMainMenuFragment {
	ProgressBar bar;
	TextView tvProgress;
	ListView lv;
	Button btnSelectAll;
	Button btnDeselectAll;
	Button btnUpload;
	Button btnStop;
	/**
	 * Set by startUpload once the service is started; while it is true, further taps on the upload
	 * button return at once.
	 */
	boolean isUpload = false;
	/**
	 * Display strings from getUploadList, parallel to uploadAllotViews; startUpload uses its
	 * length as the row count.
	 */
	String[] uploadList;
	ArrayAdapter<String> adapter;
	/**
	 * Rebuilt by each getUploadList call, so its order matches the latest query and the rows on
	 * screen.
	 */
	private List<UploadAllotView> uploadAllotViews;

	/**
	 * The menu item id is stored in the arguments under "index", the same way as the other
	 * screens' factories.
	 */
	public static AllotMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in AllotUploadFragment newInstance(" + index + ")");
		AllotUploadFragment f = new AllotUploadFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	/**
	 * The names of the allots that wait for upload and have lines; their views are kept in the
	 * same order.
	 */
	String[] getUploadList() {
		// The query is driven by a filter object: company, tablet id, account and upload flag N
		// select the allots still to send.
		Allot allot = new Allot();
		allot.setCompanyID(myActivity.currentCompany.getCompanyID());
		allot.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
		allot.setUserNO(myActivity.omCurrentAccount.getAccountNo());
		allot.setUploadFlag("N");
		uploadAllotViews = new ArrayList<UploadAllotView>();
		for (Allot a : allot.getAllotListForUpload(DBAdapter)) {
			UploadAllotView view = new UploadAllotView();
			view.setSerialID(a.getSerialID());
			view.setOutwareID(a.getOutwareID());
			view.setInwareID(a.getInwareID());
			// Each allot costs two key lookups, one for the out warehouse and one for the in
			// warehouse; a warehouse that is not found gives an empty name.
			view.setOutwareName(getWarehouseName(a.getCompanyID(), a.getOutwareID()));
			view.setInwareName(getWarehouseName(a.getCompanyID(), a.getInwareID()));
			uploadAllotViews.add(view);
		}
		String[] names = new String[uploadAllotViews.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = uploadAllotViews.get(i).toString();
		return names;
	}

	/**
	 * Looks up by company and warehouse id, the pair the Warehouses index covers; if findByKey
	 * leaves the name unset, the result is the empty string instead of null.
	 */
	private String getWarehouseName(int companyID, int warehouseID) {
		Warehouses warehouse = new Warehouses();
		warehouse.setCompanyID(companyID);
		warehouse.setWarehouseID(warehouseID);
		warehouse.findByKey(DBAdapter);
		return warehouse.getWarehouseName() == null ? "" : warehouse.getWarehouseName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.main_allotupload, container, false);
		lv = (ListView) v.findViewById(R.id.allotupload_listView1);
		bar = (ProgressBar) v.findViewById(R.id.allotupload_progressBar1);
		tvProgress = (TextView) v.findViewById(R.id.allotupload_textView1);
		uploadList = getUploadList();
		// Rows use the platform multi-choice item layout, and startUpload reads their checks
		// through getCheckedItemPositions.
		adapter = new ArrayAdapter<String>(myActivity, android.R.layout.select_dialog_multichoice, uploadList);
		lv.setAdapter(adapter);

		btnSelectAll = (Button) v.findViewById(R.id.allotupload_button1);
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < lv.getCount(); i++)
					lv.setItemChecked(i, true);
			}
		});
		btnDeselectAll = (Button) v.findViewById(R.id.allotupload_button2);
		btnDeselectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < lv.getCount(); i++)
					lv.setItemChecked(i, false);
			}
		});
		btnUpload = (Button) v.findViewById(R.id.allotupload_button3);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUpload();
			}
		});
		btnStop = (Button) v.findViewById(R.id.allotupload_button4);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service is stopped through its intent, then the screen switches to the query
				// screen whether or not an upload was running.
				myActivity.stopService(new Intent(myActivity.getBaseContext(), AllotUploadService.class));
				myActivity.showMainMenuFragment(QueryAllotFragment.newInstance(R.id.mainmenu_item32));
			}
		});
		return v;
	}

	/**
	 * Returns early, with an alert, if an upload was already started, if there are no rows
	 * (Message27), or if no row is checked (Message26).
	 */
	private void startUpload() {
		if (isUpload)
			return;
		if (uploadList.length == 0) {
			getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.Message27)).show();
			return;
		}
		StringBuilder serialIDs = new StringBuilder();
		StringBuilder names = new StringBuilder();
		// Only positions below uploadList.length are read; a position that was never checked reads
		// false.
		SparseBooleanArray checked = lv.getCheckedItemPositions();
		for (int i = 0; i < uploadList.length; i++) {
			if (checked.get(i)) {
				// Each checked allot adds its serial ID and a comma, e.g. rows 0 and 2 with
				// serials 7 and 9 give "7,9,", trailing comma included; names are joined the same
				// way.
				serialIDs.append(uploadAllotViews.get(i).getSerialID()).append(",");
				names.append(uploadList[i]).append(",");
			}
		}
		if (serialIDs.length() == 0) {
			getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.Message26)).show();
			return;
		}
		// The parent server row for this device supplies the address and ports passed to the
		// service.
		SiteIPList omSIP = SiteIPList.getParentServer(DBAdapter, DEVICEID);

		// The flag and the disabled list stop a second start and any change to the selection; the
		// bar, the percent text and the status line are reset to the start state.
		isUpload = true;
		lv.setEnabled(false);
		bar.setProgress(0);
		bar.setVisibility(View.VISIBLE);
		tvProgress.setText("0%");
		tvProgress.setVisibility(View.VISIBLE);
		myActivity.gtv.setText("");
		Intent it = new Intent(myActivity.getBaseContext(), AllotUploadService.class);
		it.putExtra("ip", omSIP.getIp());
		// siteName carries the device id, and both ports are sent as strings.
		it.putExtra("siteName", DEVICEID);
		it.putExtra("http_Port", String.valueOf(omSIP.getWebPort()));
		it.putExtra("xmpp_port", String.valueOf(omSIP.getQueuePort()));
		it.putExtra("accountNo", myActivity.omCurrentAccount.getAccountNo());
		it.putExtra("serialIDs", serialIDs.toString());
		it.putExtra("names", names.toString());
		myActivity.startService(it);
	}
}
