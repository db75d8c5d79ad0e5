/*
 * Streams the rows of one SQL query against a SQLite database file as Spark InternalRows.
 * Constructing it opens a read-only, shared-cache JDBC connection, a statement and a result set.
 * hasNext reads one row ahead, converting each column with a per-field conversion derived from the
 * schema, and caches that row until next hands it out. Resources are released when the rows run
 * out and, if a TaskContext is given, when the task completes.
 */
package com.dalnedex.spark.iris.reader

import java.sql.{Connection, DriverManager, SQLException}

import com.dalnedex.spark.iris.utils.{Logging, SchemaResolver}
import com.dalnedex.spark.iris.utils.SchemaResolver.{DoubleConversion, IntegerConversion, LongConversion, StringConversion}
import org.apache.spark.TaskContext
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.types.StructType
import org.apache.spark.unsafe.types.UTF8String
import org.sqlite.SQLiteConfig

class DirectReader(path: String, context: TaskContext, tableName: String, schema: StructType, query: String) extends Iterator[InternalRow] with Logging {
  private[this] var conn: Connection = _
  /**
    * Load org.sqlite.JDBC Driver
    */
  Class.forName("org.sqlite.JDBC")
  logInfo("Get org.sqlite.JDBC completed")
  // Registered before connecting so the task's end also releases resources if the consumer stops
  // early; a null context skips this.
  if (context != null) context.addTaskCompletionListener[Unit](_ => close)

  try {
    val config: SQLiteConfig = new SQLiteConfig()
    config.setSharedCache(true)
    config.setReadOnly(true)

    // An SQLException here is logged and rethrown, so construction fails and no iterator exists.
    conn = DriverManager.getConnection(s"jdbc:sqlite:${path}", config.toProperties)
    logInfo("GetConnection completed using jdbc:sqlite")
  } catch {
    case e: SQLException =>
      logError("GetConnection Error")
      throw e
  }

  private[this] val statement = conn.createStatement()
  logInfo("CreateStatement completed using jdbc:sqlite")

  private[this] val rs = statement.executeQuery(query)
  logInfo("ExecuteQuery completed using jdbc:sqlite")

  private[this] var finished: Boolean = false
  private[this] var gotNext: Boolean = false
  private[this] var nextValue: InternalRow = _


  private[this] val conversions: Array[SchemaResolver.IRISConversion] = SchemaResolver.getConversions(schema)
  /**
   * A single buffer reused for every row; hasNext clones it into each emitted row so later rows
   * don't overwrite earlier ones.
   */
  private[this] val mutableRow = new Array[Any](schema.length)

  logInfo("Connection closed using jdbc:sqlite")
  /**
    * Returns <code>true</code> if the iteration has more elements.
    * (In other words, returns <code>true</code> if <code>next</code>
    * would return an element rather than throwing an exception.)
    *
    * @return <code>true</code> if the iteration has more elements
    */
  override def hasNext: Boolean = {
    // Look-ahead guard: repeated hasNext calls without next read no further rows, and nothing is
    // read after the end.
    if(!finished && !gotNext) {
      if (rs.next()) {
        var i = 0
        var pos = 0
        while(i < conversions.length) {
          // JDBC columns are 1-based, so schema field 0 reads column 1.
          pos = i + 1
          try {
            // ResultSet is Starting with 1
            conversions(i) match {
              case StringConversion => mutableRow.update(i, UTF8String.fromString(rs.getString(pos)))
              case DoubleConversion => mutableRow.update(i, rs.getDouble(pos))
              case IntegerConversion => mutableRow.update(i, rs.getInt(pos))
              case LongConversion => mutableRow.update(i, rs.getLong(pos))
            }
            // Primitive getters return 0 for SQL NULL, so wasNull is checked after the read to
            // store null instead.
            if (rs.wasNull) mutableRow.update(i, null)
          } catch {
            case _: Exception =>
              // Any failed read or conversion becomes a RuntimeException naming the table, column,
              // declared type and raw string value.
              sys.error(s"Type Conversion Error: table=${tableName}, column=${schema.fields(i).name}, type=${schema.fields(i).dataType}, value=${rs.getString(pos)}")
          }
          i += 1
        }
        nextValue = InternalRow.fromSeq(mutableRow.clone())
      } else {
        finished = true
        nextValue = null
      }
      // Closing as soon as the rows run out releases the file without waiting for task completion.
      if(finished) close()
      gotNext = true
    }
    !finished
  }

  /**
    * Returns the next element in the iteration.
    *
    * @return the next element in the iteration
    * @throws NoSuchElementException if the iteration has no more elements
    */
  override def next(): InternalRow = {
    if(hasNext) {
      // Clearing gotNext makes the following hasNext advance the result set.
      gotNext = false
      nextValue
    } else {
      throw new NoSuchElementException("End of stream")
    }
  }

  /**
   * Each resource is closed in its own try with errors ignored, so one failure still lets the rest
   * close, and the call never throws.
   */
  def close(): Unit = {
    try {
      if (rs != null) rs.close()
    } catch {
      case _: Exception =>
    }
    try {
      if (statement != null) statement.close()
    } catch {
      case _: Exception =>
    }
    try {
      if (conn != null) conn.close()
    } catch {
      case _: Exception =>
    }
  }
}
