/*
 * All tests share one Spring context, whose provider returns whatever map operateLog holds at the
 * moment the DAO asks. Before each test, createTable gives a fresh log, resets both crypto keys,
 * builds a new DAO and recreates dao_test. The tests cover plain calls, generated keys, batches,
 * filter order, error translation, the operate log, column encryption and the query timeout.
 */
package com.drarenor.app.dao.basic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.dao.DWBatchDataRowSqlInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.dbutils.DecryptColumnType;
import com.drarenor.app.dao.dbutils.SqlColumnCryptoUtil;
import com.drarenor.app.dao.example.DWBasicDaoExample;
import com.drarenor.app.dao.filter.DWResultSetFilterChain;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.data.DWSQLOptions;
import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.data.exceptions.ExecuteException;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DWQueryTimeoutQueryRunner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * DWBasicDaoImpl on the timeout-aware runner against the MariaDB of the settings.
 */
@SuppressWarnings("unchecked")
class DWBasicDaoImplTest {

	private static final String INSERT_NAME = "INSERT INTO dao_test (name) VALUES (?)";
	private static final String INSERT_SECRET = "INSERT INTO dao_test (secret) VALUES (?)";
	/**
	 * Three placeholders in column order; the encryption rewrite wraps the secret and amount
	 * values according to their column position.
	 */
	private static final String INSERT_ROW = "INSERT INTO dao_test (name, secret, amount) VALUES (?, ?, ?)";

	private static GenericApplicationContext context;
	/**
	 * This field is static so the provider lambda, which reads it on every call rather than once,
	 * sees the map each test puts here.
	 */
	private static Map<String, Object> operateLog;

	private DWBasicDaoImpl dao;

	@BeforeAll
	static void startContext() {
		context = DWBasicDaoExample.startContext(() -> operateLog);
	}

	@AfterAll
	static void closeContext() {
		context.close();
	}

	@BeforeEach
	void createTable() throws SQLException {
		operateLog = new HashMap<>();
		// Both keys are set again before every test because
		// missingCryptoKeyFailsBeforeTheStatementRuns clears the global one; without this, tests
		// that encrypt after it would fail.
		System.setProperty(SqlColumnCryptoUtil.GLOBAL_KEY_PROPERTY, "global-key");
		System.setProperty(SqlColumnCryptoUtil.PRIVATE_KEY_PROPERTY, "private-key");
		// A new DAO for each test drops any filter or properties that an earlier test set.
		this.dao = new DWBasicDaoImpl(new DWQueryTimeoutQueryRunner(DWBasicDaoExample.dataSource()));
		this.dao.update("DROP TABLE IF EXISTS dao_test");
		// secret and amount are VARBINARY because AES_ENCRYPT yields bytes. name is UNIQUE so that
		// a second insert of the same name raises the duplicate-key error used by the translation
		// test.
		this.dao.update("CREATE TABLE dao_test (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32) UNIQUE, secret VARBINARY(64), amount VARBINARY(64))");
	}

	@Test
	void updateAndSelectWithParameters() {
		assertEquals(1, this.dao.update(INSERT_NAME, "a"));
		this.dao.update(INSERT_NAME, "b");
		// No encrypt option is given, so amount holds the plain text '7', and the select below
		// matches it.
		assertEquals(1, this.dao.update("UPDATE dao_test SET amount = ? WHERE name = ?", "7", "b"));

		assertEquals(List.of(Map.of("name", "b")), this.dao.select("SELECT name FROM dao_test WHERE amount = ?", "7"));
	}

	@Test
	void innerInsertReturnsTheGeneratedKey() {
		this.dao.update(INSERT_NAME, "a");
		// The test expects one map for the inserted row, whose single value is the generated id;
		// both ids are compared as long so their Number types need not match.
		List<Map<String, Object>> keys = this.dao.innerInsert(new DWSqlInfo(INSERT_NAME, "b"), null);

		Object id = this.dao.select("SELECT id FROM dao_test WHERE name = ?", "b").get(0).get("id");
		assertEquals(1, keys.size());
		assertEquals(((Number) id).longValue(), ((Number) keys.get(0).values().iterator().next()).longValue());
	}

	@Test
	void innerBatchRunsEachRow() {
		// Each inner list is one row's parameters: ["a"] and ["b"] run the same INSERT twice,
		// giving two counts.
		int[] counts = this.dao.innerBatch(new DWBatchDataRowSqlInfo(INSERT_NAME, List.<List<Object>>of(List.of("a"), List.of("b"))), null);

		assertEquals(2, counts.length);
		assertEquals(2, this.dao.select("SELECT name FROM dao_test").size());
	}

	@Test
	void innerInsertBatchReturnsOneKeyARow() {
		// Each row yields its own generated key, so the two maps differ.
		List<Map<String, Object>> keys = this.dao.innerInsertBatch(new DWBatchDataRowSqlInfo(INSERT_NAME, List.<List<Object>>of(List.of("a"), List.of("b"))), null);

		assertEquals(2, keys.size());
		assertNotEquals(keys.get(0), keys.get(1));
	}

	@Test
	void filterChainChangesSelectedRowsInOrder() {
		this.dao.update(INSERT_NAME, "a");
		this.dao.update(INSERT_NAME, "b");
		// The first filter drops row a, and the second appends "!" to what remains: [{name=a},
		// {name=b}] becomes [{name=b!}].
		this.dao.setDWResultSetFilter(new DWResultSetFilterChain(List.of(
				(result, options) -> ((List<Map<String, Object>>) result).removeIf(row -> "a".equals(row.get("name"))),
				(result, options) -> ((List<Map<String, Object>>) result).forEach(row -> row.put("name", row.get("name") + "!")))));

		assertEquals(List.of(Map.of("name", "b!")), this.dao.select("SELECT name FROM dao_test ORDER BY name"));
	}

	@Test
	void databaseErrorIsTranslatedThroughProperties() {
		// Row a now exists, so inserting a again fails with vendor code 1062; the only property so
		// far is for 1054, so nothing matches and the driver's exception comes through.
		this.dao.update(INSERT_NAME, "a");
		DWDaoProperties properties = new DWDaoProperties();
		properties.setProperty("1054", "Unknown column");
		this.dao.setProperties(properties);

		// The DAO wraps the SQLException in ExecuteException, and getCause unwraps it.
		SQLException unmatched = (SQLException) assertThrows(ExecuteException.class, () -> this.dao.update(INSERT_NAME, "a")).getCause();
		assertEquals(1062, unmatched.getErrorCode());
		assertTrue(unmatched.getMessage().contains("Duplicate entry"));

		// This is set on the same properties object after setProperties; the test expects the next
		// failure to carry this message while keeping the code and SQLState, with the original
		// exception as its cause.
		properties.setProperty("1062", "The record already exists");
		SQLException translated = (SQLException) assertThrows(ExecuteException.class, () -> this.dao.update(INSERT_NAME, "a")).getCause();
		assertEquals("The record already exists", translated.getMessage());
		assertEquals(1062, translated.getErrorCode());
		assertEquals(unmatched.getSQLState(), translated.getSQLState());
		assertInstanceOf(SQLException.class, translated.getCause());
	}

	@Test
	void operateLogNumbersEachStatementWhenBothSwitchesAreOn() {
		// With both switches on, all three calls are logged: the update as 1, the select as 2, and
		// the batch as 3.
		operateLog.put("isLogRecord", true);
		operateLog.put("isLogSqlRecord", true);
		this.dao.update(INSERT_NAME, "a");
		this.dao.select("SELECT name FROM dao_test WHERE name = ?", "a");
		this.dao.innerBatch(new DWBatchDataRowSqlInfo(INSERT_NAME, List.<List<Object>>of(List.of("b"), List.of("c"))), null);

		// sqlMap is keyed from 1 in call order; each entry holds the statement and its parameters,
		// and the batch's rows are flattened into one list.
		Map<Integer, Map<String, Object>> sqlMap = (Map<Integer, Map<String, Object>>) operateLog.get("sqlMap");
		assertEquals(Set.of(1, 2, 3), sqlMap.keySet());
		assertEquals(Map.of("statement", "SELECT name FROM dao_test WHERE name = ?", "parameters", List.of("a")), sqlMap.get(2));
		assertEquals(List.of("b", "c"), sqlMap.get(3).get("parameters"));
	}

	@Test
	void operateLogIsUntouchedWhenASwitchIsOffOrMissingOrTheOptionIsFalse() {
		// Each of the three calls below lacks one condition: isLogSqlRecord absent, then false,
		// then both switches on but OPTION_LOG_OPERATION_ENABLED false. None of them creates
		// sqlMap.
		operateLog.put("isLogRecord", true);
		this.dao.update(INSERT_NAME, "a");
		operateLog.put("isLogSqlRecord", false);
		this.dao.update(INSERT_NAME, "b");
		operateLog.put("isLogSqlRecord", true);
		this.dao.update(new DWSQLOptions().set(DWSQLOptionsBuilder.OPTION_LOG_OPERATION_ENABLED, false), INSERT_NAME, "c");

		assertFalse(operateLog.containsKey("sqlMap"));
	}

	@Test
	void encryptedColumnsAreStoredEncryptedAndSelectedDecrypted() {
		// Names match without regard to case or table prefix, so SECRET and dao_test.amount select
		// the secret and amount columns.
		IDWSQLOptions encrypt = new DWSQLOptions().set(DWSQLOptionsBuilder.OPTION_ENCRYPT, Set.of("SECRET", "dao_test.amount"));
		// Two rows in one VALUES list: the secret and amount values of both rows are wrapped in
		// AES_ENCRYPT.
		this.dao.update(encrypt, INSERT_ROW + ", (?, ?, ?)", "a", "héllo", 42, "b", "-", 0);
		// The batch runs the one-row INSERT once per parameter list, with the same encryption.
		this.dao.innerInsertBatch(new DWBatchDataRowSqlInfo(INSERT_ROW, List.<List<Object>>of(List.of("c", "wörld", 7))), encrypt);
		// UPDATE ... SET values are encrypted too, so row b becomes bé and -3.
		this.dao.update(encrypt, "UPDATE dao_test SET secret = ?, amount = ? WHERE name = ?", "bé", -3, "b");

		Map<String, Object> stored = this.dao.select("SELECT secret, amount FROM dao_test WHERE name = ?", "a").get(0);
		// The stored bytes differ from the plain UTF-8 text, which shows the table holds encrypted
		// values.
		assertFalse(Arrays.equals("héllo".getBytes(StandardCharsets.UTF_8), (byte[]) stored.get("secret")));
		assertFalse(Arrays.equals("42".getBytes(StandardCharsets.UTF_8), (byte[]) stored.get("amount")));

		// No item has an alias, so each decrypted item is aliased with its column name:
		// dao_test.amount comes back as amount, and the SIGNED cast for INTEGER yields the Long
		// 42.
		assertEquals(List.of(Map.of("name", "a", "secret", "héllo", "amount", 42L), Map.of("name", "b", "secret", "bé", "amount", -3L),
				Map.of("name", "c", "secret", "wörld", "amount", 7L)),
				this.dao.select(decrypt(), "SELECT name, secret, dao_test.amount FROM dao_test ORDER BY id"));
	}

	@Test
	void privateKeyDataDoesNotDecryptWithTheGlobalKey() {
		// Encrypts with the private key, whose SHA-256 digest differs from that of the global key.
		this.dao.update(new DWSQLOptions().set(DWSQLOptionsBuilder.OPTION_ENCRYPT, Set.of("secret")).set(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY, true),
				INSERT_SECRET, "héllo");

		// Decrypting with the global key gives a value the test expects to be null; the same
		// select with the private key returns héllo.
		assertNull(this.dao.select(decrypt(), "SELECT secret FROM dao_test").get(0).get("secret"));
		assertEquals("héllo", this.dao.select(decrypt().set(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY, true), "SELECT secret FROM dao_test").get(0).get("secret"));
	}

	@Test
	void decryptedColumnKeepsItsAliasUnlessTheAliasIsForced() {
		this.dao.update(new DWSQLOptions().set(DWSQLOptionsBuilder.OPTION_ENCRYPT, Set.of("secret")), INSERT_SECRET, "héllo");

		// The existing alias s is kept; with the force option the item is aliased secret instead.
		assertEquals(List.of(Map.of("s", "héllo")), this.dao.select(decrypt(), "SELECT secret AS s FROM dao_test"));
		assertEquals(List.of(Map.of("secret", "héllo")), this.dao.select(decrypt().set(DWSQLOptionsBuilder.OPTION_FORCE_SELECT_DECRYPT_COLUMN_ALIAS, true), "SELECT secret AS s FROM dao_test"));
	}

	@Test
	void missingCryptoKeyFailsBeforeTheStatementRuns() {
		// The key is cleared only for this test; createTable sets it again before the next one.
		System.clearProperty(SqlColumnCryptoUtil.GLOBAL_KEY_PROPERTY);

		// The missing key throws IllegalArgumentException while the SQL is rewritten, before
		// anything reaches the database, so the select afterwards finds no row.
		ExecuteException e = assertThrows(ExecuteException.class, () -> this.dao.update(new DWSQLOptions().set(DWSQLOptionsBuilder.OPTION_ENCRYPT, Set.of("secret")), INSERT_ROW, "a", "héllo", null));
		assertInstanceOf(IllegalArgumentException.class, e.getCause());
		assertTrue(e.getCause().getMessage().contains(SqlColumnCryptoUtil.GLOBAL_KEY_PROPERTY));
		assertTrue(this.dao.select("SELECT id FROM dao_test").isEmpty());
	}

	@Test
	void queryTimeoutOptionLimitsTheStatement() {
		// The timeout is one second, and SLEEP(2) runs past it.
		IDWSQLOptions timeout = new DWSQLOptions().set(DWSQLOptionsBuilder.OPTION_QUERY_TIMEOUT, 1);

		SQLException timedOut = (SQLException) assertThrows(ExecuteException.class, () -> this.dao.select(timeout, "SELECT SLEEP(2) AS slept")).getCause();
		assertEquals(1969, timedOut.getErrorCode());
		// Without the option the same sleep finishes and returns one row, and a quick insert under
		// the one-second timeout still succeeds.
		assertEquals(1, this.dao.select("SELECT SLEEP(2) AS slept").size());
		assertEquals(1, this.dao.update(timeout, INSERT_NAME, "a"));
	}

	private static IDWSQLOptions decrypt() {
		// Both columns are decrypted: secret as a string and amount as an integer.
		return new DWSQLOptions().set(DWSQLOptionsBuilder.OPTION_DECRYPT, Map.of("secret", DecryptColumnType.STRING, "amount", DecryptColumnType.INTEGER));
	}
}
