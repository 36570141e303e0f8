package com.obnenia.component.dao.api;

import java.util.Map;

/**
 * Gives the DAO the context of the current request. The host implements it and registers it as
 * the bean named "daoRequestContextProvider".
 */
public interface DaoRequestContextProvider {

    /**
     * The operate log of the current request: the switches "isLogRecord" and "isLogSqlRecord",
     * and the collected statements under "sqlMap".
     */
    Map<String, Object> getOperateLog();
}
