/*
 * Loads the parent server row for the device id, shows its IP and two ports as text, and on save
 * writes the parsed values back with doUpdate. Both ports are parsed before any field is set, so
 * bad input leaves omSIP unchanged and stores nothing.
 */
package com.torbeno.android.allot;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torbeno.core.om.SiteIPList;

/**
 * Shows and edits the server of the tablet's parent site (type D): its IP, HTTP port and XMPP
 * port, which log-in, download and upload use.
 */
public class SetupIpPortFragment extends AllotMainMenuFragment {
	/**
	 * Loaded once per view creation and edited in place by the save button.
	 */
	private SiteIPList omSIP;

	public static AllotMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SetupIpPortFragment newInstance(" + index + ")");
		SetupIpPortFragment f = new SetupIpPortFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.uir001, container, false);
		final EditText etIp = (EditText) view.findViewById(R.id.uir001_editText1);
		final EditText etHttpPort = (EditText) view.findViewById(R.id.uir001_editText2);
		final EditText etQueuePort = (EditText) view.findViewById(R.id.uir001_editText3);

		omSIP = SiteIPList.getParentServer(DBAdapter, DEVICEID);
		etIp.setText(omSIP.getIp());
		etHttpPort.setText(String.valueOf(omSIP.getWebPort()));
		etQueuePort.setText(String.valueOf(omSIP.getQueuePort()));

		((Button) view.findViewById(R.id.uir001_button1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Both ports are parsed first: input such as "80a" or an empty field throws
					// here, before setIp runs, and Message22 is shown.
					int httpPort = Integer.parseInt(etHttpPort.getText().toString().trim());
					int queuePort = Integer.parseInt(etQueuePort.getText().toString().trim());
					omSIP.setIp(etIp.getText().toString().trim());
					omSIP.setWebPort(httpPort);
					omSIP.setQueuePort(queuePort);
				} catch (NumberFormatException e) {
					getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.Message22)).show();
					return;
				}
				// Reached only after all three fields are set; the Message23 toast follows the
				// update.
				omSIP.doUpdate(DBAdapter);
				Toast.makeText(myActivity, getResources().getString(R.string.Message23), Toast.LENGTH_SHORT).show();
			}
		});
		((Button) view.findViewById(R.id.uir001_button2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without saving and goes to the query screen.
				myActivity.showMainMenuFragment(QueryAllotFragment.newInstance(R.id.mainmenu_item32));
			}
		});
		return view;
	}
}
