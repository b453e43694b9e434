/*
 * Inflates a one-field layout and sets its text to DEVICEID, the same id that the upload and
 * server setup screens use to find the parent server.
 */
package com.torbeno.android.allot;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the tablet's serial number: the device id the server knows the tablet by.
 */
public class ShowTabletSerialNoFragment extends AllotMainMenuFragment {

	/**
	 * The menu item id goes into the arguments under "index".
	 */
	public static AllotMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in ShowTabletSerialNoFragment newInstance(" + index + ")");
		ShowTabletSerialNoFragment f = new ShowTabletSerialNoFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The text is set once, when the view is created, from the inherited DEVICEID field.
		View view = inflater.inflate(R.layout.main_show_tablet_serail_no, container, false);
		((TextView) view.findViewById(R.id.main_show_tablet_serail_no_textView1)).setText(DEVICEID);
		return view;
	}
}
