package com.evromex.properties.datastore;

import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One owner's property values. Safe across threads, since player events arrive on libvlc's
 * threads. Change events carry this table as their source.
 */
public class GvPropertiesTable {
	protected final Object					owner;
	/**
	 * ConcurrentHashMap refuses null values, which is why setProperty turns a null into a removal.
	 */
	protected final Map<String, Object>		values = new ConcurrentHashMap<String, Object>();
	/**
	 * Events carry this table as source, not the owner. Listeners reach the owner through
	 * getOwner.
	 */
	protected final PropertyChangeSupport	propertyChangeSupport = new PropertyChangeSupport(this);
	
	public GvPropertiesTable(Object owner) {
		this.owner = owner;
	}
	
	public Object getOwner() {
		return owner;
	}
	
	public Object getProperty(String propertyKey) {
		return values.get(propertyKey);
	}
	
	public PropertyChangeSupport getPropertyChangeSupportDelegate() {
		return propertyChangeSupport;
	}
	
	public Object removeProperty(String propertyKey) {
		return values.remove(propertyKey);
	}
	
	/**
	 * A null value forgets the property, so its next read asks for the initial value again.
	 */
	public Object setProperty(String propertyKey, Object value) {
		return value == null ? values.remove(propertyKey) : values.put(propertyKey, value);
	}
}
