/*
 * Holds one statement's SQL text and its positional parameters exactly as the caller passed them.
 */
package com.drarenor.app.dao;

/**
 * One SQL statement and its parameters.
 */
public class DWSqlInfo {

	private String sql;
	private Object[] parameters;

	public DWSqlInfo(String sql, Object... parameters) {
		this.sql = sql;
		this.parameters = parameters;
	}

	public String getSql() {
		return this.sql;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public Object[] getParameters() {
		return this.parameters;
	}
}
