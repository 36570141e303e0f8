package com.drarenor.app.dao;

import java.util.List;

/**
 * One SQL statement run once for each data row, with one parameter list a row.
 */
public class DWBatchDataRowSqlInfo extends DWSqlInfo {

	private List<List<Object>> batchParameters;

	public DWBatchDataRowSqlInfo(String sql, List<List<Object>> batchParameters) {
		super(sql);
		this.batchParameters = batchParameters;
	}

	/**
	 * Each row becomes its own array, in row order, so the outer length equals the number of rows.
	 */
	public Object[][] getBatchParameters() {
		return this.batchParameters.stream().map(List::toArray).toArray(Object[][]::new);
	}

	public List<List<Object>> getBatchParametersAsList() {
		return this.batchParameters;
	}
}
