/*
 * Drives a Spring PlatformTransactionManager and keeps a per-thread stack of the TransactionStatus
 * objects returned by begin, so nested begins pair with commit or rollback in last-in, first-out
 * order. begin copies the default definition, optionally overrides propagation and isolation, and
 * pushes the new status. commit, rollback, setRollbackOnly, getStatus and getTransactionStatus all
 * work on the top of the calling thread's stack, and return early or report no transaction when it
 * is empty. A status leaves the stack only once Spring reports it completed.
 */
package com.peldelia.common.transaction.impl;

import com.allavan.common.transaction.ITransactionDefinition;
import com.peldelia.ext.common.transaction.IExtendedTransactionManager;

import java.util.Stack;

import javax.transaction.SystemException;

import org.springframework.transaction.NoTransactionException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.jta.JtaTransactionObject;
import org.springframework.transaction.support.DefaultTransactionStatus;

/**
 * ClassName:DefaultTransactionManager <br/>
 * Function: 事务管理器的默认实现. <br/>
 * 
 */
public class DefaultTransactionManager implements IExtendedTransactionManager {

    private PlatformTransactionManager manager;

    /**
     * Template for every begin; never null, because the constructor substitutes a fresh
     * DefaultTransactionDefinition for a null argument.
     */
    private ITransactionDefinition default_definition;

    public DefaultTransactionManager(PlatformTransactionManager manager) {
        this(manager, null);
    }

    public DefaultTransactionManager(PlatformTransactionManager manager, ITransactionDefinition definition) {
        this.manager = manager;
        this.default_definition = definition == null ? new DefaultTransactionDefinition() : definition;
    }

    /**
     * Each thread gets its own empty stack, so concurrent threads nest transactions independently.
     */
    private ThreadLocal<Stack<TransactionStatus>> statusStack = new ThreadLocal<Stack<TransactionStatus>>() {
        protected synchronized Stack<TransactionStatus> initialValue() {
            return new Stack<TransactionStatus>();
        }
    };

    /**
     * (non-Javadoc)
     * 
     * @see com.allavan.common.transaction.ITransactionManager#begin()
     */
    public void begin(int... attrs) {
        // Arguments are read positionally: the first is propagation, the second isolation. The
        // assert only fires with assertions enabled; otherwise any extra values are ignored.
        assert (attrs.length <= 2);
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition(default_definition);
        // The wrapper above shares the default's Spring object; the clone is what keeps the
        // overrides below out of default_definition. For example, begin(3) changes propagation on
        // the clone only.
        DefaultTransactionDefinition cloneDefine = (DefaultTransactionDefinition) definition.clone();
        if (attrs.length > 0) {
            cloneDefine.setPropagationBehavior(attrs[0]);
        }
        if (attrs.length > 1) {
            cloneDefine.setIsolationLevel(attrs[1]);
        }
        TransactionStatus status = manager.getTransaction(cloneDefine);
        statusStack.get().push(status);
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.allavan.common.transaction.ITransactionManager#commit()
     */
    public void commit() {
        // Committing with nothing begun on this thread is silently ignored.
        if (statusStack.get().isEmpty())
            return;
        TransactionStatus status = statusStack.get().peek();
        boolean globalRollbackOnly = false;
        try {
            // The status must be a DefaultTransactionStatus for the global rollback check below.
            DefaultTransactionStatus st = (DefaultTransactionStatus) status;

            // A transaction already marked rollback-only on the shared resource is rolled back
            // instead of committed, and the flag is kept so the caller is told after cleanup.
            if (st.isGlobalRollbackOnly()) {
                globalRollbackOnly = true;
                manager.rollback(st);
            } else {
                manager.commit(st);
            }
        } finally {
            // Popping only completed statuses means a commit that fails before completing stays on
            // the stack, so a following rollback acts on the same status.
            if (status.isCompleted()) {
                statusStack.get().pop();
            }
        }

        // Covers both a local mark, which Spring's commit itself turns into a rollback, and the
        // global case above, so a commit that ended as a rollback is never silent.
        if (status.isRollbackOnly() || globalRollbackOnly) {
            throw new IllegalStateException("Transaction rolled back because it has been marked as rollback-only");
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.allavan.common.transaction.ITransactionManager#rollback()
     */
    public void rollback() {
        if (statusStack.get().isEmpty())
            return;
        TransactionStatus status = statusStack.get().peek();
        try {
            manager.rollback(status);
        } finally {
            // Same rule as commit: an incomplete status stays on top for another attempt.
            if (status.isCompleted()) {
                statusStack.get().pop();
            }
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.allavan.common.transaction.ITransactionManager#setRollbackOnly()
     */
    public void setRollbackOnly() {
        if (statusStack.get().isEmpty())
            return;
        DefaultTransactionStatus status = (DefaultTransactionStatus) statusStack.get().peek();
        // For JTA the flag is set on the UserTransaction itself, and only when JTA reports an
        // existing transaction. JTA's IllegalStateException and SystemException are translated to
        // Spring's exception types.
        if (status.getTransaction() instanceof JtaTransactionObject) {
            JtaTransactionObject txObject = (JtaTransactionObject) status.getTransaction();
            try {
                if (txObject.getUserTransaction().getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION) {
                    txObject.getUserTransaction().setRollbackOnly();
                }
            } catch (IllegalStateException ex) {
                throw new NoTransactionException("No active JTA transaction");
            } catch (SystemException ex) {
                throw new TransactionSystemException("JTA failure on setRollbackOnly", ex);
            }
        } else {
            // Outside JTA only the status's local flag is set, which commit later turns into a
            // rollback and an IllegalStateException.
            status.setRollbackOnly();
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.allavan.common.transaction.ITransactionManager#getStatus()
     */
    public Status getStatus() {
        if (statusStack.get().isEmpty())
            return Status.STATUS_NO_TRANSACTION;
        DefaultTransactionStatus status = (DefaultTransactionStatus) statusStack.get().peek();
        if (status == null)
            return Status.STATUS_NO_TRANSACTION;
        if (!status.hasTransaction())
            return Status.STATUS_NO_TRANSACTION;
        // Check order matters: a completed status that was also marked rollback-only reports
        // COMPLETED.
        if (status.isCompleted())
            return Status.STATUS_COMPLETED;
        if (status.isRollbackOnly())
            return Status.STATUS_MARKED_ROLLBACK;
        return Status.STATUS_ACTIVE;
    }

    /**
     * 返回指定的数据库的状态
     */
    public TransactionStatus getTransactionStatus(String dsName) {
        // The name is not used; this returns the thread's current top status, or null when nothing
        // was begun.
        Stack<TransactionStatus> stack = statusStack.get();
        if (stack != null && stack.size() > 0) {
            return statusStack.get().peek();
        } else {
            return null;
        }
    }
   
}
