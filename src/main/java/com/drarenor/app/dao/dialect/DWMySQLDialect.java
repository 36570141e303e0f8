package com.drarenor.app.dao.dialect;

import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.data.IDWSQLOptions;

/**
 * Dialect of MySQL and MariaDB: the SQL runs as it is written.
 */
public class DWMySQLDialect implements DWSQLDialect {

	@Override
	public DWSqlInfo parse(IDWSQLOptions options, String sql, Object... params) {
		// No rewrite: options are ignored and the parameters pass through as given.
		return new DWSqlInfo(sql, params);
	}
}
