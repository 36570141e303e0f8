package com.drarenor.app.data;

/**
 * Options of one DAO call, keyed by the names in DWSQLOptionsBuilder.
 */
public interface IDWSQLOptions {

	/**
	 * In DWSQLOptions, null both for an absent option and for one set to null.
	 */
	Object get(String name);

	/**
	 * @return the option's value, or defaultValue when the option is absent
	 */
	<T> T get(String name, T defaultValue);

	IDWSQLOptions set(String name, Object value);
}
