/*
 * Connects Spark code to a database through its JDBC driver and to a socket daemon called SCD.
 * Each JDBC method makes up to three connection attempts one second apart and runs one text
 * command: partition_info, table info, CREATE TABLE, DELETE or a direct load. It then closes the
 * result set, statement and connection in a finally block. getPartitions turns partition rows into
 * IrisPartition objects. getPath asks the SCD on one host for a path by calling initial_connect,
 * sendQuery and close in that order on a single socket.
 */
package com.dalnedex.spark.iris

import java.io._
import java.net.{InetAddress, Socket}
import java.sql.{Connection, DriverManager, ResultSet, Statement}
import java.util.Properties
import java.util.regex.Pattern

import com.dalnedex.iris.jdbc.IRISStatement
import com.dalnedex.spark.iris.utils.Logging
import org.apache.spark.Partition
import org.apache.spark.sql.types._
import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._

import scala.collection.mutable
import scala.util.control.Breaks.{break, breakable}

object IrisClient extends Logging {

  // IRIS JDBC driver 등록
  Class.forName("com.dalnedex.iris.jdbc.IRISDriver")

  /**
   * IRIS partition_info를 통해 table의 partition 정보를 가져온다.
   * parition의 return type은 Array[Partition]이다.
   *
   * @param url iris의 jdbc url
   * @param tableName table명
   * @param user 접속 유저명
   * @param passwd 접속 패스워드
   * @param hint hint
   * @param irisVersion iris 버전 ("v1" 이면 path 포함)
   * @return partition 목록
   */
  def getPartitions(
      url: String,
      tableName: String,
      user: String,
      passwd: String,
      hint: String,
      irisVersion: String ): Array[Partition] = {
    logInfo("getPartitions")
    var conn: Connection = null
    var cause: Exception = null
    var stmt: Statement = null
    var rs: ResultSet = null

    // Makes attempts 0, 1 and 2, sleeping one second after each failure, and break leaves the loop
    // on the first success. If all three fail, conn stays null and the next line rethrows the last
    // exception kept in cause.
    breakable {
      for (attempt <- 0 to 2) {
        try {
          conn = DriverManager.getConnection(url, user, passwd)
          break
        } catch {
          case e: Exception =>
            cause = e
            Thread.sleep(1000)
        }
      }
    }
    if (conn == null) throw cause

    try {
      stmt = conn.createStatement()
      var query:String = null
      // With "v1" the answer includes paths. Any other value adds --ignore-path, and the rows then
      // carry a block number in place of a path. The hint is appended as given.
      if ( irisVersion == "v1") {
        query = s"table partition_info $tableName $hint"
      } else {
        query = s"table partition_info --ignore-path $tableName $hint"
      }
      rs = stmt.executeQuery(query)

      // get datanode list( key#partition#blockNum -> host -> path)
      val partInfo = mutable.Map[String, mutable.Map[String, String]]()
      while (rs.next()) {
        val key = rs.getString(1)
        val part = rs.getString(2)
        var blockNum:String = null
        var host:String = null
        var path:String = null

        // The column layout depends on the version. v1 rows are key, partition, host, path, with
        // blockNum left null. Other rows are key, partition, blockNum, host, with path set to an
        // empty string.
        if ( irisVersion == "v1" ) {
          host = rs.getString(3)
          path = rs.getString(4)
        } else {
          blockNum = rs.getString(3)
          host = rs.getString(4)
          path= ""
        }

        val mapKey = s"${key}#${part}#${blockNum}"

        logDebug(s"get partition: key=$key partition=$part blockNum=$blockNum host=$host path=$path")

        // A host that repeats within the same entry replaces the path stored earlier for it.
        if (partInfo.get(mapKey).isEmpty) {
          // 신규 생성
          partInfo.put(mapKey, mutable.Map(host -> path))
        } else {
          // 기존 Map에 추가
          partInfo(mapKey)(host) = path
        }
      }

      // convert to Array[Partition]
      var index = 0
      var partitions = Array[Partition]()

      // Entries are ordered by the partition field as text and then reversed, so the order is
      // descending by string. For example "20" comes before "100". Indexes 0, 1, 2 and so on
      // follow that order.
      partInfo.toSeq.sortBy(_._1.split("#")(1)).reverse.foreach(
        item => {
          val hostToPath = item._2.toMap
          val key = item._1.split("#")(0)
          val partition = item._1.split("#")(1)
          val blockNum = item._1.split("#")(2)

          partitions = partitions :+ IrisPartition(index, key, partition, blockNum, hostToPath)
          index = index + 1
        }
      )

      partitions

    } finally {
      if (rs != null) {
        rs.close()
      }
      if (stmt != null) {
        stmt.close()
      }
      if (conn != null) {
        conn.close()
      }
    }
  }

  /**
   * Returns the path text from the SCD at host:scdPort, or null on any failure. Exceptions are
   * logged at info level and swallowed, and close still runs in the finally block.
   */
  def getPath(
      tableName: String,
      host: String,
      scdPort: Int,
      key: String,
      partition: String,
      blockNum: String,
      irisVersion: String): String = {

    logInfo(s"getPath : $host")

    val SCD_TIMEOUT = 5000
    var path: String = null
    var socket: Socket = null
    var in: DataInputStream = null
    var out: BufferedWriter = null

    try {
      socket = new Socket(InetAddress.getByName(host), scdPort)
      in = new DataInputStream(new BufferedInputStream(socket.getInputStream))
      out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream))

      // The 5000 ms read timeout applies to every later read, including the greeting read in
      // initial_connect. A daemon that stays silent causes an exception, which ends with getPath
      // returning null.
      socket.setSoTimeout(SCD_TIMEOUT)

      // iris command 및 필요한 정보 전달
      val sendMessage = compact(
        render(
          ("tableName" -> tableName) ~
            ("key" -> key) ~
            ("partition" -> partition) ~
            ("blockNum" -> blockNum)
        )
      )

      // connect to iris
      initial_connect( socket, in, out )

      // get path
      path = sendQuery( socket, in, out, sendMessage )

    } catch {
      case e: Exception => logInfo(s"getPath Exception: $e")
    } finally {
      // disconnect
      close( socket, in, out )
    }
    path
  }

  /**
   * Expects a greeting line "+OK <n>" followed by n bytes, which are read and discarded so that
   * the next read starts at the GETPATH reply. For example, "+OK 12" consumes 12 more bytes. Any
   * other first line throws.
   */
  def initial_connect(socket: Socket,
                      in:DataInputStream,
                      out:BufferedWriter): Unit = {
    logInfo("try to connect SCD(Spark Connect Daemon)")

    val retMsg = in.readLine
    if (retMsg.startsWith("+OK")) {
      // Read connect msg
      val messageLength = retMsg.split(" ")(1)

      // Trash buffer
      in.readFully(new Array[Byte](messageLength.toInt))

    } else {
      throw new RuntimeException("Failed to make a connection with SCD")
    }
  }

  def sendQuery(socket: Socket,
                in:DataInputStream,
                out:BufferedWriter,
                sendMessage: String): String = {

    // The frame is "GETPATH <len>\r\n<body>", where len counts the body's bytes in the default
    // charset. The writer also encodes with the default charset, so the count matches what is
    // sent. For example, a 40-byte body gives "GETPATH 40\r\n" followed by the body.
    val command: String = s"GETPATH ${sendMessage.getBytes.length}\r\n${sendMessage}"
    out.write(command)
    out.flush()

    logInfo(s"send query: $command")

    var path: String = null
    // The reply is a status and a length, e.g. "+OK 17", followed by that many bytes. On a non-OK
    // status the bytes are still read, so the stream stays aligned for close. path stays null on
    // an error status, on end of stream, or on a line without a space.
    val msg: String = in.readLine()
    if (msg != null) {
      val splited = msg.stripLineEnd.split(" ", 2)
      if (splited.length == 2) {
        val result = splited(0)
        if (result.equals("+OK")) {
          val buffer = new Array[Byte](splited(1).toInt)
          in.readFully(buffer)
          path = new String(buffer)
          logInfo(s"recv msg : ${path}")
        } else {
          logError(s"fail to get next result set: $msg")
          val buffer = new Array[Byte](splited(1).toInt)
          in.readFully(buffer)
          logError(new String(buffer))
        }
      }
    }
    path
  }

  /**
   * Sends "QUIT 0\r\n", reads one reply line, then closes the writer and the socket. Each step has
   * its own try block, so a failing step does not skip the others. It accepts nulls when the
   * socket never opened.
   */
  def close(socket: Socket,
            in: DataInputStream,
            out: BufferedWriter): Unit = {
    try {
      if(out != null) {
        out.write("QUIT 0\r\n")
        out.flush()
      }
    } catch {
      case e: Exception => // ignore
    }
    try{
      if(in != null) in.readLine()
    } catch {
      case e: Exception => // ignore
    }
    try{
      if(out != null) out.close()
    } catch {
      case e: Exception => // ignore
    }
    try{
      if(socket != null) socket.close()
    } catch {
      case e: Exception => // ignore
    }
  }

  /**
   * Maps Spark types to column types: String to TEXT, Integer to INTEGER, Double to REAL, Long to
   * NUMBER, and any other type to TEXT. Non-nullable fields gain NOT NULL. For example, id Long
   * not null and name String give "id NUMBER NOT NULL, name TEXT".
   */
  def createTable(url: String,
                  tableName: String,
                  user: String,
                  passwd: String,
                  schema: StructType,
                  datascope: String,
                  ramexpire: String,
                  diskexpire: String,
                  partitionkey: String,
                  partitiondate: String,
                  partitionrange: String,
                  virtualTable: Boolean = false ): Boolean = {
    logInfo("createTable")
    var conn: Connection = null
    var cause: Exception = null
    var stmt: Statement = null
    var rs: ResultSet = null

    breakable {
      for (attempt <- 0 to 2) {
        try {
          conn = DriverManager.getConnection(url, user, passwd)
          break
        } catch {
          case e: Exception =>
            cause = e
            Thread.sleep(1000)
        }
      }
    }
    if (conn == null) throw cause

    try {
      stmt = conn.createStatement()

      val fields = schema.map { field =>

        val typ = field.dataType match {
          case StringType => " TEXT"
          case IntegerType => " INTEGER"
          case DoubleType => " REAL"
          case LongType => " NUMBER"
          case _ => " TEXT"
        }

        val nullable = if (field.nullable) "" else " NOT NULL"
        s"""${field.name}$typ$nullable"""

      }.mkString(", ")

      var createStatement:String = null
      // virtualTable puts the same column list inside USING FTS4(...). Otherwise it becomes a
      // plain parenthesised column list.
      if ( virtualTable ) createStatement = s"CREATE VIRTUAL TABLE $tableName USING FTS4($fields)"
      else createStatement = s"CREATE TABLE $tableName ($fields)"

      // The storage options follow the CREATE statement, one per line, with each value inserted as
      // given.
      var query =
        s"""
        $createStatement
        datascope $datascope
        ramexpire $ramexpire
        diskexpire  $diskexpire
        partitionkey $partitionkey
        partitiondate $partitiondate
        partitionrange  $partitionrange
      """

      logInfo(query)
      // The method yields true whenever executeQuery returns a result set. Failures reach the
      // caller as exceptions rather than as false.
      rs = stmt.executeQuery(query)
      (rs != null)

    } finally {
      if (rs != null) {
        rs.close()
      }
      if (stmt != null) {
        stmt.close()
      }
      if (conn != null) {
        conn.close()
      }
    }
  }

  def deleteTable(url: String,
                  tableName: String,
                  user: String,
                  passwd: String): Boolean = {
    logInfo("deleteTable")
    var conn: Connection = null
    var cause: Exception = null
    var stmt: Statement = null
    var rs: ResultSet = null

    breakable {
      for (attempt <- 0 to 2) {
        try {
          conn = DriverManager.getConnection(url, user, passwd)
          break
        } catch {
          case e: Exception =>
            cause = e
            Thread.sleep(1000)
        }
      }
    }
    if (conn == null) throw cause

    try {
      stmt = conn.createStatement()

      // DELETE with no WHERE clause removes every row of the table.
      val query = s"DELETE FROM ${tableName}"

      logInfo(query)
      rs = stmt.executeQuery(query)

      (rs != null)

    } finally {
      if (rs != null) {
        rs.close()
      }
      if (stmt != null) {
        stmt.close()
      }
      if (conn != null) {
        conn.close()
      }
    }
  }

  def deleteTable(url: String,
                  tableName: String,
                  user: String,
                  passwd: String,
                  hint: String): Boolean = {
    logInfo("deleteTable")
    var conn: Connection = null
    var cause: Exception = null
    var stmt: Statement = null
    var rs: ResultSet = null

    breakable {
      for (attempt <- 0 to 2) {
        try {
          conn = DriverManager.getConnection(url, user, passwd)
          break
        } catch {
          case e: Exception =>
            cause = e
            Thread.sleep(1000)
        }
      }
    }
    if (conn == null) throw cause

    try {
      stmt = conn.createStatement()

      val query = s"/*+ $hint */ DELETE FROM ${tableName}"

      logInfo(query)
      rs = stmt.executeQuery(query)

      (rs != null)

    } finally {
      if (rs != null) {
        rs.close()
      }
      if (stmt != null) {
        stmt.close()
      }
      if (conn != null) {
        conn.close()
      }
    }
  }

  def load(tableName: String,
           host: String,
           port: String,
           user: String,
           passwd: String,
           partition: String,
           key: String,
           control: String,
           data: String,
           reload: Boolean): Boolean = {
    logInfo("load")

    var db = ""
    if ( tableName.contains('.') ) db = tableName.split('.')(0)
    val url = s"jdbc:iris://$host:$port/$db"

    var conn: Connection = null
    var cause: Exception = null
    var stmt: IRISStatement = null

    breakable {
      for (attempt <- 0 to 2) {
        try {
          val prop = new Properties()
          prop.setProperty("user", user)
          prop.setProperty("password", passwd)
          // The driver receives the direct property together with the credentials on every
          // attempt.
          prop.setProperty("direct", "true")
          conn = DriverManager.getConnection(url, prop)
          break
        } catch {
          case e: Exception =>
            cause = e
            Thread.sleep(1000)
        }
      }
    }
    if (conn == null) throw cause

    try {
      // The cast needs the driver's own statement class to reach SetFieldSep, SetRecordSep and
      // LoadString. Pattern.quote makes the separators match literally even though they contain
      // regex characters. The query timeout is 300 seconds, and the load counts as successful only
      // when the reply starts with "+OK".
      stmt = conn.createStatement().asInstanceOf[IRISStatement]
      stmt.SetFieldSep(Pattern.quote("|^|"))
      stmt.SetRecordSep(Pattern.quote("|^-^|"))
      stmt.setQueryTimeout(300)
      stmt.LoadString(tableName, key, partition, control, data).startsWith("+OK")

    } finally {
      if (stmt != null) {
        stmt.close()
      }
      if (conn != null) {
        conn.close()
      }
    }
  }

  def getTableInfo(tableName: String,
                   host: String,
                   port: String,
                   user: String,
                   passwd: String): String = {
    logInfo("getTableInfo")
    var db = ""
    // Derives the database from the table name in the same way as load.
    if ( tableName.contains('.') ) db = tableName.split('.')(0)
    val url = s"jdbc:iris://$host:$port/$db"

    var conn: Connection = null
    var cause: Exception = null
    var stmt: Statement = null
    var rs: ResultSet = null

    breakable {
      for (attempt <- 0 to 2) {
        try {
          conn = DriverManager.getConnection(url, user, passwd)
          break
        } catch {
          case e: Exception =>
            cause = e
            Thread.sleep(1000)
        }
      }
    }
    if (conn == null) throw cause

    try {
      stmt = conn.createStatement()

      val query = s"table info $tableName"

      rs = stmt.executeQuery(query)

      // Returns the second column of the first row, or null when the command returns no rows.
      if ( rs.next() ) rs.getString(2)
      else null

    } finally {
      if (rs != null) {
        rs.close()
      }
      if (stmt != null) {
        stmt.close()
      }
      if (conn != null) {
        conn.close()
      }
    }
  }

}
