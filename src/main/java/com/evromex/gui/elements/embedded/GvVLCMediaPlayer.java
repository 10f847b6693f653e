/*
 * Wraps a vlcj DefaultMediaPlayer behind GvIMediaPlayer and keeps its settings and events as
 * properties of a GvAbstractPropertiesOwner. getPropertyInitialValue supplies the libVLC library
 * and builds the media player on top of it. initialize then attaches two vlcj listeners that turn
 * player events into setState calls or property values. The URI and loop setters store a property
 * first, and the setProperty overrides then push the new value to the player. Volume, mute, pause,
 * play, seek and marquee calls go to the player directly. main and newInstance start the player
 * from a command line or from the regression test.
 */
package com.evromex.gui.elements.embedded;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvAbstractPropertiesOwner;
import com.evromex.util.logger.GvLogger;

import java.awt.Dimension;
import java.awt.Point;
import java.net.URI;

import uk.co.caprica.vlcj.binding.LibVlc;
import uk.co.caprica.vlcj.binding.internal.libvlc_instance_t;
import uk.co.caprica.vlcj.binding.internal.libvlc_media_t;
import uk.co.caprica.vlcj.player.DefaultMediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.MediaPlayerFactory;

public class GvVLCMediaPlayer extends GvAbstractPropertiesOwner implements GvIMediaPlayer {
	public static final String		kNAMESPACE = GvVLCMediaPlayer.class.getName();
	/**
	 * kNAMESPACE is the class name, so every key below is scoped to this class; the setProperty
	 * overrides compare keys by reference, so callers must pass these constant instances, not
	 * equal strings.
	 */
	public static final String		kPROPERTY_FULLSCREEN = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE, GvProperties.kATTRIB_PROPERTY_NAME, "fullscreen", GvProperties.kATTRIB_DISPLAY_NAME, "Fullscreen"}));
	public static final String		kPROPERTY_LIBVLC = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE, GvProperties.kATTRIB_PROPERTY_NAME, "libVLC", GvProperties.kATTRIB_DISPLAY_NAME, "VLC Library Instance"}));
	public static final String		kPROPERTY_LOCATION = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE, GvProperties.kATTRIB_PROPERTY_NAME, "location", GvProperties.kATTRIB_DISPLAY_NAME, "Location"}));
	public static final String		kPROPERTY_LOOP = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE, GvProperties.kATTRIB_PROPERTY_NAME, "loop", GvProperties.kATTRIB_DISPLAY_NAME, "Loop"}));
	public static final String		kPROPERTY_MEDIA_PLAYER = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE, GvProperties.kATTRIB_PROPERTY_NAME, "mediaPlayer", GvProperties.kATTRIB_DISPLAY_NAME, "Media Player"}));
	public static final String		kPROPERTY_PARENT_WINDOW = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE, GvProperties.kATTRIB_PROPERTY_NAME, "parentWindow", GvProperties.kATTRIB_DISPLAY_NAME, "Parent Window"}));
	public static final String		kPROPERTY_SIZE = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, kNAMESPACE, GvProperties.kATTRIB_PROPERTY_NAME, "size", GvProperties.kATTRIB_DISPLAY_NAME, "Size"}));
	
	/**
	 * Maps each vlcj event either to a setState call with a numeric state or to a property write;
	 * events without a payload store System.currentTimeMillis(), so a repeat in a later
	 * millisecond still changes the value.
	 */
	protected class MediaPlayerEventHandler extends MediaPlayerEventAdapter {
		public void backward(MediaPlayer mediaPlayer) {
			setProperty(kPROPERTY_BACKWARD, System.currentTimeMillis());
		}
		
		// libvlc 3 buffers after playing starts and after a seek; a full cache returns to playing or paused
		public void buffering(MediaPlayer mediaPlayer, float newCache) {
			// Below 100 the state is 6; at 100 it is 7 if the player reports playing, else 8, e.g.
			// newCache 42.5 gives 6 and newCache 100 while paused gives 8.
			setState(newCache < 100 ? 6 : mediaPlayer.isPlaying() ? 7 : 8);
		}
		
		public void endOfSubItems(MediaPlayer mediaPlayer) {
			setProperty(kPROPERTY_END_OF_SUBITEMS, System.currentTimeMillis());
		}
		
		/**
		 * error, finished, opening, paused, playing and stopped set states 11, 10, 5, 8, 7 and 9;
		 * getPlaying, getPaused and the regression test's finished handler read 7, 8 and 10 back.
		 */
		public void error(MediaPlayer mediaPlayer) {
			setState(11);
		}
		
		public void finished(MediaPlayer mediaPlayer) {
			setState(10);
		}
		
		public void forward(MediaPlayer mediaPlayer) {
			setProperty(kPROPERTY_FORWARD, System.currentTimeMillis());
		}
		
		public void lengthChanged(MediaPlayer mediaPlayer, long newLength) {
			setProperty(kPROPERTY_LENGTH_CHANGED, newLength);
		}
		
		public void mediaChanged(MediaPlayer mediaPlayer, libvlc_media_t media, String mrl) {
			setProperty(kPROPERTY_MEDIA_CHANGED, System.currentTimeMillis());
		}
		
		public void mediaDurationChanged(MediaPlayer mediaPlayer, long newDuration) {
			setProperty(kPROPERTY_MEDIA_DURATION_CHANGED, newDuration);
		}
		
		public void mediaFreed(MediaPlayer mediaPlayer) {
			setProperty(kPROPERTY_MEDIA_FREED, System.currentTimeMillis());
		}
		
		public void mediaMetaChanged(MediaPlayer mediaPlayer, int metaType) {
			setProperty(kPROPERTY_MEDIA_META_CHANGED, metaType);
		}
		
		public void mediaParsedChanged(MediaPlayer mediaPlayer, int newStatus) {
			setProperty(kPROPERTY_MEDIA_PARSED_CHANGED, newStatus);
		}
		
		public void mediaStateChanged(MediaPlayer mediaPlayer, int newState) {
			setProperty(kPROPERTY_MEDIA_STATE_CHANGED, newState);
		}
		
		public void mediaSubItemAdded(MediaPlayer mediaPlayer, libvlc_media_t subItem) {
			setProperty(kPROPERTY_SUBITEM_ADDED, subItem);
		}
		
		public void newMedia(MediaPlayer mediaPlayer) {
			setProperty(kPROPERTY_NEW_MEDIA, System.currentTimeMillis());
		}
		
		public void opening(MediaPlayer mediaPlayer) {
			setState(5);
		}
		
		public void pausableChanged(MediaPlayer mediaPlayer, int newPausable) {
			setProperty(kPROPERTY_PAUSABLE_CHANGED, newPausable);
		}
		
		public void paused(MediaPlayer mediaPlayer) {
			setState(8);
		}
		
		public void playing(MediaPlayer mediaPlayer) {
			setState(7);
		}
		
		public void positionChanged(MediaPlayer mediaPlayer, float newPosition) {
			setProperty(kPROPERTY_NEW_POSITION, newPosition);
		}
		
		public void seekableChanged(MediaPlayer mediaPlayer, int newSeekable) {
			setProperty(kPROPERTY_SEEKABLE_CHANGED, newSeekable);
		}
		
		public void snapshotTaken(MediaPlayer mediaPlayer, String filename) {
			setProperty(kPROPERTY_SNAPSHOT_TAKEN, filename);
		}
		
		public void stopped(MediaPlayer mediaPlayer) {
			setState(9);
		}
		
		public void timeChanged(MediaPlayer mediaPlayer, long newTime) {
			setProperty(kPROPERTY_TIME_CHANGED, newTime);
		}
		
		public void subItemFinished(MediaPlayer mediaPlayer, int subItemIndex) {
			setProperty(kPROPERTY_SUBITEM_FINISHED, subItemIndex);
		}
		
		public void subItemPlayed(MediaPlayer mediaPlayer, int subItemIndex) {
			setProperty(kPROPERTY_SUBITEM_PLAYED, subItemIndex);
		}
		
		public void titleChanged(MediaPlayer mediaPlayer, int newTitle) {
			setProperty(kPROPERTY_TITLE_CHANGED, newTitle);
		}
	}
	
	protected class VideoOutputEventHandler extends MediaPlayerEventAdapter {
		public void videoOutput(MediaPlayer mediaPlayer, int newCount) {
			// newCount is dropped; only the time of the notification is stored.
			setProperty(kPROPERTY_TITLE_VIDEO_OUT_AVAILABLE, System.currentTimeMillis());
		}
	}
	
	// exposes the factory's native libvlc instance
	protected class GvMediaPlayerFactory extends MediaPlayerFactory {
		public GvMediaPlayerFactory(LibVlc libvlc) {
			super(libvlc);
		}
		
		public libvlc_instance_t getInstance() {
			return instance;
		}
	}
	
	protected class GvDefaultMediaPlayer extends DefaultMediaPlayer {

		/**
		 * Takes the library binding and a native instance already created by a factory, as
		 * getPropertyInitialValue supplies them.
		 */
		public GvDefaultMediaPlayer(GvIVLCLibrary libvlc, libvlc_instance_t instance) {
			super(libvlc, instance);
		}
	}
	
	protected GvIVLCLibrary		libVLC;
	
	public double getAudioVolume() {
		// vlcj volume is an integer percentage, so 50 comes back as 0.5; the inverse of
		// setAudioVolume up to its truncation.
		return getMediaPlayer().getVolume() / 100d;
	}
	
	public boolean getFullscreen() {
		return ((Boolean)getProperty(kPROPERTY_FULLSCREEN)).booleanValue();
	}
	
	public long getLength() {
		return getMediaPlayer().getLength();
	}
	
	protected GvIVLCLibrary getLibVLC() {
		// Its initial value comes from GvVLCLibraryFactory.factory().create() in
		// getPropertyInitialValue.
		return (GvIVLCLibrary) getProperty(kPROPERTY_LIBVLC);
	}
	
	public Point getLocation() {
		return (Point) getProperty(kPROPERTY_LOCATION);
	}
	
	public boolean getLoop() {
		return (Boolean)getProperty(kPROPERTY_LOOP);
	}
	
	public boolean getMute() {
		return getMediaPlayer().isMute();
	}
	
	protected DefaultMediaPlayer getMediaPlayer() {
		return (DefaultMediaPlayer) getProperty(kPROPERTY_MEDIA_PLAYER);
	}
	
	/**
	 * Reads the state stored by the event handler, not the player's live state, so it changes only
	 * once vlcj reports the pause.
	 */
	public boolean getPaused() {
		return getState() == 8;		// paused
	}
	
	public boolean getPlaying() {
		return getState() == 7;		// playing
	}
	
	public double getProgress() {
		return getMediaPlayer().getPosition();
	}
	
	@Override
	public Object getPropertyInitialValue(String propertyKey) {
		Object	value = null;
		
		// Keys are matched by reference against the constants above; any other key falls through
		// to the superclass.
		if (propertyKey == kPROPERTY_FULLSCREEN)
			value = Boolean.valueOf(false);
		else if (propertyKey == kPROPERTY_LIBVLC)
			value = GvVLCLibraryFactory.factory().create();
		else if (propertyKey == kPROPERTY_LOOP)
			value = Boolean.valueOf(false);
		else if (propertyKey == kPROPERTY_MEDIA_PLAYER) {
			// The player is built on the same library object that the libVLC property holds.
			GvIVLCLibrary	libVLC = getLibVLC();
			// Each new player gets a fresh factory whose native libvlc instance is handed to the
			// player through getInstance; the player holds its own reference to it, so the
			// factory's is released.
			GvMediaPlayerFactory	factory = new GvMediaPlayerFactory(libVLC);
			value = new GvDefaultMediaPlayer(libVLC, factory.getInstance());
			factory.release();
		} else
			value = super.getPropertyInitialValue(propertyKey);
		
		return value;
	}
	
	public Dimension getSize() {
		return (Dimension) getProperty(kPROPERTY_SIZE);
	}
	
	public String getURI() {
		return (String) getProperty(GvIMediaPlayer.kPROPERTY_URI);
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		
		// Both listeners go on the player returned by the media-player property, so state and
		// event properties follow that player; the marquee calls after them use the same player.
		DefaultMediaPlayer	mediaPlayer = getMediaPlayer();
		mediaPlayer.addMediaPlayerEventListener(new MediaPlayerEventHandler());
		mediaPlayer.addMediaPlayerEventListener(new VideoOutputEventHandler());
		
		setMarqueeEnabled(false);
		setMarqueeSize(0);
	}
	
	public static void main(String[] args) {
		try {
			// The first argument is lowercased and stripped of hyphens, so "--Test" becomes
			// "test"; e.g. ["-test","testPlayer","a.mp4"] calls testPlayer(["a.mp4"]) on a new
			// regression test, and missing arguments end in the logged catch.
			String	method = args[0].toLowerCase();
			method = method.replaceAll("-", "");
			if ("test".equals(method)) {
				String[] testArgs = new String[args.length - 2];
				System.arraycopy(args, 2, testArgs, 0, testArgs.length);
				GvVLCMediaPlayerSWTRegressionTest.class.getMethod(args[1], new Class[] {String[].class}).invoke(new GvVLCMediaPlayerSWTRegressionTest(), new Object[] {testArgs});
			}
		} catch (Throwable t) {
			GvLogger.logError(GvVLCMediaPlayer.class, "GvVLCMediaPlayer.main(): encountered exception", t, true);
		}
		GvLogger.logInfo(GvVLCMediaPlayer.class, "GvVLCMediaPlayer.main(): exiting");
	}
	
	public static GvVLCMediaPlayer newInstance(String[] args) {
		GvVLCMediaPlayer mediaPlayer = new GvVLCMediaPlayer();
		// args[0] is the media URI; setURI already starts playback through setURIInternal, and
		// setPlaying(true) then calls play again.
		mediaPlayer.setURI(args[0]);
		mediaPlayer.setPlaying(true);
		return mediaPlayer;
	}

	public void seek(long position) {
		// vlcj setTime takes the position in milliseconds from the start of the media.
		getMediaPlayer().setTime(position);
	}
	
	public void setAudioVolume(double audioVolume) {
		// Values outside 0.0 to 1.0 are rejected before the player is touched.
		if (audioVolume < 0 || audioVolume > 1)
			throw new IllegalArgumentException("volume value must be between 0.0 and 1.0");
		
		// The percentage is truncated, e.g. 0.337 gives 33.
		int volumeValue = (int) (audioVolume * 100);
		GvLogger.logInfo(this, "GvVLCMediaPlayer.setAudioVolume(): volume="+volumeValue);
		getMediaPlayer().setVolume(volumeValue);
	}
	
	public void setBounds(int x, int y, int width, int height) {
		// Location is stored before size; each write goes through setProperty separately.
		setLocation(x, y);
		setSize(width, height);
	}
	
	public void setFullscreen(boolean bFullScreen) {
		setProperty(kPROPERTY_FULLSCREEN, Boolean.valueOf(bFullScreen));
	}
	
	public void setLocation(Point location) {
		setLocation(location.x, location.y);
	}

	public void setLocation(int x, int y) {
		setProperty(kPROPERTY_LOCATION, new Point(x, y));
	}
	
	protected void setLocationInternal(Point location) {
	}
	
	public void setLoop(boolean bLoop) {
		setProperty(kPROPERTY_LOOP, Boolean.valueOf(bLoop));
	}

	protected void setLoopInternal(boolean bLoop) {
		getMediaPlayer().setRepeat(bLoop);
	}

	public void setMarqueeEnabled(boolean bEnabled) {
		getMediaPlayer().enableMarquee(bEnabled);
	}
	
	public void setMarqueeSize(int size) {
		getMediaPlayer().setMarqueeSize(size);
	}

	public void setMute(boolean bMute) {
		getMediaPlayer().mute(bMute);
	}
	
	public void setPaused(boolean bPaused) {
		// Pausing acts only while playing, and resuming calls play only while not playing, so
		// repeated calls with the same flag do nothing more.
		if (bPaused) {
			if (getMediaPlayer().isPlaying())
				getMediaPlayer().setPause(true);
		} else if (!getMediaPlayer().isPlaying())
			getMediaPlayer().play();
	}
	
	public void setPlaying(boolean bPlaying) {
		if (bPlaying) {
			getMediaPlayer().play();
		} else
			setPaused(true);	// stopping is done by pausing
	}
	public void setProgress(double progress) {
		getMediaPlayer().setPosition((float) progress);
	}
	
	@Override
	public String setProperty(String propertyKey, String value) {
		// The value is stored first; only for the URI key is the new media then loaded and played,
		// while other string keys are just stored.
		String	retVal = super.setProperty(propertyKey, value);
		
		if (propertyKey == GvIMediaPlayer.kPROPERTY_URI)
			setURIInternal(value);
		
		return retVal;
	}
	
	@Override
	public Object setProperty(String propertyKey, Object value) {
		// After the value is stored, location goes to setLocationInternal and loop to the player's
		// repeat flag; the casts rely on the Point and Boolean that setLocation and setLoop pass.
		Object	retVal = super.setProperty(propertyKey, value);
		
		if (propertyKey == kPROPERTY_LOCATION)
			setLocationInternal((Point)value);
		else if (propertyKey == kPROPERTY_LOOP)
			setLoopInternal((Boolean)value);
		
		return retVal;
	}

	public void setSize(Dimension size) {
		setSize(size.width, size.height);
	}
	
	public void setSize(int width, int height) {
		setProperty(kPROPERTY_SIZE, new Dimension(width, height));
	}
	
	public void setURI(String uri) {
		try {
			URI	fixup = new URI(uri);
			if ("file".equals(fixup.getScheme()))
				uri = "file://" + fixup.getRawPath();	// rebuild file URIs from the raw path
		} catch (Exception e) {
            GvLogger.logError(this, e);
		}
		// The String argument selects the setProperty(String, String) overload, which is the one
		// that calls setURIInternal.
		setProperty(GvIMediaPlayer.kPROPERTY_URI, uri);
	}
	
	protected void setURIInternal(String uri) {
		// playMedia with no options both loads the media and starts it.
		getMediaPlayer().playMedia(uri, new String[0]);
	}
	
	public void setVisible(boolean bVisible) throws Exception {
	}
}
