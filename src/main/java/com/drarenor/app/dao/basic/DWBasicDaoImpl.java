/*
 * Runs SQL through a dbutils QueryRunner. The public select and update methods parse the caller's
 * SQL with the dialect into a DWSqlInfo and pass it to protected inner methods, which also cover
 * insert, batch and batch insert. Each inner method fills in default options when none are given,
 * may rewrite the SQL to decrypt or encrypt the columns named in the options, and logs the
 * statement. It then runs the statement and wraps checked failures in ExecuteException. Query
 * results go through the result-set filter, and each statement is offered to a per-request operate
 * log before it runs.
 */
package com.drarenor.app.dao.basic;

import com.obnenia.component.dao.api.DaoRequestContextProvider;
import com.drarenor.app.dao.DWBatchDataRowSqlInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.dbutils.DecryptColumnType;
import com.drarenor.app.dao.dbutils.SqlColumnCryptoOperation;
import com.drarenor.app.dao.dbutils.SqlColumnCryptoUtil;
import com.drarenor.app.dao.dialect.DWMySQLDialect;
import com.drarenor.app.dao.dialect.DWSQLDialect;
import com.drarenor.app.dao.filter.DWResultSetFilterChain;
import com.drarenor.app.dao.filter.IDWResultSetFilter;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.data.DWSQLOptionsBuilder;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.data.exceptions.DWDaoExceptionHandler;
import com.drarenor.app.data.exceptions.ExecuteException;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.sf.jsqlparser.JSQLParserException;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.dbutils.DWQueryTimeoutQueryRunner;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basic DAO implementation based on the dbutils QueryRunner.
 */
public class DWBasicDaoImpl implements DWBasicDao {

	//logging
	private static Log log = LogFactory.getLog(DWBasicDaoImpl.class);

	/* ==============================
	 * 	Member
	 * ============================== */
	private QueryRunner queryRunner;
	/**
	 * Parses raw SQL and parameters into a DWSqlInfo; getDialect falls back to the MySQL dialect
	 * while this is unset.
	 */
	private DWSQLDialect dialect;
	/**
	 * Passed to DWDaoExceptionHandler.handle whenever a SQLException is caught; it may be null if
	 * the setter was never called.
	 */
	private DWDaoProperties properties;
	/**
	 * Applied to every select result after the query runs; getDWResultSetFilter lazily replaces
	 * null with an empty chain.
	 */
	private IDWResultSetFilter resultSetFilter;

	/* ==============================
	 * 	Construction
	 * ============================== */
	public DWBasicDaoImpl(QueryRunner queryRunner) {
		// The runner is the only execution path for all inner methods, through
		// getQueryRunner(options).
		this.queryRunner = queryRunner;
	}

	/* ==============================
	 * 	Override methods
	 * ============================== */
	@Override
	public QueryRunner getQueryRunner() {
		// Delegates with null options, so subclasses that override the one-argument form also
		// control this path.
		return this.getQueryRunner(null);
	}

	@Override
	public QueryRunner getQueryRunner(IDWSQLOptions option){
		// The options argument is not consulted here, so every call returns the same runner given
		// at construction.
		return this.queryRunner;
	}

	public void setDialect(DWSQLDialect dialect) {
		// Rejecting null keeps the lazy MySQL default in getDialect from replacing an explicitly
		// chosen dialect.
		if(dialect == null) throw new IllegalArgumentException("dialect is null!");
		this.dialect = dialect;
	}

	@Override
	public DWSQLDialect getDialect() {
		// Lazy default, so a DAO built without setDialect still parses SQL with the MySQL dialect.
		if(this.dialect == null) this.dialect = new DWMySQLDialect();

		return this.dialect;
	}

	public void setProperties(DWDaoProperties properties) {
		this.properties = properties;
	}

	@Override
	public DWDaoProperties getProperties() {
		return this.properties;
	}

	public void setDWResultSetFilter(IDWResultSetFilter resultSetFilter) {
		this.resultSetFilter = resultSetFilter;
	}

	public IDWResultSetFilter getDWResultSetFilter() {
		// A chain built from an empty list is stored once, so later calls return that same
		// instance.
		if(this.resultSetFilter == null) {
			this.resultSetFilter = new DWResultSetFilterChain(new ArrayList<>());
		}
		return this.resultSetFilter;
	}

	@Override
	public List<Map<String, Object>> select(String statement, Object... params) {
		return this.select(null, statement, params);
	}

	@Override
	public List<Map<String, Object>> select(IDWSQLOptions options, String sql, Object... params) {

		if(options == null) {
			options = DWDataSetOperationOptionBuilder.createDefaultOption();
		}
		// Only select applies this adjustment; update passes the caller's options to the dialect
		// unchanged.
		options = DWDataSetOperationOptionBuilder.disabledManagementFields(options);
		DWSqlInfo sqlInfo = this.getDialect().parse(options, sql, params);
		// MapListHandler turns each row into a column-name-to-value map, and innerQuery returns
		// that list after filtering.
		return this.innerQuery(sqlInfo, new MapListHandler(), options);
	}

	@Override
	public int update(String statement, Object... params) {
		return this.update(null, statement, params);
	}

	@Override
	public int update(IDWSQLOptions options, String sql, Object... params) {
		if(options == null) {
			options = DWDataSetOperationOptionBuilder.createDefaultOption();
		}
		// Unlike select, management fields are left as the options specify before parsing.
		DWSqlInfo sqlInfo = this.getDialect().parse(options, sql, params);
		return this.innerUpdate(sqlInfo, options);
	}

	protected <T> T innerQuery(DWSqlInfo sqlInfo, ResultSetHandler<T> resultSetHandler, IDWSQLOptions options) {

		T result = null;
		// Parameters are read before any crypto rewrite, which only replaces the SQL text and
		// leaves the bound values as they are.
		Object[] params = sqlInfo.getParameters();

		if(options == null) {
			options = DWDataSetOperationOptionBuilder.createDefaultOption();
		}

		try {

			/*====================================
			// using sql parser to implement
			====================================*/
			//set data to decrypt
			String sql = sqlInfo.getSql();
			// A map of column to decrypt type; when the option is absent the empty default makes
			// the rewrite below a no-op.
			Map<String, DecryptColumnType> currentDecryptColumnMap = options.get(DWSQLOptionsBuilder.OPTION_DECRYPT, new HashMap<>());
			boolean usePrivateCryptoKey = options.get(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY, false);

			boolean forceSelectDecryptColumnAlias = options.get(DWSQLOptionsBuilder.OPTION_FORCE_SELECT_DECRYPT_COLUMN_ALIAS, false);

			// The supplier runs only when at least one decrypt column is configured. Otherwise
			// newSql is the parsed SQL unchanged and sqlInfo is not modified.
			final String newSql =applyCryptoIfPresent(sqlInfo,() ->currentDecryptColumnMap.size() != 0,
					() -> SqlColumnCryptoUtil.applyDecryptToQuery(sql, currentDecryptColumnMap, usePrivateCryptoKey,forceSelectDecryptColumnAlias));

			//log
			logSqlExecutingInfo(options, sqlInfo);

			QueryRunner queryRunner = getQueryRunner(options);

			// The timeout-aware runner takes the options as an extra argument; a plain QueryRunner
			// runs the query without them.
			if(queryRunner instanceof DWQueryTimeoutQueryRunner) {
				DWQueryTimeoutQueryRunner queryTimeoutQueryRunner = (DWQueryTimeoutQueryRunner) queryRunner;
				result = queryTimeoutQueryRunner.query(newSql, resultSetHandler, options, params);
			} else {
				result = queryRunner.query(newSql, resultSetHandler, params);
			}

			//filter
			this.getDWResultSetFilter().doFilter(result, options);

		} catch (JSQLParserException | NoSuchAlgorithmException | UnsupportedEncodingException
				| NoSuchFieldException | SecurityException
				| IllegalArgumentException | IllegalAccessException e) {
			// Crypto, parser and reflection failures are logged with their full trace and rethrown
			// unchecked as ExecuteException.
			logStackTrace(e);
			throw new ExecuteException(e);

		} catch (SQLException sqlException) {
			logStackTrace(sqlException);
			// The SQLException is first passed through the handler with the DAO properties, and
			// whatever it returns is what ExecuteException wraps.
			sqlException = DWDaoExceptionHandler.handle(properties, sqlException);
			throw new ExecuteException(sqlException);
		}

		return result;
	}

	protected int innerUpdate(DWSqlInfo sqlInfo, IDWSQLOptions options) {

		int result = 0;
		Object[] params = sqlInfo.getParameters();

		if(options == null) {
			options = DWDataSetOperationOptionBuilder.createDefaultOption();
		}

		try {
			
			/* ====================================
			// using sql parser to implement
			==================================== */
			//set data to encrypt
			String sql = sqlInfo.getSql();
			// Names of columns to encrypt; an empty set means the statement runs as written.
			Set<String> encryptColumnNameSet = options.get(DWSQLOptionsBuilder.OPTION_ENCRYPT, new HashSet<>());
			boolean usePrivateCryptoKey = options.get(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY, false);

			final String newSql =applyCryptoIfPresent(sqlInfo,() ->encryptColumnNameSet.size() != 0,
					() -> SqlColumnCryptoUtil.applyEncryptToInsertOrUpdate(sql, encryptColumnNameSet, usePrivateCryptoKey));

			//log
			logSqlExecutingInfo(options, sqlInfo);

			QueryRunner queryRunner = getQueryRunner(options);

			if(queryRunner instanceof DWQueryTimeoutQueryRunner) {
				DWQueryTimeoutQueryRunner queryTimeoutQueryRunner = (DWQueryTimeoutQueryRunner) queryRunner;
				// As in innerQuery, only the timeout-aware runner receives the options.
				result = queryTimeoutQueryRunner.update(newSql, options, params);
			}
			else {
				result = queryRunner.update(newSql, params);
			}

		} catch (NoSuchAlgorithmException | UnsupportedEncodingException
				| JSQLParserException | NoSuchFieldException
				| SecurityException | IllegalArgumentException | IllegalAccessException e) {
			logStackTrace(e);
			throw new ExecuteException(e);

		} catch (SQLException sqlException) {
			logStackTrace(sqlException);
			sqlException = DWDaoExceptionHandler.handle(properties, sqlException);
			throw new ExecuteException(sqlException);
		}

	    return result;
	}

	protected int[] innerBatch(DWBatchDataRowSqlInfo batchSqlInfo, IDWSQLOptions options) {

		// Replaced by the runner's per-statement update counts, one entry per parameter row; any
		// failure throws instead of returning.
		int[] batchResult = new int[0];

		if(options == null) {
			options = DWDataSetOperationOptionBuilder.createDefaultOption();
		}

		try {

			/* ====================================
			// using sql parser to implement
			==================================== */
			//set data to encrypt
			String sql = batchSqlInfo.getSql();
			Set<String> encryptColumnNameSet = options.get(DWSQLOptionsBuilder.OPTION_ENCRYPT, new HashSet<>());
			boolean usePrivateCryptoKey = options.get(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY, false);

			// batchSqlInfo is passed as a DWSqlInfo, so the same reflective write-back stores the
			// encrypted SQL into it.
			final String newSql =applyCryptoIfPresent(batchSqlInfo,() ->encryptColumnNameSet.size() != 0,
					() -> SqlColumnCryptoUtil.applyEncryptToInsertOrUpdate(sql, encryptColumnNameSet, usePrivateCryptoKey));

			//log
			logSqlExecutingInfo(options, batchSqlInfo);

			QueryRunner queryRunner = this.getQueryRunner(options);
			// Batches always use the plain QueryRunner.batch call, with no timeout branch, and
			// every parameter row shares the single rewritten statement.
			batchResult = queryRunner.batch(newSql, batchSqlInfo.getBatchParameters());

		} catch (NoSuchAlgorithmException | UnsupportedEncodingException
				| JSQLParserException | NoSuchFieldException
				| SecurityException | IllegalArgumentException | IllegalAccessException e) {
			logStackTrace(e);
			throw new ExecuteException(e);

		} catch (SQLException sqlException) {
			logStackTrace(sqlException);
			sqlException = DWDaoExceptionHandler.handle(this.properties, sqlException);
			throw new ExecuteException(sqlException);
		}

	    return batchResult;
	}

	protected List<Map<String, Object>> innerInsert(DWSqlInfo sqlInfo, IDWSQLOptions options) {

		if(options == null) {
			options = DWDataSetOperationOptionBuilder.createDefaultOption();
		}

		try {

			/* ====================================
			// using sql parser to implement
			==================================== */
			//set data to encrypt
			String sql = sqlInfo.getSql();
			Set<String> encryptColumnNameSet = options.get(DWSQLOptionsBuilder.OPTION_ENCRYPT, new HashSet<>());
			boolean usePrivateCryptoKey = options.get(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY, false);

			final String newSql =applyCryptoIfPresent(sqlInfo,() ->encryptColumnNameSet.size() != 0,
					() -> SqlColumnCryptoUtil.applyEncryptToInsertOrUpdate(sql, encryptColumnNameSet, usePrivateCryptoKey));

			//log
			logSqlExecutingInfo(options, sqlInfo);

			QueryRunner queryRunner = this.getQueryRunner(options);
			// dbutils insert hands the generated keys to MapListHandler, so the result is one map
			// per generated-key row rather than an update count.
			return queryRunner.insert(newSql, new MapListHandler(), sqlInfo.getParameters());

		} catch (NoSuchAlgorithmException | UnsupportedEncodingException
				| JSQLParserException | NoSuchFieldException
				| SecurityException | IllegalArgumentException | IllegalAccessException e) {
			logStackTrace(e);
			throw new ExecuteException(e);

		} catch (SQLException sqlException) {
			logStackTrace(sqlException);
			sqlException = DWDaoExceptionHandler.handle(properties, sqlException);
			throw new ExecuteException(sqlException);
		}
	}

	protected List<Map<String, Object>> innerInsertBatch(DWBatchDataRowSqlInfo batchSqlInfo, IDWSQLOptions options) {

		// Stays an empty list unless insertBatch returns; on failure an exception is thrown
		// instead.
		List<Map<String, Object>> insertRow = new ArrayList<>();

		if(options == null) {
			options = DWDataSetOperationOptionBuilder.createDefaultOption();
		}

		try {

			/* ====================================
			// using sql parser to implement
			==================================== */
			//set data to encrypt
			String sql = batchSqlInfo.getSql();
			Set<String> encryptColumnNameSet = options.get(DWSQLOptionsBuilder.OPTION_ENCRYPT, new HashSet<>());
			boolean usePrivateCryptoKey = options.get(DWSQLOptionsBuilder.OPTION_USE_PRIVATE_CRYPTO_KEY, false);

			final String newSql =applyCryptoIfPresent(batchSqlInfo,() ->encryptColumnNameSet.size() != 0,
					() -> SqlColumnCryptoUtil.applyEncryptToInsertOrUpdate(sql, encryptColumnNameSet, usePrivateCryptoKey));

			//log
			logSqlExecutingInfo(options, batchSqlInfo);

			QueryRunner queryRunner = this.getQueryRunner(options);
			// Generated keys from all rows of the batch come back together as one list of maps.
			insertRow = queryRunner.insertBatch(newSql, new MapListHandler(), batchSqlInfo.getBatchParameters());

		} catch (NoSuchAlgorithmException | UnsupportedEncodingException
				| JSQLParserException | NoSuchFieldException
				| SecurityException | IllegalArgumentException | IllegalAccessException e) {
			logStackTrace(e);
			throw new ExecuteException(e);

		} catch (SQLException sqlException) {
			logStackTrace(sqlException);
			sqlException = DWDaoExceptionHandler.handle(properties, sqlException);
			throw new ExecuteException(sqlException);
		}

		return insertRow;
	}

	protected void logStackTrace(Throwable throwable) {

		// The trace is printed into a string so the whole stack is written as a single error log
		// entry.
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace( printWriter );

		log.error(stringWriter.toString());
	}

	protected void logSqlExecutingInfo(IDWSQLOptions option, DWSqlInfo sqlInfo) {

		StringBuilder parameterInfo = new StringBuilder();
		int seq = 0;

		// Each parameter is rendered as value(Type). For parameters {5, null} the text is
		// "5(Integer), null(Unknown)", because appending null writes "null" and the null branch
		// then adds "(Unknown)".
		Object[] parameters = sqlInfo.getParameters();
		int count = parameters.length;
		for(Object p : parameters) {
			parameterInfo.append(p);

			if(p == null) {
				parameterInfo.append("(Unknown)");

			} else {
				parameterInfo.append("(").append(p.getClass().getSimpleName()).append(")");
			}

 			// Pre-increment compares the running position with the total, so no separator follows
 			// the last parameter.
 			if(++seq != count) {
				parameterInfo.append(", ");
			}
		}

		// The parameter text is built even when debug is off, but it is only written out here.
		if(log.isDebugEnabled()) {
			log.debug("[SQL.statement]" + sqlInfo.getSql());
			log.debug("[SQL.params]" + parameterInfo.toString());
		}
		
		//add sql log information to operate log
		operateSqlLogCollector(option,sqlInfo.getSql(),parameters);
	}

	protected void logSqlExecutingInfo(IDWSQLOptions option,DWBatchDataRowSqlInfo batchSqlInfo) {

		StringBuilder parameterInfo = new StringBuilder();

		// Rows are rendered one after another with no separator between them. For rows [1,"a"] and
		// [2,null] the text is "[row=1]1(Integer), a(String)[row=2]2(Integer), null(Unknown)".
		List<List<Object>> batchRowParameters = batchSqlInfo.getBatchParametersAsList();

		// Flattens every row's values in order, giving [1,"a",2,null] for the example above, so
		// the operate log records one statement with a single parameter list.
		List<Object> totalParameters=new ArrayList<>(); //后续添加到操作日志的sql信息内

		int rowNo = 1;
		for(List<Object> batchRowParameter : batchRowParameters) {
			// The position counter resets per row, so separators are placed within a row only.
			int seq = 0;
			int count = batchRowParameter.size();
			parameterInfo.append("[row=" + rowNo + "]");
			for(Object p : batchRowParameter) {
				totalParameters.add(p);
				parameterInfo.append(p);
				if(p == null) {
					parameterInfo.append("(Unknown)");
				}else {
					parameterInfo.append("(").append(p.getClass().getSimpleName()).append(")");
				}
				if(++seq != count) {
					parameterInfo.append(", ");
				}
			}
			rowNo++;
		}

		if(log.isDebugEnabled()) {
			log.debug("[SQL.statement]" + batchSqlInfo.getSql());
			log.debug("[SQL.params]" + parameterInfo.toString());
		}

		//add Batch sql log information to operate log
		operateSqlLogCollector(option,batchSqlInfo.getSql(),totalParameters.toArray());
	}

	/**
	 * 设置sql操作记录的日志rootMap
	 * @param sql sql语句 形如：SELECT * FROM table
	 * @param params  sql的参数列表 形如 new Object[]{o1,o2,o3}
	 */
	@SuppressWarnings("unchecked")
	private void operateSqlLogCollector(IDWSQLOptions dwSqlOption, String sql, Object... params){

		boolean mergedLogBasicEnabled = false; //当前线程请求是否开启日志记录
		boolean mergedLogSqlEnabled = false;  //当前线程请求是否开启sql日志记录
		// The provider bean is fetched from the Spring context on every call, and its map belongs
		// to the current request and is changed in place below.
		DaoRequestContextProvider requestContextProvider = (DaoRequestContextProvider) SpringContextUtils.getBean("daoRequestContextProvider");
		Map<String, Object> operateLogMap = requestContextProvider.getOperateLog();
		// Both switch keys must be present and hold Boolean values before the casts below; an
		// empty map or a missing key ends collection silently.
		if(MapUtils.isEmpty(operateLogMap) || !operateLogMap.containsKey("isLogRecord") || !operateLogMap.containsKey("isLogSqlRecord")){
			//操作日志记录Map为空或缺少日志开关时，直接返回
			return;
		}

		mergedLogBasicEnabled = (boolean) operateLogMap.get("isLogRecord");
		mergedLogSqlEnabled = (boolean) operateLogMap.get("isLogSqlRecord");

		// Both request-level switches must be true; either false skips collection, with only a
		// debug trace.
		if(!mergedLogBasicEnabled || !mergedLogSqlEnabled){
			//请求没有同时开启基本日志记录和 sql日志记录，则不进行sql日志操作的收集
			if (log.isDebugEnabled()) {
				log.debug(String.format("mergedLogBasicEnabled=%b mergedLogSqlEnabled=%b ", mergedLogBasicEnabled, mergedLogSqlEnabled));
			}
			return;
		}

		boolean dataSetOptionLogSqlEnabled = false; //判断是否收集本次sql日志
		boolean daoOptionValueOfOperateLogEnabled = true; //当次dao操作中DWSQLOptionsBuilder.OPTION_LOG_OPERATION_ENABLED的值
		// The per-call option can turn collection off. When the option is absent it counts as
		// true, and with no options at all collection also proceeds.
		if(dwSqlOption!=null ) {
			daoOptionValueOfOperateLogEnabled = BooleanUtils.toBooleanDefaultIfNull((Boolean) dwSqlOption.get(DWSQLOptionsBuilder.OPTION_LOG_OPERATION_ENABLED), true);
			dataSetOptionLogSqlEnabled = daoOptionValueOfOperateLogEnabled;
		}else{
			dataSetOptionLogSqlEnabled = true; //没有dao选项时默认收集
		}

		if(dataSetOptionLogSqlEnabled){
			//需要收集本次sql操作的信息,收集信息为 sql,sql参数
			Map<String, Object> currentSqlMap = new HashMap<>();
			currentSqlMap.put("statement",sql);
			// Arrays.asList wraps the parameter array instead of copying it; the batch path passes
			// a freshly built array.
			currentSqlMap.put("parameters",Arrays.asList(params));
			/*
				结构为
			  "sqlMap": {
				1: {
				  "statement": "select * from table",
				  "parameters": [p1, p2]
				}
			  },
			 */
			Map<Integer, Object> logRecordSqlMap = (Map<Integer, Object>) operateLogMap.get("sqlMap");
			if(MapUtils.isNotEmpty(logRecordSqlMap)){
				// Keys continue from the current size. With entries 1 and 2 already stored, this
				// statement goes in under key 3.
				logRecordSqlMap.put(logRecordSqlMap.size()+1,currentSqlMap);
			}else{
				//本次请求尚未收集到sql信息，新建sqlMap
				logRecordSqlMap = new HashMap<>();
				logRecordSqlMap.put(1,currentSqlMap);
				operateLogMap.put("sqlMap",logRecordSqlMap);
			}
		}

		if (log.isDebugEnabled()) {
			log.debug(String.format("dataSetOptionLogSqlEnabled=%b (mergedLogBasicEnabled=%b, mergedLogSqlEnabled=%b, daoOptionValueOfOperateLogEnabled=%s !)",dataSetOptionLogSqlEnabled,mergedLogBasicEnabled,mergedLogSqlEnabled,daoOptionValueOfOperateLogEnabled));
		}
	}

	private String applyCryptoIfPresent(DWSqlInfo sqlInfo, BooleanSupplier condition, SqlColumnCryptoOperation sqlColumnCryptoOperation) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException, NoSuchAlgorithmException, UnsupportedEncodingException, JSQLParserException {
		// When the condition is false the SQL is returned unchanged, and neither the operation nor
		// any reflection runs.
		if (!condition.getAsBoolean()) {
			return sqlInfo.getSql();
		}
		final String newSql = sqlColumnCryptoOperation.applyToSql();
		// write the rewritten sql back into the private field of the sql info
		Field sqlField = DWSqlInfo.class.getDeclaredField("sql");
		sqlField.setAccessible(true);
		sqlField.set(sqlInfo, newSql);
		return newSql;
	}
}
