/*
 * Stores each option in a HashMap, so setting a name again replaces its earlier value.
 */
package com.drarenor.app.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain option set backed by a map.
 */
public class DWSQLOptions implements IDWSQLOptions {

	private final Map<String, Object> options = new HashMap<>();

	@Override
	public Object get(String name) {
		return this.options.get(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(String name, T defaultValue) {
		// This uses containsKey, not a null check, so an option set to null returns null:
		// set("queryTimeout", null) followed by get("queryTimeout", 5) gives null, not 5.
		return this.options.containsKey(name) ? (T) this.options.get(name) : defaultValue;
	}

	@Override
	public IDWSQLOptions set(String name, Object value) {
		// Returning this lets calls chain, as in new DWSQLOptions().set(a, x).set(b, y).
		this.options.put(name, value);
		return this;
	}
}
