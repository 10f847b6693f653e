package com.evromex.properties.datastore;

import com.evromex.properties.GvProperties;

import java.beans.PropertyChangeListener;
import java.util.Map;

/**
 * Keeps an owner's properties in a GvPropertiesTable. A property that holds no value is asked of
 * getPropertyInitialValue when it is read, and a non-null answer is kept, so subclasses create
 * their defaults lazily. Every change is published to the listeners of its key.
 */
public abstract class GvAbstractPropertiesOwner {
	/**
	 * Set before any constructor body runs, so the initial-property loops and initialize() can
	 * already use it.
	 */
	protected final GvPropertiesTable	properties = new GvPropertiesTable(this);
	
	public GvAbstractPropertiesOwner() {
		// initialize() runs inside this constructor, before a subclass's own field initializers.
		// Fields it sets may be overwritten by them afterwards.
		initialize();
	}
	
	/**
	 * Each row is {key, value}; a null value leaves the property to its initial value.
	 */
	public GvAbstractPropertiesOwner(Object[][] initialProperties) {
		for (Object[] row : initialProperties)
			properties.setProperty((String) row[0], row[1]);
		initialize();
	}
	
	public GvAbstractPropertiesOwner(Map[] initialProperties) {
		for (Map<?, ?> map : initialProperties)
			for (Map.Entry<?, ?> entry : map.entrySet())
				properties.setProperty((String) entry.getKey(), entry.getValue());
		initialize();
	}
	
	public void addPropertyChangeListener(String propertyKey, PropertyChangeListener listener) {
		properties.getPropertyChangeSupportDelegate().addPropertyChangeListener(propertyKey, listener);
	}
	
	public GvPropertiesTable getProperties() {
		return properties;
	}
	
	/**
	 * The lock keeps two threads from creating the same initial value twice.
	 */
	public Object getProperty(String propertyKey) {
		synchronized (properties) {
			Object	value = properties.getProperty(propertyKey);
			if (value == null) {
				value = getPropertyInitialValue(propertyKey);
				// A null initial value is not stored, so getPropertyInitialValue is asked again on
				// every read of that key.
				properties.setProperty(propertyKey, value);
			}
			return value;
		}
	}
	
	public Object getPropertyInitialValue(String propertyKey) {
		// == is enough because keys are interned. State starts at 0, and every other key has no
		// default here.
		return propertyKey == GvProperties.kPROPERTY_STATE ? Integer.valueOf(0) : null;
	}
	
	public int getState() {
		return ((Integer) getProperty(GvProperties.kPROPERTY_STATE)).intValue();
	}
	
	protected void initialize() {
	}
	
	public Object removeProperty(String propertyKey) {
		return properties.removeProperty(propertyKey);
	}
	
	public void removePropertyChangeListener(String propertyKey, PropertyChangeListener listener) {
		properties.getPropertyChangeSupportDelegate().removePropertyChangeListener(propertyKey, listener);
	}
	
	/**
	 * Stores the value, tells the key's listeners of the change and returns the old value.
	 */
	protected Object changeProperty(String propertyKey, Object value) {
		Object	oldValue = properties.setProperty(propertyKey, value);
		// PropertyChangeSupport fires nothing when old and new values are equal and non-null, so
		// setting the same value twice notifies once.
		properties.getPropertyChangeSupportDelegate().firePropertyChange(propertyKey, oldValue, value);
		return oldValue;
	}
	
	public Object setProperty(String propertyKey, Object value) {
		return changeProperty(propertyKey, value);
	}
	
	public String setProperty(String propertyKey, String value) {
		// Throws ClassCastException if the property held a non-String before.
		return (String) changeProperty(propertyKey, value);
	}
	
	public void setState(int state) {
		setProperty(GvProperties.kPROPERTY_STATE, Integer.valueOf(state));
	}
	
	public void stop() {
	}
}
