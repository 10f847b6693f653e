package com.evromex.util;

import java.util.Hashtable;

/**
 * A Hashtable filled from {key, value} rows; a later row with the same key replaces the earlier one.
 */
public class InitializableHashtable<K, V> extends Hashtable<K, V> {
	@SuppressWarnings("unchecked")
	public InitializableHashtable(Object[][] rows) {
		// Hashtable refuses nulls: a row with a null key or value throws NullPointerException.
		for (Object[] row : rows)
			put((K) row[0], (V) row[1]);
	}
}
