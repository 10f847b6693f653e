package com.evromex.gui.elements.embedded;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

/**
 * Test helpers: a YUV4MPEG2 video of grey frames at 25 frames a second, and waiting for a condition.
 */
class GvTestMedia {
	static File writeY4M(File directory, String name, int seconds) throws Exception {
		File	file = new File(directory, name);
		// A 4:2:0 frame is 64*48 luma bytes plus two 32*24 chroma planes: 3072 + 1536 = 4608
		// bytes. 128 throughout gives grey.
		byte[]	frame = new byte[64 * 48 * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write("YUV4MPEG2 W64 H48 F25:1 Ip A1:1 C420jpeg\n".getBytes(StandardCharsets.US_ASCII));
			// At 25 frames a second, 10 seconds is 250 frames, about 10000 ms long.
			for (int i = 0; i < seconds * 25; i++) {
				out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
				out.write(frame);
			}
		}
		return file;
	}
	
	/**
	 * Waits for the condition, running the SWT display's events meanwhile when there is a display.
	 */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		return await(condition, 20000);
	}
	
	static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
		// Display.getCurrent is null off the SWT thread. Then this only sleeps.
		Display	display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			if (condition.getAsBoolean())
				return true;
			// Sleeps only when no event was dispatched, so queued events run back to back.
			if (display == null || !display.readAndDispatch())
				Thread.sleep(20);
		}
		return false;
	}
}
