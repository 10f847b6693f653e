/*
 * Runs a GvWebBrowserSWT as a standalone program. It logs each title and location the browser
 * publishes, sizes the window and the browser to 800 by 600, and loads the first argument. It then
 * pumps SWT events on this thread until the browser reports its window closed.
 */
package com.evromex.gui.elements.embedded;

import com.evromex.util.GvSWTUtil;
import com.evromex.util.logger.GvLogger;

import org.eclipse.swt.widgets.Display;

/**
 * Opens GvWebBrowserSWT on the page given as argument, logs its title and location changes, and
 * runs until the browser window closes.
 */
public class GvWebBrowserSWTExample {
	public static void main(String[] args) {
		Display			display = GvSWTUtil.getSWTDisplay();
		GvWebBrowserSWT	browser = new GvWebBrowserSWT();
		browser.addPropertyChangeListener(GvWebBrowserSWT.kPROPERTY_TITLE,
			evt -> GvLogger.logInfo(GvWebBrowserSWTExample.class, "title: " + evt.getNewValue()));
		browser.addPropertyChangeListener(GvWebBrowserSWT.kPROPERTY_LOCATION,
			evt -> GvLogger.logInfo(GvWebBrowserSWTExample.class, "location: " + evt.getNewValue()));
		browser.getParentWindow().setSize(800, 600);
		browser.setBounds(0, 0, 800, 600);
		browser.setVisible(true);
		GvLogger.logInfo(GvWebBrowserSWTExample.class, "starting at: " + browser.getURL());
		// At least one argument is needed; the page it names loads after the starting URL has been
		// logged.
		browser.setURL(args[0]);
		while (!browser.getBrowserWindowClosed())
			if (!display.readAndDispatch())
				display.sleep();
		GvLogger.logInfo(GvWebBrowserSWTExample.class, "GvWebBrowserSWTExample.main(): exiting");
	}
}
