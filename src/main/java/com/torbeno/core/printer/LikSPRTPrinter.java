/*
 * Drives a Bluetooth receipt printer through the BluetoothPrinter library to print a form from a
 * PrinterInterface. doConnect opens a new connection whose status messages arrive on mHandler,
 * which updates the shared state field and status icon and, on message 101, starts printing.
 * doPrint(PrinterInterface) first probes the link with printerCheck, then builds "|"-delimited
 * table rows from the item and remark records and prints a title image, a header, the table and a
 * paper cut. The static helpers measure text in half-width units, with printable ASCII as one unit
 * and any other char as two, to pad and truncate item names to a fixed column width.
 */
package com.torbeno.core.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.torbeno.android.allot.R;
import com.torbeno.core.Constant;
import com.printer.bluetooth.android.BluetoothPrinter;
import com.printer.bluetooth.android.PrintGraphics;
import com.printer.bluetooth.android.PrinterType;
import com.printer.bluetooth.android.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LikSPRTPrinter extends LikBasePrinter {
	private static final String TAG = LikSPRTPrinter.class.getName();
	/**
	 * Static, so every instance shares it; doConnect replaces it and printerCheck may close it.
	 */
	public static BluetoothPrinter mPrinter;

	private static final String DELIMITER = "|";
	/**
	 * Half-width column widths, used both for the Table columns and for the "=" divider row, so
	 * the two stay aligned.
	 */
	private static final int SEQ_WIDTH = 3;
	private static final int ITEM_NAME_WIDTH = 28;
	private static final int QTY_WIDTH = 15;

	private static final String encodeType = "BIG5";

	private static final int ROWS_OF_PAGE = 24;
	private static final String separator_T9 = "==============================================\n";
	private static final String separator_S9 = "                                              \n";

	/**
	 * Receives status messages from mPrinter, which is given this handler in doConnect; each case
	 * sets state and the status icon, most also dismiss the progress dialog, and unlisted codes
	 * are ignored.
	 */
	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Log.i(TAG, "msg.what is : " + msg.what);
			switch (msg.what) {
			case 100:
				state = MESSAGE_STATE_NOPRINTER;
				if (base != null)
					base.setImageResource(R.drawable.noprinter);
				break;
			case 101:
				context.gDialog.dismiss();
				state = MESSAGE_STATE_PRINTERREADY;
				if (base != null)
					base.setImageResource(R.drawable.printer);
				doPrint();
				break;
			case 102:
				context.gDialog.dismiss();
				state = MESSAGE_STATE_NOPRINTER;
				if (base != null)
					base.setImageResource(R.drawable.noprinter);
				new AlertView().showAlert(getResources().getString(
						R.string.printer_tab), getResources().getString(
						R.string.printer_connectfailed), context);
				break;
			case 103:
				context.gDialog.dismiss();
				state = MESSAGE_STATE_NOPRINTER;
				if (base != null)
					base.setImageResource(R.drawable.noprinter);
				Toast.makeText(
						context,
						getResources().getString(R.string.printer_tab)
								+ getResources().getString(
										R.string.printer_connectclosed),
						Toast.LENGTH_SHORT).show();
				break;
			case 105:
				int length = msg.arg1;
				// The bytes read are only logged; whatever they hold, the printer is then marked
				// ready.
				if (msg.obj instanceof byte[]) {
					byte[] buffer = (byte[]) msg.obj;
					Log.i(TAG, "read length=" + length);
					if (length > 3)
						Log.d(TAG, "buffer[3]=" + buffer[3]);
				}

				state = MESSAGE_STATE_PRINTERREADY;
				if (base != null)
					base.setImageResource(R.drawable.printer);
				break;
			case 107:
				context.gDialog.dismiss();
				state = MESSAGE_STATE_NOPRINTER;
				if (base != null)
					base.setImageResource(R.drawable.noprinter);
				Toast.makeText(
						context,
						getResources().getString(R.string.printer_tab)
								+ getResources().getString(
										R.string.printer_connectlosted),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public LikSPRTPrinter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LikSPRTPrinter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LikSPRTPrinter(Context context) {
		super(context);
	}

	@Override
	protected void doConnect() {
		Log.i(TAG, "doConnect..." + device);
		context.gDialog.setTitle(getResources().getString(
				R.string.printer_connecting));
		if (!context.gDialog.isShowing())
			context.gDialog.show();

		// Closes any earlier connection before the static mPrinter is replaced, so the old one is
		// not left open.
		this.doDisConnect();

		mPrinter = new BluetoothPrinter(device);
		mPrinter.init();
		mPrinter.setCurrentPrintType(PrinterType.T9);
		mPrinter.setHandler(mHandler);
		mPrinter.openConnection();

		mPrinter.setEncoding(encodeType);
		// 文字放大倍數
		mPrinter.setCharacterMultiple(0, 0);
		// 模式選擇 (字形, 粗體, 倍高, 倍寬, 底線)
		mPrinter.setPrintModel(true, false, false, false);
		// 印表機設定
		mPrinter.setPrinter(10, 12);

	}

	@Override
	public void doDisConnect() {
		Log.i(TAG, "doDisConnect..." + device);
		if (mPrinter != null && mPrinter.isConnected())
			mPrinter.closeConnection();

	}

	@Override
	protected void doPrint(PrinterInterface printIF) {
		Log.i(TAG, "doPrint...");

		/* 印表機檢查 */
		if (printerCheck() == MESSAGE_STATE_NOPRINTER) {
			state = MESSAGE_STATE_NOPRINTER;
			if (base != null)
				base.setImageResource(R.drawable.noprinter);
			new AlertView().showAlert(getResources().getString(
					R.string.printer_tab), getResources().getString(
					R.string.printer_connectfailed), context);
			return;
		}

		Map<String, List<Record>> printRecord = printIF.getData();
		// Neither list is null-checked, so getData must supply both TAB_KEY1 and TAB_KEY2.
		List<Record> itemRecords = printRecord.get(TAB_KEY1);
		List<Record> remarkRecords = printRecord.get(TAB_KEY2);

		/* 設定顯示資料 */
		List<List<String>> dataArray = new ArrayList<List<String>>();
		String remarks = "";

		// 檢查資料
		if (itemRecords.size() == 0) {
			state = MESSAGE_STATE_NOPRINTER;
			if (base != null)
				base.setImageResource(R.drawable.noprinter);
			new AlertView().showAlert(getResources().getString(
					R.string.printer_tab), getResources().getString(
					R.string.printer_nodata), context);
			return;
		}

		context.gDialog.setTitle(getResources().getString(
				R.string.printer_printing));
		if (!context.gDialog.isShowing())
			context.gDialog.show();

		state = MESSAGE_STATE_PRINTING;
		// Only FORM_TYPE_1 is laid out; for any other form type nothing is printed, but the dialog
		// is still dismissed and state set back to ready.
		if (printIF.getFormType() == FORM_TYPE_1) {
			dataArray = new ArrayList<List<String>>();

			// All rows go into this one list, so dataArray holds a single page.
			List<String> rows = new ArrayList<String>();
			dataArray.add(rows);
			if (itemRecords.size() > 0) {
				int idx = 0;
				for (Record record : itemRecords) {
					idx++;
					StringBuffer rd = new StringBuffer();
					// Each row is "seq|name|qty|"; "|" is removed from the name so it cannot split
					// the row into extra cells. Example: seq 1, name "Tea", qty "5" gives "1|Tea"
					// followed by a space and 12 tabs, then "|5|".
					rd.append(idx).append(DELIMITER);
					rd.append(
							surfixBlank(
									getLimitString(record.getColumn1()
											.replaceAll("\\" + DELIMITER, ""),
											ITEM_NAME_WIDTH), ITEM_NAME_WIDTH))
							.append(DELIMITER);
					rd.append(record.getColumn2()).append(DELIMITER);
					Log.i(TAG, rd.toString());

					rows.add(rd.toString());
				}

				remarks = "";
				if (remarkRecords.size() != 0)
					remarks += remarkRecords.get(0).getColumn1();

				// After the items come a "=" divider row sized to the three column widths, then a
				// row with an empty first cell, the remark label and the first remark's text.
				rows.add(new StringBuffer().append(appendEqual(SEQ_WIDTH))
						.append(DELIMITER).append(appendEqual(ITEM_NAME_WIDTH))
						.append(DELIMITER).append(appendEqual(QTY_WIDTH))
						.append(DELIMITER).toString());
				rows
						.add(new StringBuffer()
								.append(DELIMITER)
								.append(getResources().getString(
										R.string.printer_form2_word4))
										.append(DELIMITER)
										.append(remarks).toString());
			}

			// 補兩行空白列
			for (int i = 0; i < 2; i++) {
				rows
						.add(new StringBuffer().append(DELIMITER).append(DELIMITER)
								.append(DELIMITER).toString());
			}

			int idx = 0;
			for(List<String> data : dataArray){
				idx++;
				StringBuffer pager = new StringBuffer().append("(").append(idx)
						.append("/").append(dataArray.size()).append(")");

				// 以印表機的狀態選擇顯示的文字大小
				mPrinter.setTitle(printIF.getTitle(), printIF.getSubTitle(), null);
				// The title and subtitle are drawn into a bitmap by getTitleImage and printed as
				// an image.
				mPrinter.printImage(getTitleImage(mPrinter.getCurrentPrintType(),
						printIF.getTitle(), null, printIF.getSubTitle()));

				mPrinter.setPrintModel(true, false, false, false);
				mPrinter.setPrinter(10, 30);
				mPrinter.setPrinter(13, 0);
				// 印表機列印資料
				StringBuffer head = new StringBuffer()
					.append(getResources().getString(R.string.printer_form2_word1))
					.append(Constant.getDateFormat(printIF.getAllotDT(), context.currentCompany.getDateFormat())).append("\n")
					.append(getResources().getString(R.string.printer_form2_word2))
					.append(printIF.getOutwareName()).append("\n")
					.append(getResources().getString(R.string.printer_form2_word3))
					.append(printIF.getInwareName()).append("\n");
				mPrinter.printText(head.toString());

				// 文字放大倍數大小
				mPrinter.setPrinter(4);
				mPrinter.printText(separator_T9);

				mPrinter.setPrinter(4);
				String columns = getResources().getString(
						R.string.printer_form2_table_column);
				Log.i(TAG, columns);
				// The delimiter is passed escaped as "\\|", the same form used with replaceAll
				// above, where a bare | would act as regex alternation.
				Table table = new Table(columns, "\\" + DELIMITER, new int[] {
						SEQ_WIDTH, ITEM_NAME_WIDTH, QTY_WIDTH });

				for (String record : data) {
					Log.i(TAG, record);
					table.add(record);
				}
				mPrinter.printTable(table);

				mPrinter.printText(separator_S9);
				mPrinter.setPrinter(4);
				mPrinter.cutPaper();
			}

		}

		context.gDialog.dismiss();
		state = MESSAGE_STATE_PRINTERREADY;
	}

	@Override
	protected int printerCheck() {
		// While a print is in progress the link is not probed; PRINTING is returned, which is not
		// NOPRINTER, so doPrint carries on.
		if (mPrinter != null && mPrinter.isConnected()) {
			if (state == MESSAGE_STATE_PRINTING)
				return state;

			// Probes the link by sending one zero byte; a nonzero result closes the connection and
			// falls through to NOPRINTER.
			byte[] bt = new byte[1];
			bt[0] = 0;
			int result = mPrinter.printByteData(bt);

			if (result != 0) {
				mPrinter.closeConnection();
			} else {
				return MESSAGE_STATE_PRINTERREADY;
			}
		}
		return MESSAGE_STATE_NOPRINTER;
	}

	/**
	 * Title font starts at 40 and shrinks until name.length() full-width characters fit the width
	 * left beside the logo. Because font-- measures and then decrements, the size set ends one
	 * below the size that fit: if 38 is the first size that fits, size is measured at 38 and the
	 * text is set at 37; if 40 fits at once, 40 is kept.
	 */
	public Bitmap getTitleImage(PrinterType type, String name, Bitmap logo,
			String subTitle) {
		PrintGraphics pg = new PrintGraphics();
		pg.init(type);

		int font = 40;
		float size = 0;
		if (name != null) {
			size = name.length() * (pg.getCharacterWidth(font));
			for (; size > pg.getWidth() - (logo != null ? logo.getWidth() : 0);) {
				size = name.length() * (pg.getCharacterWidth(font--));
			}

			pg.setTextSize(font);
		}

		// 定義圖片
		if (logo != null) {
			if (name != null) {
				pg.drawImage(
						(pg.getWidth() - logo.getWidth() - size) / 2, 10,
						logo);
				pg.drawText((pg.getWidth() - logo.getWidth() - size) / 2
						+ logo.getWidth() + 5,
						logo.getHeight() + 5, name);
			} else
				pg.drawImage((pg.getWidth() - logo.getWidth()) / 2, 0, logo);
		} else if (name != null) {
			pg.drawText((pg.getWidth() - size) / 2, 40, name);
		}

		if (subTitle != null) {
			// The subtitle font restarts at 25 and is measured with getLength, so "AB中" counts as
			// 0.5+0.5+1 = 2 characters.
			size = (getLength(subTitle) * (pg.getCharacterWidth(font = 25)));
			for (; size > pg.getWidth();) {
				size = (getLength(subTitle) * (pg.getCharacterWidth(font--)));
			}
			pg.setTextSize(font);
			pg.drawText((pg.getWidth() - size) / 2,
					logo != null ? logo.getHeight() + 35 : 75, subTitle);
			pg.setTextSize(font / 2);
			pg.drawText((pg.getWidth() - size) / 2, 90, " ");
		}

		return pg.getCanvasImage();
	}

	/**
	 * Sums 1 per char outside printable ASCII and 0.5 per printable ASCII char, then truncates, so
	 * "abc" gives 1.5 and then 1.
	 */
	private static int getLength(String orig) {
		double length = 0;

		if (orig != null) {
			for (int i = 0; i < orig.length(); i++) {
				length += (!isAsciiPrintable(orig.charAt(i)) ? 1 : 0.5);
			}
		}

		return (int) length;
	}

	/**
	 * 取得字串長度(中文為2, 英文半型為1)
	 */
	private static int getLength2(String orig) {
		int length = 0;

		if (orig != null) {
			for (int i = 0; i < orig.length(); i++) {
				length += (isAsciiPrintable(orig.charAt(i)) ? 1 : 2);
			}
		}

		return length;
	}

	/**
	 * 截取字串至指定半型長度
	 */
	private static String getLimitString(String str, int length) {
		// Drops one trailing char at a time until the string fits: "茶葉ab" (2+2+1+1 = 6) with
		// length 5 becomes "茶葉a" (5). A null string measures 0 and is returned as is.
		while (getLength2(str) > length)
			str = str.substring(0, str.length() - 1);

		return str;
	}

	private static boolean isAsciiPrintable(char ch) {
		return ch >= 32 && ch < 127;
	}

	private static String surfixBlank(final String src, final int length) {
		// This overload uses "_" when a single unit is left over.
		return surfixBlank(src, length, true);
	}

	private static String surfixBlank(final String src, final int length,
			boolean isSeq) {
		StringBuffer line = new StringBuffer();
		line.append(src);
		// An odd gap first gets one char, "_" when isSeq and the gap is exactly 1 and a space
		// otherwise; then one tab is added per two missing units. Example in width 28: a 27-unit
		// name gets "_" and no tabs, and a 25-unit name gets a space and 12 tabs.
		if ((length - getLength2(src)) % 2 != 0) {
			if (length - getLength2(src) == 1) {
				if (isSeq)
					line.append("_");
				else
					line.append(" ");
			} else
				line.append(" ");
		}

		for (int j = 0; j < (length - getLength2(src)) / 2; j++) {
			line.append("\t");
		}

		return line.toString();
	}

	/**
	 * Returns length "=" chars; zero or a negative length gives "".
	 */
	private static String appendEqual(int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++)
			sb.append("=");
		return sb.toString();
	}
}
