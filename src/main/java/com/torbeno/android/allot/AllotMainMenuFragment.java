package com.torbeno.android.allot;

import android.app.Activity;

import com.torbeno.core.MainMenuFragment;

/**
 * A screen of the allot main window; it reaches the window as AllotMainMenuActivity.
 */
public class AllotMainMenuFragment extends MainMenuFragment {
	protected AllotMainMenuActivity myActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = (AllotMainMenuActivity) activity;
	}
}
