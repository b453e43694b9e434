// Stand-in for the printer maker's SDK (a device): a canvas as wide as the printer, for
// printing images. The texts drawn on it are kept in PrintGraphics.drawn.
package com.printer.bluetooth.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class PrintGraphics {
	private static final int HEIGHT = 100;

	/** Texts drawn on any canvas, in order; cleared by nobody but a caller. */
	public static final List<String> drawn = new ArrayList<String>();

	private Bitmap bitmap;
	private Canvas canvas;
	private final Paint paint = new Paint();

	public PrintGraphics() {
	}

	/** Makes a white canvas as wide as the printer type. */
	public void init(PrinterType type) {
		bitmap = Bitmap.createBitmap(type.width, HEIGHT, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		paint.setColor(Color.BLACK);
	}

	/** Width in dots of a full-width character at this font size (one em). */
	public int getCharacterWidth(int fontSize) {
		return fontSize;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public void setTextSize(int size) {
		paint.setTextSize(size);
	}

	public void drawText(float x, float y, String text) {
		canvas.drawText(text, x, y, paint);
		drawn.add(text);
	}

	public void drawImage(float x, float y, Bitmap image) {
		canvas.drawBitmap(image, x, y, paint);
	}

	public Bitmap getCanvasImage() {
		return bitmap;
	}
}
