/*
 * Fills a tab with the no-data layout and adds no logic of its own; its factory still records the
 * menu index like the other screens.
 */
package com.torbeno.android.allot;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The hidden "Null" tab of the collect screen: it shows only the no-data text.
 */
public class SubNullFragment extends AllotMainMenuFragment {

	public static AllotMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SubNullFragment newInstance(" + index + ")");
		SubNullFragment f = new SubNullFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false, so the container adds the returned view itself.
		return inflater.inflate(R.layout.nodata, container, false);
	}
}
