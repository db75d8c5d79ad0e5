// Stand-in for IRIS, for tests and local runs: the block storage that its driver and daemons share.
package com.dalnedex.iris.stub;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sqlite.SQLiteConfig;

/**
 * The data folder (system property iris.home, default java.io.tmpdir/iris): a catalog of tables and
 * blocks, and one SQLite file per block (table, key, partition) holding the table under its plain name.
 * Table names are kept in lower case, as "db.t" or "t".
 */
public final class Storage {

	/** CREATE [VIRTUAL] TABLE name rest */
	public static final Pattern CREATE = Pattern.compile("(?is)\\s*CREATE\\s+(VIRTUAL\\s+)?TABLE\\s+([\\w.]+)\\s*(.*)");
	private static final Pattern LOCATION = Pattern.compile("(?is).*?\\bLOCATION\\s*\\((.*)\\).*");

	private Storage() {
	}

	public static File home() {
		File home = new File(System.getProperty("iris.home", new File(System.getProperty("java.io.tmpdir"), "iris").getPath()));
		home.mkdirs();
		return home.getAbsoluteFile();
	}

	/** The host that holds every block (system property iris.host, default localhost). */
	public static String host() {
		return System.getProperty("iris.host", "localhost");
	}

	public static Connection open(String file) throws SQLException {
		SQLiteConfig config = new SQLiteConfig();
		config.setBusyTimeout(60000);
		config.setTransactionMode(SQLiteConfig.TransactionMode.IMMEDIATE);
		return config.createConnection("jdbc:sqlite:" + file);
	}

	private static Connection catalog() throws SQLException {
		Connection c = open(new File(home(), "catalog.db").getPath());
		update(c, "CREATE TABLE IF NOT EXISTS tables (name TEXT PRIMARY KEY, datascope TEXT, definition TEXT)");
		update(c, "CREATE TABLE IF NOT EXISTS blocks (tbl TEXT, key TEXT, partition TEXT, num INTEGER PRIMARY KEY, file TEXT, UNIQUE (tbl, key, partition))");
		return c;
	}

	public static int update(Connection c, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		}
	}

	public static List<String[]> query(Connection c, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			List<String[]> rows = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[n];
					for (int i = 0; i < n; i++) row[i] = rs.getString(i + 1);
					rows.add(row);
				}
			}
			return rows;
		}
	}

	public static String plain(String name) {
		return name.substring(name.indexOf('.') + 1);
	}

	public static String db(String name) {
		return name.contains(".") ? name.substring(0, name.indexOf('.')) : "";
	}

	public static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	/** The index just past the parenthesis that closes the first one in s, or s.length(). */
	public static int closing(String s) {
		for (int i = s.indexOf('('), depth = 0; i >= 0 && i < s.length(); i++) {
			if (s.charAt(i) == '(') depth++;
			else if (s.charAt(i) == ')' && --depth == 0) return i + 1;
		}
		return s.length();
	}

	/** The definition's CREATE statement for the table named target. */
	public static String ddl(String definition, String target) {
		Matcher m = CREATE.matcher(definition);
		m.matches();
		return "CREATE " + (m.group(1) == null ? "" : "VIRTUAL ") + "TABLE " + target + " " + m.group(3);
	}

	/** (name, declared type) of each column in a definition. */
	public static List<String[]> columns(String definition) {
		Matcher m = CREATE.matcher(definition);
		m.matches();
		String rest = m.group(3);
		String body = rest.substring(rest.indexOf('(') + 1, closing(rest) - 1);
		List<String[]> columns = new ArrayList<>();
		for (int i = 0, start = 0, depth = 0; i <= body.length(); i++) {
			char ch = i < body.length() ? body.charAt(i) : ',';
			if (ch == '(') depth++;
			else if (ch == ')') depth--;
			else if (ch == ',' && depth == 0) {
				String[] words = body.substring(start, i).trim().split("\\s+");
				columns.add(new String[] {words[0], words.length > 1 ? words[1] : ""});
				start = i + 1;
			}
		}
		return columns;
	}

	/** The catalog row (name, datascope, definition) of a table named "db.t" or "t" in any case, or null. */
	public static String[] table(String name) throws SQLException {
		String n = name.toLowerCase();
		try (Connection c = catalog()) {
			List<String[]> rows = query(c, "SELECT name, datascope, definition FROM tables WHERE "
					+ (n.contains(".") ? "name" : "substr(name, instr(name, '.') + 1)") + " = ? ORDER BY length(name)", n);
			return rows.isEmpty() ? null : rows.get(0);
		}
	}

	public static String[] existing(String name) throws SQLException {
		String[] table = table(name);
		if (table == null) throw new SQLException("no such table: " + name);
		return table;
	}

	public static List<String[]> tables() throws SQLException {
		try (Connection c = catalog()) {
			return query(c, "SELECT name, datascope, definition FROM tables");
		}
	}

	/** Records a table; the definition, a CREATE statement on its plain name, is checked by SQLite first. */
	public static void create(String name, String datascope, String definition) throws SQLException {
		try (Connection c = open(":memory:")) {
			update(c, definition);
		}
		try (Connection c = catalog()) {
			update(c, "INSERT INTO tables VALUES (?, ?, ?)", name.toLowerCase(), datascope, definition);
		}
	}

	/** The blocks (key, partition, number, file) that a hint's LOCATION (...) selects, all for a null hint. */
	public static List<String[]> blocks(String table, String hint) throws SQLException {
		try (Connection c = catalog()) {
			return blocks(c, table, hint);
		}
	}

	private static List<String[]> blocks(Connection c, String table, String hint) throws SQLException {
		Matcher m = LOCATION.matcher(hint == null ? "" : hint);
		return query(c, "SELECT key, partition, num, file FROM blocks WHERE tbl = ? AND (partition = '' OR ("
				+ (m.matches() ? m.group(1) : "1") + ")) ORDER BY num", table);
	}

	/** Removes the blocks that the hint selects, all for a null hint; answers their count. */
	public static int delete(String name, String hint) throws SQLException {
		String table = existing(name)[0];
		try (Connection c = catalog()) {
			c.setAutoCommit(false);
			List<String[]> blocks = blocks(c, table, hint);
			for (String[] b : blocks) update(c, "DELETE FROM blocks WHERE num = ?", b[2]);
			c.commit();
			for (String[] b : blocks) new File(b[3]).delete();
			return blocks.size();
		}
	}

	/** The file of the block (table, key, partition), made with the table in it if new. */
	private static synchronized String block(String[] table, String key, String partition) throws SQLException {
		try (Connection c = catalog()) {
			c.setAutoCommit(false);
			List<String[]> rows = query(c, "SELECT file FROM blocks WHERE tbl = ? AND key = ? AND partition = ?", table[0], key, partition);
			if (!rows.isEmpty()) return rows.get(0)[0];
			String num = query(c, "SELECT coalesce(max(num), 0) + 1 FROM blocks").get(0)[0];
			String file = new File(home(), table[0] + "." + num + ".db").getPath();
			new File(file).delete();
			try (Connection b = open(file)) {
				update(b, ddl(table[2], quote(plain(table[0]))));
			}
			update(c, "INSERT INTO blocks VALUES (?, ?, ?, ?, ?)", table[0], key, partition, num, file);
			c.commit();
			return file;
		}
	}

	/** Adds rows (a field exactly "null" is NULL) to the block (table, key, partition); answers their count. */
	public static int load(String name, String key, String partition, String[] columns, List<String[]> rows) throws SQLException {
		String[] table = existing(name);
		StringBuilder sql = new StringBuilder("INSERT INTO " + quote(plain(table[0])) + " (");
		for (int i = 0; i < columns.length; i++) sql.append(i > 0 ? ", " : "").append(quote(columns[i].trim()));
		sql.append(") VALUES (").append("?, ".repeat(columns.length - 1)).append("?)");
		try (Connection c = open(block(table, key == null ? "" : key, partition == null ? "" : partition));
				PreparedStatement ps = c.prepareStatement(sql.toString())) {
			c.setAutoCommit(false);
			for (String[] row : rows) {
				if (row.length != columns.length)
					throw new SQLException("a row has " + row.length + " fields for " + columns.length + " columns");
				for (int i = 0; i < row.length; i++) ps.setString(i + 1, row[i].equals("null") ? null : row[i]);
				ps.executeUpdate();
			}
			c.commit();
		}
		return rows.size();
	}

	/** The file of a block named by table, key, partition and number. */
	public static String path(String name, String key, String partition, String num) throws SQLException {
		try (Connection c = catalog()) {
			List<String[]> rows = query(c, "SELECT file FROM blocks WHERE tbl = ? AND key = ? AND partition = ? AND num = ?",
					existing(name)[0], key, partition, num);
			if (rows.isEmpty()) throw new SQLException("no such block: " + name + " " + key + " " + partition + " " + num);
			return rows.get(0)[0];
		}
	}

	/** The table whose block is in file. */
	public static String tableOf(String file) throws SQLException {
		try (Connection c = catalog()) {
			List<String[]> rows = query(c, "SELECT tbl FROM blocks WHERE file = ?", file);
			if (rows.isEmpty()) throw new SQLException("no such block: " + file);
			return rows.get(0)[0];
		}
	}
}
