package com.peldelia.common.connection.impl.datasource;

/**
 * 数据源代理的基类：日志输出、登录超时、父日志与包装相关的方法由Spring的AbstractDataSource提供，
 * 子类只需提供连接。
 */
public abstract class AbstractDataSource extends org.springframework.jdbc.datasource.AbstractDataSource {
}
