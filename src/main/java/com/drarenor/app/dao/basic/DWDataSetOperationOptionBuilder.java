package com.drarenor.app.dao.basic;

import com.drarenor.app.data.DWSQLOptions;
import com.drarenor.app.data.IDWSQLOptions;

/**
 * Creates and adjusts the option sets of data set operations.
 */
public final class DWDataSetOperationOptionBuilder {

	/** Boolean: whether management fields take part in the operation. */
	public static final String OPTION_MANAGEMENT_FIELD_ENABLED = "managementFieldEnabled";

	private DWDataSetOperationOptionBuilder() {
	}

	public static IDWSQLOptions createDefaultOption() {
		return new DWSQLOptions();
	}

	/**
	 * Returns what options.set returns; for DWSQLOptions that is the same object, changed in
	 * place.
	 */
	public static IDWSQLOptions disabledManagementFields(IDWSQLOptions options) {
		return options.set(OPTION_MANAGEMENT_FIELD_ENABLED, false);
	}
}
