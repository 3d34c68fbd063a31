/*
 * Builds one DataSourceTransactionManagerProvider per alias in DataSourceCache and exposes the
 * resulting managers as a single composite transaction manager. configure must come before
 * afterPropertiesSet, which fills the list of managers and the alias-to-index map. The composite
 * was built with references to those same collections, so it sees entries added after its
 * construction. begin, commit and rollback run every manager in a per-thread order and reverse
 * that order after each call, so managers finish in the reverse of the order they began. Failures
 * are gathered and rethrown together only after all managers have run.
 */
package com.peldelia.common.transaction.impl.datasource;

import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.mbean.TxManagerConfigModel;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.common.connection.datasource.DataSourceCache;
import com.peldelia.ext.common.transaction.IExtendedTransactionManager;
import com.peldelia.ext.common.transaction.ITransactionManagerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.TransactionStatus;

/**
 * ClassName:DataSourceTransactionManagerSetProvider <br/>
 * Function: 数据源transaction provider 实现，如果要根据get方法动态返回指定数据库的状态 <br/>
 */
public class DataSourceTransactionManagerSetProvider implements ITransactionManagerProvider {
    /**
     * Stays null until configure receives a non-null group; afterPropertiesSet dereferences it,
     * and a null argument keeps the previous group.
     */
    private TxManagerConfigModel.TxManagerConfigGroup configGroup;

    /**
     * Holds only managers whose data source resolved, so its size can be smaller than the alias
     * count.
     */
    private List<ITransactionManager> txManagerSet = new ArrayList<ITransactionManager>();

    private Map<String, Integer> dsNameIndexes = new HashMap<String, Integer>();

    /**
     * The composite holds these two collections by reference, not as copies.
     */
    private DataSourceTransactionManagerSet txManager = new DataSourceTransactionManagerSet(txManagerSet,
            dsNameIndexes);

    public void configure(TxManagerConfigModel.TxManagerConfigGroup configGroup) {
        if (configGroup != null) {
            this.configGroup = configGroup;
        }

    }

    public void afterPropertiesSet() {
        String[] aliasArray = DataSourceCache.toAliasArray();
        for (String alias : aliasArray) {
            // One group object is reused and overwritten for each alias, so after the loop its
            // data source name is the last alias.
            configGroup.setDataSourceName(alias);
            DataSourceTransactionManagerProvider provider = new DataSourceTransactionManagerProvider();
            provider.configure(configGroup);
            provider.afterPropertiesSet();
            ITransactionManager manager = provider.getTransactionManager();
            if (manager != null) {
                txManagerSet.add(manager);
                // index into txManagerSet, which skips aliases without a manager
                dsNameIndexes.put(alias, txManagerSet.size() - 1);
            }
        }
    }

    public ITransactionManager getTransactionManager() {
        return txManager;
    }

    /**
     * Composite over the managers collected by afterPropertiesSet; each call fans out to every
     * member.
     */
    private static class DataSourceTransactionManagerSet implements IExtendedTransactionManager {
        private final Logger logger = TraceLoggerFactory.getLogger(DataSourceTransactionManagerSet.class);

        private List<ITransactionManager> txManagerSet = null;

        private Map<String, Integer> dsNameIndexes = null;

        /**
         * Unset for a thread until its first reverse, so a thread's first call uses list order
         * 0..n-1.
         */
        private ThreadLocal<int[]> txActionSequence = new ThreadLocal<int[]>();

        public DataSourceTransactionManagerSet(List<ITransactionManager> txManagerSet,
                Map<String, Integer> dsNameIndexes) {
            super();
            this.txManagerSet = txManagerSet;
            this.dsNameIndexes = dsNameIndexes;
        }

        /**
         * The identity order is built fresh while nothing is stored. Once reverse stores an array,
         * its length stays fixed even if the list later grows.
         */
        private int[] getTxActionSequence() {
            int[] sequence = txActionSequence.get();
            if (sequence == null) {
                sequence = new int[txManagerSet.size()];
                for (int i = 0; i < sequence.length; i++) {
                    sequence[i] = i;
                }
            }

            return sequence;
        }

        /**
         * With three managers: begin runs 0,1,2 and stores [2,1,0]; commit then runs 2,1,0 and
         * stores [0,1,2] again, restoring nested order.
         */
        private void reverse() {
            int[] sequence = getTxActionSequence();
            int[] reversed = new int[sequence.length];
            for (int i = 0; i < sequence.length; i++) {
                reversed[i] = sequence[sequence.length - 1 - i];
            }
            txActionSequence.set(reversed);
        }

        public void begin(int... transactionAttributes) {
            StringBuffer exception = new StringBuffer();
            int[] sequence = getTxActionSequence();
            for (int i = 0; i < sequence.length; i++) {
                ITransactionManager txManager = txManagerSet.get(sequence[i]);

                try {
                    txManager.begin(transactionAttributes);
                } catch (Throwable e) {
                    // Here i is the loop position, not the list index. One failure does not stop
                    // the remaining managers, and the order is still reversed before the combined
                    // exception is thrown.
                    exception.append("\nTxManager " + i + " has exception:" + e);
                }
            }
            reverse();
            if (exception.length() > 0) {
                throw new RuntimeException(exception.toString());
            }
        }

        public void commit() {
            StringBuffer exception = new StringBuffer();
            int[] sequence = getTxActionSequence();
            for (int i = 0; i < sequence.length; i++) {
                ITransactionManager txManager = txManagerSet.get(sequence[i]);
                try {
                    txManager.commit();
                } catch (Throwable e) {
                    exception.append("\nTxManager " + i + " has exception:" + e);
                }
            }

            reverse();
            if (exception.length() > 0) {
                throw new RuntimeException(exception.toString());
            }
        }

        public void rollback() {
            StringBuffer exception = new StringBuffer();
            int[] sequence = getTxActionSequence();
            for (int i = 0; i < sequence.length; i++) {
                ITransactionManager txManager = txManagerSet.get(sequence[i]);

                try {
                    txManager.rollback();
                } catch (Throwable e) {
                    exception.append("\nTxManager " + i + " has exception:" + e);
                }
            }
            reverse();

            if (exception.length() > 0) {
                throw new RuntimeException(exception.toString());
            }
        }

        /**
         * An empty set throws UnsupportedOperationException; otherwise the first manager's status
         * stands for all of them.
         */
        public Status getStatus() {
            // 由于数据源管理器彼此独立，即使一个状态不对，其它事务管理器的状态
            // 不对不影响事务其行为
            // 目前返回其中的一个
            if (txManagerSet.size() == 0) {
                throw new UnsupportedOperationException(
                        "cannot get status,because no DataSourceTransactionManager!");
            }
            return txManagerSet.iterator().next().getStatus();
        }

        /**
         * Unlike begin and commit, this follows list order and stops at the first failure,
         * wrapping it in a RuntimeException.
         */
        public void setRollbackOnly() {
            Iterator iter = txManagerSet.iterator();
            while (iter.hasNext()) {
                ITransactionManager txManager = (ITransactionManager) iter.next();
                try {
                    txManager.setRollbackOnly();
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * 根据数据源名称来获取指定数据库的transaction状态
         */
        public TransactionStatus getTransactionStatus(String dsName) {        	
        	// Aliases whose data source did not resolve, and unknown names, have no index and
        	// yield null. Otherwise the call goes to that alias's manager, which must be an
        	// IExtendedTransactionManager.
        	Integer  index = dsNameIndexes.get(dsName);
        	if(index == null) 
        		return null;
        	else {
        		return ((IExtendedTransactionManager)txManagerSet.get(index)).getTransactionStatus(dsName);
        	}
        }
    }

}
