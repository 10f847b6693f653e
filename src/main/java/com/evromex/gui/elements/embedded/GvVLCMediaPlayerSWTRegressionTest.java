/*
 * Drives GvVLCMediaPlayer and GvVLCMediaPlayerSWT in long playback runs. main picks a test method
 * by name and invokes it through GvSWTUtil.swtAwtBridgeInvoke with the remaining arguments. Each
 * player test registers a state listener and starts a background thread that cycles through the
 * given media paths, playing each for four minutes and then pausing it. When the listener sees
 * state 10 (finished), it leaves fullscreen, pauses the player and exits the JVM.
 */
package com.evromex.gui.elements.embedded;

import com.evromex.properties.GvProperties;
import com.evromex.properties.datastore.GvAbstractPropertiesOwner;
import com.evromex.properties.datastore.GvPropertiesTable;
import com.evromex.util.GvSWTUtil;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import tv.iwonder.license.runtime.IwHTTPRuntimeAPI;

public class GvVLCMediaPlayerSWTRegressionTest extends GvAbstractPropertiesOwner {

	public GvVLCMediaPlayerSWTRegressionTest() {
		super();
	}

	public GvVLCMediaPlayerSWTRegressionTest(Object[][] initialProperties) {
		super(initialProperties);
	}

	public GvVLCMediaPlayerSWTRegressionTest(Map[] initialProperties) {
		super(initialProperties);
	}

	@Override
	protected void initialize() {
		// The logger agent and persistence service class are set before super.initialize, so they
		// are already in place while the superclass initializes.
		GvLogger.setLoggerAgent("com.evromex.util.logger.GvLog4JLoggerAgent");
		GvLogger.setLoggingEnabled(true);
		
		GvProperties.setProperty(GvProperties.kPROPERTY_PERSISTENCE_SERVICE_CLASSNAME, "com.evromex.persistence.GvPersistenceManager");
		super.initialize();
	}

	public static void main(String[] args) {
		try {
			// args[0] names the method and the rest are its arguments, e.g.
			// ["testPlayer","a.mp4","b.mp4"] calls testPlayer(["a.mp4","b.mp4"]).
			String[]	testArgs = new String[args.length - 1];
			System.arraycopy(args, 1, testArgs, 0, testArgs.length);
			GvSWTUtil.swtAwtBridgeInvoke(args[0], 
										new Class[] {String[].class}, 
										new GvVLCMediaPlayerSWTRegressionTest(), 
										new Object[] {testArgs});
		} catch (Throwable t) {
			GvLogger.logError(GvVLCMediaPlayerSWTRegressionTest.class, "GvVLCMediaPlayerSWTRegressionTest.main(): encountered exception", t, true);
		}
		GvLogger.logInfo(GvVLCMediaPlayerSWTRegressionTest.class, "GvVLCMediaPlayerSWTRegressionTest.main(): exiting");
	}
	
	public void launchThroughRuntime(String[] args) throws Throwable { 
		GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.launchThroughRuntime(): entered on event thread");
		// Forwards the arguments to the launch method named here through the remote reflection API
		// and logs whatever result comes back.
		Object	result = IwHTTPRuntimeAPI.invokeRemoteReflectionAPI("com.evromex.app.GvLauncher", 
				   												"launch", 
				   												args);
		GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.launchThroughRuntime(): result="+result);
		
		GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.launchThroughRuntime(): exiting on event thread");
	}
	
	public void testPlayer(String[] args) throws Throwable {
		GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.testPlayer(): entered on main thread");
		
		final GvVLCMediaPlayer	mediaPlayer = new GvVLCMediaPlayer();
		// The listener watches the state property, so a finished state from the player's event
		// handler ends the process.
		mediaPlayer.addPropertyChangeListener(GvProperties.kPROPERTY_STATE, new MediaPlayerFinishedHandler());
		
		Runnable	runnable = new Runnable() {
			public void run() {
				GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.testPlayer(): entered test thread");
				try {
					// Runs up to 10000 passes over the paths; with no paths the loops end at once,
					// and an interrupted sleep ends them through the catch.
					for (int i = 0; i < 10000; i++)
						for (String mediaPath : args) {
							mediaPlayer.setMarqueeSize(0);
							mediaPlayer.setFullscreen(true);
							mediaPlayer.setURI(mediaPath);
							// Each media plays for 4 * 60 * 1000 = 240000 ms before it is paused
							// and the next path is loaded.
							Thread.sleep(4 * 60 * 1000);
							mediaPlayer.setPlaying(false);
						}
				} catch (Exception e) {
					GvLogger.logError(this, e);
				}
				GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.testPlayer(): exiting test thread");
			}
		};
		
		new Thread(runnable, "testPlayer").start();
		GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.testPlayer(): exiting on event thread");
	}
 
	public void testPlayerSWT(String[] args) throws Throwable { 
		GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.testPlayerSWT(): entered on event thread");
		
		// Same cycle as testPlayer, but with the SWT player class.
		final GvVLCMediaPlayerSWT	mediaPlayer = new GvVLCMediaPlayerSWT();
		mediaPlayer.addPropertyChangeListener(GvProperties.kPROPERTY_STATE, new MediaPlayerFinishedHandler());
		
		Runnable	runnable = new Runnable() {
			public void run() {
				GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.testPlayerSWT(): entered test thread");
				try {
					for (int i = 0; i < 10000; i++)
						for (String mediaPath : args) {
							mediaPlayer.setMarqueeSize(0);
							mediaPlayer.setFullscreen(true);
							mediaPlayer.setURI(mediaPath);
							Thread.sleep(4 * 60 * 1000);
							mediaPlayer.setPlaying(false);
						}
				} catch (Exception e) {
					GvLogger.logError(this, e);
				}
				GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.testPlayerSWT(): exiting test thread");
			}
		};
		
		new Thread(runnable, "testPlayerSWT").start();
		GvLogger.logInfo(this, "GvVLCMediaPlayerSWTRegressionTest.testPlayerSWT(): exiting on event thread");
	}
	
	protected class MediaPlayerFinishedHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			try {				
				// The event source is the properties table, and its owner is the player that
				// changed state; a failed cast or unboxing is logged rather than thrown.
				GvIMediaPlayer	mediaPlayer = (GvIMediaPlayer) ((GvPropertiesTable)evt.getSource()).getOwner();
				int				newState = ((Integer)evt.getNewValue()).intValue();
				if (newState == 10) {		// finished
					mediaPlayer.setFullscreen(false);
					mediaPlayer.setPlaying(false);
					System.exit(0);
				}
			} catch (Exception e) {
				GvLogger.logError(this, e);
			}
		}
	}
	
}
