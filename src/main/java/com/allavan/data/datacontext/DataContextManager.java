/*
 * Gives each thread its own manager, created on that thread's first call to current, and holding
 * that thread's context stack. getDefaultContext returns the top of that stack.
 */
package com.allavan.data.datacontext;

/**
 * 每个线程一个的数据上下文管理器
 */
public class DataContextManager {

	private static final ThreadLocal<DataContextManager> CURRENT = new ThreadLocal<DataContextManager>() {
		protected DataContextManager initialValue() {
			return new DataContextManager();
		}
	};

	private final ContextStack contextStack = new ContextStack();

	/**
	 * @return 当前线程的管理器
	 */
	public static DataContextManager current() {
		return CURRENT.get();
	}

	public ContextStack getContextStack() {
		return contextStack;
	}

	/**
	 * @return 当前调用的上下文，即上下文栈栈顶，栈为空时为null
	 */
	public IDataContext getDefaultContext() {
		return contextStack.peek();
	}
}
