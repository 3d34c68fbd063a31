/*
 * Keeps a per-thread stack of service contexts so nested service calls each see their own, the
 * innermost on top. push creates the thread's stack lazily, while peek and pop return null on an
 * absent or empty stack instead of throwing. Each push needs a matching pop, or contexts stay on
 * the thread's stack.
 */
package com.peldelia.ext.sca.host;

import java.util.Stack;

public class ServiceContextManager {

    /**
     * One stack per thread, created on that thread's first push.
     */
    private static ThreadLocal<Stack<IServiceContext>> serviceContextStack = new ThreadLocal<Stack<IServiceContext>>();

    public static IServiceContext getCurrentServiceContext() {
        IServiceContext serviceContext = null;
        Stack<IServiceContext> stack = serviceContextStack.get();
        if (stack != null && !stack.isEmpty()) {
            serviceContext = stack.peek();
        }
        return serviceContext;
    }

    public static void pushServiceContext(IServiceContext serviceContext) {
        Stack<IServiceContext> stack = serviceContextStack.get();
        if (stack == null) {
            stack = new Stack<IServiceContext>();
            serviceContextStack.set(stack);
        }
        stack.push(serviceContext);
    }

    public static IServiceContext popServiceContext() {
        IServiceContext serviceContext = null;
        Stack<IServiceContext> stack = serviceContextStack.get();
        if (stack != null && !stack.isEmpty()) {
            serviceContext = stack.pop();
        }
        return serviceContext;
    }
}
