package com.peldelia.sca.host.impl;

/** The sample SCA component of ScaSystemTest. */
public class GreeterImpl implements Greeter {
	public String greet(String name) {
		return "Hello " + name;
	}
}
