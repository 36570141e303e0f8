package com.drarenor.app.data;

/**
 * Names of the options that DAO calls read.
 */
public final class DWSQLOptionsBuilder {

	/** Map&lt;String, DecryptColumnType&gt;: the columns a select decrypts, and the type each is returned as. */
	public static final String OPTION_DECRYPT = "decrypt";
	/** Set&lt;String&gt;: the columns whose values an insert or update encrypts. */
	public static final String OPTION_ENCRYPT = "encrypt";
	/** Boolean: use the private crypto key instead of the global one. */
	public static final String OPTION_USE_PRIVATE_CRYPTO_KEY = "usePrivateCryptoKey";
	/** Boolean: a decrypted column is aliased with its name even when the select gives it another alias. */
	public static final String OPTION_FORCE_SELECT_DECRYPT_COLUMN_ALIAS = "forceSelectDecryptColumnAlias";
	/** Boolean: false keeps the statement out of the request's operate log. */
	public static final String OPTION_LOG_OPERATION_ENABLED = "logOperationEnabled";
	/** Integer: the statement's query timeout in seconds. */
	public static final String OPTION_QUERY_TIMEOUT = "queryTimeout";

	/**
	 * Only constants; options are set by these names on a DWSQLOptions, e.g.
	 * set(OPTION_QUERY_TIMEOUT, 1).
	 */
	private DWSQLOptionsBuilder() {
	}
}
