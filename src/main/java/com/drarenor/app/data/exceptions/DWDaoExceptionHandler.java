package com.drarenor.app.data.exceptions;

import com.drarenor.app.dao.properties.DWDaoProperties;

import java.sql.SQLException;

/**
 * Translates database errors through the DAO properties.
 */
public final class DWDaoExceptionHandler {

	private DWDaoExceptionHandler() {
	}

	/**
	 * @return an SQLException with the message that the properties hold for the error's vendor
	 * code, and the driver's exception as its cause; the driver's exception itself when none matches
	 */
	public static SQLException handle(DWDaoProperties properties, SQLException sqlException) {
		// Null properties mean no translation; the vendor code is looked up as decimal text, e.g.
		// 1062 as "1062".
		String message = properties == null ? null : properties.getProperty(String.valueOf(sqlException.getErrorCode()));
		if(message == null) {
			return sqlException;
		}
		// SQLState and vendor code are kept, so callers that test them see the driver's values.
		return new SQLException(message, sqlException.getSQLState(), sqlException.getErrorCode(), sqlException);
	}
}
