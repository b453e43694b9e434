package com.torbeno.android.allot.view;

/** SetupBackupDirDataView is one folder name in the backup folder list **/
public class SetupBackupDirDataView {
	// folder name shown in the row
	private String name;

	public SetupBackupDirDataView(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
