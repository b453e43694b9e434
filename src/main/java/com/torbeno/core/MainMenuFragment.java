package com.torbeno.core;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.allot.R;
import com.torbeno.core.view.BaseDataAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A screen of the main window. The "index" argument names the menu item that shows it. List
 * screens pass this fragment as the click and long-click listener of their header cells: a tap
 * widens the column, a long press drags it onto another header cell, which swaps the two.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnDragListener {
	protected static final String TAG = MainMenuFragment.class.getName();

	public BaseDataAdapter<?> adapter;
	protected LikDBAdapter DBAdapter;
	protected String DEVICEID;
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
	protected Vibrator myVibrator;

	public int getIndex() {
		return getArguments().getInt("index");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DBAdapter = MainMenuActivity.DBAdapter;
		DEVICEID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		myVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		return null;
	}

	/**
	 * An OK-only message dialog.
	 */
	protected AlertDialog getAlertDialogForMessage(String title, String message) {
		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(getResources().getString(R.string.Button1), null).create();
	}

	/**
	 * Widens the tapped header cell by 10 px, in the header and in the rows.
	 */
	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		int width = tv.getWidth() + 10;
		adapter.setColumnWidth(Integer.parseInt(tv.getContentDescription().toString()), width);
		tv.setLayoutParams(new LinearLayout.LayoutParams(width, tv.getHeight()));
	}

	/**
	 * Starts dragging the header cell; every cell of its header row becomes a drop target.
	 */
	@Override
	public boolean onLongClick(View v) {
		setDropTargets(v);
		v.setTag(adapter);
		v.startDrag(null, new View.DragShadowBuilder(v), v, 0);
		return true;
	}

	/**
	 * Makes every cell of the header row that holds v a drop target of this fragment.
	 */
	protected void setDropTargets(View v) {
		ViewGroup header = (ViewGroup) v.getParent();
		for (int i = 0; i < header.getChildCount(); i++)
			header.getChildAt(i).setOnDragListener(this);
	}

	/**
	 * A header cell dropped on another one swaps the two columns, in the header and in the rows.
	 */
	@Override
	public boolean onDrag(View target, DragEvent event) {
		if (event.getAction() != DragEvent.ACTION_DROP)
			return true;
		View source = (View) event.getLocalState();
		if (source == null || source == target)
			return false;
		ViewGroup header = (ViewGroup) target.getParent();
		int first = Math.min(header.indexOfChild(source), header.indexOfChild(target));
		int second = Math.max(header.indexOfChild(source), header.indexOfChild(target));
		View firstView = header.getChildAt(first);
		View secondView = header.getChildAt(second);
		header.removeView(secondView);
		header.removeView(firstView);
		header.addView(secondView, first);
		header.addView(firstView, second);
		BaseDataAdapter<?> dataAdapter = (BaseDataAdapter<?>) source.getTag();
		dataAdapter.swapColumns(Integer.parseInt(source.getContentDescription().toString()),
				Integer.parseInt(target.getContentDescription().toString()));
		return true;
	}
}
