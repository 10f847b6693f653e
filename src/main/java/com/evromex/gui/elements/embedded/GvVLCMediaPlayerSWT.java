/*
 * Wraps a vlcj DefaultMediaPlayer as a property-backed media player whose video window is adopted
 * into an SWT Shell. Settings such as location, loop, size and URI are stored as properties, and
 * the setProperty overrides push location and loop into the live window or player, while a URI
 * change starts playback. Because VLC opens its own native window, setURIInternal snapshots the
 * application's native windows before playing, and playerNativeWindowBind, retried on the display
 * thread, takes the first window missing from that snapshot and wraps it in a Shell. Player
 * callbacks become state numbers or properties, and stopping unbinds the window and releases the
 * player so that the next access builds a fresh one.
 */
package com.evromex.gui.elements.embedded;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvAbstractPropertiesOwner;
import com.evromex.util.GvSWTUtil;
import com.evromex.util.logger.GvLogger;

import java.awt.Dimension;
import java.awt.Point;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import uk.co.caprica.vlcj.binding.LibVlc;
import uk.co.caprica.vlcj.binding.internal.libvlc_instance_t;
import uk.co.caprica.vlcj.binding.internal.libvlc_media_t;
import uk.co.caprica.vlcj.player.DefaultMediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.MediaPlayerFactory;

/**
 * Keeps two kinds of state: properties, held by the owner base class, and the bound-window fields
 * below, which are set only by playerNativeWindowBind and cleared only by
 * playerNativeWindowUnbind.
 */
public class GvVLCMediaPlayerSWT extends GvAbstractPropertiesOwner
                                 implements GvIMediaPlayer
{
    
    /**
     * The class name, so every property key built below is qualified by this class.
     */
    public final static String kNAMESPACE =
        GvVLCMediaPlayerSWT.class.getName();

    /**
     * The flag is false until set; setFullscreen stores it even with no window, so a later bind
     * can restore it.
     */
    public final static String kPROPERTY_FULLSCREEN =
        GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {
            GvProperties.kATTRIB_NAMESPACE,       kNAMESPACE,
            GvProperties.kATTRIB_PROPERTY_NAME,   "fullscreen",
            GvProperties.kATTRIB_DISPLAY_NAME,    "Fullscreen" }));

    /**
     * Read lazily; the first read creates the library through GvVLCLibraryFactory in
     * getPropertyInitialValue.
     */
    public final static String kPROPERTY_LIBVLC =
        GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {
            GvProperties.kATTRIB_NAMESPACE,       kNAMESPACE,
            GvProperties.kATTRIB_PROPERTY_NAME,   "libVLC",
            GvProperties.kATTRIB_DISPLAY_NAME,    "VLC Library Instance" }));

    /**
     * The last requested location, stored even before a window exists; writing it moves the bound
     * Shell through the setProperty override.
     */
    public final static String kPROPERTY_LOCATION =
        GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {
            GvProperties.kATTRIB_NAMESPACE,       kNAMESPACE,
            GvProperties.kATTRIB_PROPERTY_NAME,   "location",
            GvProperties.kATTRIB_DISPLAY_NAME,    "Location" }));
    
    public final static String kPROPERTY_LOOP =
        GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {
            GvProperties.kATTRIB_NAMESPACE,       kNAMESPACE,
            GvProperties.kATTRIB_PROPERTY_NAME,   "loop",
            GvProperties.kATTRIB_DISPLAY_NAME,    "Loop" }));
    
    /**
     * Created on first read and removed by playerNativeWindowUnbind, so after a stop the next read
     * builds a new player.
     */
    public final static String kPROPERTY_MEDIA_PLAYER =
        GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {
            GvProperties.kATTRIB_NAMESPACE,       kNAMESPACE,
            GvProperties.kATTRIB_PROPERTY_NAME,   "mediaPlayer",
            GvProperties.kATTRIB_DISPLAY_NAME,    "Media Player" }));
    
    /**
     * The parent of the player Shell and the bound that setSize clamps against.
     */
    public final static String kPROPERTY_PARENT_WINDOW =
        GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {
            GvProperties.kATTRIB_NAMESPACE,       kNAMESPACE,
            GvProperties.kATTRIB_PROPERTY_NAME,   "parentWindow",
            GvProperties.kATTRIB_DISPLAY_NAME,    "Parent Window" }));

    /**
     * Holds the requested size unclamped, while the Shell gets the size clamped to the parent.
     */
    public final static String kPROPERTY_SIZE =
        GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {
            GvProperties.kATTRIB_NAMESPACE,       kNAMESPACE,
            GvProperties.kATTRIB_PROPERTY_NAME,   "size",
            GvProperties.kATTRIB_DISPLAY_NAME,    "Size" }));

    public final static String kPROPERTY_SWT_DISPLAY_DEVICE =
        GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {
            GvProperties.kATTRIB_NAMESPACE,       kNAMESPACE,
            GvProperties.kATTRIB_PROPERTY_NAME,   "swtDisplayDevice",
            GvProperties.kATTRIB_DISPLAY_NAME,    "SWT Display Device" }));
    
    /**
     * The Shell wrapping VLC's native window; it stays null until a bind succeeds and again after
     * an unbind, so every user tests it for null.
     */
    protected Shell playerWindow;
    /**
     * The native handle found by playerNativeWindowFind; setURIInternal treats null as not yet
     * bound and takes a new snapshot.
     */
    protected Object playerNativeWindow;
    protected GvIVLCLibrary libVLC;
    /**
     * The application's native windows taken before playback starts; only the keys matter, and
     * playerNativeWindowFind treats a key with a null value as a new window.
     */
    protected Map nativeWindowsSansPlayer;
    
    /**
     * Hands both values to the owner as initial key and value pairs.
     */
    public GvVLCMediaPlayerSWT(Display swtDisplayDevice, Shell parentWindow) {
        super(new Object[][] { 
            { kPROPERTY_PARENT_WINDOW, parentWindow },
            { kPROPERTY_SWT_DISPLAY_DEVICE, swtDisplayDevice }});
    }
    
    public GvVLCMediaPlayerSWT() {
        this(null, null);
    }
    
    ////////////////////////////////
    // GvIMediaPlayer Implementation
    ////////////////////////////////
    
    public double getAudioVolume() {
        // vlcj reports volume as an int from 0 to 100, mapped here to 0.0 to 1.0; for example 75
        // gives 0.75.
        return getMediaPlayer().getVolume() / 100.0;
    }

    public boolean getFullscreen() {
        // Unboxes the stored flag, which starts as false through getPropertyInitialValue.
        return ((Boolean)getProperty(kPROPERTY_FULLSCREEN)).booleanValue();
    }

    public long getLength() {
        return getMediaPlayer().getLength();
    }

    protected GvIVLCLibrary getLibVLC() {
        return (GvIVLCLibrary)getProperty(kPROPERTY_LIBVLC);
    }

    public Point getLocation() {
        return (Point)getProperty(kPROPERTY_LOCATION);
    }

    public boolean getLoop() {
        return ((Boolean)getProperty(kPROPERTY_LOOP)).booleanValue();
    }
    
    public boolean getMute() {
        return getMediaPlayer().isMute();
    }
    
    protected DefaultMediaPlayer getMediaPlayer() {
        return (DefaultMediaPlayer)getProperty(kPROPERTY_MEDIA_PLAYER);
    }

    public Map getNativeWindowsSansPlayer() {
        return nativeWindowsSansPlayer;
    }

    public Shell getParentWindow() {
        return (Shell)getProperty(kPROPERTY_PARENT_WINDOW);
    }

    public boolean getPaused() {
        // state 8: paused
        return getState() == 8;
    }

    protected Object getPlayerNativeWindow() {
        return playerNativeWindow;
    }

    public Shell getPlayerWindow() {
        return playerWindow;
    }
    
    public boolean getPlaying() {
        // state 7: playing
        return getState() == 7;
    }

    public double getProgress() {
        // vlcj's position is a float fraction of the media, widened to double.
        return getMediaPlayer().getPosition();
    }

    /**
     * Supplies a value the first time a key is read; keys are matched by identity, so callers must
     * pass these constant fields themselves, and any other key falls through to the superclass.
     */
    @Override
    public Object getPropertyInitialValue(String propertyKey) {
        Object value = null;
        if (propertyKey == kPROPERTY_FULLSCREEN) {
            value = Boolean.valueOf(false);
        } else if (propertyKey == kPROPERTY_LIBVLC) {
            value = GvVLCLibraryFactory.factory().create();
        } else if (propertyKey == kPROPERTY_LOOP) {
            value = Boolean.valueOf(false);
        } else if (propertyKey == kPROPERTY_MEDIA_PLAYER) {
            // Each player created, also the fresh one after an unbind, gets the event handlers and
            // the marquee settings.
            GvIVLCLibrary libVLC = getLibVLC();
            GvMediaPlayerFactory factory = new GvMediaPlayerFactory(libVLC);
            DefaultMediaPlayer mediaPlayer = new GvDefaultMediaPlayer(
                libVLC,
                factory.getInstance());
            // The player holds its own reference to the native instance, released with the player.
            factory.release();
            mediaPlayer.addMediaPlayerEventListener(new MediaPlayerEventHandler());
            mediaPlayer.addMediaPlayerEventListener(new VideoOutputEventHandler());
            mediaPlayer.enableMarquee(false);
            mediaPlayer.setMarqueeSize(0);
            value = mediaPlayer;
        } else if (propertyKey == kPROPERTY_PARENT_WINDOW) {
            // A parentless Shell serves as the fallback parent window.
            value = new Shell();
        } else if (propertyKey == kPROPERTY_SWT_DISPLAY_DEVICE) {
            value = GvSWTUtil.getSWTDisplay();
        } else {
            value = super.getPropertyInitialValue(propertyKey);
        }
        return value;
    }
    
    public Dimension getSize() {
        return (Dimension)getProperty(kPROPERTY_SIZE);
    }
    
    public Display getSWTDisplayDevice() {
        return (Display)getProperty(kPROPERTY_SWT_DISPLAY_DEVICE);
    }

    public String getURI() {
        return (String)getProperty(kPROPERTY_URI);
    }
    
    @Override
    protected void initialize() {
        super.initialize();
        // The player exists as soon as the owner does; creating it switches the marquee off and
        // sets its size to zero.
        getMediaPlayer();
    }
    
    /**
     * Runs a regression-test method through the SWT and AWT bridge; args[0] is lower-cased and
     * stripped of dashes, so "test", "-test" and "--TEST" all match.
     */
    public static void main(String[] args)
    {
        try {
            if ("test".equals(args[0].toLowerCase().replaceAll("-", ""))) 
            {
                // For args {"--test", "m", "a.mp4"} the length is 3 - 2 = 1, and testArgs is
                // {"a.mp4"}, passed to method m of the test object.
                String[] testArgs = new String[args.length - 2];
                System.arraycopy(args, 2, testArgs, 0, testArgs.length);
                GvSWTUtil.swtAwtBridgeInvoke(
                    args[1],
                    new Class[] { String[].class },
                    new GvVLCMediaPlayerSWTRegressionTest(),
                    new Object[] { testArgs });
            }
        } catch (Throwable t) {
            // Any failure is logged here, including too few arguments, so the exit message below
            // is always logged.
            GvLogger.logError(
                GvVLCMediaPlayerSWT.class,
                "GvVLCMediaPlayerSWT.main(): encountered exception",
                t,
                true);
        }
        GvLogger.logInfo(
            GvVLCMediaPlayerSWT.class,
            "GvVLCMediaPlayerSWT.main(): exiting");
    }
    /**
     * setURI stores the URI, which queues the window bind and starts playMedia; setPlaying(true)
     * then calls play on the same player.
     */
    public static GvVLCMediaPlayerSWT newInstance(String[] args)
    {
        GvVLCMediaPlayerSWT mediaPlayer =
            new GvVLCMediaPlayerSWT();
        mediaPlayer.setURI(args[0]);
        mediaPlayer.setPlaying(true);
        return mediaPlayer;
    }
    
    /**
     * Binds a Shell to the player's native window once that window exists. If it has not appeared
     * yet, this re-queues itself on the display thread with asyncExec, so it keeps retrying on
     * each pass of the event loop until the window shows up. A retry that finds a window already
     * bound ends there.
     */
    protected void playerNativeWindowBind() {
        if (getPlayerWindow() != null) {
            return;
        }
        // Compares the current native windows against the snapshot taken in setURIInternal.
        playerNativeWindow = playerNativeWindowFind();
        Display display = getSWTDisplayDevice();
        if (playerNativeWindow == null) {
            // Retries on a later event-loop pass, since VLC may not have opened its window yet.
            display.asyncExec(new BindMediaPlayerNativeWindowRunnable(true));
        } else {
            playerWindow =
                GvSWTUtil.createShellForNativeWindow(
                    display,
                    getParentWindow(),
                    playerNativeWindow);
            GvLogger.logInfo(
                this,
                "GvVLCMediaPlayerSWT.playerNativeWindowBind(): done, " +
                "playerNativeWindow=" + playerNativeWindow);
            // restore fullscreen state, location, size in this order
            boolean bFullscreen = getFullscreen();
            if (bFullscreen) {
                // Now that playerWindow is set, this queues SWTSetFullscreenRunnable instead of
                // only storing the flag.
                setFullscreen(bFullscreen);
            } else {
                Point location = getLocation();
                if (location != null) {
                    // Re-storing the location runs setLocationInternal, which this time finds the
                    // Shell.
                    setLocation(location);
                }
                Dimension size = getSize();
                if (size != null) {
                    // Re-storing the size clamps it to the parent window now that the Shell
                    // exists.
                    setSize(size);
                }
            }
            // The listener only logs activation, closing and deactivation.
            playerWindow.addShellListener(
                new PlayerWindowShellHandler());
        }
    }
    
    /**
     * Returns the first current native window whose key maps to null in the snapshot, or null if
     * none is new; with several new windows, the map's iteration order decides which one wins.
     */
    protected Object playerNativeWindowFind() {
        Object playerNativeWindow = null;
        Map nativeWindowsWithoutPlayer = getNativeWindowsSansPlayer();
        Map nativeWindowsWithPlayer = 
            GvSWTUtil.getApplicationNativeWindows(getSWTDisplayDevice());
        for (Iterator keys = nativeWindowsWithPlayer.keySet().iterator();
            keys.hasNext();
            )
        {
            Object nativeWindow = keys.next();
            if (nativeWindowsWithoutPlayer.get(nativeWindow) == null) {
                playerNativeWindow = nativeWindow;
                break;
            }
        }
        return playerNativeWindow;
    }

    /**
     * Releases the player, which closes its native window, then disposes the Shell and clears the
     * bound references. With playerNativeWindow null again, the next setURIInternal takes a new
     * snapshot and rebinds.
     */
    protected void playerNativeWindowUnbind() 
    {
        ((DefaultMediaPlayer)removeProperty(kPROPERTY_MEDIA_PLAYER)).release();
        // The released player reports nothing more, so a media opening or playing ends paused here.
        if (getState() >= 5 && getState() <= 7) {
            setState(8);
        }
        if (getPlayerWindow() != null) {
            // Disposing the Shell drops the wrapper around the native window.
            getPlayerWindow().dispose();
        }
        playerWindow = null;
        playerNativeWindow = null;
    }
    
    public void seek(long position) {
        // vlcj's setTime takes the position in milliseconds.
        getMediaPlayer().setTime(position);
    }
    
    public void setAudioVolume(double audioVolume) {
        // Both ends are allowed, so 0.0 and 1.0 pass, while -0.1 or 1.5 throw.
        if (audioVolume < 0 || audioVolume > 1.0) {
            throw new IllegalArgumentException(
                "volume value must be between 0.0 and 1.0");
        }
        // Truncates toward zero; for example 0.555 gives 55 and 1.0 gives 100.
        int volumeValue = (int)(audioVolume * 100.0);
        GvLogger.logInfo(
            this,
            "GvVLCMediaPlayerSWT.setAudioVolume(): volume=" + volumeValue);
        getMediaPlayer().setVolume(volumeValue);
    }
    
    /**
     * The location goes first, then the size, each stored as a property and applied if a window is
     * bound.
     */
    public void setBounds(int x, int y, int width, int height) {
        setLocation(x, y);
        setSize(width, height);
    }
    
    public void setFullscreen(boolean bFullScreen) {
        // The flag is stored first so that a later bind restores it when no window exists yet.
        setProperty(kPROPERTY_FULLSCREEN, Boolean.valueOf(bFullScreen));
        Shell playerWindow = getPlayerWindow();
        if (playerWindow != null) {
            // The change is queued on the display thread, because callers may be on another
            // thread.
            getSWTDisplayDevice().asyncExec(
                new SWTSetFullscreenRunnable(bFullScreen));
        }
    }

    public void setLocation(Point location) {
        setLocation(location.x, location.y);
    }
    
    public void setLocation(int x, int y) {
        // Goes through the setProperty override, which moves the bound Shell.
        setProperty(
            kPROPERTY_LOCATION,
            new Point(x, y));
    }
    
    protected void setLocationInternal(Point location) {
        Shell playerWindow = getPlayerWindow();
        if (playerWindow != null) {
            playerWindow.setLocation(
                location.x,
                GvProperties.getPlatformIsMacOSX() ? location.y + 22 : location.y);
        }
    }
    
    public void setLoop(boolean bLoop) {
        setProperty(kPROPERTY_LOOP, Boolean.valueOf(bLoop));
    }
    
    protected void setLoopInternal(boolean bLoop) {
        getMediaPlayer().setRepeat(bLoop);
    }
    
    public void setMarqueeEnabled(boolean bEnabled) {
        // Applied straight to the current player and not stored, so a fresh player after an unbind
        // starts again with the marquee off and size zero.
        getMediaPlayer().enableMarquee(bEnabled);
    }
    
    public void setMarqueeSize(int size) {
        getMediaPlayer().setMarqueeSize(size);
    }
    
    public void setMute(boolean bMute) {
        getMediaPlayer().mute(bMute);
    }
    
    public void setNativeWindowsSansPlayer(Map nativeWindowsSansPlayer) {
        this.nativeWindowsSansPlayer = nativeWindowsSansPlayer;
    }
    
    /**
     * Pausing calls setPause(true) only while the media is playing, and resuming calls play only
     * while it is not, so repeated calls do nothing.
     */
    public void setPaused(boolean bPaused) {
        if (bPaused) {
            if (getMediaPlayer().isPlaying())
                getMediaPlayer().setPause(true);
        } else {
            if (!getMediaPlayer().isPlaying())
                getMediaPlayer().play();
        }
    }
    
    /**
     * Stopping pauses, then unbinds the window synchronously on the display thread. Unbinding
     * releases the player and removes its property, so the next access creates a fresh player
     * through getPropertyInitialValue.
     */
    public void setPlaying(boolean bPlaying) {
        if (bPlaying) {
            getMediaPlayer().play();
        } else {
            // Pauses first, then unbinds on the display thread; syncExec blocks the caller until
            // the unbind finishes, and on the display thread itself it runs at once.
            setPaused(true);
            getSWTDisplayDevice().syncExec(
                new BindMediaPlayerNativeWindowRunnable(
                    false));
        }
    }

    public void setProgress(double progress) {
        // vlcj takes the position as a float fraction.
        getMediaPlayer().setPosition((float)progress);
    }
    
    @Override
    public String setProperty(String propertyKey, String value) {
        // The superclass stores the value first, so getURI already returns the new URI when
        // playback starts.
        String retVal = super.setProperty(propertyKey, value);
        if (propertyKey == kPROPERTY_URI) {
            setURIInternal(value);
        }
        return retVal;
    }
        
    @Override
    public Object setProperty(String propertyKey, Object value) {
        // Only location and loop are pushed into the window or player here; fullscreen and size
        // are applied by their own setters.
        Object retVal = super.setProperty(propertyKey, value);
        if (propertyKey == kPROPERTY_LOCATION) {
            setLocationInternal((Point)value);
        } else if (propertyKey == kPROPERTY_LOOP) {
            setLoopInternal(((Boolean)value).booleanValue());
        }
        return retVal;
    }

    public void setSize(Dimension size) {
        setSize(size.width, size.height);
    }
    
    public void setSize(int width, int height) {
        // The stored size stays unclamped; only the Shell's size is limited below.
        setProperty(kPROPERTY_SIZE, new Dimension(width, height));
        Shell playerWindow = getPlayerWindow();
        if (playerWindow != null) {
            Point parentSize = GvSWTUtil.swtPointToAWTPoint(
                getParentWindow().getSize());
            // With a request of 800x600 and a parent of 640x480, the Shell gets 640x458 on Mac OS
            // X and 640x480 elsewhere.
            width = Math.min(width, parentSize.x);
            height = Math.min(
                height,
                GvProperties.getPlatformIsMacOSX() ?
                    parentSize.y - 22 :
                    parentSize.y);
            playerWindow.setSize(width, height);
        }
    }
    
    public void setURI(String uri) {
        try {
            URI fixup = new URI(uri);
            if ("file".equals(fixup.getScheme())) {
                uri = "file://" + fixup.getRawPath();
            }
        } catch (Exception e) {
            GvLogger.logError(this, e);
        }
        setProperty(kPROPERTY_URI, uri);
    }
    
    protected void setURIInternal(String uri) {
        // The snapshot is taken only when no window is bound, and before playMedia, so VLC's new
        // window is absent from it; the queued bind runs later on the display thread.
        if (getPlayerNativeWindow() == null) {
            setNativeWindowsSansPlayer(
                GvSWTUtil.getApplicationNativeWindows(
                    getSWTDisplayDevice()));
            getSWTDisplayDevice().asyncExec(
                new BindMediaPlayerNativeWindowRunnable(
                    true));
        }
        // Plays with an empty option list.
        getMediaPlayer().playMedia(uri, new String[] { });
    }
    
    public void setVisible(boolean bVisible) throws Exception {
        // Blocks until the Shell's visibility has changed on the display thread; nothing changes
        // if no window is bound.
        getSWTDisplayDevice().syncExec(
            new SWTSetVisibleRunnable(bVisible));
    }
    
    ////////////////////////////////
    // VLC Handler Classes
    ////////////////////////////////
    
    protected class GvDefaultMediaPlayer
        extends
            DefaultMediaPlayer
    {
        
        /**
         * Builds a player from a library and an existing native instance, taken here from
         * GvMediaPlayerFactory.
         */
        public GvDefaultMediaPlayer(GvIVLCLibrary libvlc, libvlc_instance_t instance) {
            super(libvlc, instance);
        }
        
    }
    
    protected class GvMediaPlayerFactory
        extends
            MediaPlayerFactory
    {

        public GvMediaPlayerFactory(LibVlc libvlc) {
            super(libvlc);
        }

        /**
         * Exposes the factory's native instance field so that a player can be built from it.
         */
        public libvlc_instance_t getInstance() {
            return instance;
        }
        
    }

    /**
     * Forwards vlcj callbacks to the owner: state events become setState values (opening 5,
     * buffering 6, playing 7, paused 8, stopped 9, finished 10, error 11), and the others become
     * properties holding either the event's value or the current time in milliseconds.
     */
    protected class MediaPlayerEventHandler
        extends
            MediaPlayerEventAdapter
    {
        
        public void backward(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_BACKWARD,
                Long.valueOf(System.currentTimeMillis()));
        }

        // libvlc 3 buffers after playing starts and after a seek; a full cache returns to playing or paused
        public void buffering(MediaPlayer mediaPlayer, float newCache) {
            // newCache 40 gives 6; a full cache of 100 gives 7 if the player reports playing,
            // otherwise 8.
            GvVLCMediaPlayerSWT.this.setState(newCache < 100 ? 6 : mediaPlayer.isPlaying() ? 7 : 8);
        }

        public void endOfSubItems(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_END_OF_SUBITEMS,
                Long.valueOf(System.currentTimeMillis()));
        }

        public void error(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setState(11);
        }

        public void finished(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setState(10);
        }

        public void forward(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_FORWARD,
                Long.valueOf(System.currentTimeMillis()));
        }

        public void lengthChanged(MediaPlayer mediaPlayer, long newLength) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_LENGTH_CHANGED,
                Long.valueOf(newLength));
        }

        public void mediaChanged(MediaPlayer mediaPlayer, libvlc_media_t media, String mrl) {
            // The media handle and mrl are ignored; only the time of the change is stored.
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_MEDIA_CHANGED,
                Long.valueOf(System.currentTimeMillis()));
        }

        public void mediaDurationChanged(
            MediaPlayer mediaPlayer,
            long newDuration)
        {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_MEDIA_DURATION_CHANGED,
                Long.valueOf(newDuration));
        }

        public void mediaFreed(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_MEDIA_FREED,
                Long.valueOf(System.currentTimeMillis()));
        }

        public void mediaMetaChanged(MediaPlayer mediaPlayer, int metaType) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_MEDIA_META_CHANGED,
                Integer.valueOf(metaType));
        }

        public void mediaParsedChanged(
            MediaPlayer mediaPlayer,
            int newStatus)
        {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_MEDIA_PARSED_CHANGED,
                Integer.valueOf(newStatus));
        }

        public void mediaStateChanged(MediaPlayer mediaPlayer, int newState) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_MEDIA_STATE_CHANGED,
                Integer.valueOf(newState));
        }

        public void mediaSubItemAdded(
            MediaPlayer mediaPlayer,
            libvlc_media_t subItem)
        {
            // Stores the native sub-item handle itself, not a copy of its data.
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_SUBITEM_ADDED,
                subItem);
        }

        public void newMedia(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_NEW_MEDIA,
                Long.valueOf(System.currentTimeMillis()));
        }

        public void opening(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setState(5);
        }

        public void pausableChanged(
            MediaPlayer mediaPlayer,
            int newPausable)
        {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_PAUSABLE_CHANGED,
                Integer.valueOf(newPausable));
        }

        public void paused(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setState(8);
        }

        public void playing(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setState(7);
        }

        public void positionChanged(
            MediaPlayer mediaPlayer,
            float newPosition)
        {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_NEW_POSITION,
                Float.valueOf(newPosition));
        }

        public void seekableChanged(
            MediaPlayer mediaPlayer,
            int newSeekable)
        {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_SEEKABLE_CHANGED,
                Integer.valueOf(newSeekable));
        }

        public void snapshotTaken(
            MediaPlayer mediaPlayer,
            String filename)
        {
            // Stores the snapshot's file name as reported by the player.
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_SNAPSHOT_TAKEN,
                filename);
        }

        public void stopped(MediaPlayer mediaPlayer) {
            GvVLCMediaPlayerSWT.this.setState(9);
        }

        public void timeChanged(MediaPlayer mediaPlayer, long newTime) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_TIME_CHANGED,
                Long.valueOf(newTime));
        }

        public void subItemFinished(MediaPlayer mediaPlayer, int subItemIndex) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_SUBITEM_FINISHED,
                Integer.valueOf(subItemIndex));
        }

        public void subItemPlayed(MediaPlayer mediaPlayer, int subItemIndex) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_SUBITEM_PLAYED,
                Integer.valueOf(subItemIndex));
        }

        public void titleChanged(MediaPlayer mediaPlayer, int newTitle) {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_TITLE_CHANGED,
                Integer.valueOf(newTitle));
        }

    }
    
    /**
     * A separate listener added alongside MediaPlayerEventHandler; it ignores the output count and
     * stores only the time of the event.
     */
    protected class VideoOutputEventHandler
        extends
            MediaPlayerEventAdapter
    {

        public void videoOutput(MediaPlayer mediaPlayer, int newCount)
        {
            GvVLCMediaPlayerSWT.this.setProperty(
                GvIMediaPlayer.kPROPERTY_TITLE_VIDEO_OUT_AVAILABLE,
                Long.valueOf(System.currentTimeMillis()));
        }
        
    }
    
    ////////////////////////////////
    // Runnables for SWT Display Thread
    ////////////////////////////////
    
    protected class SWTSetFullscreenRunnable
        implements
            Runnable
    {
        
        protected boolean bFullscreen;
        
        protected SWTSetFullscreenRunnable(boolean bFullscreen) {
            this.bFullscreen = bFullscreen;
        }
        
        public void run() {
            Shell playerWindow = getPlayerWindow();
            // Checks again at run time, because an unbind may have cleared the window between
            // queueing and running.
            if (playerWindow != null) {
                playerWindow.getShell().setFullScreen(bFullscreen);
            }
        }
    
    }
    
    /**
     * Sets the raw size without the parent clamping that setSize applies.
     */
    protected class SWTSetSizeRunnable
        implements
            Runnable
    {
        
        protected Dimension size;
        
        protected SWTSetSizeRunnable(Dimension size) {
            this.size = size;
        }
        
        public void run() {
            Shell playerWindow = getPlayerWindow();
            if (playerWindow != null) {
                playerWindow.setSize(size.width, size.height);
            }
        }
    
    }

    protected class SWTSetVisibleRunnable
        implements
            Runnable
    {
        
        protected boolean bVisible;
        
        protected SWTSetVisibleRunnable(boolean bVisible) {
            this.bVisible = bVisible;
        }
        
        public void run() {
            if (getPlayerWindow() != null) {
                getPlayerWindow().setVisible(bVisible);
            }
        }
    
    }
    
    /**
     * Runs the bind for true, queued by setURIInternal and by bind retries, and the unbind for
     * false, run synchronously by setPlaying.
     */
    protected class BindMediaPlayerNativeWindowRunnable
        implements
            Runnable
    {
        
        protected boolean bBind;
        
        public BindMediaPlayerNativeWindowRunnable(boolean bBind) {
            this.bBind = bBind;
        }
        
        public void run() {
            if (bBind) {
                playerNativeWindowBind();
            } else {
                playerNativeWindowUnbind();
            }
        }
        
    }

    /**
     * Only logs the player Shell's activation, closing and deactivation; it does not change any
     * state.
     */
    protected class PlayerWindowShellHandler
        extends 
            ShellAdapter
    {
        
        public void shellActivated(ShellEvent evt) {
            GvLogger.logInfo(
                this,
                "GvVLCMediaPlayerSWT.PlayerWindowShellHandler.shellActivated()" +
                ": player window activated");
        }

        public void shellClosed(ShellEvent e) {
            GvLogger.logInfo(
                this,
                "GvVLCMediaPlayerSWT.PlayerWindowShellHandler.shellClosed()" +
                ": player window closed");
        }

        public void shellDeactivated(ShellEvent e) {
            GvLogger.logInfo(
                this,
                "GvVLCMediaPlayerSWT.PlayerWindowShellHandler.shellDeactivated()" +
                ": player window deactivated");
        }
    }
    
}
