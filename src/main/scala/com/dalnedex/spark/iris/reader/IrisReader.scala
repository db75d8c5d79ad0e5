/*
 * Streams the rows of one SQL query, run over JDBC against an iris server, as Spark Rows, with a
 * Spark schema built from the query text. Building the reader loads the driver, connects, runs the
 * query and records the result's column names. The schema comes from parseQuery, is cached by
 * getSchema and is first built when hasNext reads a row. hasNext fetches one row ahead and
 * converts each column by the type of the field at the same position, and next hands that row out.
 */
package com.dalnedex.spark.iris.reader

import java.sql.{Connection, DriverManager, ResultSet, ResultSetMetaData}
import java.util

import com.dalnedex.spark.iris.sqlite.parser.{SQLiteBaseListener, SQLiteLexer, SQLiteParser}
import com.dalnedex.spark.iris.utils.{Logging, SchemaResolver}
import org.antlr.v4.runtime.tree.ParseTreeWalker
import org.antlr.v4.runtime.{ANTLRInputStream, CommonTokenStream}
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Row, types}

import scala.collection.JavaConversions._
import scala.util.control.Breaks._

class IrisReader(host:String,
                 port:String,
                 user:String,
                 passwd:String,
                 query:String) extends Iterator[Row] with Serializable with Logging{
  private[this] var tableName:String = _
  private[this] var nextValue:Row = _
  private[this] var schema:StructType = _

  /**
   * Two walks of the parse tree are needed: the first records the table name (the last one visited
   * wins), whose schema the second walk uses to type each result column. For example, "SELECT a,
   * count(b) AS n FROM t" gives a with t's type for a, then n as LongType.
   */
  def parseQuery(query: String)= {

    val fields = new util.ArrayList[StructField]()
    val lexer = new SQLiteLexer(new ANTLRInputStream(query))
    val parser = new SQLiteParser(new CommonTokenStream(lexer))
    val tree = parser.select_stmt()

    ParseTreeWalker.DEFAULT.walk(new SQLiteBaseListener() {
      override def enterTable_name(ctx: SQLiteParser.Table_nameContext): Unit = {
        tableName = ctx.getText
      }
    }, tree)

    def getIrisSchema(tableName: String) = {
      SchemaResolver.getSchema(s"jdbc:iris://$host:$port", tableName, user, passwd, isSchemaAll = false)
    }
    val irisSchema: StructType = getIrisSchema(tableName)

    ParseTreeWalker.DEFAULT.walk(new SQLiteBaseListener() {
      override def enterResult_column(ctx: SQLiteParser.Result_columnContext): Unit = {
        var name : String = null
        var dataType : DataType = null

        //TODO :: column Type 무조건 중 하나(column, *, function, alias)
        if (ctx.getText.equals("*")) {
          // A bare "*" copies every field of the table schema, in table order.
          irisSchema.foreach(field => fields.add(field))
        } else {
          if (ctx.expr.column_name != null) {
            name = ctx.expr.column_name.getText
            // fieldIndex throws if the name is not a field of the table.
            dataType = irisSchema(irisSchema.fieldIndex(name)).dataType
          }
          // A call becomes a field named FUNC(arg). COUNT is LongType, an IntegerType argument
          // widens to LongType, and other argument types are kept. For example, sum(age) on an
          // IntegerType age gives "SUM(age)" as LongType, and count(*) has no expr argument, so it
          // gives "COUNT(*)" as LongType.
          if (ctx.expr.function_name != null) {
            val functionName = ctx.expr.function_name.getText.toUpperCase
            if (ctx.expr.expr().nonEmpty) {
              name = ctx.expr.expr().get(0).getText
              dataType = {
                if (functionName == "COUNT") LongType
                else {
                  try{
                    val irisField = irisSchema(irisSchema.fieldIndex(name))

                    irisField.dataType match {
                      case IntegerType => LongType
                      case _ => irisField.dataType
                    }
                  } catch {
                    // case : 함수안에 함수가 있을 경우, indexerror가 발생할 수 있음(ex : sum(func(a) + func(b)))
                    case _ : Exception => DoubleType
                  }
                }
              }
            } else {
              name = "*"
              dataType = LongType
            }
            name = functionName + "(" + name + ")"
          }
          // An alias replaces whatever name was built above.
          if (ctx.column_alias != null)
            name = ctx.column_alias().getText

          fields.add(new StructField(name, dataType))
        }
      }
    }, tree)

    val lastFields = new Array[StructField](fields.length)
    for (idx <- 0 until fields.length) lastFields(idx) = fields.get(idx)

    new StructType(lastFields)
  }
  /**
   * The schema is cached, so the parse and the SchemaResolver lookup happen once even though
   * hasNext calls this for every row.
   */
  def getSchema = {
    if (this.schema == null) {
      this.schema = parseQuery(this.query)
    }
    this.schema
  }

  Class.forName("com.dalnedex.iris.jdbc.IRISDriver")
  private[this] val url = s"jdbc:iris://$host:$port"
  private[this] var conn:Connection = _
  private[this] var cause:Exception = _

  // up to three connection attempts, one second apart
  breakable{
    for(i <- 0 to 2){
      try {
        conn = DriverManager.getConnection(url, user, passwd)

        break
      }catch {
        case e:Exception =>
          cause = e
          Thread.sleep(1000)
      }
    }
  }
  // If all three attempts failed, conn is still null and the last exception is rethrown.
  if (conn == null) throw cause
  private[this] val statement = conn.createStatement()
  // A query that fails here closes the connection before the error goes on to the caller.
  private[this] val rs:ResultSet = try statement.executeQuery(query) catch { case e: Exception => close(); throw e }
  private[this] val metadata:ResultSetMetaData = rs.getMetaData
  private[this] val columnSize = metadata.getColumnCount
  private[this] val columns:Array[String] = new Array[String](columnSize)
  var i = 0
  while (i < columnSize) {
    // JDBC columns are 1-based, while the array is 0-based.
    columns(i) = metadata.getColumnName(i + 1)
    i += 1
  }

  private[this] var finished = false
  private[this] var gotNext = false

  logInfo("Connection closed using iris:jdbc")

  override def hasNext: Boolean = {
    // gotNext marks a fetched row not yet returned, so repeated hasNext calls do not move the
    // cursor. finished stops further reads once the result set is exhausted.
    if(!finished && !gotNext){
      if(rs.next()){
        // Columns are read by position idx + 1, so schema field i must describe result column i +
        // 1.
        nextValue = Row(getSchema.zipWithIndex.map {
          case (field, idx) => val value = field.dataType match {
            case types.StringType => rs.getString(idx + 1)
            case types.DoubleType => rs.getDouble(idx + 1)
            case types.LongType => rs.getLong(idx + 1)
            case types.IntegerType => rs.getInt(idx + 1)
          }
          // The getters read SQL NULL as 0, so wasNull, on the column just read, makes it null.
          if (rs.wasNull) null else value
        }: _*)
      } else {
        finished = true
        nextValue = null
      }

      if (finished) {
        // Resources are released as soon as the last row is passed, so full iteration needs no
        // separate close.
        close()
      }
      gotNext = true
    }

    !finished
  }

  override def next(): Row = {
    if (hasNext){
      // Clearing the flag lets the next hasNext fetch the following row.
      gotNext = false
      nextValue
    } else {
      throw new NoSuchElementException("End of stream")
    }
  }

  /**
   * Each resource is closed in its own try, so an error on one still lets the others close.
   */
  def close(): Unit ={
    try{
      if(null != rs){
        rs.close()
      }
    } catch {
      case e:Exception =>
    }

    try{
      if(null != statement){
        statement.close()
      }
    } catch {
      case e:Exception =>
    }

    try {
      if(null != conn) {
        conn.close()
      }
    } catch {
      case e:Exception =>
    }
  }

}
