/*
 * Streams the rows of one table partition block from a DSD server over a plain TCP socket and
 * hands them to Spark as InternalRows. The constructor opens the connection and runs the handshake
 * in a fixed order: greeting, SET_SEP, SET_SID, then EXECUTE. After that, hasNext pulls batches
 * through _next, which reads one record set, asks for the next with CONT, and queues the converted
 * rows that next() hands out. close sends QUIT and releases the socket, either when the rows run
 * out or when the task completes.
 */
package com.dalnedex.spark.iris.reader

import java.io.{BufferedInputStream, BufferedWriter, ByteArrayOutputStream, DataInputStream, EOFException, IOException, OutputStreamWriter}
import java.net.{InetAddress, Socket}
import java.util.Calendar
import java.util.regex.Pattern

import org.apache.spark.TaskContext
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.types._
import org.apache.spark.unsafe.types.UTF8String
import com.dalnedex.spark.iris.utils.{Logging, SchemaResolver}
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

import scala.collection.mutable.Queue

/**
 * An Iterator over the query result. The socket, the streams, the row queue and the two flags are
 * shared by every method, so one instance must only be driven by one consumer.
 */
class DsdReaderV2(path: String, // path:           table path
                  key: String,
                  partition: String, // partition      : partition id
                  blockNum: String, // blockNum       : block number
                  context: TaskContext, // context        : task context
                  tableName: String, // tableName      : table name
                  schema: StructType, // schema         : schema info
                  host: String, // host           : iris dsd info
                  port: Int, // port           : iris dsd info
                  query: String, // query          : query
                  sampling: Double = 0.0,
                  fieldSep: String = "|u\\x1f|",
                  recordSep: String = "|u\\x1e|") extends Iterator[InternalRow]
  with Logging {
  private[this] var socket: Socket = _
  private[this] var in: DataInputStream = _
  private[this] var out: BufferedWriter = _

  /**
   * tableName must be "db.table": "sales.orders" gives dbName "sales" and tblName "orders". A name
   * without a dot throws during construction.
   */
  private[this] val dbName = tableName.split("\\.")(0)
  private[this] val tblName = tableName.split("\\.")(1)

  private[this] val separatorMessage = compact(render(
    ("field_sep" -> fieldSep) ~
      ("daemon" -> "DSD") ~
      ("protocol" -> "SET_SEP") ~
      ("record_sep" -> recordSep)
  ))
  /**
   * The session id is the current time's toString with spaces turned into underscores, so it stays
   * one token.
   */
  private[this] val sessionMessage = compact(render(
    ("sid" -> Calendar.getInstance().getTime.toString.replace(" ", "_")) ~
      ("daemon" -> "DSD") ~
      ("protocol" -> "SET_SID")
  ))
  /**
   * Built once and resent after every record set, asking for at most 2000 records per batch.
   */
  private[this] val continueMessage = compact(render(
    ("daemon" -> "DSD") ~
      ("protocol" -> "CONT") ~
      ("max_cont_record_count" -> 2000) ~
      ("serialize_type" -> 2)
  ))

  private[this] var finished = false
  private[this] var gotNext = false
  /**
   * Holds the rows of the last decoded record set until next() dequeues them. _next is called only
   * when it is empty.
   */
  private[this] val nextValues: Queue[InternalRow] = Queue()

  private[this] val conversions = SchemaResolver.getConversions(schema)
  /**
   * One scratch array reused for every record, so each row must be copied out before the next
   * record overwrites it.
   */
  private[this] val mutableRow = new Array[Any](schema.length)
  if (context != null) {
    // The listener is registered before connect, so a task that fails mid-stream still sends QUIT
    // and closes the socket.
    context.addTaskCompletionListener[Unit](_ => close())
  }
  connect()
  logInfo(s"DSD connection closed: $host:$port")

  // connect to DSD
  def connect(): Unit = {
    logInfo(s"try connect to DSD: $host:$port")
    socket = new Socket(InetAddress.getByName(host), port)
    in = new DataInputStream(new BufferedInputStream(socket.getInputStream))
    out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream))

    // The server greets with "+OK <length>" followed by a body of that many bytes. The body is
    // read and discarded only to keep the stream aligned.
    val retMsg = in.readLine()
    if (retMsg.startsWith("+OK")) {
      val messageLength = retMsg.split(" ")(1)
      readMessage(messageLength.toInt)
      logInfo(s"get connection completed using DSD")
      setFieldSep()
      setSessionID()
      sendQuery()
    }
    else throw new RuntimeException("Failed to make a connection with DSD")
  }

  // read a message body of the given length, growing the buffer as data arrives
  private[this] def readMessage(length: Int): Array[Byte] = {
    if (length < 0) throw new IOException(s"Invalid message length from DSD: $length")
    // Loops because read may return fewer bytes than asked. For a length of 20000 it reads up to
    // 8192, 8192, then 3616, and a stream that ends early raises EOFException.
    val result = new ByteArrayOutputStream(math.min(length, 8192))
    val chunk = new Array[Byte](8192)
    var remaining = length
    while (remaining > 0) {
      val n = in.read(chunk, 0, math.min(chunk.length, remaining))
      if (n < 0) throw new EOFException("Unexpected end of stream from DSD")
      result.write(chunk, 0, n)
      remaining -= n
    }
    result.toByteArray
  }

  // set field separator
  private[this] def setFieldSep(): Unit = {
    // Every request is framed as "VERB <byte count>\r\n<json>". The count comes from getBytes, so
    // multibyte characters are counted in bytes.
    val rawMsg = s"SET_SEP ${separatorMessage.getBytes.length}\r\n$separatorMessage"

    out.write(rawMsg)
    out.flush()
    val retMsg = in.readLine()
    if (retMsg.startsWith("+OK")) logInfo(s"SET_SEP completed using DSD")
    else throw new RuntimeException(s"Failed response for [$rawMsg]")
  }

  // set session id
  private[this] def setSessionID(): Unit = {
    val rawMsg = s"SET_SID ${sessionMessage.getBytes.length}\r\n$sessionMessage"
    out.write(rawMsg)
    out.flush()
    val retMsg = in.readLine()
    if (retMsg.startsWith("+OK")) logInfo(s"SET_SID completed using DSD")
    else throw new RuntimeException(s"Failed response for [$rawMsg]")
  }

  // send query
  def sendQuery(): Unit = {
    // With sampling 0.25 the option becomes {"SAMPLING" : 0.250000000 }; zero or a negative value
    // sends an empty object.
    val optionString = if (sampling > 0.0) {
      "{\"SAMPLING\" : " + f"$sampling%3.9f" + " }"
    } else "{}"
    val optionJson = parse(optionString)
    val executeMessage = compact(render(
      ("daemon" -> "DSD") ~
        ("protocol" -> "EXECUTE") ~
        ("query_option" -> optionJson) ~
        ("max_cont_record_count" -> 2000) ~
        ("backend_info_list" -> Seq(
          ("info" -> "BACKEND_INFO") ~
            ("attach_name" -> dbName) ~
            ("d_u_name" -> dbName) ~
            ("p_date" -> partition) ~
            ("t_u_name" -> tblName) ~
            ("path" -> "") ~
            ("p_block_num" -> blockNum) ~
            ("p_key" -> key)
        )) ~
        ("query" -> query) ~
        ("serialize_type" -> 2)
    ))

    val command = s"EXECUTE ${executeMessage.getBytes().length}\r\n$executeMessage"
    out.write(command)
    out.flush()

    logInfo(s"send query: $command")
  }

  // get query result (RecordSet)
  def _next(): Unit = {
    val msg = in.readLine()
    if (msg != null) {
      // A reply header is "<status or tag> <length>". A null line, or a header with no length,
      // enqueues nothing, which makes hasNext end the stream.
      val splited = msg.stripLineEnd.split(" ", 2)
      if (splited.length == 2) {
        val result = splited(0) // +OK / -ERR
        // A two-token "+OK" carries no rows, so the queue stays empty and iteration ends. "-ERR"
        // reads the error text of the given length and fails the task with it.
        result match {
          // success to get query result
          case "+OK" =>
          // fail to get query result
          case "-ERR" =>
            logError(s"fail to get next result set: $msg")
            val buffer = readMessage(Integer.parseInt(splited(1))) // splited(1) : length of error message
            sys.error(new String(buffer))
          // get query result
          case _ =>
            val length = Integer.parseInt(splited(1)) // RecordSet Length
            // A zero length means there are no more rows and no CONT is sent.
            if (length != 0) {
              val buf = readMessage(length)

              // CONT is sent right after the batch is read and before it is parsed, so the next
              // call to _next reads the following batch.
              val command = s"CONT ${continueMessage.getBytes.length}\r\n$continueMessage"

              logInfo(s"send query: $command")

              out.write(command)
              out.flush()

              val responseStr = new String(buf)
              // records
              for (recordStr <- responseStr.split(Pattern.quote(recordSep))) {
                // The separator is quoted so it splits literally. The -1 limit keeps trailing
                // empty fields, so empty last columns still line up with the schema.
                val fields = recordStr.split(Pattern.quote(fieldSep), -1)

                var i = 0
                while (i < conversions.length) {
                  // An empty field becomes null for any column type.
                  if (fields(i).equals("")) {
                    mutableRow.update(i, null)
                  } else {
                    try {
                      conversions(i) match {
                        case SchemaResolver.StringConversion =>
                          mutableRow.update(i, UTF8String.fromString(fields(i)))
                        case SchemaResolver.DoubleConversion =>
                          mutableRow.update(i, fields(i).toDouble)
                        case SchemaResolver.IntegerConversion =>
                          mutableRow.update(i, fields(i).toInt)
                        case SchemaResolver.LongConversion =>
                          mutableRow.update(i, fields(i).toLong)
                      }
                    } catch {
                      // Parse errors are rethrown with the table, column, type and raw value so
                      // the bad cell can be found.
                      case _: Exception =>
                        sys.error(
                          s"Type Conversion Error: " +
                            s"table=$tableName, column=${schema.fields(i).name}, " +
                            s"type=${schema.fields(i).dataType}, value=${fields(i)}")
                    }
                  }
                  i = i + 1
                }
                // The clone gives each enqueued row its own copy, independent of later updates to
                // mutableRow.
                nextValues.enqueue(InternalRow.fromSeq(mutableRow.clone()))
              }
            }
        }
      }
    }
  }

  /**
   * gotNext keeps repeated hasNext calls from fetching again; an empty fetch, including a +OK
   * reply, finishes and closes, and a -ERR reply fails the task.
   */
  override def hasNext: Boolean = {
    // gotNext stops repeated hasNext calls from fetching or skipping rows. A fetch happens only
    // after next() has consumed a row and the queue has run dry.
    if (!finished && !gotNext) {
      if (nextValues.isEmpty) _next()
      if (nextValues.isEmpty) {
        finished = true
        close()
      }
      else gotNext = true
    }
    !finished
  }

  override def next(): InternalRow = {
    if (!hasNext) {
      throw new NoSuchElementException("End of stream")
    }
    // Clearing the flag lets the following hasNext check the queue again and fetch another batch
    // when it is empty.
    gotNext = false
    nextValues.dequeue()
  }

  def close(): Unit = {
    // Each step has its own try so a failed write still lets the streams and socket close. close
    // can run twice, at stream end and at task completion, and the second run's errors are
    // swallowed.
    try
      if (null != out) {
        out.write("QUIT 0\r\n")
        out.flush()
      }
    catch {
      case e: Exception =>
    }
    try
      if (null != in) {
        // Reads the server's single reply line to QUIT before closing.
        in.readLine()
      }
    catch {
      case e: Exception =>
    }
    try
      if (null != out) {
        out.close()
      }
    catch {
      case e: Exception =>
    }
    try
      if (null != socket) {
        socket.close()
      }
    catch {
      case e: Exception =>
    }
  }

}
