package com.evromex.util;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.unix.X11;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Point;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * SWT helpers for GTK on X11. Native windows are X11 window ids (Long), read through a connection
 * of their own, so they may be listed from any thread.
 */
public class GvSWTUtil {
	/**
	 * The Xlib call that jna-platform's X11 lacks.
	 */
	protected interface GvXlib extends X11 {
		/**
		 * libX11 is loaded once, when GvXlib is first used.
		 */
		GvXlib INSTANCE = (GvXlib) Native.loadLibrary("X11", GvXlib.class);
		
		int XReparentWindow(X11.Display display, Window window, Window parent, int x, int y);
	}
	
	/**
	 * A trimless child Shell of parent, filled by an embedded Composite into which the native
	 * window is reparented; the Shell is opened so that the window shows.
	 */
	public static Shell createShellForNativeWindow(Display display, Shell parent, Object nativeWindow) {
		Shell		shell = new Shell(parent, SWT.NO_TRIM);
		shell.setLayout(new FillLayout());
		Composite	composite = new Composite(shell, SWT.EMBEDDED);
		// A connection of its own, not SWT's, which is why this works from any thread. finally
		// closes it even if the reparent fails.
		X11.Display	xDisplay = GvXlib.INSTANCE.XOpenDisplay(null);
		try {
			// nativeWindow must be a Long X11 window id. Anything else throws ClassCastException.
			GvXlib.INSTANCE.XReparentWindow(xDisplay, new X11.Window((Long) nativeWindow), new X11.Window(composite.embeddedHandle), 0, 0);
			// XSync waits for the server to carry out the reparent before the connection closes.
			GvXlib.INSTANCE.XSync(xDisplay, false);
		} finally {
			GvXlib.INSTANCE.XCloseDisplay(xDisplay);
		}
		shell.open();
		return shell;
	}
	
	/**
	 * The X11 windows that are children of the root window now, each mapped to its own id.
	 */
	public static Map<Object, Object> getApplicationNativeWindows(Display display) {
		Map<Object, Object>	windows = new LinkedHashMap<Object, Object>();
		X11.Display			xDisplay = GvXlib.INSTANCE.XOpenDisplay(null);
		try {
			PointerByReference	children = new PointerByReference();
			IntByReference		count = new IntByReference();
			// XQueryTree returns 0 on failure, and then the map stays empty.
			if (GvXlib.INSTANCE.XQueryTree(xDisplay, GvXlib.INSTANCE.XDefaultRootWindow(xDisplay), new X11.WindowByReference(),
					new X11.WindowByReference(), children, count) != 0 && children.getValue() != null) {
				Pointer	ids = children.getValue();
				for (int i = 0; i < count.getValue(); i++) {
					// The array holds native longs, so the stride is Native.LONG_SIZE. With 8-byte
					// longs, child 3 is at offset 24.
					Long	id = Long.valueOf(ids.getNativeLong(i * (long) Native.LONG_SIZE).longValue());
					windows.put(id, id);
				}
				// The array was allocated by Xlib, so XFree releases it, and only when it was
				// returned.
				GvXlib.INSTANCE.XFree(ids);
			}
		} finally {
			GvXlib.INSTANCE.XCloseDisplay(xDisplay);
		}
		return windows;
	}
	
	public static Display getSWTDisplay() {
		return Display.getDefault();
	}
	
	public static Point swtPointToAWTPoint(org.eclipse.swt.graphics.Point point) {
		return new Point(point.x, point.y);
	}
	
	/**
	 * Invokes the named public method of target on the display's thread, which is the caller's,
	 * and lets its exception through; then runs the display's event loop until the display is
	 * disposed.
	 */
	public static void swtAwtBridgeInvoke(String method, Class[] types, Object target, Object[] args) throws Throwable {
		Display	display = getSWTDisplay();
		try {
			// getMethod finds public methods only, inherited ones included. A non-public name
			// throws NoSuchMethodException.
			target.getClass().getMethod(method, types).invoke(target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so callers see the method's own exception, such as
			// SecurityException. The event loop then never starts.
			throw e.getCause();
		}
		// Blocks the caller until the display is disposed.
		while (!display.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
	}
}
