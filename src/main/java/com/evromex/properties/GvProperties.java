package com.evromex.properties;

import java.util.Hashtable;
import java.util.Map;

/**
 * Property keys and application-wide settings. A key is built from its attributes as
 * "namespace.propertyName" and interned, so owners may compare keys by reference.
 */
public class GvProperties {
	public static final String		kATTRIB_NAMESPACE = "namespace";
	public static final String		kATTRIB_PROPERTY_NAME = "propertyName";
	public static final String		kATTRIB_DISPLAY_NAME = "displayName";
	
	public static final String		kNAMESPACE = GvProperties.class.getName();
	public static final String		kPROPERTY_PERSISTENCE_SERVICE_CLASSNAME = makePropertyKey
		(makePropertyAttributes(new Object[] {
			kATTRIB_NAMESPACE, kNAMESPACE, kATTRIB_PROPERTY_NAME, "persistenceServiceClassName", kATTRIB_DISPLAY_NAME, "Persistence Service Class Name"}));
	public static final String		kPROPERTY_STATE = makePropertyKey
		(makePropertyAttributes(new Object[] {
			kATTRIB_NAMESPACE, kNAMESPACE, kATTRIB_PROPERTY_NAME, "state", kATTRIB_DISPLAY_NAME, "State"}));
	
	protected static final Map<String, String>	applicationProperties = new Hashtable<String, String>();
	
	public static boolean getPlatformIsMacOSX() {
		// A missing os.name counts as not macOS.
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}
	
	/**
	 * pairs holds attribute names and values in turn: name, value, name, value...
	 */
	public static Map<String, Object> makePropertyAttributes(Object[] pairs) {
		Map<String, Object>	attributes = new Hashtable<String, Object>();
		// A trailing name without a value is dropped: {a, 1, b} gives {a=1}. Hashtable throws
		// NullPointerException for a null name or value.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			attributes.put((String) pairs[i], pairs[i + 1]);
		return attributes;
	}
	
	public static String makePropertyKey(Map<String, Object> attributes) {
		// A missing attribute shows as "null" in the key: only a property name "x" gives "null.x".
		// intern() is what lets owners compare keys with ==.
		return (attributes.get(kATTRIB_NAMESPACE) + "." + attributes.get(kATTRIB_PROPERTY_NAME)).intern();
	}
	
	public static String setProperty(String propertyKey, String value) {
		// Returns the previous value or null. Hashtable refuses a null key or value.
		return applicationProperties.put(propertyKey, value);
	}
}
