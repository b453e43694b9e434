/*
 * The shown folder is held in currentDir, and showDir replaces both it and the list adapter, so
 * row 0 is always the up-one-level entry and every other row names a subfolder of currentDir. The
 * tap and long-press handlers resolve a row against currentDir. The long press asks for
 * confirmation in a dialog before the path is written under BACKUP_DIR_KEY and the label is
 * updated. The first folder shown is the stored path, or the activity's default backup dir when
 * nothing is stored.
 */
package com.torbeno.android.allot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.allot.view.SetupBackupDirDataAdapter;
import com.torbeno.android.allot.view.SetupBackupDirDataView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses folders and chooses the backup folder: a tap opens a folder (or goes up one level from
 * the first row), a long press chooses it. The choice is stored in the activity's preferences,
 * where the backup reads it.
 */
public class SetupBackupDirFragment extends AllotMainMenuFragment {
	/**
	 * Key of the chosen path in the activity's private preferences, read when the view is created
	 * and written by the confirm button.
	 */
	public static final String BACKUP_DIR_KEY = "SetupBackupDirFragment.BackupDirKey";
	/**
	 * The folder listed now; every row other than 0 is resolved as a child of it.
	 */
	private File currentDir;
	private ListView lv;
	private TextView tvBackupDir;

	public static AllotMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SetupBackupDirFragment newInstance(" + index + ")");
		SetupBackupDirFragment f = new SetupBackupDirFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.main_setup_backupdir, container, false);
		tvBackupDir = (TextView) view.findViewById(R.id.main_setup_backupdir_textView2);
		lv = (ListView) view.findViewById(R.id.main_setup_backupdir_listView1);
		// The stored path wins; the activity's default backup dir is used only when the key is
		// absent.
		String backupDir = myActivity.getPreferences(Context.MODE_PRIVATE).getString(BACKUP_DIR_KEY, myActivity.getBackupDir());
		tvBackupDir.setText(getResources().getString(R.string.backupdir_current_dir) + backupDir);
		// A stored path that no longer exists lists no folders: listFiles returns null and only
		// the up row is shown.
		showDir(new File(backupDir));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Row 0 goes to the parent; at a root getParentFile is null and the tap does
				// nothing.
				if (position == 0) {
					if (currentDir.getParentFile() != null)
						showDir(currentDir.getParentFile());
				} else {
					showDir(new File(currentDir, ((SetupBackupDirDataView) lv.getItemAtPosition(position)).getName()));
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Long-pressing row 0 chooses the folder being shown, not its parent.
				final File dir = position == 0 ? currentDir
						: new File(currentDir, ((SetupBackupDirDataView) lv.getItemAtPosition(position)).getName());
				new AlertDialog.Builder(myActivity)
						.setTitle(getResources().getString(R.string.backupdir_Message1))
						.setMessage(dir.getPath())
						.setPositiveButton(getResources().getString(R.string.Button1), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences.Editor editor = myActivity.getPreferences(Context.MODE_PRIVATE).edit();
								editor.putString(BACKUP_DIR_KEY, dir.getPath());
								// commit writes synchronously, so the new path is stored before
								// the label and the toast change.
								editor.commit();
								tvBackupDir.setText(getResources().getString(R.string.backupdir_current_dir) + dir.getPath());
								Toast.makeText(myActivity, getResources().getString(R.string.backupdir_Message2), Toast.LENGTH_SHORT).show();
							}
						})
						.setNegativeButton(getResources().getString(R.string.Button2), null)
						.create().show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		return view;
	}

	/**
	 * Lists the folders in dir, after an "up one level" row.
	 */
	private void showDir(File dir) {
		// currentDir is set before listing, so the handlers resolve against the shown folder even
		// when listing yields nothing.
		currentDir = dir;
		List<SetupBackupDirDataView> data = new ArrayList<SetupBackupDirDataView>();
		data.add(new SetupBackupDirDataView(getResources().getString(R.string.backupdir_up_one_level)));
		File[] files = dir.listFiles();
		if (files != null) {
			// Sorting by File's natural path order keeps the folder order stable; entries that are
			// not folders are skipped.
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory())
					data.add(new SetupBackupDirDataView(f.getName()));
			}
		}
		lv.setAdapter(new SetupBackupDirDataAdapter(myActivity, data));
	}
}
