package com.peldelia.sca.host.impl;

/** Service interface of the sample SCA component in ScaSystemTest. */
public interface Greeter {
	String greet(String name);
}
