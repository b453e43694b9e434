package com.torbeno.core.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.BaseAdapter;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the list and spinner adapters. data holds the rows. sequences is the display order of
 * the columns and columns maps each column to its width in px (0 keeps the layout width). init
 * loads both from the activity preferences, keyed by the adapter's class name; setColumnWidth and
 * swapColumns store them there again.
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {

	protected static final String TAG = BaseDataAdapter.class.getName();
	// preference key parts, after the adapter's class name and before the column position/index
	private static final String SEQUENCE_KEY = ".sequence.";
	private static final String WIDTH_KEY = ".width.";

	protected MainMenuActivity context;
	protected LikDBAdapter DBAdapter;
	protected List<T> data = new ArrayList<T>();
	protected List<Integer> sequences = new ArrayList<Integer>();
	protected TreeMap<Integer, Integer> columns = new TreeMap<Integer, Integer>();
	/** date pattern of the current company **/
	protected String dateFormat;

	public BaseDataAdapter(MainMenuActivity context, LikDBAdapter DBAdapter) {
		this.context = context;
		this.DBAdapter = DBAdapter;
		if (context.currentCompany != null) {
			dateFormat = context.currentCompany.getDateFormat();
		}
	}

	public BaseDataAdapter(MainMenuActivity context, List<T> data) {
		this.context = context;
		this.data = data;
		if (context.currentCompany != null) {
			dateFormat = context.currentCompany.getDateFormat();
		}
	}

	/**
	 * Loads the stored column order and widths of this adapter class. Without stored values the
	 * order is 0..columnSize-1 and every width is 0.
	 */
	protected void init(int columnSize) {
		SharedPreferences prefs = context.getPreferences(Context.MODE_PRIVATE);
		String key = getClass().getName();
		sequences.clear();
		columns.clear();
		for (int i = 0; i < columnSize; i++) {
			sequences.add(prefs.getInt(key + SEQUENCE_KEY + i, i));
			columns.put(i, prefs.getInt(key + WIDTH_KEY + i, 0));
		}
		Log.d(TAG, key + " sequences=" + sequences + ",columns=" + columns);
	}

	/** load the rows; the params depend on the adapter **/
	public abstract void gatherData(String... params);

	/** column indexes in display order **/
	public List<Integer> getSequences() {
		return sequences;
	}

	/** column index to width in px, 0 = layout width **/
	public TreeMap<Integer, Integer> getColumns() {
		return columns;
	}

	/**
	 * Sets the width of a column, stores it and redraws the rows.
	 */
	public void setColumnWidth(int col, int px) {
		columns.put(col, px);
		saveColumns();
		notifyDataSetChanged();
	}

	/**
	 * Swaps the display positions of two columns, stores the order and redraws the rows.
	 */
	public void swapColumns(int colA, int colB) {
		int posA = sequences.indexOf(colA);
		int posB = sequences.indexOf(colB);
		if (posA < 0 || posB < 0) {
			Log.w(TAG, "column not shown, colA=" + colA + ",colB=" + colB);
			return;
		}
		sequences.set(posA, colB);
		sequences.set(posB, colA);
		saveColumns();
		notifyDataSetChanged();
	}

	/** writes sequences and columns to the activity preferences **/
	private void saveColumns() {
		SharedPreferences.Editor editor = context.getPreferences(Context.MODE_PRIVATE).edit();
		String key = getClass().getName();
		for (int i = 0; i < sequences.size(); i++) {
			editor.putInt(key + SEQUENCE_KEY + i, sequences.get(i));
		}
		for (Map.Entry<Integer, Integer> entry : columns.entrySet()) {
			editor.putInt(key + WIDTH_KEY + entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
}
