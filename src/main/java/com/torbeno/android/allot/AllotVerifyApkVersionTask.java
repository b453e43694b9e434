/*
 * Adds an extra check before the app update: it fails while allot records for the current company,
 * account and PDA are still flagged "N" for upload.
 */
package com.torbeno.android.allot;

import java.util.List;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.VerifyApkVersionTask;

public class AllotVerifyApkVersionTask extends VerifyApkVersionTask {
	// 更新程式,須備妥資料
	public AllotVerifyApkVersionTask(MainMenuActivity myActivity) {
		super(myActivity);
	}
	@Override
	public boolean doExtraCheck(){
		boolean isPass = true;
		// 檢核：是否有待上傳檔
		Allot allot = new Allot();
		allot.setCompanyID(myActivity.currentCompany.getCompanyID());
		allot.setUserNO(myActivity.omCurrentAccount.getAccountNo());
		allot.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
		allot.setUploadFlag("N");
		// Any pending record blocks the update, so the check passes only when this list is empty.
		List<Allot> allotLst = allot.getAllotList(MainMenuActivity.DBAdapter);
		if(allotLst.size() > 0){
			isPass = false;
		}
		return isPass;
	}
}
