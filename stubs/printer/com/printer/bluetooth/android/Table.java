// Stand-in for the printer maker's SDK (a device): a text table that BluetoothPrinter prints,
// each column padded to its width (half-width units, a CJK char counts 2).
package com.printer.bluetooth.android;

import java.util.ArrayList;
import java.util.List;

public class Table {
	private final String regex;
	private final int[] widths;
	private final List<String> rows = new ArrayList<String>();

	public Table(String header, String regex, int[] widths) {
		this.regex = regex;
		this.widths = widths;
		rows.add(header);
	}

	public void add(String row) {
		rows.add(row);
	}

	/** The header and the rows as printed lines. */
	List<String> lines() {
		List<String> lines = new ArrayList<String>();
		for (String row : rows) {
			String[] cols = row.split(regex);
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < cols.length; i++) {
				line.append(cols[i]);
				if (i < widths.length) {
					for (int w = width(cols[i]); w < widths[i]; w++) {
						line.append(' ');
					}
				}
			}
			lines.add(line.toString().replaceAll("\\s+$", ""));
		}
		return lines;
	}

	/** Half-width units; a tab counts 2, as the callers pad with one tab per two columns. */
	private static int width(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			w += c >= 32 && c < 127 ? 1 : 2;
		}
		return w;
	}
}
