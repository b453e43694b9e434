/*
 * Records the line items of one transfer header (omQAV) and prints a summary of them. Each line
 * holds up to three unit quantities and is typed on an on-screen keypad or added by barcode scan.
 * queryCollect builds the screen and finds the header, either from the arguments or from the last
 * saved list position; if none is found it hands the frame back to QueryAllotFragment. A
 * hidden-indicator TabHost swaps three sub-fragments into android.R.id.tabcontent. The check
 * button inserts a line from viewSAP on the add tab, or updates the viewSAD line on the detail
 * tab. Tab state, the calculator round trip and the printer data all run through the shared fields
 * mCurrentTab, currentSubFragment and omQAV.
 */
package com.torbeno.android.allot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.torbeno.android.allot.om.Allot;
import com.torbeno.android.allot.om.AllotDetail;
import com.torbeno.android.allot.om.PrdtUnits;
import com.torbeno.android.allot.om.Products;
import com.torbeno.android.allot.view.QueryAllotDataAdapter;
import com.torbeno.android.allot.view.QueryAllotView;
import com.torbeno.android.allot.view.SubAddProductClassifyView;
import com.torbeno.android.allot.view.SubAddProductDataAdapter;
import com.torbeno.android.allot.view.SubAddProductView;
import com.torbeno.android.allot.view.SubAllotDetailView;
import com.torbeno.core.Constant;
import com.torbeno.core.om.DailySequence;
import com.torbeno.core.printer.LikBasePrinter;
import com.torbeno.core.printer.PrinterInterface;
import com.torbeno.core.printer.Record;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One instance serves as the listener for keypad clicks, field focus, touch, text filtering and
 * tab changes, and as the printer's data source, so all of these callbacks share the fields below.
 */
public class CollectFragment extends AllotMainMenuFragment implements TabHost.OnTabChangeListener, View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener, TextWatcher, PrinterInterface {
	private static final String TAG = CollectFragment.class.getName();
	
	/**
	 * Stays null on a device without Bluetooth; onStart checks this before it touches the status
	 * icons.
	 */
	BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * The three Bluetooth status icons belong to the activity layout, not to mRoot; onStart shows
	 * them and onStop hides them.
	 */
	ImageView ivBT4;
	ImageView ivBT5;
	ImageView ivBT6;
	
	/**
	 * onStop writes mCurrentTab under this key and onStart reads it back and removes it, so a
	 * saved value lasts only one stop/start cycle.
	 */
	public static final String LAST_SELECTED_TAB_KEY = "CollectFragment.LastSelectedTabKey";
	public static final String TAB_ADD = "add";
	public static final String TAB_DETAIL = "detail";
	/**
	 * The third tab gets its indicator hidden in newTab, so it can only be selected from code.
	 */
	public static final String TAB_NULL = "Null";
	/**
	 * Passed to DailySequence to draw the AllotSEQ number for every newly inserted line.
	 */
	public static final String SEQUENCE_ALLOTSEQ_KEY = "ALLOTSEQ";
	
	private TabHost mTabHost;
	private String lastSelectedTab;
	/**
	 * Tag of the tab that onTabChanged handled last; it is null until the first tab change, and
	 * several methods below call equals on it.
	 */
	protected String mCurrentTab;
	/**
	 * The sub-fragment that onTabChanged placed or kept for the current tab; onStop forwards its
	 * own onStop to it.
	 */
	public AllotMainMenuFragment currentSubFragment;
	/**
	 * Selected detail line on the detail tab; the check button updates this row and refuses to run
	 * while it is null.
	 */
	public SubAllotDetailView viewSAD;
	/**
	 * Selected product on the add tab; public and never given a non-null value in this class,
	 * which only reads it or clears it after an insert in the scan category.
	 */
	public SubAddProductView viewSAP;
	ImageView ivCal;
	public static final int CALCULATOR_REQUEST_CODE = 1;
	/**
	 * Set just before the calculator launches; onResume reads it and clears it, so the user comes
	 * back to the tab they left.
	 */
	private boolean isStartCalculator = false;
	private String lastSelectedTabBeforeStartCalculator;
	
	protected View mRoot;
	EditText et1, et2, et3;
	Button bnNM;
	private InputMethodManager imm;
	/**
	 * View id of the EditText that last gained focus; the keypad, backspace and clear buttons edit
	 * that field, and afterTextChanged uses it to pick the length limit.
	 */
	protected int currentInputFocus;
	GestureDetector gestureDetector;
	/**
	 * The header whose company, PDA and transfer ids key every line inserted, updated, listed or
	 * printed here.
	 */
	QueryAllotView omQAV;
	
	/**
	 * Stores only the index; the header key read in queryCollect is absent from these arguments,
	 * so that lookup falls back to the saved list position.
	 */
	public static AllotMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in CollectFragment newInstance(" + index + ")");
		
		CollectFragment f = new CollectFragment();
		
		Bundle args = new Bundle();
		args.putInt("index", index);
        f.setArguments(args);
        
        return f;
	}
	
	/**
	 * This runs after onCreateView, so mTabHost is already set up with its tabs. The tab listener
	 * is attached only here, and onResume then picks the tab that creates the first sub-fragment.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated start!");
		
		super.onActivityCreated(savedInstanceState);
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// These look-ups go through the activity because the icons live outside this fragment's
		// view.
		ivBT4 = (ImageView)myActivity.findViewById(R.id.global_imageView4);
		ivBT5 = (ImageView)myActivity.findViewById(R.id.global_imageView5);
		ivBT6 = (ImageView)myActivity.findViewById(R.id.global_imageView6);
		
		imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mTabHost.setOnTabChangedListener(this);
	}
	
    /**
     * Only logs the result; the tab is restored in onResume through isStartCalculator, not here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CALCULATOR_REQUEST_CODE) {
           if (resultCode == Activity.RESULT_OK) {
               Log.i(TAG, "Calculator app returned successfully!");
           }
        }
    }
    
	/**
	 * ivCal is still null when queryCollect returned early with no header, which is why it is
	 * null-checked here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		Log.d(TAG, "onStart called!");
		
		if (ivCal != null)
			ivCal.setVisibility(View.VISIBLE);
		
		if (mBluetoothAdapter == null) {
			Log.i(TAG, "Bluetooth is not supported");
        }else {
        	// While ivBT6 is hidden, shows ivBT4 when Bluetooth is on and ivBT5 when it is off.
        	// While ivBT6 is shown, it is only re-enabled.
        	if (ivBT6.getVisibility() == View.GONE) {
        		if (!mBluetoothAdapter.isEnabled())
        			ivBT5.setVisibility(View.VISIBLE);
        		else
        			ivBT4.setVisibility(View.VISIBLE);
        	} else {
        		ivBT6.setEnabled(true);
        	}
        }
		
		// Reads the tab saved by onStop and removes it at once; the existing comment notes it must
		// be cleared after use.
		SharedPreferences p = myActivity.getPreferences(Context.MODE_PRIVATE);
		lastSelectedTab = p.getString(LAST_SELECTED_TAB_KEY, null);
		
		//用完之後要清除
		if(lastSelectedTab!=null) {
			SharedPreferences.Editor e = p.edit();
			e.remove(LAST_SELECTED_TAB_KEY);
			e.commit();
		}
		
	}
	
	/**
	 * Coming back from the calculator returns to lastSelectedTabBeforeStartCalculator. Any other
	 * resume always opens the detail tab, whatever was saved in onStop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume called!");
		
		if (isStartCalculator) {
			isStartCalculator = false;
			mTabHost.setCurrentTabByTag(lastSelectedTabBeforeStartCalculator);
		} else {
			mTabHost.setCurrentTabByTag(TAB_DETAIL);
		}
	}
	
	/**
	 * Skipped when the activity reports isStopCalled. Otherwise it removes the sub-fragment in
	 * tabcontent if it is one of the three tab types, so no stale tab child stays after the view
	 * goes.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		Log.d(TAG, "onDestroyView called!");
		
		if (myActivity.isStopCalled) return;
		
		Fragment subFrag = getFragmentManager().findFragmentById(android.R.id.tabcontent);
		// delete Fragment
        if( subFrag != null &&
        	(subFrag instanceof SubAddProductFragment || subFrag instanceof SubAllotDetailFragment || subFrag instanceof SubNullFragment) ) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
    		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    		ft.remove(subFrag);
    		ft.commit();
        }
    }
	
	/**
	 * Saves the tab, hides the calculator and Bluetooth icons, stops the current sub-fragment and
	 * disconnects the printer. A null mCurrentTab is allowed: passing null to putString acts as
	 * removing the key.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		Log.d(TAG, "onStop called!");
		
        SharedPreferences p = myActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.putString(LAST_SELECTED_TAB_KEY, mCurrentTab);
        e.commit();
		
		if (ivCal != null)
			ivCal.setVisibility(View.GONE);
		
		if (ivBT4 != null && ivBT4.getVisibility() == View.VISIBLE)
			ivBT4.setVisibility(View.GONE);
		if (ivBT5 != null && ivBT5.getVisibility() == View.VISIBLE)
			ivBT5.setVisibility(View.GONE);
		if (ivBT6.getVisibility() != View.GONE)
			ivBT6.setEnabled(false);
		
		// The sub-fragment is stopped by a direct call here, in step with this fragment.
		if (currentSubFragment != null)
			currentSubFragment.onStop();
		
		if (myActivity.ivPrinter != null)
    		myActivity.ivPrinter.doDisConnect();
		
	}
	
	/**
	 * All view building is delegated to queryCollect, which may also return a bare root after it
	 * starts navigating away.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		Log.d(TAG, "onCreateView start!");
		
		return queryCollect(inflater, container, savedInstanceState);
	}
	
	/**
	 * Inflates the layout and finds the header. If no header is found, it replaces itself and
	 * returns before any field below is wired, leaving et1 to et3, bnNM and ivCal null.
	 */
	private View queryCollect(LayoutInflater inflater, 
            ViewGroup container,
            Bundle savedInstanceState) {

		// Inflate the layout
        mRoot = inflater.inflate(R.layout.main_collect, container, false);
        
        // onTouch returns this detector's result; the listener overrides only onDoubleTap to
        // return true, so other touches report false and reach the EditText as usual.
        gestureDetector = new GestureDetector(myActivity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				Log.d(TAG, "onDoubleTap called");
				
				return true;
			}
        });
        
        // Find the child views
        mTabHost = (TabHost)mRoot.findViewById(android.R.id.tabhost);
        // Must follow the findViewById above, since setupTabs calls setup and addTab on mTabHost.
        setupTabs();
        
        Bundle b = getArguments();
        // A header passed in the arguments takes priority over the saved list position.
        omQAV = (QueryAllotView) b.getSerializable(QueryAllotFragment.ALLOT_BUNDLE_KEY);
        if(omQAV==null) {
        	// 沒有傳入資料時，改用上次選取的位置
    		SharedPreferences p = myActivity.getPreferences(Activity.MODE_PRIVATE);
    		// Position 0 is used when nothing was saved. If the list has 2 items and the saved
    		// position is 3, no item is taken and omQAV stays null.
    		int selection = p.getInt(QueryAllotFragment.LAST_SELECTED_POSITION_KEY, 0);
    		
    		QueryAllotDataAdapter adapter = new QueryAllotDataAdapter(myActivity, DBAdapter);
    		// Loads the header list for the current company, PDA id and account, the same scope
    		// the list screen uses.
    		adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), String.valueOf(myActivity.omCurrentSysProfile.getPdaId()), myActivity.omCurrentAccount.getAccountNo());
    		
        	if(adapter.getCount()>0 && selection<adapter.getCount())
        		omQAV = (QueryAllotView) adapter.getItem(selection);
        	
        	// With no header, the main frame is replaced by the header list and the half-built
        	// root is returned; the rest of this method does not run.
        	if(omQAV==null) {
        		getFragmentManager().findFragmentById(R.id.main_frameLayout1);
                Fragment argFrag1 = QueryAllotFragment.newInstance(R.id.mainmenu_item32);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
        		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        		ft.replace(R.id.main_frameLayout1, argFrag1);
        		ft.commit();
        		return mRoot;
        	}
        }
        
        TextView tv1;
        tv1 = (TextView)mRoot.findViewById(R.id.collect_textView1);
        // Label text: a fixed prefix, the outward warehouse number and name, a second fixed
        // prefix, then the inward warehouse.
        tv1.setText("\u64a5\u51fa\u5009:" + omQAV.getOutwareNO() + " " + omQAV.getOutwareName() + "\u64a5\u5165\u5009:" + omQAV.getInware());
        
        et1 = (EditText)mRoot.findViewById(R.id.collect_editText1);
        et1.setOnFocusChangeListener(this);
        et1.setOnTouchListener(this);
        et1.addTextChangedListener(this);
        
        // 程式起動一開始預設focus給第一個欄位
   		currentInputFocus = et1.getId();
        
        et2 = (EditText)mRoot.findViewById(R.id.collect_editText2);
        et2.setOnFocusChangeListener(this);
        et2.setOnTouchListener(this);
        et2.addTextChangedListener(this);
        
        et3 = (EditText)mRoot.findViewById(R.id.collect_editText3);
        et3.setOnFocusChangeListener(this);
        et3.setOnTouchListener(this);
        et3.addTextChangedListener(this);
        
        Button bnCheck = (Button)mRoot.findViewById(R.id.collect_buttonCheck);
        // Checks the three quantity fields, then inserts or updates one line, depending on which
        // sub-fragment fills the tab content.
        bnCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 先驗證資料
				Log.d(TAG, "sssssssssssssssssssssssssssssssssssssssssssssssssssssssss");
				
				String errorMessage = "";
				boolean error = false;
				boolean checkLine1 = false;
			    boolean checkLine2 = false;
			    boolean checkLine3 = false;
				// Only visible, non-empty fields are checked. A negative or unparsable value sets
				// error; errorMessage keeps the last failure found, so a problem in et3 overrides
				// one in et1.
				if(et1.getVisibility() == View.VISIBLE && !et1.getText().toString().equals("")) {
					try {
						double dq = Double.parseDouble(et1.getText().toString());
						if(dq<0) {
							error = true;
							errorMessage = getResources().getString(R.string.collect_dialogMessage2a);
						}
						// checkLine marks which fields hold a parsed value, so only those are
						// copied into the line below.
						checkLine1 = true;
					} catch (NumberFormatException e) {
						error = true;
						errorMessage = getResources().getString(R.string.collect_dialogMessage2);
					}
				}
				
				if(et2.getVisibility() == View.VISIBLE && !et2.getText().toString().equals("")) {
					try {
						double dq = Double.parseDouble(et2.getText().toString());
						if(dq<0) {
							error = true;
							errorMessage = getResources().getString(R.string.collect_dialogMessage2a);
						}
						checkLine2 = true;
					} catch (NumberFormatException e) {
						error = true;
						errorMessage = getResources().getString(R.string.collect_dialogMessage2);
					}
				}
				
				if(et3.getVisibility() == View.VISIBLE && !et3.getText().toString().equals("")) {
					try {
						double dq = Double.parseDouble(et3.getText().toString());
						if(dq<0) {
							error = true;
							errorMessage = getResources().getString(R.string.collect_dialogMessage2a);
						}
						checkLine3 = true;
					} catch (NumberFormatException e) {
						error = true;
						errorMessage = getResources().getString(R.string.collect_dialogMessage2);
					}
				}
				
				if(error) {
					Log.d(TAG, "data input error!");
					AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a), errorMessage);
					dialog.show();
					return;
				} else {
					// Blank fields count as zero. For example et1 "2", et2 "" and et3 "0" pass
					// with qty1 2, while all blank or all zero is rejected with its own message.
					double qty1 = et1.getText().toString().equals("") ? 0 : Double.parseDouble(et1.getText().toString());
					double qty2 = et2.getText().toString().equals("") ? 0 : Double.parseDouble(et2.getText().toString());
					double qty3 = et3.getText().toString().equals("") ? 0 : Double.parseDouble(et3.getText().toString());
					if(qty1==0 && qty2==0 && qty3==0) {
						Log.d(TAG, "qty not set!");
						AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.collect_dialogMessage2b));
						dialog.show();
						return;
					}
				}
				
				//info 驗證資料結束
				
				if (getFragmentManager() != null) {
					Fragment subFrag = getFragmentManager().findFragmentById(android.R.id.tabcontent);
					if(subFrag instanceof SubAddProductFragment) {
						if(viewSAP==null) {
							Log.d(TAG, "not selected!");
							AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.collect_dialogMessage3));
							dialog.show();
							return;
						}
						
						// 在此新增資料
						DailySequence ds = new DailySequence(SEQUENCE_ALLOTSEQ_KEY);
						
						AllotDetail om = new AllotDetail();
						om.setCompanyID(omQAV.getCompanyID());
						om.setPdaID(omQAV.getPdaID());
						om.setAllotID(omQAV.getAllotID());
						om.setAllotSEQ(ds.getSequence(DBAdapter));
						om.setItemID(viewSAP.getItemID());
						om.setUnit1(viewSAP.getUnit1());
						om.setUnit2(viewSAP.getUnit2());
						om.setUnit3(viewSAP.getUnit3());
						// Quantities whose field was blank or hidden are not set and keep
						// AllotDetail's own defaults.
						if(checkLine1)
							om.setQty1(Double.parseDouble(et1.getText().toString()));
						if(checkLine2)
							om.setQty2(Double.parseDouble(et2.getText().toString()));
						if(checkLine3)
							om.setQty3(Double.parseDouble(et3.getText().toString()));
						om.setItemNO(viewSAP.getItemNO());
						
						om.doInsert(DBAdapter);
						
						// A row id of 0 or more means the insert succeeded; on failure the inputs
						// are kept so the user can retry.
						if (om.getRid() >= 0) {
			    	    	Log.i(TAG, "AllotDetail inserted!AllotSEQ="+om.getAllotSEQ());
			    	    	
			    	    	myVibrator.vibrate(300);
			    	    	
			    	    	String[] defaultClassify = getResources().getStringArray(R.array.subaddproduct_defaultClassify);
			    	    	SubAddProductFragment subAddProductFragment = (SubAddProductFragment)subFrag;
			    	    	
			    	    	// 需判斷分類是否為掃描分類
			    	    	if(((SubAddProductClassifyView)subAddProductFragment.spCategory.getSelectedItem()).getClassify().equals(defaultClassify[0])) {
			    	    		if (subAddProductFragment.adapter.getType().equals(SubAddProductDataAdapter.TYPE_V1)) {
									subAddProductFragment.adapter.getSavedData().remove(viewSAP);
									subAddProductFragment.adapter.notifyDataSetChanged();
								}
								((TextView)myActivity.findViewById(R.id.collect_textView2)).setText("");
								viewSAP = null;
			    	    	}
			    	    	
			    	    	// Clears the fields and asks the activity for a backup, as after every
			    	    	// successful insert from this button.
			    	    	resetToDefault();
						} else {
							Log.w(TAG, "AllotDetail insert failed!");
						}
						
					} else if(subFrag instanceof SubAllotDetailFragment) {
						if(viewSAD==null) {
							Log.d(TAG, "not selected!");
							AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.collect_dialogMessage4));
							dialog.show();
							return;
						}
						
						// 在此修改資料
						AllotDetail om = new AllotDetail();
						om.setSerialID(viewSAD.getSerialID());
						om.setCompanyID(viewSAD.getCompanyID());
						om.setPdaID(viewSAD.getPdaID());
						om.setAllotID(viewSAD.getAllotID());
						om.setAllotSEQ(viewSAD.getAllotSEQ());
						om.setItemID(viewSAD.getItemID());
						om.setUnit1(viewSAD.getUnit1());
						om.setUnit2(viewSAD.getUnit2());
						om.setUnit3(viewSAD.getUnit3());
						if(checkLine1)
							om.setQty1(Double.parseDouble(et1.getText().toString()));
						if(checkLine2)
							om.setQty2(Double.parseDouble(et2.getText().toString()));
						if(checkLine3)
							om.setQty3(Double.parseDouble(et3.getText().toString()));
						om.setItemNO(viewSAD.getItemNO());
						
						om.doUpdate(DBAdapter);
						
						if (om.getRid() >= 0) {
			    	    	Log.i(TAG, "Allot/AllotDetail updated!AllotSEQ="+om.getAllotSEQ());
			    	    	
			    	    	myVibrator.vibrate(300);
			    	    	
			    	    	SubAllotDetailFragment subAllotDetailFragment = (SubAllotDetailFragment)subFrag;
			    	    	
							// Reloads the detail list for this header so the changed quantities
							// show.
							subAllotDetailFragment.adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), String.valueOf(omQAV.getPdaID()), String.valueOf(omQAV.getAllotID()));
							subAllotDetailFragment.adapter.notifyDataSetChanged();
						
							// After an update only et1 stays enabled, and the highlighted row is
							// switched off.
							resetToScanMode();
						} else {
							Log.w(TAG, "AllotDetail update failed!");
						}
					}
				}
				
			}
        	
		});
        
        // Backspace: removes the character before the cursor. For "123" with the cursor at 2 the
        // result is "13" with the cursor at 1. Nothing happens when the field is empty or the
        // cursor is at the start.
        Button bnB = (Button)mRoot.findViewById(R.id.collect_buttonB);
        bnB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View focusedView = mRoot.findViewById(currentInputFocus);
				if (focusedView instanceof EditText) {
					EditText et = (EditText)focusedView;
					int textLength = et.getText().length();
					int selectStart = et.getSelectionStart();
					
					if(textLength==0 || selectStart==0) return;
					
					String firstHalf = et.getText().toString().substring(0, selectStart-1);
					String secondHalf = et.getText().toString().substring(selectStart, textLength);
					String result = firstHalf + secondHalf;
					et.setText(result);
					et.setSelection(firstHalf.length());
					
					et.requestFocus();
				}
			}
        });
        
        // Clears whichever field currentInputFocus names and puts focus back on it.
        Button bnC = (Button)mRoot.findViewById(R.id.collect_buttonC);
        bnC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View focusedView = mRoot.findViewById(currentInputFocus);
				if (focusedView instanceof EditText) {
					EditText et = (EditText)focusedView;
					et.setText("");
					
					et.requestFocus();
				}
			}
        });
        
        // Every digit and the dot share onClick below, which inserts the button's label text.
        Button bnN1 = (Button)mRoot.findViewById(R.id.collect_buttonN1);
        bnN1.setOnClickListener(this);
        Button bnN2 = (Button)mRoot.findViewById(R.id.collect_buttonN2);
        bnN2.setOnClickListener(this);
        Button bnN3 = (Button)mRoot.findViewById(R.id.collect_buttonN3);
        bnN3.setOnClickListener(this);
        Button bnN4 = (Button)mRoot.findViewById(R.id.collect_buttonN4);
        bnN4.setOnClickListener(this);
        Button bnN5 = (Button)mRoot.findViewById(R.id.collect_buttonN5);
        bnN5.setOnClickListener(this);
        Button bnN6 = (Button)mRoot.findViewById(R.id.collect_buttonN6);
        bnN6.setOnClickListener(this);
        Button bnN7 = (Button)mRoot.findViewById(R.id.collect_buttonN7);
        bnN7.setOnClickListener(this);
        Button bnN8 = (Button)mRoot.findViewById(R.id.collect_buttonN8);
        bnN8.setOnClickListener(this);
        Button bnN9 = (Button)mRoot.findViewById(R.id.collect_buttonN9);
        bnN9.setOnClickListener(this);
        Button bnN0 = (Button)mRoot.findViewById(R.id.collect_buttonN0);
        bnN0.setOnClickListener(this);
        Button bnNDOT = (Button)mRoot.findViewById(R.id.collect_buttonNDOT);
        bnNDOT.setOnClickListener(this);
        // Kept as a field because onClick tells this button apart by its id.
        bnNM = (Button)mRoot.findViewById(R.id.collect_buttonNM);
        bnNM.setOnClickListener(this);
        
        // A new instance has neither selection, so the quantity fields start disabled until
        // something is chosen.
        if(viewSAP==null && viewSAD==null) {
        	setNumInputDisable();
        }
        
        // Launches the first installed package whose name contains "calcul". It records the flag
        // and the current tab so onResume returns there instead of to the detail tab.
        ivCal = (ImageView)myActivity.findViewById(R.id.global_imageView_calculator);
        ivCal.setOnClickListener(new View.OnClickListener() {
        	
    		@Override
    		public void onClick(View v) {
    			// 跳至手機內建計算器，但是記載一個flag. 回來的時候要重新設定tab
    			ArrayList<Map<String,Object>> items =  new ArrayList<Map<String,Object>>();
    		    PackageManager pm = myActivity.getPackageManager();
    		    List<PackageInfo> packs = pm.getInstalledPackages(0);
    		    for (PackageInfo pi : packs) {
    		        if(pi.packageName.toString().toLowerCase().contains("calcul")) {
    		            Map<String,Object> map = new HashMap<String,Object>();

    		            map.put("appName", pi.applicationInfo.loadLabel(pm));
    		            map.put("packageName", pi.packageName);
    		            items.add(map);

    		        }
    		    }
    		    // With no matching package nothing happens; a package without a launch intent is
    		    // only logged.
    		    if (items.size() >=1 ) {        
    		        Intent intent = pm.getLaunchIntentForPackage((String) items.get(0).get("packageName"));
    		        if (intent != null) {
    		            isStartCalculator = true;
    		            lastSelectedTabBeforeStartCalculator = mCurrentTab;
    		            startActivityForResult(intent, CALCULATOR_REQUEST_CODE);
    		        }       
    		        else
    		            Log.w(TAG, "Calculator app not found");
    		    }
    		}
        	
        });
        
        // The printer icon is in the activity layout; it gets back the listeners its own
        // getOrgOnClickListener and getOrgOnLongClickListener return.
        LikBasePrinter ivPrinter = (LikBasePrinter)myActivity.findViewById(R.id.global_imageViewPrinter);
		ivPrinter.setOnClickListener(ivPrinter.getOrgOnClickListener());
		ivPrinter.setOnLongClickListener(ivPrinter.getOrgOnLongClickListener());
        
		return mRoot;
	}
	
	/**
	 * All three tabs point at the same tabcontent id; the real content is the fragment that
	 * onTabChanged swaps in.
	 */
	private void setupTabs() {
		mTabHost.setup();  // you must call this before adding your tabs!
        mTabHost.addTab(newTab(TAB_ADD, R.string.collectTab1, android.R.id.tabcontent));
        mTabHost.addTab(newTab(TAB_DETAIL, R.string.collectTab2, android.R.id.tabcontent));
        mTabHost.addTab(newTab(TAB_NULL, R.string.collectTab3, android.R.id.tabcontent));
	}
	
	/**
	 * Inflates the shared tab layout as the indicator, and hides the indicator of the collectTab3
	 * tab so it cannot be tapped.
	 */
	private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {
		Log.d(TAG, "buildTab(): tag=" + tag);
		
		View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab, (ViewGroup)mRoot.findViewById(android.R.id.tabs), false);
		((TextView)indicator.findViewById(R.id.text)).setText(labelId);
		
		//Null隱藏起來
		if(labelId==R.string.collectTab3)
			indicator.setVisibility(View.GONE);
		
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}
	
	/**
	 * Snapshot of the text before each edit; afterTextChanged restores it when an edit breaks the
	 * limits.
	 */
	String textBeforeChange;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		textBeforeChange = s.toString();
		Log.d(TAG, "beforeTextChanged:" + s + ",start=" + start + ",count=" + count + ",after=" +  after);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d(TAG, "onTextChanged:" + s + ",start=" + start + ",before=" + before + ",count=" +  count);
	}
	
	/**
	 * Filters every edit in the three fields, using the length limit of the field
	 * currentInputFocus names rather than the edited Editable. Other focus ids return at once.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		Log.d(TAG, "afterTextChanged:" + s);
		
		EditText editText = null;
		int maxLengthInt;
		if(currentInputFocus==et1.getId()) {
			editText = et1;
			maxLengthInt = getResources().getInteger(R.integer.Collect_editText1_max_length);
		}else if(currentInputFocus==et2.getId()) {
			editText = et2;
			maxLengthInt = getResources().getInteger(R.integer.Collect_editText2_max_length);
		}else if(currentInputFocus==et3.getId()) {
			editText = et3;
			maxLengthInt = getResources().getInteger(R.integer.Collect_editText3_max_length);
		}else {
			return;
		}
		
		// Accepted when the point sits at or before the limit, or when there is no point and the
		// length is within it. With a limit of 5, "123456" is rolled back, "12345.6" passes, and
		// "-1" from indexOf counts as no point.
		int pointIndex = s.toString().indexOf(".");
		if(pointIndex<=maxLengthInt && (pointIndex>=0 || s.toString().length()<=maxLengthInt)) {
			
			//小數點後面的位數不要大於系統預設設定
			if(pointIndex!=-1 && s.toString().length()-pointIndex-1 > myActivity.currentCompany.getBsqtyDecimal()) {
				editText.setText(textBeforeChange);
				editText.setSelection(textBeforeChange.length()-1);
			}
			
			return;
		}
		
		// setText here re-enters this watcher with the restored text, and the cursor is placed one
		// character before its end.
		editText.setText(textBeforeChange);
		editText.setSelection(textBeforeChange.length()-1);
		return;
	}
	
	/**
	 * Hands every touch on the fields to the double-tap detector and returns its result.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Only gaining focus updates the target; losing it leaves currentInputFocus alone, so the
	 * keypad keeps writing to the last field.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			Log.d(TAG, "input focus=" + v.getId());
			currentInputFocus = v.getId();
		} else{
			Log.d(TAG, "input leave focus=" + v.getId());
		}
	}
	
	/**
	 * A new sub-fragment is made only when none is shown or the tab really changed; reselecting
	 * the same tab keeps the current one. Since the commit runs later, currentSubFragment is set
	 * from the new instance, not looked up again.
	 */
	@Override
    public void onTabChanged(String tabId) {
        Log.d(TAG, "onTabChanged(): tabId=" + tabId);
        
        Fragment subFrag = getFragmentManager().findFragmentById(android.R.id.tabcontent);
        Log.i(TAG, "yyyyyyy,mmf=" + (subFrag==null? "null":subFrag.getClass().getName()));
        if (TAB_ADD.equals(tabId)) {
        	if(subFrag==null || this.mCurrentTab==null || !this.mCurrentTab.equals(TAB_ADD)) {
        		subFrag = SubAddProductFragment.newInstance(R.id.mainmenu_item11);
        		showDetailFragment(subFrag);
        	}
        	this.mCurrentTab = TAB_ADD;
        	currentSubFragment = (AllotMainMenuFragment)subFrag;
        	
        } else if (TAB_DETAIL.equals(tabId)) {
        	if(subFrag==null || this.mCurrentTab==null || !this.mCurrentTab.equals(TAB_DETAIL)) {
        		subFrag = SubAllotDetailFragment.newInstance(R.id.mainmenu_item12);
        		showDetailFragment(subFrag);
        	}
        	this.mCurrentTab = TAB_DETAIL;
        	currentSubFragment = (AllotMainMenuFragment)subFrag;
        	
        } else if (TAB_NULL.equals(tabId)) {
        	if(subFrag==null || this.mCurrentTab==null || !this.mCurrentTab.equals(TAB_NULL)) {
        		subFrag = SubNullFragment.newInstance(R.id.mainmenu_item13);
        		showDetailFragment(subFrag);
        	}
        	this.mCurrentTab = TAB_NULL;
        	currentSubFragment = (AllotMainMenuFragment)subFrag;
        }
    }
	
	/**
	 * Replaces whatever sits in tabcontent with f, with a fade.
	 */
	public void showDetailFragment(Fragment f) {
		// Execute a transaction, replacing any existing fragment
		// with this one inside the frame.
		
		Log.v(TAG, "about to run FragmentTransaction...");
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(android.R.id.tabcontent, f);
		ft.commit();
	}

	/**
	 * Keypad handler. bnNM puts its label in front of the text and moves the cursor to the end.
	 * Any other button inserts its label at the cursor: "12" with the cursor at 1 and "5" pressed
	 * gives "152" with the cursor at 2.
	 */
	@Override
	public void onClick(View v) {
		View focusedView = mRoot.findViewById(currentInputFocus);
		if (focusedView instanceof EditText) {
			EditText et =(EditText)focusedView;
			Button b = (Button)v;
			if(b.getId() == bnNM.getId() && (et.getId()==et1.getId() || et.getId()==et2.getId() || et.getId()==et3.getId())) {
				et.setText(b.getText().toString() + et.getText().toString());
				et.setSelection(et.getText().length());
			} else {
				int textLength = et.getText().length();
				int selectStart = et.getSelectionStart();
				String firstHalf = et.getText().toString().substring(0, selectStart);
				String secondHalf = et.getText().toString().substring(selectStart, textLength);			
				et.setText(firstHalf + b.getText().toString() + secondHalf);
				// afterTextChanged may already have rolled the new text back to a shorter value,
				// so the cursor moves only if the text is long enough.
				if(et.getText().length() >= selectStart+b.getText().toString().length())
					et.setSelection(selectStart+b.getText().toString().length());
			}
			// Hides the soft keyboard so input comes only from the on-screen keypad.
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			et.requestFocus();
		}
	}
    
    /**
     * Clears text and hints, then leaves all three fields enabled. Inside the lock it sets the
     * activity's backup flag and wakes one thread waiting on the activity; notify requires holding
     * that monitor.
     */
    protected void resetToDefault() {
		if(et1!=null) {
			et1.setText("");
			et1.setEnabled(false);
			et1.setHint("");
		}
		if(et2!=null) {
			et2.setText("");
			et2.setEnabled(false);
			et2.setHint("");
		}
		if(et3!=null) {
			et3.setText("");
			et3.setEnabled(false);
			et3.setHint("");
		}
		
		et1.setEnabled(true);
		et2.setEnabled(true);
		et3.setEnabled(true);
		
		synchronized (myActivity) {
			myActivity.setNeedBackup(true);
			myActivity.notify();
		}
    }
    
    /**
     * Used while no product or line is selected, so quantities can't be typed without a target.
     */
    protected void setNumInputDisable() {
		et1.setEnabled(false);
		et2.setEnabled(false);
		et3.setEnabled(false);
    }
    
    protected void setNumInputEnable() {
		et1.setEnabled(true);
		et2.setEnabled(true);
		et3.setEnabled(true);
    }
    
    /**
     * Empties all fields and puts focus on et1, which also makes et1 the keypad target through
     * onFocusChange.
     */
    protected void setNumInputNull() {
    	Log.d(TAG, "enter setNumInputNull");
    	
    	et1.setText("");
		et1.requestFocus();
		
		et2.setText("");
		et3.setText("");
    }
    
    
    /**
     * Leaves only et1 enabled as the scan quantity and empties all fields. On the detail tab it
     * also switches off the highlighted row; mCurrentTab must not be null here.
     */
    public void resetToScanMode() {
		et1.setEnabled(true);
		et1.setText("");
		et1.setHint("");
		et1.requestFocus();
		et2.setEnabled(false);
		et2.setText("");
		et2.setHint("");
		et3.setEnabled(false);
		et3.setText("");
		et3.setHint("");
		
		if (mCurrentTab.equals(TAB_DETAIL)) {
			SubAllotDetailFragment fragment = (SubAllotDetailFragment)currentSubFragment;
			// The saved list position is used only when it is set and still inside the adapter,
			// since the list may have been reloaded.
			if(fragment.adapter!=null && fragment.lastSelectedLVposition!=-1 && fragment.lastSelectedLVposition<fragment.adapter.getCount()) {
				SubAllotDetailView llv = (SubAllotDetailView)fragment.adapter.getItem(fragment.lastSelectedLVposition);
				llv.setActivated(false);
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}
    
	/**
	 * On the add tab it first moves the category spinner to entry 0 unless the scan category is
	 * already chosen. On the detail tab, an enabled et2 means an edit is open, so that edit is
	 * reset and the scan is refused with a message. The trimmed barcode then yields several units
	 * (pick dialog), exactly one (added at once) or none (message).
	 */
	protected void doAddByBarCode(String barcode) {
		Log.i(TAG, "doAddByBarCode called...");
		
		if (getFragmentManager() != null) {
			Fragment subFrag = getFragmentManager().findFragmentById(android.R.id.tabcontent);
			if(subFrag instanceof SubAddProductFragment) {
				Spinner spCategory = ((SubAddProductFragment)subFrag).spCategory;
				Log.i(TAG, "insert Products List from bar code..." + barcode);
				final SubAddProductClassifyView vo = (SubAddProductClassifyView)spCategory.getSelectedItem();
		        
		        final String[] defaultClassify = getResources().getStringArray(R.array.subaddproduct_defaultClassify);
		        if(defaultClassify.length>=1 && !vo.getClassify().equals(defaultClassify[0])) {
		        	spCategory.setSelection(0);
		        }
			}
		}
		
		if(et2.isEnabled() && mCurrentTab.equals(TAB_DETAIL)){
			resetToScanMode();
			AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.collect_dialogMessage5));
			dialog.show();
			return;
		}
		
		PrdtUnits om = new PrdtUnits();
		om.setBarCode(barcode.trim());
		List<PrdtUnits> results = om.getProductsByBarCode(DBAdapter);
		if(results.size()>1) {
			AlertDialog selectBarCodeDialog = getAlertDialogForSelectBarCode(getResources().getString(R.string.Message34), null, results);
			selectBarCodeDialog.show();
			//選擇後由dialog的callback再觸發 doAddProductByBarCode 或 doAddAllotDetailByBarCode
		} else if(results.size()==1) {
			if(mCurrentTab.equals(TAB_ADD)) {//info in tab1
				doAddProductByBarCode(results.get(0));
			} else if (mCurrentTab.equals(TAB_DETAIL)) {
				doAddAllotDetailByBarCode(results.get(0));
			}
		} else {
			AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a), barcode + getResources().getString(R.string.collect_dialogMessage6)); 
			dialog.show();
			Log.w(TAG, "can not find products, BarCode="+barcode);
		}
	}
	
	/**
	 * Builds one label per unit as itemNO:itemNM:unit from a product lookup. The tapped index
	 * picks the unit at the same index in results, so both arrays must keep the same order.
	 */
	private AlertDialog getAlertDialogForSelectBarCode(String title, String message, List<PrdtUnits> results) {
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(myActivity);
    	
    	dialogBuilder.setTitle(title);
    	if(message!=null) {
    		dialogBuilder.setMessage(message);
    	}
    	
    	final List<PrdtUnits> ltProduct = results;
    	final String[] barcodes = new String[results.size()];
    	for (int i = 0; i < results.size(); i++) {
    		PrdtUnits unit = results.get(i);
    		Products product = new Products();
    		product.setCompanyID(unit.getCompanyID());
    		product.setItemID(unit.getItemID());
    		product.findByKey(DBAdapter);
    		barcodes[i] = product.getItemNO() + ":" + product.getItemNM() + ":" + unit.getUnit();
		}
    	
    	dialogBuilder.setItems(barcodes, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	        // Do something with the selection
    	    	String choice = barcodes[item];
    	        Log.d(TAG, choice + " selected!");
    	        if(mCurrentTab.equals(TAB_ADD)) {//info in tab1
    				doAddProductByBarCode(ltProduct.get(item));
    			} else if (mCurrentTab.equals(TAB_DETAIL)) {
    				doAddAllotDetailByBarCode(ltProduct.get(item));
    			}
    	        dialog.dismiss();
    	    }
    	});
    	
    	dialogBuilder.setNegativeButton(getResources().getString(R.string.Button2), null);
    	
    	return dialogBuilder.create();
	}

	/**
	 * Acts only on the add-tab fragment and only in the scan category. It prepends the found
	 * product to the saved list, empties the search field and switches the adapter to TYPE_V1 with
	 * every row switched off.
	 */
	protected void doAddProductByBarCode(PrdtUnits unit) {
		if(currentSubFragment instanceof SubAddProductFragment) {
			SubAddProductFragment subAddProductFragment = (SubAddProductFragment)currentSubFragment;
		
			String[] defaultClassify = getResources().getStringArray(R.array.subaddproduct_defaultClassify);
			if(!((SubAddProductClassifyView)subAddProductFragment.spCategory.getSelectedItem()).getClassify().equals(defaultClassify[0])) {
				String dialogMessage = getString(R.string.collect_dialogMessage7);
				AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a), dialogMessage);
				dialog.show();
				Log.i(TAG, "not in scan category, skipped!");
				return;
			}
			
			SubAddProductDataAdapter adapter = subAddProductFragment.adapter;
			List<SubAddProductView> ltSAP;
			ltSAP = adapter.getSavedData();
			
			Products product = new Products();
			product.setCompanyID(unit.getCompanyID());
			product.setItemID(unit.getItemID());
			product.findByKey(DBAdapter);
			if (product.getRid() >= 0) {
			   	
			   	SubAddProductView vo1 = new SubAddProductView();
			   	vo1.setSerialID(product.getSerialID());
				vo1.setCompanyID(product.getCompanyID());
			   	vo1.setItemID(product.getItemID());
			   	vo1.setItemNO(product.getItemNO());
			   	vo1.setItemNM(product.getItemNM());
			   	vo1.setDimension(product.getDimension());
			   	vo1.setClassify(product.getClassify());
			   	vo1.setPiece(product.getPiece());
			   	vo1.setBarCode(product.getBarCode());
			   	vo1.setSuplNO(product.getSuplNO());
			   	
			   	vo1.setUnit(product.getUnit());
				vo1.setUnit1(product.getUnit1());
				vo1.setUnit2(product.getUnit2());
				vo1.setUnit3(product.getUnit3());
				vo1.setRatio1(product.getRatio1());
				vo1.setRatio2(product.getRatio2());
				vo1.setRatio3(product.getRatio3());
			   	
			   	// Index 0 puts the newest scan at the top of the list.
			   	ltSAP.add(0, vo1);
			   	
			   	subAddProductFragment.et.setText("");
			   	
			   	adapter.setData(ltSAP);
			   	adapter.setType(SubAddProductDataAdapter.TYPE_V1);
			   	for (SubAddProductView vo : ltSAP) {
			   		vo.setActivated(false);
				}
			   	adapter.notifyDataSetChanged();
			   	
			   	Log.i(TAG, "products List inserted successfully!");
			} else {
				Log.w(TAG, "can not find products by bar code!!!");
			}
		}
	}
	
	/**
	 * Inserts a line for the scanned unit at once. et1 gives the quantity, and a blank et1 counts
	 * as 1.
	 */
	protected void doAddAllotDetailByBarCode(PrdtUnits unit) {
		Products product = new Products();
		product.setCompanyID(unit.getCompanyID());
		product.setItemID(unit.getItemID());
		product.findByKey(DBAdapter);
		if (product.getRid() >= 0) {
		   	//insert
		   	DailySequence ds = new DailySequence(SEQUENCE_ALLOTSEQ_KEY);
			AllotDetail om = new AllotDetail();
			
			om.setCompanyID(omQAV.getCompanyID());
			om.setPdaID(omQAV.getPdaID());
			om.setAllotID(omQAV.getAllotID());
			om.setAllotSEQ(ds.getSequence(DBAdapter));
			om.setItemID(product.getItemID());
			om.setUnit1(product.getUnit1());
			om.setUnit2(product.getUnit2());
			om.setUnit3(product.getUnit3());
			
			//分析单位相对于线
			if(unit.getUnit()!=null) {
				
				// The same negative or unparsable checks as the check button, applied to et1 only,
				// since the other fields are disabled in scan mode.
				if(et1.getVisibility() == View.VISIBLE && !et1.getText().toString().equals("")) {
					try {
						boolean error = false;
						String errorMessage = "";
						double dq = Double.parseDouble(et1.getText().toString());
						if(dq<0) {
							error = true;
							errorMessage += getResources().getString(R.string.collect_dialogMessage2a);
						}
						if(error) {
							Log.d(TAG, "data input error!");
							AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a), errorMessage);
							dialog.show();
							return;
						}
					} catch (NumberFormatException e) {
						boolean error = true;
						String errorMessage = getResources().getString(R.string.collect_dialogMessage2);
						if(error) {
							Log.d(TAG, "data input error!");
							AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a), errorMessage);
							dialog.show();
							return;
						}
					}
				}
				
				// The scanned unit picks the slot. If it equals Unit2 and et1 holds "3", qty2
				// becomes 3. A unit that matches none of the three sets no quantity.
				if(product.getUnit1()!=null && unit.getUnit().equals(product.getUnit1())) {
					om.setQty1(et1.getText().toString().equals("") ? 1 : Double.parseDouble(et1.getText().toString()));
				} else if(product.getUnit2()!=null && unit.getUnit().equals(product.getUnit2())) {
					om.setQty2(et1.getText().toString().equals("") ? 1 : Double.parseDouble(et1.getText().toString()));
				} else if(product.getUnit3()!=null && unit.getUnit().equals(product.getUnit3())) {
					om.setQty3(et1.getText().toString().equals("") ? 1 : Double.parseDouble(et1.getText().toString()));
				}
			}
			
			om.setItemNO(product.getItemNO());
			
			om.doInsert(DBAdapter);
			
			if (om.getRid() >= 0) {
		    	Log.i(TAG, "AllotDetail inserted!AllotSEQ="+om.getAllotSEQ());
		    	
		    	myVibrator.vibrate(300);
		    	
		    	// Assumes the detail fragment sits in tabcontent, since callers reach this only
		    	// when mCurrentTab is the detail tab.
		    	SubAllotDetailFragment subAllotDetailFragment = (SubAllotDetailFragment)getFragmentManager().findFragmentById(android.R.id.tabcontent);
				
		    	subAllotDetailFragment.adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), String.valueOf(omQAV.getPdaID()), String.valueOf(omQAV.getAllotID()));
		    	subAllotDetailFragment.adapter.notifyDataSetChanged();
		    	
		    	resetToScanMode();
		   	} else {
		   		Log.w(TAG, "AllotDetail insert failed!");
		   	}
		} else {
			Log.w(TAG, "can not find products by bar code!!!");
		}
	}

	//info 支援列印介面抽象方法
	@Override
	public String getTitle() {
		return myActivity.currentCompany.getCompanyNM();
	}
	
	@Override
	public String getSubTitle() {
		return getResources().getString(R.string.printer_form2_word0) + myActivity.currentCompany.getTelNo();
	}

	/**
	 * Falls back to the current time when the header row is not found by its SerialID.
	 */
	@Override
	public Date getAllotDT() {
		Date returnValue = new Date();
		Allot om = new Allot();
		om.setSerialID(omQAV.getSerialID());
		om.queryBySerialID(DBAdapter);
		if(om.getRid()>=0)
			returnValue = om.getAllotDT();
		return returnValue;
	}

	@Override
	public String getOutwareName() {
		return omQAV.getOutwareName();
	}

	@Override
	public String getInwareName() {
		return omQAV.getInwareName();
	}

	/**
	 * Builds the printer sections in a TreeMap keyed TAB_KEY1 to TAB_KEY5. Section 1 has one
	 * record per item with its total, section 2 the grand total, section 3 subtitle and date,
	 * section 4 the warehouses, and section 5 is empty.
	 */
	@Override
	public Map<String, List<Record>> getData() {
		Map<String, List<Record>> returnValue = new TreeMap<String, List<Record>>();
		
		AllotDetail om5 = new AllotDetail();
		om5.setCompanyID(omQAV.getCompanyID());
		om5.setPdaID(omQAV.getPdaID());
		om5.setAllotID(omQAV.getAllotID());
		List<AllotDetail> ltAD = om5.queryByAllotOrderByItemNO(DBAdapter);
		
		//依序找出itemNO，略過連續重複的
		List<String> ltitemNO = new ArrayList<String>();
		// Skipping only consecutive repeats yields distinct item numbers because the query returns
		// lines ordered by item number; null item numbers are left out.
		String lastItemNO = "";
		for (AllotDetail om : ltAD) {
			Log.i(TAG, "om.getItemID()=" + om.getItemID());
			Log.i(TAG, "om.getItemNO()=" + om.getItemNO());
			if(om.getItemNO()!=null && !om.getItemNO().equals(lastItemNO)) {
				lastItemNO = om.getItemNO();
				ltitemNO.add(lastItemNO);
			}
		}
		
		List<Record> leftSide = new ArrayList<Record>();
		List<Record> rightSide = new ArrayList<Record>();
		// Formats with exactly the company's decimal count, so with 2 decimals the total 27 prints
		// as 27.00.
		NumberFormat fnum = NumberFormat.getInstance();
		fnum.setMinimumFractionDigits(myActivity.currentCompany.getBsqtyDecimal());
		fnum.setMaximumFractionDigits(myActivity.currentCompany.getBsqtyDecimal());
		Log.i(TAG, "ltitemNO.size()=" + ltitemNO.size());
		double totalSum = 0;
		for (int i=0; i<ltitemNO.size(); i++) {
			AllotDetail om6 = new AllotDetail();
			om6.setCompanyID(omQAV.getCompanyID());
			om6.setPdaID(omQAV.getPdaID());
			om6.setAllotID(omQAV.getAllotID());
			om6.setItemNO(ltitemNO.get(i));
			List<AllotDetail> lt2AD = om6.queryByAllotAndItemNO(DBAdapter);
			double qty = 0;
			// Converts every unit to a common quantity with the product ratios. For qty1 2 with
			// ratio1 12 and qty2 3 with ratio2 1, qty is 27.
			for (AllotDetail om2 : lt2AD) {
				Products om3 = new Products();
				om3.setCompanyID(om2.getCompanyID());
				om3.setItemID(om2.getItemID());
				om3.findByKey(DBAdapter);
				
				if(om2.getUnit1()!=null) {
					qty += om2.getQty1() * om3.getRatio1();
				}
				if(om2.getUnit2()!=null) {
					qty += om2.getQty2() * om3.getRatio2();
				}
				if(om2.getUnit3()!=null) {
					qty += om2.getQty3() * om3.getRatio3();
				}
			}
			// The item's name and its base unit for the printed line come from a lookup by item
			// number.
			Products om4 = new Products();
			om4.setCompanyID(omQAV.getCompanyID());
			om4.setItemNO(ltitemNO.get(i));
			om4.queryByItemNO(DBAdapter);
			Record r = new Record();
			r.setColumn1(om4.getItemNM());
			r.setColumn2(fnum.format(qty) + om4.getUnit());
			leftSide.add(r);
			// The grand total adds the converted quantities of all items, whatever their units.
			totalSum += qty;
		}
		Log.i(TAG, "TestTest111");
		Record r = new Record();
		r.setColumn1(fnum.format(totalSum) + "**");
		r.setColumn2(""); // the CPCL form prints this column too: empty, not "null"
		rightSide.add(r);
		returnValue.put(LikBasePrinter.TAB_KEY1, leftSide);
		returnValue.put(LikBasePrinter.TAB_KEY2, rightSide);
		// The CPCL form also reads sections 3 to 5: the telephone and date, then the warehouses.
		List<Record> header = new ArrayList<Record>();
		r = new Record();
		r.setColumn1(getSubTitle());
		// The date is the header's transfer date, in the company's date format.
		r.setColumn2(getResources().getString(R.string.printer_form2_word1) + Constant.getDateFormat(getAllotDT(), myActivity.currentCompany.getDateFormat()));
		header.add(r);
		List<Record> warehouses = new ArrayList<Record>();
		r = new Record();
		r.setColumn1(getResources().getString(R.string.printer_form2_word2) + getOutwareName());
		r.setColumn2(getResources().getString(R.string.printer_form2_word3) + getInwareName());
		warehouses.add(r);
		returnValue.put(LikBasePrinter.TAB_KEY3, header);
		returnValue.put(LikBasePrinter.TAB_KEY4, warehouses);
		returnValue.put(LikBasePrinter.TAB_KEY5, new ArrayList<Record>());
		Log.i(TAG, "TestTest222");
		return returnValue;
	}

	/**
	 * Tells the printer which form layout reads the sections built in getData.
	 */
	@Override
	public int getFormType() {
		return LikBasePrinter.FORM_TYPE_1;
	}
	
	
}
