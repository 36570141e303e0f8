package com.obnenia.component.dao.api;

import java.util.Properties;

/**
 * Supplies DAO settings such as Seata switch, appId, layered values, tenant column names and SQL
 * tenant tags, keyed by data source or tenant sid.
 */
public interface  DaoConfigProvider {

    /**
     * Name under which an implementation is expected to be registered as a bean.
     */
    String BEAN_NAME = "daoConfigProvider";
    /**
    * 获取是否开启seata的开关，默认为null，默认走seata配置，为true或false时，优先走这个设置
    * @return
    */
    String getSeataEnabled(String dataSourceName);
    /**
    * 获取全局的appId，会优先于自己项目config中的
    * @return
    */
    String getAppId(String tenantSid);
    /**
    * 获取与当前模块无关的全局level变量,key是对应的层级key
     **/
    String getModuleLayerValue(String moduleLayerId, String layerId, String layerValue);
    /**
    * 获取与当前模块无关的全局level变量,key是对应的层级key
     **/
    String getModuleLayerValue(String moduleLayerId, String layerId, String layerValue, String defaultValue);
    /**
    * 获取整个模块所有层级的变量
     **/
    Properties getModuleLayerProperties(String tenantSid,String layerId);
    /**
    * 获取某个层级的某个值
     **/
    String getApplicationLayerValue(String tenantSid, String layerId);
    /**
    * 获取某个层级的某个值
     **/
    String getApplicationLayerValue(String tenantSid,String layerId, String defaultValue);
    /**
    * 获取所有层级的变量
     **/
    Properties getApplicationLayerProperties(String tenantSid);

    /**
    * 租户是否开启
     **/
    boolean isTenantenabled();
    /**
    * config 的一级key中存放IAM种的租户sidKey
    * @return
    */
    String getIAMTenantSidKey();

    /**
    * config 的一级key中存放租户动态数据源的字段名
     * @return
     */
    String getTenantColumnName(); //获得默认的TenantSid列的名称
    /**
    * config 的一级key中存放租户动态数据源的字段名
    * @return
    */
    String getTenantTagByColumnName();
    /**
    * dao 和公共层 在sql的字段中存放租户动态数据源的<key,value>中的key
     * @return
     */
    String getSqlTenantNameTag();
    /**
    * dao 和公共层 在sql的字段中存放租户动态数据源的<key,value>中的value
     * @return
     */
    String getSqlTenantValueTag();

    /**
    * dao 和公共层 不带有租户的数据库数据流程所用的标记
     * @return
     */
    String getTenantIgnoreTagByColumnName();
    /**
     * dao 和公共层 在sql的字段中存放租户动态数据源的<key,value>中的key
     * @return
     */
    String getSqlIgnoreTenantNameTag();
    /**
     * dao 和公共层 在sql的字段中存放租户动态数据源的<key,value>中的value
     * @return
     */
    String getSqlIgnoreTenantValueTag();
    /**
     * 数据库加解密是否使用公用密钥
     * */

    String dbUseGlobalCryptoKey();
}
