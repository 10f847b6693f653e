package com.evromex.gui.elements.embedded;

import uk.co.caprica.vlcj.binding.LibVlc;

/**
 * The project's binding of libvlc, loaded by GvVLCLibraryFactory.
 */
public interface GvIVLCLibrary extends LibVlc {
}
