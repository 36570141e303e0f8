/*
 * Shows the setup the DAO needs: a Spring context holding SpringContextUtils and the provider
 * bean, a MariaDB data source built from system properties, and DWBasicDaoImpl on
 * DWQueryTimeoutQueryRunner. main turns both log switches on so the calls are collected in sqlMap,
 * then writes two rows with secret encrypted and reads them back decrypted. The global key system
 * property must be set before running, or the first encrypting insert fails.
 */
package com.drarenor.app.dao.example;

import com.drarenor.app.dao.basic.DWBasicDaoImpl;
import com.drarenor.app.dao.dbutils.DecryptColumnType;
import com.drarenor.app.data.DWSQLOptions;
import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.obnenia.component.dao.api.DaoRequestContextProvider;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.dbutils.DWQueryTimeoutQueryRunner;
import org.mariadb.jdbc.MariaDbDataSource;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Example: writes rows with an encrypted column to the local MariaDB, reads them back decrypted,
 * and prints them with the SQL that the request's operate log collected.
 */
public class DWBasicDaoExample {

	/**
	 * The data source of the settings dao.jdbc.url, dao.jdbc.user and dao.jdbc.password.
	 */
	public static DataSource dataSource() throws SQLException {
		// Each setting falls back to a local default when its system property is absent.
		MariaDbDataSource dataSource = new MariaDbDataSource(System.getProperty("dao.jdbc.url", "jdbc:mariadb://localhost:3306/test"));
		dataSource.setUser(System.getProperty("dao.jdbc.user", "root"));
		dataSource.setPassword(System.getProperty("dao.jdbc.password", ""));
		return dataSource;
	}

	/**
	 * The caller's part: a Spring context holding SpringContextUtils and the bean
	 * "daoRequestContextProvider".
	 */
	public static GenericApplicationContext startContext(DaoRequestContextProvider requestContextProvider) {
		GenericApplicationContext context = new GenericApplicationContext();
		// SpringContextUtils keeps the context in a static field, so its getBean works once the
		// context is refreshed.
		context.registerBean(SpringContextUtils.class);
		// The bean must be named daoRequestContextProvider; the supplier returns the caller's
		// provider instance.
		context.registerBean("daoRequestContextProvider", DaoRequestContextProvider.class, () -> requestContextProvider);
		// refresh creates the beans and hands the context to SpringContextUtils; bean lookups
		// before this point find no context.
		context.refresh();
		return context;
	}

	public static void main(String[] args) throws SQLException {
		Map<String, Object> operateLog = new HashMap<>();
		operateLog.put("isLogRecord", true);
		operateLog.put("isLogSqlRecord", true);

		// try-with-resources closes the context when the example ends, including on failure.
		try(GenericApplicationContext context = startContext(() -> operateLog)) {
			DWBasicDaoImpl dao = new DWBasicDaoImpl(new DWQueryTimeoutQueryRunner(dataSource()));
			// The table is dropped and recreated so that repeated runs start empty.
			dao.update("DROP TABLE IF EXISTS dao_example");
			dao.update("CREATE TABLE dao_example (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32), secret VARBINARY(64))");

			// Only secret is encrypted; name is stored as given.
			IDWSQLOptions encrypt = new DWSQLOptions().set(DWSQLOptionsBuilder.OPTION_ENCRYPT, Set.of("secret"));
			dao.update(encrypt, "INSERT INTO dao_example (name, secret) VALUES (?, ?)", "alice", "alice's secret");
			dao.update(encrypt, "INSERT INTO dao_example (name, secret) VALUES (?, ?)", "bob", "bob's secret");

			// STRING casts the decrypted bytes to CHAR, so secret prints as text.
			IDWSQLOptions decrypt = new DWSQLOptions().set(DWSQLOptionsBuilder.OPTION_DECRYPT, Map.of("secret", DecryptColumnType.STRING));
			dao.select(decrypt, "SELECT id, name, secret FROM dao_example ORDER BY id").forEach(System.out::println);
			System.out.println("sqlMap: " + operateLog.get("sqlMap"));
		}
	}
}
