/*
 * Drives GvWebBrowserSWT over two local pages. It checks that the title, location and progress
 * properties follow each load, that back returns to the first page, that a vetoed location change
 * keeps the current page, and that the title stops following the page once its listener is
 * removed. Pages are file URLs in a temporary directory, and waiting pumps SWT events on the test
 * thread.
 */
package com.evromex.gui.elements.embedded;

import static com.evromex.gui.elements.embedded.GvTestMedia.await;
import static org.junit.jupiter.api.Assertions.*;

import com.evromex.util.GvSWTUtil;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GvWebBrowserSWTTest {
	@TempDir
	File	directory;
	String	first;
	String	second;
	
	String page(String name, String title) throws Exception {
		File	file = new File(directory, name);
		Files.writeString(file.toPath(), "<html><head><title>" + title + "</title></head><body>" + title + "</body></html>");
		return "file://" + file.getAbsolutePath();
	}
	
	/**
	 * Creating the default Display here makes it current on the test thread, so await dispatches
	 * its events instead of only sleeping.
	 */
	@BeforeEach
	void writePages() throws Exception {
		GvSWTUtil.getSWTDisplay();
		first = page("first.html", "First");
		second = page("second.html", "Second");
	}
	
	GvWebBrowserSWT load(GvWebBrowserSWT browser, String url, String title) throws Exception {
		browser.setURL(url);
		// Waits for both the published title and the SWT Browser's own URL, so a load counts as
		// done only when both agree.
		assertTrue(await(() -> title.equals(browser.getTitle()) && url.equals(browser.getBrowser().getUrl())), "title " + browser.getTitle());
		return browser;
	}
	
	@Test
	void titleLocationAndProgressFollowLoadsAndBackReturns() throws Exception {
		GvWebBrowserSWT	browser = new GvWebBrowserSWT();
		List<Object>	changes = new CopyOnWriteArrayList<Object>();
		// The title listener does nothing itself; as the second test shows, getTitle follows the
		// page only while a title listener is registered.
		browser.addPropertyChangeListener(GvWebBrowserSWT.kPROPERTY_TITLE, evt -> {});
		browser.addPropertyChangeListener(GvWebBrowserSWT.kPROPERTY_LOCATION, evt -> changes.add(evt.getNewValue()));
		browser.addPropertyChangeListener(GvWebBrowserSWT.kPROPERTY_PROGRESS, evt -> changes.add(evt.getNewValue()));
		browser.setVisible(true);
		
		load(browser, first, "First");
		assertTrue(await(() -> first.equals(browser.getURL()) && browser.getProgress() == 100));
		// Clearing here leaves in the list only the changes made by the second load.
		changes.clear();
		load(browser, second, "Second");
		assertTrue(await(() -> second.equals(browser.getURL()) && browser.getProgress() == 100));
		// the second load's progress starts again from 0, before its location changes
		assertEquals(0, changes.indexOf(0), "changes of the second load " + changes);
		
		assertTrue(browser.back());
		assertTrue(await(() -> "First".equals(browser.getTitle()) && first.equals(browser.getURL())));
		browser.stop();
	}
	
	@Test
	void vetoZoomListenerRemovalAndErrorNames() throws Exception {
		GvWebBrowserSWT	browser = new GvWebBrowserSWT();
		browser.addPropertyChangeListener(GvWebBrowserSWT.kPROPERTY_LOCATION, evt -> {});
		browser.addPropertyChangeListener(GvWebBrowserSWT.kPROPERTY_PROGRESS, evt -> {});
		browser.addPropertyChangeListener(GvWebBrowserSWT.kPROPERTY_TITLE, evt -> {});
		load(browser, first, "First");
		assertTrue(await(() -> browser.getProgress() == 100));
		assertEquals(1.25f, browser.getZoom());
		
		browser.setLocationEventVetoed(true);
		browser.setURL(second);
		// The veto covers one location change: afterwards the flag reads false, and both the
		// published URL and the widget stay on the first page.
		assertTrue(await(() -> !browser.getLocationEventVetoed() && first.equals(browser.getURL()) && first.equals(browser.getBrowser().getUrl())));
		
		GvWebBrowserSWT			alone = new GvWebBrowserSWT();
		PropertyChangeListener	listener = evt -> {};
		alone.addPropertyChangeListener(GvWebBrowserSWT.kPROPERTY_TITLE, listener);
		load(alone, first, "First");
		alone.removePropertyChangeListener(GvWebBrowserSWT.kPROPERTY_TITLE, listener);
		alone.setURL(second);
		assertTrue(await(() -> second.equals(alone.getBrowser().getUrl()) && "Second".equals(alone.getBrowser().evaluate("return document.title"))));
		// For a whole second the title must stay "First" although the page now says "Second",
		// since no title listener remains.
		assertFalse(await(() -> !"First".equals(alone.getTitle()), 1000), () -> "title " + alone.getTitle());
		
		assertEquals("NS_ERROR_NO_INTERFACE", GvWebBrowserSWT.kXPCOM_ERRORS.get(-2147467262));
	}
}
