/*
 * Opens the allot module's database through LikDBAdapter, passing each constructor's arguments on
 * unchanged, and lists the seven record types returned by getUpDownTables.
 */
package com.torbeno.android.allot;

import android.content.Context;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.android.allot.om.PrdtUnits;
import com.torbeno.android.allot.om.Products;
import com.torbeno.android.allot.om.Suppliers;
import com.torbeno.android.allot.om.Warehouses;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.Phrase;

public class AllotDBAdapter extends LikDBAdapter {
	
	public AllotDBAdapter(Context context) { 
		super(context);
	}
	public AllotDBAdapter(Context context, boolean isOpenRead) {
		super(context, isOpenRead);
	}	  
	public AllotDBAdapter(Context context, boolean isOpenRead,int poolSize) {
		super(context, isOpenRead, poolSize);
	}
	@Override
	public BaseOM<?>[] getUpDownTables() {
		return new BaseOM<?>[] { 		
				new Products(),
				new PrdtUnits(),
				new Suppliers(),
				new Warehouses(),
				new Phrase(),
				new Allot(),
				new AllotDetail()				
		}; 
	}

}
