package com.drarenor.app.dao.properties;

import java.util.Properties;

/**
 * DAO properties: messages for database errors, keyed by the driver's vendor error code
 * (e.g. "1062=The record already exists").
 */
public class DWDaoProperties extends Properties {

	/**
	 * Looked up with String.valueOf(errorCode), so keys are plain decimal text such as "1062".
	 */
	private static final long serialVersionUID = 1L;
}
