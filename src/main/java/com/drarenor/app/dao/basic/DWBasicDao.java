/*
 * Declares the DAO calls: select returns each row as a map from column label to value, and update
 * returns the affected row count.
 */
package com.drarenor.app.dao.basic;

import com.drarenor.app.dao.dialect.DWSQLDialect;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.data.IDWSQLOptions;

import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;

/**
 * Basic DAO: runs SQL with parameters and per-call options.
 */
public interface DWBasicDao {

	QueryRunner getQueryRunner();

	QueryRunner getQueryRunner(IDWSQLOptions option);

	DWSQLDialect getDialect();

	DWDaoProperties getProperties();

	List<Map<String, Object>> select(String statement, Object... params);

	/**
	 * The options carry per-call settings such as OPTION_DECRYPT, OPTION_ENCRYPT and
	 * OPTION_QUERY_TIMEOUT, read from the names in DWSQLOptionsBuilder.
	 */
	List<Map<String, Object>> select(IDWSQLOptions options, String sql, Object... params);

	int update(String statement, Object... params);

	int update(IDWSQLOptions options, String sql, Object... params);
}
