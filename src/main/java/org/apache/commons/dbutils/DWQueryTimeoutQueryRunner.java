/*
 * Each call takes a connection from the DataSource and builds a prepared statement. The optional
 * timeout is applied, then the parameters are bound. query hands the ResultSet to the handler, and
 * update returns the affected row count. Resources are closed in reverse order in finally blocks.
 */
package org.apache.commons.dbutils;

import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.IDWSQLOptions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * QueryRunner whose query and update take the call's options and set the statement's query
 * timeout, in seconds, from DWSQLOptionsBuilder.OPTION_QUERY_TIMEOUT. Without that option the
 * statement keeps the driver's default.
 */
public class DWQueryTimeoutQueryRunner extends QueryRunner {

	public DWQueryTimeoutQueryRunner(DataSource ds) {
		super(ds);
	}

	public <T> T query(String sql, ResultSetHandler<T> rsh, IDWSQLOptions options, Object... params) throws SQLException {
		Connection conn = this.prepareConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = this.prepareStatement(conn, sql, options, params);
			rs = this.wrap(stmt.executeQuery());
			return rsh.handle(rs);
		} catch (SQLException e) {
			// rethrow throws a new SQLException that keeps the SQLState and vendor code and adds
			// the SQL and parameters to the message; the return after it exists only for the
			// compiler.
			this.rethrow(e, sql, params);
			return null;
		} finally {
			// The nested try closes the connection even when closing the result set or statement
			// throws.
			try {
				this.close(rs);
				this.close(stmt);
			} finally {
				this.close(conn);
			}
		}
	}

	public int update(String sql, IDWSQLOptions options, Object... params) throws SQLException {
		Connection conn = this.prepareConnection();
		PreparedStatement stmt = null;
		try {
			stmt = this.prepareStatement(conn, sql, options, params);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			this.rethrow(e, sql, params);
			return 0;
		} finally {
			try {
				this.close(stmt);
			} finally {
				this.close(conn);
			}
		}
	}

	private PreparedStatement prepareStatement(Connection conn, String sql, IDWSQLOptions options, Object... params) throws SQLException {
		PreparedStatement stmt = this.prepareStatement(conn, sql);
		// The option must hold an Integer, such as set(OPTION_QUERY_TIMEOUT, 1) for one second.
		// Null options or an absent value leave the driver's default timeout.
		Integer queryTimeout = options == null ? null : (Integer) options.get(DWSQLOptionsBuilder.OPTION_QUERY_TIMEOUT);
		if(queryTimeout != null) {
			stmt.setQueryTimeout(queryTimeout);
		}
		// Parameters bind by position, in the order given.
		this.fillStatement(stmt, params);
		return stmt;
	}
}
