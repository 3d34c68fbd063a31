/*
 * Holds the DAS module settings: an optional HibernateItem plus top-level values. Unset values
 * keep their defaults: hibernateItem null, poolSize 0, lobTempDir null, throwException false, and
 * RSLimit and logRSCount -1.
 */
package com.allavan.das.entity.mbean;

/**
 * DAS模块的配置模型。
 */
public class DASConfigModel {

	/**
	 * Hibernate组的配置；批量与抓取大小未配置时为-1，由处理器取缺省值。
	 */
	public static class HibernateItem {

		/**
		 * This flag and the other boolean flags stay false until set.
		 */
		private boolean showSql;

		private boolean useScrollableResultSet;

		private int batchSize = -1;

		private boolean generateStatistics;

		private int fetchSize = -1;

		public boolean isShowSql() {
			return showSql;
		}

		public void setShowSql(boolean showSql) {
			this.showSql = showSql;
		}

		public boolean isUseScrollableResultSet() {
			return useScrollableResultSet;
		}

		public void setUseScrollableResultSet(boolean useScrollableResultSet) {
			this.useScrollableResultSet = useScrollableResultSet;
		}

		public int getBatchSize() {
			return batchSize;
		}

		public void setBatchSize(int batchSize) {
			this.batchSize = batchSize;
		}

		public boolean isGenerateStatistics() {
			return generateStatistics;
		}

		public void setGenerateStatistics(boolean generateStatistics) {
			this.generateStatistics = generateStatistics;
		}

		public int getFetchSize() {
			return fetchSize;
		}

		public void setFetchSize(int fetchSize) {
			this.fetchSize = fetchSize;
		}
	}

	/**
	 * Null until setHibernateItem is called.
	 */
	private HibernateItem hibernateItem;

	private int poolSize;

	private String lobTempDir;

	private boolean throwException;

	/**
	 * Starts at -1, as does logRSCount, so an unset value stays distinguishable from 0.
	 */
	private int RSLimit = -1;

	private int logRSCount = -1;

	public HibernateItem getHibernateItem() {
		return hibernateItem;
	}

	public void setHibernateItem(HibernateItem hibernateItem) {
		this.hibernateItem = hibernateItem;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public String getLobTempDir() {
		return lobTempDir;
	}

	public void setLobTempDir(String lobTempDir) {
		this.lobTempDir = lobTempDir;
	}

	public boolean isThrowException() {
		return throwException;
	}

	public void setThrowException(boolean throwException) {
		this.throwException = throwException;
	}

	public int getRSLimit() {
		return RSLimit;
	}

	public void setRSLimit(int limit) {
		RSLimit = limit;
	}

	public int getLogRSCount() {
		return logRSCount;
	}

	public void setLogRSCount(int logRSCount) {
		this.logRSCount = logRSCount;
	}
}
