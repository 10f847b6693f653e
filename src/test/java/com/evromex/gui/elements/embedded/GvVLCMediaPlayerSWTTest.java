/*
 * Exercises GvVLCMediaPlayerSWT on X11. The player's native window must end up reparented into the
 * embedded Composite of a child Shell, the Shell's geometry must follow the parent window, and
 * stopping must dispose the Shell and free the old player. A separate test checks that
 * GvSWTUtil.swtAwtBridgeInvoke rethrows the invoked method's own exception before entering any
 * event loop.
 */
package com.evromex.gui.elements.embedded;

import static com.evromex.gui.elements.embedded.GvTestMedia.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evromex.util.GvSWTUtil;
import com.sun.jna.platform.unix.X11;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GvVLCMediaPlayerSWTTest {
	@TempDir
	File	directory;
	
	/**
	 * Opens its own X connection and asks XQueryTree for the window's parent, which the test
	 * compares with the embedded Composite's handle.
	 */
	static long parentOf(long window) {
		X11.Display				display = X11.INSTANCE.XOpenDisplay(null);
		X11.WindowByReference	parent = new X11.WindowByReference();
		X11.INSTANCE.XQueryTree(display, new X11.Window(window), new X11.WindowByReference(), parent, new PointerByReference(), new IntByReference());
		X11.INSTANCE.XCloseDisplay(display);
		return parent.getValue().longValue();
	}
	
	@Test
	void theBridgeLetsTheLicenceRuntimesRefusalThroughBeforeAnyEventLoop() {
		// swtAwtBridgeInvoke unwraps InvocationTargetException, so the expected type is the
		// SecurityException itself. Because the call comes before the loop, the test returns
		// instead of blocking.
		assertThrows(SecurityException.class, () -> GvSWTUtil.swtAwtBridgeInvoke("launchThroughRuntime",
			new Class[] {String[].class}, new GvVLCMediaPlayerSWTRegressionTest(), new Object[] {new String[] {"x"}}));
	}
	
	@Test
	void bindsVLCsWindowIntoAShellAndPlaysAgainAfterStopping() throws Exception {
		GvSWTUtil.getSWTDisplay();
		GvVLCMediaPlayerSWT	mediaPlayer = new GvVLCMediaPlayerSWT();
		mediaPlayer.setURI(writeY4M(directory, "first.y4m", 10).getPath());
		assertTrue(await(() -> mediaPlayer.getPlayerWindow() != null && mediaPlayer.getPlaying()), "state " + mediaPlayer.getState());
		Composite	embedded = (Composite) mediaPlayer.getPlayerWindow().getChildren()[0];
		assertTrue(await(() -> parentOf((Long) mediaPlayer.getPlayerNativeWindow()) == embedded.embeddedHandle));
		
		// The player Shell takes the player's location and the parent window's size of 400 by 300,
		// while getSize still reports the requested 1000 by 700.
		mediaPlayer.getParentWindow().setSize(400, 300);
		mediaPlayer.setLocation(10, 20);
		mediaPlayer.setSize(1000, 700);
		assertEquals(new Point(10, 20), mediaPlayer.getPlayerWindow().getLocation());
		assertEquals(new Point(400, 300), mediaPlayer.getPlayerWindow().getSize());
		assertEquals(new java.awt.Dimension(1000, 700), mediaPlayer.getSize());
		
		Shell	shell = mediaPlayer.getPlayerWindow();
		int		threads = new File("/proc/self/task").list().length;
		mediaPlayer.setPlaying(false);
		assertNull(mediaPlayer.getPlayerWindow());
		assertTrue(shell.isDisposed());
		assertTrue(mediaPlayer.getPaused());
		// Requires at least nine fewer entries in /proc/self/task than before, for example fewer
		// than 32 when 40 were counted.
		assertTrue(await(() -> new File("/proc/self/task").list().length < threads - 8), "the old player's threads end");
		
		// set twice before the window appears: one Shell binds it
		String	second = writeY4M(directory, "second.y4m", 10).getPath();
		mediaPlayer.setURI(second);
		mediaPlayer.setURI(second);
		assertTrue(await(() -> mediaPlayer.getPlayerWindow() != null && mediaPlayer.getPlaying()), "state " + mediaPlayer.getState());
		// Only pumps events for half a second, giving a second Shell time to appear before the
		// count below.
		await(() -> false, 500);
		assertNotNull(mediaPlayer.getPlayerNativeWindow());
		assertEquals(1, mediaPlayer.getParentWindow().getShells().length);
		mediaPlayer.getMediaPlayer().stop();
	}
}
