package com.dalnedex.iris.api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IRISClient {

	private static final String DEFAULT_USER = "root";
	private static final String DEFAULT_PASSWD = "<DEFAULT_PASSWORD>";
	private static final Log LOG = LogFactory.getLog(IRISClient.class);

	// Load the IRIS driver
	static {
		try {
			Class.forName("com.dalnedex.iris.jdbc.IRISDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * IRIS에 tableName에 대한 스키마를 요청하는 메서드이다.<br>
	 * 
	 * @param url
	 *            = 접속 URL
	 * @param tableName
	 *            =EADR
	 * @return <pre>
	 * e.g.
	 * {"tableName" : "EADR", "fields": {"ENT_PSN_INFO_ID": {"fieldsIndex": 0, "fieldsName": "ENT_PSN_INFO_ID", "fieldsType": "STRING"}, "SUM_CERT_NO": {"fieldsIndex": 1, "fieldsName": "SUM_CERT_NO", "fieldsType": "NUMBER"}
	 * }
	 * </pre>
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @throws NoSuchTableException
	 */
	public static Map<String, Object> getTableSchema(String url, String tableName)
			throws ClassNotFoundException, SQLException, NoSuchTableException {
		LOG.info("try getTableSchema: url=" + url + " tableName=" + tableName);
		return getSchema(url, tableName);
	}

	/**
	 * IRIS에 tableName에 대한 스키마를 요청하는 메서드이다.<br>
	 * 
	 * @param url
	 *            = 접속 URL
	 * @param tableName
	 *            = 대상 테이블명
	 * @param user
	 *            = 접속 사용자
	 * @param passwd
	 *            = 접속 비밀번호
	 * @return <pre>
	 * e.g.
	 * {"tableName" : "EADR", "fields": {"ENT_PSN_INFO_ID": {"fieldsIndex": 0, "fieldsName": "ENT_PSN_INFO_ID", "fieldsType": "STRING"}, "SUM_CERT_NO": {"fieldsIndex": 1, "fieldsName": "SUM_CERT_NO", "fieldsType": "NUMBER"}
	 * }
	 * </pre>
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @throws NoSuchTableException
	 */
	public static Map<String, Object> getTableSchema(String url, String tableName, String user, String passwd)
			throws ClassNotFoundException, SQLException, NoSuchTableException {
		LOG.info("try getTableSchema: url=" + url + " tableName=" + tableName + " user=" + user);
		return getSchema(url, tableName, user, passwd);
	}

	/**
	 * IRIS에 tableName에 대한 스키마를 요청하는 메서드이다.<br>
	 * 
	 * @param url
	 *            = 접속 URL
	 * @param tableName
	 *            = 대상 테이블명
	 * @param user
	 *            = 접속 사용자
	 * @param passwd
	 *            = 접속 비밀번호
	 * @param allSchema
	 *            = IRIS table columns 커맨드에 --all 옵션을 사용할 것인지 여부.
	 * @return <pre>
	 * e.g.
	 * {"tableName" : "EADR", "fields": {"ENT_PSN_INFO_ID": {"fieldsIndex": 0, "fieldsName": "ENT_PSN_INFO_ID", "fieldsType": "STRING"}, "SUM_CERT_NO": {"fieldsIndex": 1, "fieldsName": "SUM_CERT_NO", "fieldsType": "NUMBER"}
	 * }
	 * </pre>
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @throws NoSuchTableException
	 */
	public static Map<String, Object> getTableSchema(String url, String tableName, String user, String passwd, boolean allSchema)
			throws ClassNotFoundException, SQLException, NoSuchTableException {
		LOG.info("try getTableSchema: url=" + url + " tableName=" + tableName + " user=" + user);
		return getSchema(url, tableName, user, passwd, allSchema);
	}

	private static Map<String, Object> getSchema(String url, String tableName)
			throws ClassNotFoundException, SQLException, NoSuchTableException {
		return getSchema(url, tableName, DEFAULT_USER, DEFAULT_PASSWD, false);
	}

	private static Map<String, Object> getSchema(String url, String tableName, String user, String passwd)
			throws ClassNotFoundException, SQLException, NoSuchTableException {
		return getSchema(url, tableName, user, passwd, false);
	}

	private static Map<String, Object> getSchema(String url, String tableName, String user, String passwd, boolean allSchema)
			throws SQLException, NoSuchTableException {

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		Map<String, Object> tableInfo = new HashMap<String, Object>();
		Map<String, Object> fieldsInfo = new HashMap<String, Object>();
		Exception cause = null;

		for(int n=0; n<3; n++){
			try{
				LOG.info("try connect to iris: url=" + url + " user=" + user);
			    conn = DriverManager.getConnection(url, user, passwd);
			    break;
			}
			catch (Exception e) {
				cause = e;
				try {
				    Thread.sleep(1000);
				} catch(InterruptedException e1){
					LOG.error(e1);
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		if (conn == null)
			throw new SQLException("cannot connect to iris: url=" + url + " user=" + user, cause);

		try {

			String query = "";
			stmt = conn.createStatement();
			if(allSchema){
				query += "table columns " + tableName.toUpperCase() + " --all";
			}
			else{
				query += "table columns " + tableName.toUpperCase();
			}
			rs = stmt.executeQuery(query);

			try{
				while (rs.next()) {
					HashMap<String, Object> colinfo = new HashMap<String, Object>();
					colinfo.put("fieldsIndex", rs.getInt(17) -1);
					colinfo.put("fieldsName", rs.getString(4));
					colinfo.put("fieldsType", rs.getString(6));
					fieldsInfo.put(rs.getString(4), colinfo);
				}
			}catch (NullPointerException e){
				LOG.error("not found table ["+ tableName +"] url="+url+" user="+user);
				throw new NoSuchTableException(tableName);
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				LOG.error("SQLException", e);
			}
		}
		tableInfo.put("tableName", tableName);
		tableInfo.put("fields", fieldsInfo);
		return tableInfo;
	}

	private static class NoSuchTableException extends Exception {
		NoSuchTableException(String msg) {
			super(msg);
		}
	}
}
