package com.drarenor.app.dao.dbutils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import net.sf.jsqlparser.JSQLParserException;

/**
 * A column crypto rewrite of one SQL statement.
 */
@FunctionalInterface
public interface SqlColumnCryptoOperation {

	/**
	 * Throws the checked exceptions of SqlColumnCryptoUtil's rewrites, so a lambda may call them
	 * directly.
	 */
	String applyToSql() throws NoSuchAlgorithmException, UnsupportedEncodingException, JSQLParserException;
}
