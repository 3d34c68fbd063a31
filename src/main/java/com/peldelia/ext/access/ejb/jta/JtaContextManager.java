/*
 * Gives each thread its own flag, created on the first current() call and starting false,
 * recording whether that thread's work runs inside a JTA transaction.
 */
package com.peldelia.ext.access.ejb.jta;

/**
 * 当前线程的JTA上下文：标记调用是否运行在容器管理的JTA事务之内
 */
public class JtaContextManager {

	/**
	 * 调用输入中表示是否在JTA事务内执行的属性名
	 */
	public static final String PRO_WITHIN_JTA = "PRO_WITHIN_JTA";

	/**
	 * The instance lives as long as the thread, so a pooled thread keeps its last value until it
	 * is set again.
	 */
	private static final ThreadLocal<JtaContextManager> CURRENT = ThreadLocal.withInitial(JtaContextManager::new);

	private boolean withinJta;

	public static JtaContextManager current() {
		return CURRENT.get();
	}

	public boolean isWithinJta() {
		return withinJta;
	}

	public void setWithinJta(boolean withinJta) {
		this.withinJta = withinJta;
	}
}
