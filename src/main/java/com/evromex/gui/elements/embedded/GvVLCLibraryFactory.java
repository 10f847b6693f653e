package com.evromex.gui.elements.embedded;

import com.sun.jna.Native;

import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public class GvVLCLibraryFactory {
	public static GvVLCLibraryFactory factory() {
		return new GvVLCLibraryFactory();
	}
	
	/**
	 * Loads GvIVLCLibrary from the libvlc that vlcj names for this platform.
	 */
	public GvIVLCLibrary create() {
		// JNA's proxy implements the given interface, so the cast holds. A missing libvlc throws
		// UnsatisfiedLinkError.
		return (GvIVLCLibrary) Native.loadLibrary(RuntimeUtil.getLibVlcLibraryName(), GvIVLCLibrary.class);
	}
}
