package com.drarenor.app.dao.dbutils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

/**
 * Rewrites SQL so that named columns are encrypted on write and decrypted on read with MariaDB's
 * AES_ENCRYPT and AES_DECRYPT. Column names match without regard to case or to a table prefix;
 * the statement's placeholders keep their places.
 */
public final class SqlColumnCryptoUtil {

	/** System property holding the global crypto key. */
	public static final String GLOBAL_KEY_PROPERTY = "dao.crypto.globalKey";
	/** System property holding the private crypto key. */
	public static final String PRIVATE_KEY_PROPERTY = "dao.crypto.privateKey";

	private SqlColumnCryptoUtil() {
	}

	/**
	 * In an INSERT ... VALUES (every row) or an UPDATE ... SET, the value of each named column
	 * becomes AES_ENCRYPT(value, key). Any other statement comes back unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static String applyEncryptToInsertOrUpdate(String sql, Set<String> columns, boolean usePrivateCryptoKey) throws NoSuchAlgorithmException, UnsupportedEncodingException, JSQLParserException {
		Statement statement = CCJSqlParserUtil.parse(sql);
		// Names are normalized once, so "SECRET" and "dao_test.secret" both match the column
		// secret.
		Set<String> names = columns.stream().map(SqlColumnCryptoUtil::normalize).collect(Collectors.toSet());
		// The key is read and hashed before the statement type is checked, so a missing key
		// property throws even for a statement that would come back unchanged.
		Expression key = cryptoKey(usePrivateCryptoKey);

		// An INSERT without a VALUES list or without a column list falls through and comes back
		// unchanged, because values are matched to columns by position.
		if(statement instanceof Insert && ((Insert) statement).getValues() != null && ((Insert) statement).getColumns() != null) {
			Insert insert = (Insert) statement;
			ExpressionList<Expression> rows = (ExpressionList<Expression>) insert.getValues().getExpressions();
			if(rows instanceof ParenthesedExpressionList) {
				// a single row: the list holds its values
				encryptValues(insert.getColumns(), rows, names, key);
			} else {
				// Several rows: each element is one row's value list.
				for(int i = 0; i < rows.size(); i++) {
					Expression row = rows.get(i);
					if(row instanceof Parenthesis) {
						// a row of one value
						row = new ParenthesedExpressionList<>(((Parenthesis) row).getExpression());
						// Putting the new list back into rows makes it part of the tree that
						// toString prints.
						rows.set(i, row);
					}
					encryptValues(insert.getColumns(), (ExpressionList<Expression>) row, names, key);
				}
			}
			// The SQL is printed from the parsed tree, so spacing and keyword case may differ from
			// the input.
			return statement.toString();
		}
		if(statement instanceof Update) {
			// Every SET group is handled, including (a, b) = (?, ?), where columns and values pair
			// by position.
			for(UpdateSet updateSet : ((Update) statement).getUpdateSets()) {
				encryptValues(updateSet.getColumns(), (ExpressionList<Expression>) updateSet.getValues(), names, key);
			}
			return statement.toString();
		}
		// Other statements, such as SELECT or DELETE, come back as the same string.
		return sql;
	}

	/**
	 * In a SELECT's select list, each named column becomes CAST(AES_DECRYPT(column, key) AS type).
	 * An item without an alias, or every item when forceSelectDecryptColumnAlias is set, is
	 * aliased with the column's name.
	 */
	@SuppressWarnings("unchecked")
	public static String applyDecryptToQuery(String sql, Map<String, DecryptColumnType> columns, boolean usePrivateCryptoKey, boolean forceSelectDecryptColumnAlias) throws NoSuchAlgorithmException, UnsupportedEncodingException, JSQLParserException {
		Statement statement = CCJSqlParserUtil.parse(sql);
		// Only a plain SELECT is rewritten; a UNION or other set operation comes back unchanged.
		if(!(statement instanceof PlainSelect)) {
			return sql;
		}
		Map<String, DecryptColumnType> types = new HashMap<>();
		// When two names normalize alike, e.g. "Secret" and "t.secret", only one of their types is
		// kept.
		columns.forEach((name, type) -> types.put(normalize(name), type));
		// As on the encrypt path, a missing key throws for any plain SELECT, even one with no
		// matching column.
		Expression key = cryptoKey(usePrivateCryptoKey);

		for(SelectItem<?> item : ((PlainSelect) statement).getSelectItems()) {
			// Only bare column items are decrypted; a column inside a function or expression, and
			// *, stay as they are.
			if(!(item.getExpression() instanceof Column)) {
				continue;
			}
			Column column = (Column) item.getExpression();
			// The table prefix of the item is ignored, so dao_test.amount matches "amount".
			DecryptColumnType type = types.get(normalize(column.getColumnName()));
			if(type == null) {
				continue;
			}
			CastExpression cast = new CastExpression();
			cast.setLeftExpression(function("AES_DECRYPT", column, key));
			// e.g. STRING gives CAST(AES_DECRYPT(secret, UNHEX('...')) AS CHAR).
			cast.setColDataType(new ColDataType(type.getCastType()));
			((SelectItem<Expression>) item).setExpression(cast);
			// Without an alias the result column would be named after the whole CAST expression;
			// the alias gives back the plain name, e.g. amount for dao_test.amount.
			if(item.getAlias() == null || forceSelectDecryptColumnAlias) {
				// true writes the alias with AS.
				item.setAlias(new Alias(column.getColumnName(), true));
			}
		}
		return statement.toString();
	}

	/**
	 * Values pair with columns by position and the list is changed in place; fewer values than
	 * columns throws IndexOutOfBoundsException.
	 */
	private static void encryptValues(List<Column> columns, List<Expression> values, Set<String> names, Expression key) {
		for(int i = 0; i < columns.size(); i++) {
			if(names.contains(normalize(columns.get(i).getColumnName()))) {
				// The old value, placeholder or literal, becomes the first argument, so
				// placeholders keep their count and order.
				values.set(i, function("AES_ENCRYPT", values.get(i), key));
			}
		}
	}

	/**
	 * The key as UNHEX('<SHA-256 of the key text>'), read from its system property.
	 */
	private static Expression cryptoKey(boolean usePrivateCryptoKey) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String property = usePrivateCryptoKey ? PRIVATE_KEY_PROPERTY : GLOBAL_KEY_PROPERTY;
		// Read on every call, so a changed property applies to the next statement.
		String keyText = System.getProperty(property);
		if(keyText == null) {
			throw new IllegalArgumentException("crypto key is not set: " + property);
		}
		// The text's UTF-8 bytes are hashed, so any key text gives a 32-byte digest.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8"));
		// %064x keeps leading zeros: a digest starting with bytes 00 0f prints as "000f...",
		// always 64 hex digits, which UNHEX turns back into the 32 bytes.
		return function("UNHEX", new StringValue(String.format("%064x", new BigInteger(1, digest))));
	}

	/**
	 * Parameters print in the given order, e.g. AES_ENCRYPT(?, UNHEX('...')).
	 */
	private static Function function(String name, Expression... parameters) {
		Function function = new Function();
		function.setName(name);
		function.setParameters(parameters);
		return function;
	}

	private static String normalize(String columnName) {
		// Text after the last dot, lower-cased with Locale.ROOT so the result does not depend on
		// the default locale; "dao_test.SECRET" gives "secret", and a name without a dot is kept
		// whole since lastIndexOf returns -1.
		return columnName.substring(columnName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
	}
}
