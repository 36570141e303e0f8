package com.drarenor.app.dao.filter;

import com.drarenor.app.data.IDWSQLOptions;

/**
 * Changes a query's result in place.
 */
public interface IDWResultSetFilter {

	/**
	 * Nothing is returned, so a filter can only change the result object in place.
	 */
	void doFilter(Object result, IDWSQLOptions options);
}
