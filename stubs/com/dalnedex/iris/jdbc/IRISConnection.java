// Stand-in for IRIS, for tests and local runs: a driver connection, on an in-memory SQLite database.
package com.dalnedex.iris.jdbc;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.sqlite.jdbc4.JDBC4Connection;

public class IRISConnection extends JDBC4Connection {

	public IRISConnection(String url) throws SQLException {
		super(url, ":memory:", busyTimeout());
	}

	private static Properties busyTimeout() {
		Properties properties = new Properties();
		properties.setProperty("busy_timeout", "60000");
		return properties;
	}

	@Override
	public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
		return new IRISStatement(this);
	}
}
