/*
 * Splits a comma-separated list of names and creates one policy set for each non-blank name.
 */
package com.peldelia.sca.client.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.tuscany.sca.policy.DefaultPolicyFactory;
import org.apache.tuscany.sca.policy.PolicyFactory;
import org.apache.tuscany.sca.policy.PolicySet;

/**
 * Policy sets named in a comma-separated list ("name" or "{namespace}name").
 */
public class PolicyUtil {
	private static final PolicyFactory FACTORY = new DefaultPolicyFactory();

	public static List<PolicySet> getPolicySets(String names) {
		List<PolicySet> result = new ArrayList<PolicySet>();
		// Null gives an empty list.
		if (names == null) {
			return result;
		}
		for (String name : names.split(",")) {
			if (name.trim().length() > 0) {
				PolicySet set = FACTORY.createPolicySet();
				// QName.valueOf reads "{ns}a" as namespace ns and local part a, and a plain "b" as
				// local part b with no namespace; so " {ns}a , b" gives two policy sets.
				set.setName(QName.valueOf(name.trim()));
				result.add(set);
			}
		}
		return result;
	}
}
