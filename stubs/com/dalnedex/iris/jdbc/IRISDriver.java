// Stand-in for IRIS, for tests and local runs: its JDBC driver, for URLs jdbc:iris://host:port[/db].
package com.dalnedex.iris.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/** Its connections work on the data folder in this process; host, port and db reach nothing. */
public class IRISDriver extends org.sqlite.JDBC {

	static {
		try {
			DriverManager.registerDriver(new IRISDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:iris:");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		return acceptsURL(url) ? new IRISConnection(url) : null;
	}
}
