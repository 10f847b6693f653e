/*
 * Names the properties a media player publishes and the two controls every implementation offers.
 * Each key is made by GvProperties.makePropertyKey from this interface's class name and a property
 * name, so it is the interned string namespace, dot, name. The display name rides along in the
 * attribute map but is not part of the key. Owners store values under these keys in their
 * GvPropertiesTable and fire changes to the listeners registered for the same key, so a listener
 * added with one of these constants hears only that property.
 */
package com.evromex.gui.elements.embedded;

import com.evromex.properties.GvProperties;

/**
 * A media player whose state and libvlc events are published as properties under these keys.
 */
public interface GvIMediaPlayer {
	/**
	 * Evaluates to "com.evromex.gui.elements.embedded.GvIMediaPlayer.uri": the namespace is
	 * GvIMediaPlayer.class.getName() and the property name follows a dot. Because the result is
	 * interned, it is the same object as any equal interned string, which matters where keys are
	 * compared with ==, as GvAbstractPropertiesOwner.getPropertyInitialValue does for the state
	 * key.
	 */
	public static final String		kPROPERTY_URI = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "uri", GvProperties.kATTRIB_DISPLAY_NAME, "URI"}));
	/**
	 * The constants are initialised in textual order when the interface is first used, and each
	 * builds a fresh Hashtable of three pairs. Since Hashtable refuses null values, every
	 * namespace, name and display name given here must be non-null or class initialisation fails.
	 */
	public static final String		kPROPERTY_BACKWARD = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "backward", GvProperties.kATTRIB_DISPLAY_NAME, "Backward"}));
	public static final String		kPROPERTY_END_OF_SUBITEMS = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "endOfSubItems", GvProperties.kATTRIB_DISPLAY_NAME, "End Of Sub-Items"}));
	public static final String		kPROPERTY_FORWARD = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "forward", GvProperties.kATTRIB_DISPLAY_NAME, "Forward"}));
	/**
	 * Two keys differ only if their property names differ. Changing a display name such as "Length
	 * Changed" leaves the key, its stored values and its listeners as they are, while renaming
	 * "lengthChanged" moves them all to a new key.
	 */
	public static final String		kPROPERTY_LENGTH_CHANGED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "lengthChanged", GvProperties.kATTRIB_DISPLAY_NAME, "Length Changed"}));
	public static final String		kPROPERTY_MEDIA_CHANGED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "mediaChanged", GvProperties.kATTRIB_DISPLAY_NAME, "Media Changed"}));
	public static final String		kPROPERTY_MEDIA_DURATION_CHANGED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "mediaDurationChanged", GvProperties.kATTRIB_DISPLAY_NAME, "Media Duration Changed"}));
	public static final String		kPROPERTY_MEDIA_FREED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "mediaFreed", GvProperties.kATTRIB_DISPLAY_NAME, "Media Freed"}));
	public static final String		kPROPERTY_MEDIA_META_CHANGED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "mediaMetaChanged", GvProperties.kATTRIB_DISPLAY_NAME, "Media Meta Changed"}));
	public static final String		kPROPERTY_MEDIA_PARSED_CHANGED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "mediaParsedChanged", GvProperties.kATTRIB_DISPLAY_NAME, "Media Parsed Changed"}));
	public static final String		kPROPERTY_MEDIA_STATE_CHANGED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "mediaStateChanged", GvProperties.kATTRIB_DISPLAY_NAME, "Media State Changed"}));
	public static final String		kPROPERTY_SUBITEM_ADDED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "subItemAdded", GvProperties.kATTRIB_DISPLAY_NAME, "Sub-Item Added"}));
	public static final String		kPROPERTY_NEW_MEDIA = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "newMedia", GvProperties.kATTRIB_DISPLAY_NAME, "New Media"}));
	public static final String		kPROPERTY_PAUSABLE_CHANGED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "pausableChanged", GvProperties.kATTRIB_DISPLAY_NAME, "Pausable Changed"}));
	public static final String		kPROPERTY_NEW_POSITION = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "newPosition", GvProperties.kATTRIB_DISPLAY_NAME, "New Position"}));
	public static final String		kPROPERTY_SEEKABLE_CHANGED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "seekableChanged", GvProperties.kATTRIB_DISPLAY_NAME, "Seekable Changed"}));
	public static final String		kPROPERTY_SNAPSHOT_TAKEN = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "snapshotTaken", GvProperties.kATTRIB_DISPLAY_NAME, "Snapshot Taken"}));
	/**
	 * Each event key is separate from GvProperties.kPROPERTY_STATE, so a state listener, as in
	 * GvVLCMediaPlayerTest, does not hear time changes, and a time listener does not hear state
	 * changes.
	 */
	public static final String		kPROPERTY_TIME_CHANGED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "timeChanged", GvProperties.kATTRIB_DISPLAY_NAME, "Time Changed"}));
	public static final String		kPROPERTY_SUBITEM_FINISHED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "subItemFinished", GvProperties.kATTRIB_DISPLAY_NAME, "Sub-Item Finished"}));
	public static final String		kPROPERTY_SUBITEM_PLAYED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "subItemPlayed", GvProperties.kATTRIB_DISPLAY_NAME, "Sub-Item Played"}));
	public static final String		kPROPERTY_TITLE_CHANGED = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "titleChanged", GvProperties.kATTRIB_DISPLAY_NAME, "Title Changed"}));
	/**
	 * The key ends in ".videoOutAvailable", not in a name built from this constant's name, so code
	 * that builds keys by hand must use that property name.
	 */
	public static final String		kPROPERTY_TITLE_VIDEO_OUT_AVAILABLE = GvProperties.makePropertyKey
		(GvProperties.makePropertyAttributes(new Object[] {
			GvProperties.kATTRIB_NAMESPACE, GvIMediaPlayer.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "videoOutAvailable", GvProperties.kATTRIB_DISPLAY_NAME, "Video Out Available"}));
	
	public void setFullscreen(boolean bFullScreen);
	
	/**
	 * GvVLCMediaPlayerSWTTest expects setPlaying(false) on GvVLCMediaPlayerSWT to dispose its
	 * player Shell at once and leave it paused, with the old player's threads ending. A later
	 * setURI brings playback back in a new Shell.
	 */
	public void setPlaying(boolean bPlaying);
}
