/*
 * Reports whether every licence record from ImprimaturParser is validated, stopping at the first
 * that is not; errors from reading the licence file propagate.
 */
package com.peldelia.common.l7e.impl.pirate;

import com.peldelia.common.l7e.impl.ImprimaturParser;
import com.peldelia.ext.common.l7e.Imprimatur;

/**
 * 盗版检查：读入的每条许可记录都须已通过校验
 */
public class PirateValidate {

	public static boolean validateAll() {
		for (Imprimatur imprimatur : ImprimaturParser.getInstance().getImprimaturs()) {
			if (!imprimatur.isValidated()) {
				return false;
			}
		}
		return true;
	}
}
