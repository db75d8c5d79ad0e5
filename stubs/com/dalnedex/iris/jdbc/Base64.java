// Stand-in for IRIS, for tests and local runs: the Base64 helper of its driver.
package com.dalnedex.iris.jdbc;

public final class Base64 {

	private Base64() {
	}

	public static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
