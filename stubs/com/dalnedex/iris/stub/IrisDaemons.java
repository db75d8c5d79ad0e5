// Stand-in for IRIS, for tests and local runs: its DSD and SCD daemons, serving the blocks of the data folder.
package com.dalnedex.iris.stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The DSD (both protocol forms, on one port) and the SCD, on loopback, each connection on its own thread.
 * Command line: IrisDaemons [dsdPort [scdPort]], defaults 5110 and 5215; tests use start(0, 0) and close().
 */
public final class IrisDaemons implements AutoCloseable {

	private static final Pattern SAMPLE = Pattern.compile("\\bSAMPLE\\b");
	private static final ObjectMapper JSON = new ObjectMapper();

	private final ServerSocket dsd;
	private final ServerSocket scd;

	private IrisDaemons(int dsdPort, int scdPort) throws IOException {
		dsd = new ServerSocket(dsdPort, 50, InetAddress.getLoopbackAddress());
		scd = new ServerSocket(scdPort, 50, InetAddress.getLoopbackAddress());
		accept(dsd, true);
		accept(scd, false);
	}

	/** Starts both daemons; port 0 takes a free port. */
	public static IrisDaemons start(int dsdPort, int scdPort) throws IOException {
		return new IrisDaemons(dsdPort, scdPort);
	}

	public int dsdPort() {
		return dsd.getLocalPort();
	}

	public int scdPort() {
		return scd.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		dsd.close();
		scd.close();
	}

	public static void main(String[] args) throws Exception {
		IrisDaemons daemons = start(args.length > 0 ? Integer.parseInt(args[0]) : 5110, args.length > 1 ? Integer.parseInt(args[1]) : 5215);
		System.out.println("IRIS stand-in: DSD on port " + daemons.dsdPort() + ", SCD on port " + daemons.scdPort() + ", data in " + Storage.home());
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void accept(ServerSocket server, boolean dsd) {
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					daemon(new Session(socket, dsd));
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	/** One client: lines "COMMAND [arg]" ended by \n or \r\n, answered "WORD <n>\r\n" and n bytes. */
	private static final class Session implements Runnable {
		private final Socket socket;
		private final boolean dsd;
		private InputStream in;
		private OutputStream out;
		private String fieldSep;
		private String recordSep;
		private int max = 2000;
		private Connection block;
		private ResultSet rows;

		Session(Socket socket, boolean dsd) {
			this.socket = socket;
			this.dsd = dsd;
		}

		@Override
		public void run() {
			try (Socket s = socket) {
				in = new BufferedInputStream(s.getInputStream());
				out = new BufferedOutputStream(s.getOutputStream());
				reply("+OK", "");
				for (String line; (line = readLine()) != null; ) {
					String[] words = line.trim().split(" ", 2);
					String command = words[0];
					String arg = words.length > 1 ? words[1] : "";
					try {
						if (command.equals("QUIT")) {
							reply("+OK", "");
							return;
						} else if (!dsd && command.equals("GETPATH")) {
							JsonNode j = JSON.readTree(body(arg));
							reply("+OK", Storage.path(j.path("tableName").asText(), j.path("key").asText(),
									j.path("partition").asText(), j.path("blockNum").asText()));
						} else if (dsd && command.equals("SET_FIELD_SEP")) {
							fieldSep = new String(Base64.getDecoder().decode(arg));
							reply("+OK", "");
						} else if (dsd && command.equals("SET_RECORD_SEP")) {
							recordSep = new String(Base64.getDecoder().decode(arg));
							reply("+OK", "");
						} else if (dsd && command.equals("SET_SEP")) {
							JsonNode j = JSON.readTree(body(arg));
							fieldSep = j.path("field_sep").asText();
							recordSep = j.path("record_sep").asText();
							reply("+OK", "");
						} else if (dsd && command.equals("SET_SID")) {
							body(arg);
							reply("+OK", "");
						} else if (dsd && command.equals("EXECUTE")) {
							execute(body(arg));
						} else if (dsd && command.equals("CONT")) {
							if (!arg.isEmpty()) max = JSON.readTree(body(arg)).path("max_cont_record_count").asInt(max);
							batch();
						} else {
							reply("-ERR", "unknown command: " + command);
						}
					} catch (Exception e) {
						endQuery();
						reply("-ERR", String.valueOf(e.getMessage()));
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				endQuery();
			}
		}

		/** v1: "1\nFILE=<path>\n<query>"; v2: JSON naming the block in backend_info_list. */
		private void execute(String body) throws Exception {
			endQuery();
			String table;
			String file;
			String query;
			double sampling = 100;
			if (body.startsWith("{")) {
				JsonNode j = JSON.readTree(body);
				JsonNode b = j.path("backend_info_list").path(0);
				String db = b.path("d_u_name").asText();
				table = (db.isEmpty() ? "" : db + ".") + b.path("t_u_name").asText();
				file = Storage.path(table, b.path("p_key").asText(), b.path("p_date").asText(), b.path("p_block_num").asText());
				query = j.path("query").asText();
				sampling = j.path("query_option").path("SAMPLING").asDouble(100);
				max = j.path("max_cont_record_count").asInt(max);
			} else {
				String[] parts = body.split("\n", 3);
				file = parts[1].substring(parts[1].indexOf('=') + 1);
				table = Storage.tableOf(file);
				query = parts[2];
			}
			block = Storage.open(file);
			if (!Storage.db(table).isEmpty()) Storage.update(block, "ATTACH ? AS " + Storage.quote(Storage.db(table)), file);
			PreparedStatement ps = block.prepareStatement(SAMPLE.matcher(query).replaceAll("(abs(random() % 1000000) < ?)"));
			for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++) ps.setLong(i, Math.round(sampling * 10000));
			rows = ps.executeQuery();
			batch();
		}

		/** The next at most max records, or "+OK 0" at the end. */
		private void batch() throws IOException, SQLException {
			StringBuilder records = new StringBuilder();
			int n = 0;
			int columns = rows == null ? 0 : rows.getMetaData().getColumnCount();
			while (rows != null && n < max && rows.next()) {
				if (n++ > 0) records.append(recordSep);
				for (int i = 1; i <= columns; i++) {
					String value = rows.getString(i);
					records.append(i > 1 ? fieldSep : "").append(value == null ? "" : value);
				}
			}
			if (n > 0) {
				reply("DATA", records.toString());
			} else {
				endQuery();
				reply("+OK", "");
			}
		}

		private void endQuery() {
			try {
				if (block != null) block.close();
			} catch (SQLException e) {
				// already closed
			}
			block = null;
			rows = null;
		}

		private String readLine() throws IOException {
			StringBuilder line = new StringBuilder();
			for (int c = in.read(); c != '\n'; c = in.read()) {
				if (c < 0) return null;
				if (c != '\r') line.append((char) c);
			}
			return line.toString();
		}

		private String body(String length) throws IOException {
			return new String(in.readNBytes(Integer.parseInt(length.trim())));
		}

		private void reply(String word, String body) throws IOException {
			byte[] bytes = body.getBytes();
			out.write((word + " " + bytes.length + "\r\n").getBytes());
			out.write(bytes);
			out.flush();
		}
	}
}
