/*
 * Inflates the developer info layout and fills one text view with the build's version name; the
 * rest of the screen comes from the layout.
 */
package com.torbeno.android.allot;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the developer's name and telephone numbers (from the layout) and the app's version.
 */
public class ShowDevelopInfoFragment extends AllotMainMenuFragment {

	/**
	 * The menu item id goes into the arguments under "index".
	 */
	public static AllotMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in ShowDevelopInfoFragment newInstance(" + index + ")");
		ShowDevelopInfoFragment f = new ShowDevelopInfoFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// VERSION_NAME is generated at build time, so the version shown follows the build, not the
		// layout.
		View view = inflater.inflate(R.layout.main_show_develop_info, container, false);
		((TextView) view.findViewById(R.id.main_show_develop_info_textView52)).setText(BuildConfig.VERSION_NAME);
		return view;
	}
}
