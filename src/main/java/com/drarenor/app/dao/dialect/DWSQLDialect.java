package com.drarenor.app.dao.dialect;

import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.data.IDWSQLOptions;

/**
 * Turns a caller's SQL and parameters into the statement that a database runs.
 */
public interface DWSQLDialect {

	/**
	 * Implementations may rewrite the SQL; DWMySQLDialect returns it unchanged.
	 */
	DWSqlInfo parse(IDWSQLOptions options, String sql, Object... params);
}
