package com.peldelia.ext.common.logging;

/**
 * Holds one EngineLogger per engine area. Every field stays null until set, and a null field makes
 * EngineLoggerHolders fetch a new logger from LoggerFactory. Instances are kept on the top frame
 * of the data context stack, so loggers are reused within that frame and not shared across frames.
 * Setters accept any value, including null, which forces a new lookup on the next call.
 */
public class EngineLoggerHolder {

	private EngineLogger pageflowEngineLogger;

	private EngineLogger bizlogicEngineLogger;

	private EngineLogger serviceEngineLogger;

	private EngineLogger sqlEngineLogger;

	private EngineLogger engineHandlerEngineLogger;

	private EngineLogger uploadFileEngineLogger;

	private EngineLogger webServiceEngineLogger;

	/* Default constructor of the EngineLoggerHolder. */
	public EngineLoggerHolder() {
	}

	/**
	 * Gets the pageflowEngineLogger.
	 * 
	 * @return the pageflowEngineLogger
	 */
	public EngineLogger getPageflowEngineLogger() {
		return pageflowEngineLogger;
	}

	/**
	 * Sets the pageflowEngineLogger.
	 * 
	 * @param pageflowEngineLogger
	 *            the pageflowEngineLogger to set.
	 */
	public void setPageflowEngineLogger(EngineLogger pageflowEngineLogger) {
		this.pageflowEngineLogger = pageflowEngineLogger;
	}

	/**
	 * Gets the bizlogicEngineLogger.
	 * 
	 * @return the bizlogicEngineLogger
	 */
	public EngineLogger getBizlogicEngineLogger() {
		return bizlogicEngineLogger;
	}

	/**
	 * Sets the bizlogicEngineLogger.
	 * 
	 * @param bizlogicEngineLogger
	 *            the bizlogicEngineLogger to set.
	 */
	public void setBizlogicEngineLogger(EngineLogger bizlogicEngineLogger) {
		this.bizlogicEngineLogger = bizlogicEngineLogger;
	}

	/**
	 * Gets the serviceEngineLogger.
	 * 
	 * @return the serviceEngineLogger
	 */
	public EngineLogger getServiceEngineLogger() {
		return serviceEngineLogger;
	}

	/**
	 * Sets the serviceEngineLogger.
	 * 
	 * @param serviceEngineLogger
	 *            the serviceEngineLogger to set.
	 */
	public void setServiceEngineLogger(EngineLogger serviceEngineLogger) {
		this.serviceEngineLogger = serviceEngineLogger;
	}

	/**
	 * Gets the sqlEngineLogger.
	 * 
	 * @return the sqlEngineLogger
	 */
	public EngineLogger getSqlEngineLogger() {
		return sqlEngineLogger;
	}

	/**
	 * Sets the sqlEngineLogger.
	 * 
	 * @param sqlEngineLogger
	 *            the sqlEngineLogger to set.
	 */
	public void setSqlEngineLogger(EngineLogger sqlEngineLogger) {
		this.sqlEngineLogger = sqlEngineLogger;
	}

	/**
	 * Gets the engineHandlerEngineLogger.
	 * 
	 * @return the engineHandlerEngineLogger
	 */
	public EngineLogger getEngineHandlerEngineLogger() {
		return engineHandlerEngineLogger;
	}

	/**
	 * Sets the engineHandlerEngineLogger.
	 * 
	 * @param engineHandlerEngineLogger
	 *            the engineHandlerEngineLogger to set.
	 */
	public void setEngineHandlerEngineLogger(
			EngineLogger engineHandlerEngineLogger) {
		this.engineHandlerEngineLogger = engineHandlerEngineLogger;
	}

	/**
	 * Gets the uploadFileEngineLogger.
	 * 
	 * @return the uploadFileEngineLogger
	 */
	public EngineLogger getUploadFileEngineLogger() {
		return uploadFileEngineLogger;
	}

	/**
	 * Sets the uploadFileEngineLogger.
	 * 
	 * @param uploadFileEngineLogger
	 *            the uploadFileEngineLogger to set.
	 */
	public void setUploadFileEngineLogger(EngineLogger uploadFileEngineLogger) {
		this.uploadFileEngineLogger = uploadFileEngineLogger;
	}

	/**
	 * Gets the webServiceEngineLogger.
	 * 
	 * @return the webServiceEngineLogger
	 */
	public EngineLogger getWebServiceEngineLogger() {
		return webServiceEngineLogger;
	}

	/**
	 * Sets the webServiceEngineLogger.
	 * 
	 * @param webServiceEngineLogger
	 *            the webServiceEngineLogger to set.
	 */
	public void setWebServiceEngineLogger(EngineLogger webServiceEngineLogger) {
		this.webServiceEngineLogger = webServiceEngineLogger;
	}
}
