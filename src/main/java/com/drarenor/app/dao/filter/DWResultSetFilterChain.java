/*
 * Passes the same result and options to each filter in list order, so every filter sees the
 * changes made by those before it.
 */
package com.drarenor.app.dao.filter;

import com.drarenor.app.data.IDWSQLOptions;

import java.util.List;

/**
 * Runs its filters in their order.
 */
public class DWResultSetFilterChain implements IDWResultSetFilter {

	private List<IDWResultSetFilter> filters;

	public DWResultSetFilterChain(List<IDWResultSetFilter> filters) {
		this.filters = filters;
	}

	@Override
	public void doFilter(Object result, IDWSQLOptions options) {
		// An empty list leaves the result untouched, and a filter that throws stops the ones after
		// it.
		for(IDWResultSetFilter filter : this.filters) {
			filter.doFilter(result, options);
		}
	}
}
