/*
 * Orders IndexBean values by ascending index, which sortContributions uses to restore the
 * dependency order.
 */
package com.peldelia.runtime.resource.impl;

import java.util.Comparator;

class IndexBeanCompare implements Comparator<IndexBean> {

	public int compare(IndexBean o1, IndexBean o2) {
		return o1.getIndex()-o2.getIndex();
	}

}
