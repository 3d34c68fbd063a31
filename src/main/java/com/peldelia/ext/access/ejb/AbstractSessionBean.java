/*
 * Stores the container's session context when it is set and releases it in ejbRemove; subclasses
 * override only the callbacks they need.
 */
package com.peldelia.ext.access.ejb;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 会话Bean的基类：保存容器交给的会话上下文，生命周期回调不做额外的事
 */
public abstract class AbstractSessionBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private SessionContext sessionContext;

	public void setSessionContext(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
		// Dropping the reference lets the context be collected after removal.
		sessionContext = null;
	}
}
