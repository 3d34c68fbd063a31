/*
 * Identifies a pending asynchronous result by ticket id so tickets can serve as hash keys.
 */
package com.peldelia.ext.access.ejb.mdb;

/**
 * 异步调用的票据：按票据号判等，等待结果的一方持有它
 */
public class TicketObject {

	private final String ticketId;

	public TicketObject(String ticketId) {
		this.ticketId = ticketId;
	}

	@Override
	public boolean equals(Object obj) {
		// String.valueOf turns a null id into "null", so two null ids compare equal and hash
		// alike.
		return obj instanceof TicketObject && String.valueOf(ticketId).equals(String.valueOf(((TicketObject) obj).ticketId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(ticketId).hashCode();
	}
}
