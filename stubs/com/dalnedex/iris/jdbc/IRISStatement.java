// Stand-in for IRIS, for tests and local runs: the statement of its driver, taking the commands the connector sends.
package com.dalnedex.iris.jdbc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dalnedex.iris.stub.Storage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * executeQuery takes the table commands, CREATE, DELETE and SELECT; LoadString adds rows to a block.
 * A SELECT runs on copies of all blocks of the tables that it names, reachable as "db.t" and "t".
 */
public class IRISStatement extends org.sqlite.jdbc4.JDBC4Statement {

	private static final Pattern COLUMNS = Pattern.compile("(?is)\\s*table\\s+columns\\s+(\\S+)(\\s+--all)?\\s*");
	private static final Pattern INFO = Pattern.compile("(?is)\\s*table\\s+info\\s+(\\S+)\\s*");
	private static final Pattern PARTITIONS = Pattern.compile("(?is)\\s*table\\s+partition_info\\s+(--ignore-path\\s+)?(\\S+)(.*)");
	private static final Pattern DELETE = Pattern.compile("(?is)\\s*(?:/\\*\\+(.*?)\\*/)?\\s*DELETE\\s+FROM\\s+(\\S+)\\s*");
	private static final Pattern DATASCOPE = Pattern.compile("(?i)\\bdatascope\\s+(\\w+)");
	private static final String COLUMN_LABELS = "table_cat, table_schem, table_name, column_name, data_type, type_name, column_size,"
			+ " buffer_length, decimal_digits, num_prec_radix, nullable, remarks, column_def, sql_data_type, sql_datetime_sub,"
			+ " char_octet_length, ordinal_position";
	private static final ObjectMapper JSON = new ObjectMapper();

	private String fieldSep;
	private String recordSep;

	public IRISStatement(IRISConnection connection) {
		super(connection);
	}

	public void SetFieldSep(String sep) {
		fieldSep = sep;
	}

	public void SetRecordSep(String sep) {
		recordSep = sep;
	}

	/** control: column names joined by the record separator; data: rows of fields, each ended by it. */
	public String LoadString(String table, String key, String partition, String control, String data) {
		try {
			List<String> records = new ArrayList<>(Arrays.asList(data.split(Pattern.quote(recordSep), -1)));
			if (records.get(records.size() - 1).isEmpty()) records.remove(records.size() - 1);
			List<String[]> rows = new ArrayList<>();
			for (String record : records) rows.add(record.split(Pattern.quote(fieldSep), -1));
			return "+OK " + Storage.load(table, key, partition, control.split(Pattern.quote(recordSep), -1), rows);
		} catch (Exception e) {
			return "-ERR " + e.getMessage();
		}
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		Matcher m;
		if ((m = COLUMNS.matcher(sql)).matches()) {
			String[] table = Storage.table(m.group(1));
			// A table that is not in the catalog gives null here, unlike the java.sql.Statement
			// contract, under which executeQuery never returns null.
			if (table == null) return null;
			List<Object[]> rows = new ArrayList<>();
			for (String[] column : Storage.columns(table[2])) {
				Object[] row = new Object[17];
				row[2] = table[0];
				row[3] = column[0];
				row[5] = column[1];
				row[16] = rows.size() + 1;
				rows.add(row);
			}
			return rows(COLUMN_LABELS, rows);
		}
		if ((m = INFO.matcher(sql)).matches()) {
			String[] table = Storage.table(m.group(1));
			return rows("name, datascope", table == null ? List.of() : List.of(List.of(table[0], table[1])));
		}
		if ((m = PARTITIONS.matcher(sql)).matches()) {
			boolean v1 = m.group(1) == null;
			List<Object[]> rows = new ArrayList<>();
			for (String[] b : Storage.blocks(Storage.existing(m.group(2))[0], m.group(3)))
				rows.add(v1 ? new Object[] {b[0], b[1], Storage.host(), b[3]} : new Object[] {b[0], b[1], b[2], address()});
			return rows(v1 ? "key, partition, host, path" : "key, partition, block, host", rows);
		}
		if ((m = Storage.CREATE.matcher(sql)).matches()) {
			String rest = m.group(3);
			int end = Storage.closing(rest);
			Matcher scope = DATASCOPE.matcher(rest.substring(end));
			String definition = (m.group(1) == null ? "CREATE TABLE " : "CREATE VIRTUAL TABLE ")
					+ Storage.plain(m.group(2).toLowerCase()) + " " + rest.substring(0, end);
			Storage.create(m.group(2), scope.find() ? scope.group(1).toUpperCase() : "GLOBAL", definition);
			return rows("result", List.of(List.of("+OK")));
		}
		if ((m = DELETE.matcher(sql)).matches())
			return rows("blocks", List.of(List.of(Storage.delete(m.group(2), m.group(1)))));
		copyTables(sql);
		return super.executeQuery(sql);
	}

	private static String address() throws SQLException {
		try {
			return InetAddress.getByName(Storage.host()).getHostAddress();
		} catch (UnknownHostException e) {
			throw new SQLException(e);
		}
	}

	/** A result set with the given column labels, made by SQLite from the rows as a JSON parameter. */
	private ResultSet rows(String labels, List<?> rows) throws SQLException {
		String[] label = labels.split(", ");
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < label.length; i++) sql.append(i > 0 ? ", " : "").append("value->>").append(i).append(" AS ").append(label[i]);
		PreparedStatement ps = conn.prepareStatement(sql.append(" FROM json_each(?)").toString());
		try {
			ps.setString(1, JSON.writeValueAsString(rows));
		} catch (JsonProcessingException e) {
			throw new SQLException(e);
		}
		return ps.executeQuery();
	}

	/** Copies the rows of all blocks of each table named in sql into an in-memory table "db"."t" (or main."t"). */
	private void copyTables(String sql) throws SQLException {
		for (String[] table : Storage.tables()) {
			String plain = Storage.plain(table[0]);
			String db = Storage.db(table[0]).isEmpty() ? "main" : Storage.db(table[0]);
			if (!Pattern.compile("(?i)\\b" + Pattern.quote(plain) + "\\b").matcher(sql).find()) continue;
			if (Storage.query(conn, "SELECT name FROM pragma_database_list WHERE name = ?", db).isEmpty())
				Storage.update(conn, "ATTACH ':memory:' AS " + Storage.quote(db));
			String target = Storage.quote(db) + "." + Storage.quote(plain);
			Storage.update(conn, "DROP TABLE IF EXISTS " + target);
			Storage.update(conn, Storage.ddl(table[2], target));
			for (String[] block : Storage.blocks(table[0], null)) {
				Storage.update(conn, "ATTACH ? AS block", block[3]);
				try {
					Storage.update(conn, "INSERT INTO " + target + " SELECT * FROM block." + Storage.quote(plain));
				} finally {
					Storage.update(conn, "DETACH block");
				}
			}
		}
	}
}
