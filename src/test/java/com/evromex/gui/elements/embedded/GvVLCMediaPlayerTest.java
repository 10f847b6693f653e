/*
 * Plays generated YUV4MPEG2 files through GvVLCMediaPlayer, once given as a file URI and once as a
 * plain path. It checks the order of published states and the length, volume, pause, seek and
 * progress controls.
 */
package com.evromex.gui.elements.embedded;

import static com.evromex.gui.elements.embedded.GvTestMedia.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evromex.properties.GvProperties;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GvVLCMediaPlayerTest {
	@TempDir
	File	directory;
	
	@Test
	void playsAMediaToTheFinishedState() throws Exception {
		List<Object>		states = new CopyOnWriteArrayList<Object>();
		GvVLCMediaPlayer	mediaPlayer = new GvVLCMediaPlayer();
		mediaPlayer.addPropertyChangeListener(GvProperties.kPROPERTY_STATE, evt -> states.add(evt.getNewValue()));
		mediaPlayer.setURI(writeY4M(directory, "one.y4m", 1).toURI().toString());
		
		assertTrue(await(() -> states.contains(10)), "states: " + states);
		// State 7 must be recorded before state 10, whatever other states come between.
		assertTrue(states.indexOf(7) >= 0 && states.indexOf(7) < states.indexOf(10), "states: " + states);
	}
	
	@Test
	void controlsActOnThePlayingMedia() throws Exception {
		GvVLCMediaPlayer	mediaPlayer = GvVLCMediaPlayer.newInstance(new String[] {writeY4M(directory, "ten.y4m", 10).getPath()});
		assertTrue(await(() -> mediaPlayer.getPlaying() && mediaPlayer.getLength() > 0), "state " + mediaPlayer.getState());
		// Ten seconds of frames at 25 a second are 250 frames, so the length is 10000
		// milliseconds, within 100.
		assertEquals(10000, mediaPlayer.getLength(), 100);
		
		mediaPlayer.setAudioVolume(0.555);
		// Setting 0.555 reads back as 0.55, so the stored volume keeps only whole hundredths; the
		// refused 1.5 then leaves it unchanged.
		assertEquals(0.55, mediaPlayer.getAudioVolume(), 0.001);
		assertThrows(IllegalArgumentException.class, () -> mediaPlayer.setAudioVolume(1.5));
		assertEquals(0.55, mediaPlayer.getAudioVolume(), 0.001);
		
		mediaPlayer.setPaused(true);
		assertTrue(await(mediaPlayer::getPaused));
		mediaPlayer.seek(5000);
		// Seeking to 5000 of 10000 milliseconds gives progress 0.5, and progress 0.25 maps back to
		// 2500 milliseconds; the player stays paused through both.
		assertTrue(await(() -> Math.abs(mediaPlayer.getProgress() - 0.5) < 0.01), "progress " + mediaPlayer.getProgress());
		mediaPlayer.setProgress(0.25);
		assertTrue(await(() -> Math.abs(mediaPlayer.getMediaPlayer().getTime() - 2500) < 100));
		assertTrue(await(mediaPlayer::getPaused), "state " + mediaPlayer.getState());
		
		mediaPlayer.setPaused(false);
		assertTrue(await(mediaPlayer::getPlaying), "state " + mediaPlayer.getState());
		mediaPlayer.getMediaPlayer().stop();
	}
}
