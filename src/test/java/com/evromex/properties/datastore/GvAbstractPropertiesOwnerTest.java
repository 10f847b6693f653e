/*
 * Checks that an owner fills a property lazily through getPropertyInitialValue and reports changes
 * to listeners. A counting subclass shows how many times an initial value is requested. A null
 * constructor value should cause one request, reused until removeProperty, while a given value
 * should cause none. A second test checks that per-key listeners get each change with a
 * GvPropertiesTable source whose owner is the test object.
 */
package com.evromex.properties.datastore;

import static org.junit.jupiter.api.Assertions.*;

import com.evromex.properties.GvProperties;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GvAbstractPropertiesOwnerTest {
	static final String	kKEY = GvProperties.makePropertyKey(GvProperties.makePropertyAttributes(new Object[] {
		GvProperties.kATTRIB_NAMESPACE, GvAbstractPropertiesOwnerTest.class.getName(), GvProperties.kATTRIB_PROPERTY_NAME, "lazy"}));
	
	static class CountingOwner extends GvAbstractPropertiesOwner {
		int	asked;
		
		CountingOwner(Object value) {
			super(new Object[][] {{ kKEY, value }});
		}
		
		@Override
		public Object getPropertyInitialValue(String propertyKey) {
			// The identity check works because callers pass the shared kKEY instance. Each request
			// bumps asked first, so the first gives "default1" and the one after a remove gives
			// "default2".
			return propertyKey == kKEY ? "default" + (++asked) : super.getPropertyInitialValue(propertyKey);
		}
	}
	
	@Test
	void initialValueIsAskedOnceAndAskedAgainAfterRemove() {
		CountingOwner	owner = new CountingOwner(null);
		assertEquals("default1", owner.getProperty(kKEY));
		assertEquals("default1", owner.getProperty(kKEY));
		assertEquals(1, owner.asked);
		
		owner.removeProperty(kKEY);
		assertEquals("default2", owner.getProperty(kKEY));
		
		CountingOwner	given = new CountingOwner("given");
		assertEquals("given", given.getProperty(kKEY));
		assertEquals(0, given.asked);
		assertEquals(0, given.getState());
	}
	
	@Test
	void changesReachTheKeysListenersWithTheTableAsSource() {
		CountingOwner				owner = new CountingOwner("a");
		List<PropertyChangeEvent>	events = new ArrayList<PropertyChangeEvent>();
		owner.addPropertyChangeListener(kKEY, events::add);
		owner.addPropertyChangeListener(GvProperties.kPROPERTY_STATE, events::add);
		
		assertEquals("a", owner.setProperty(kKEY, "b"));
		owner.setState(10);
		
		assertEquals(2, events.size());
		for (PropertyChangeEvent event : events)
			assertSame(owner, ((GvPropertiesTable) event.getSource()).getOwner());
		// setProperty returns the previous value, so "a" is both the return value and the event's
		// old value.
		assertEquals(List.of(kKEY, "a", "b"), List.of(events.get(0).getPropertyName(), events.get(0).getOldValue(), events.get(0).getNewValue()));
		assertEquals(List.of(GvProperties.kPROPERTY_STATE, 10), List.of(events.get(1).getPropertyName(), events.get(1).getNewValue()));
		assertEquals(10, owner.getState());
	}
}
