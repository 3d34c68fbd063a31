/*
 * LIFO stack of data contexts backed by a list whose last element is the top. pop and peek return
 * null when empty. After pushing A then B, get(0) is A and peek is B.
 */
package com.allavan.data.datacontext;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前线程的数据上下文栈，栈顶为最后压入的上下文
 */
public class ContextStack {

	private final List<IDataContext> contexts = new ArrayList<IDataContext>();

	public void push(IDataContext context) {
		contexts.add(context);
	}

	/**
	 * 弹出栈顶上下文，栈为空时返回null
	 */
	public IDataContext pop() {
		return contexts.isEmpty() ? null : contexts.remove(contexts.size() - 1);
	}

	/**
	 * 取栈顶上下文，栈为空时返回null
	 */
	public IDataContext peek() {
		return contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
	}

	/**
	 * @param index 0为栈底
	 */
	public IDataContext get(int index) {
		// An index outside 0 to size()-1 throws IndexOutOfBoundsException from the list.
		return contexts.get(index);
	}

	public int size() {
		return contexts.size();
	}
}
