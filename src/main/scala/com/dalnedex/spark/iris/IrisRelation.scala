/*
 * Exposes an IRIS table to Spark SQL as a relation that prunes columns and pushes down filters.
 * Each connection and scan setting comes from the options map first, then from a spark.sql.iris.*
 * session conf, then from a literal default. The schema is resolved lazily, once. With backend
 * mode and a query, it is built by parsing the SELECT with an ANTLR SQLite grammar and looking up
 * column types. Otherwise it is read for the table over the JDBC URL. buildScan chooses
 * IrisBackendRDD, whose full rows are projected here, or IrisScanRDD, which receives the columns,
 * filters and match clause.
 */
package com.dalnedex.spark.iris

import com.dalnedex.spark.iris.filter.IrisFilters
import com.dalnedex.spark.iris.rdd.{IrisBackendRDD, IrisScanRDD}
import com.dalnedex.spark.iris.sqlite.parser.{SQLiteBaseListener, SQLiteLexer, SQLiteParser}
import com.dalnedex.spark.iris.utils.{Logging, SchemaResolver}
import org.antlr.v4.runtime.{ANTLRInputStream, CommonTokenStream}
import org.antlr.v4.runtime.tree.ParseTreeWalker
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.sources.{BaseRelation, Filter, PrunedFilteredScan}
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Row, SQLContext}

import scala.collection.JavaConversions._

/**
  * IRISRelation
  *
  * @param parameters IRIS connection information and table name
  * @param sqlContext SQL Context
  */

protected[iris] class IrisRelation(parameters: Map[String, String])
  (@transient val sqlContext: SQLContext)
  extends BaseRelation with PrunedFilteredScan with Logging {

  // in case db.tableName
  private[this] val tableName = parameters.getOrElse("table", sys.error("tableName is not configured"))
  /**
   * Filled in by parseQuery's first tree walk; if several table names appear, the last one visited
   * wins. It stays null unless a backend query has been parsed.
   */
  private[this] var _tableName: String = _

  private[this] val host = parameters.getOrElse("host", sqlContext.getConf("spark.sql.iris.host", "localhost"))
  private[this] val user = parameters.getOrElse("user", sqlContext.getConf("spark.sql.iris.user", "root"))
  private[this] val passwd = parameters.getOrElse("passwd", sqlContext.getConf("spark.sql.iris.passwd", "PASSWORD_PLACEHOLDER"))
  private[this] val port = parameters.getOrElse("port", sqlContext.getConf("spark.sql.iris.port", "5050")).toInt
  private[this] val dsdPort = parameters.getOrElse("dsdPort", sqlContext.getConf("spark.sql.iris.dsdPort", "5110")).toInt
  private[this] val scdPort = parameters.getOrElse("scdPort", sqlContext.getConf("spark.sql.iris.scdPort", "5215")).toInt
  private[this] val directBlock = parameters.getOrElse("directBlock", sqlContext.getConf("spark.sql.iris.directBlock", "false")).toBoolean
  private[this] val samplingTable = parameters.getOrElse("samplingTable", sqlContext.getConf("spark.sql.iris.samplingTable", ""))
  /**
   * A non-empty samplingTable makes every schema lookup pass true as its last argument.
   */
  private[this] val isSchemaAll = samplingTable != ""
  private[this] val samplingRate = parameters.getOrElse("samplingRate", sqlContext.getConf("spark.sql.iris.samplingRate", "100.0")).toDouble

  private[this] val irisVersion = parameters.getOrElse("version", sqlContext.getConf("spark.sql.iris.version", "v1"))
  private[this] val matchExpr = parameters.getOrElse("matchExpr", null)
  private[this] val combineMatch = parameters.getOrElse("combineMatch", "AND")
  /**
   * For example, matchExpr "a > 1" with the default combineMatch gives "AND (a > 1)". A null or
   * empty matchExpr gives an empty clause.
   */
  private[this] var matchClause = if (matchExpr == null || matchExpr == "") "" else s"$combineMatch ($matchExpr)"
  private[this] val hint = parameters.getOrElse("hint", "LOCATION (PARTITION > 00000000000000 AND PARTITION < 99999999999999)")
  private[this] val _tail = parameters.getOrElse("_tail", "")

  private[this] val isBackend = parameters.getOrElse("backend", "false").toBoolean
  private[this] val query = parameters.getOrElse("query", null)

  /**
   * IRIS Connect URL
   */
  private[this] var db = ""
  if (tableName.contains('.')) {
    db = tableName.split('.')(0)
  }
  private[this] val url = s"jdbc:iris://$host:${port}/$db"

  logInfo(s"url: $url, table: $tableName")

  var _schema: StructType = _

  private def parseQuery(query: String): StructType = {
    def getIrisSchema(tableName: String): StructType = {
      // Unlike url, this URL has no database path, and the table name is taken as written in the
      // query.
      SchemaResolver.getSchema(s"jdbc:iris://$host:$port", tableName, user, passwd, isSchemaAll)
    }

    val fields = new java.util.ArrayList[StructField]()

    val lexer = new SQLiteLexer(new ANTLRInputStream(query))
    val parser = new SQLiteParser(new CommonTokenStream(lexer))
    val tree = parser.select_stmt()

    // This walk must finish before the schema lookup below, because the second walk needs the
    // table's schema to type the result columns.
    ParseTreeWalker.DEFAULT.walk(new SQLiteBaseListener {
      /**
       * Enter a parse tree produced by {@link SQLiteParser#table_name}.
       *
       * @param ctx the parse tree
       */
      override def enterTable_name(ctx: SQLiteParser.Table_nameContext): Unit = {
        _tableName = ctx.getText
      }
    }, tree)

    val irisSchema = getIrisSchema(_tableName)

    ParseTreeWalker.DEFAULT.walk(new SQLiteBaseListener {
      /**
       * Enter a parse tree produced by {@link SQLiteParser#result_column}.
       *
       * @param ctx the parse tree
       */
      override def enterResult_column(ctx: SQLiteParser.Result_columnContext): Unit = {
        // "*" expands to every field of the table schema, in table order.
        if (ctx.getText == "*") {
          irisSchema.foreach(data => {
            fields.add(data)
          })
        } else {
          var name: String = null
          var _type: DataType = null

          if(ctx.expr().column_name() != null) {
            name = ctx.expr().column_name().getText
            // fieldIndex throws IllegalArgumentException for a column missing from the table,
            // which aborts parsing.
            _type = irisSchema(irisSchema.fieldIndex(name)).dataType
          }

          // For "sum(price)" the name becomes "SUM(price)". COUNT is always LongType. Other
          // functions take the argument column's type, with IntegerType widened to LongType. If
          // the argument is not a known column, the lookup throws and the type falls back to
          // DoubleType.
          if(ctx.expr().function_name() != null) {
            val functionName = ctx.expr().function_name().getText.toUpperCase
            if(ctx.expr().expr().nonEmpty) {
              name = ctx.expr().expr().get(0).getText
              _type = if(functionName == "COUNT")  {
                LongType
              } else {
                try {
                  val irisField = irisSchema(irisSchema.fieldIndex(name))
                  irisField.dataType match {
                    case IntegerType => LongType
                    case _ => irisField.dataType
                  }
                } catch {
                  case e: Exception => DoubleType
                }
              }
            } else {
              // A call with no argument expressions, such as COUNT(*), is named with "*" and typed
              // LongType.
              name = "*"
              _type = LongType
            }
            name = functionName + s"($name)"
          }

          // An alias replaces whichever name was derived above.
          if(ctx.column_alias() != null) {
            name = ctx.column_alias().getText
          }
          fields.add(StructField(name, _type))
        }
      }
    }, tree)

    val lastFields = new Array[StructField](fields.length)
    for (i <- 0 until fields.length) {
      lastFields(i) = fields.get(i)
    }
    new StructType(lastFields)
  }

  /**
   * The RDDs below yield InternalRow values cast to RDD[Row]. This flag tells Spark to skip row
   * conversion, which that cast depends on.
   */
  override val needConversion: Boolean = false

  /**
   * IRIS Table Schema
   *
   * @return Table Schema
   */
  override def schema: StructType = {
    // The schema is computed on the first call and cached in _schema. In backend mode this call
    // also sets _tableName.
    if (_schema == null) {
      if (isBackend && query != null) {
        _schema = parseQuery(query)
      } else {
        _schema = SchemaResolver.getSchema(url, tableName, user, passwd, isSchemaAll)
      }
    }
    _schema
  }

  /**
   * to string
   *
   * @return IRIS Relation Info to String
   */
  override def toString: String = s"IRISRelation($tableName)"

  /**
   * check if we can handle filter
   *
   * @param filters a filters for query
   * @return check filters
   */
  override def unhandledFilters(filters: Array[Filter]): Array[Filter] = {
    logInfo(s"unhandledFilters")
    // Filters that IrisFilters cannot compile are returned, so Spark applies them again after the
    // scan. The backend query carries no filter, so Spark applies all of them.
    if (isBackend) filters else filters.filter(IrisFilters.compileFilter(_).isEmpty)
  }

  /**
   * RDD create
   *
   * @param requiredColumns select column query
   * @param filters where query
   * @return built a RDD[Row]
   */
  override def buildScan(requiredColumns: Array[String], filters: Array[Filter]): RDD[Row] = {
    logInfo("start create rdd: requiredColumns=" + requiredColumns.mkString(", ") + " filters=" + filters.mkString(", "))
    if (isBackend) {
      // Each row holds every column of the parsed schema; only requiredColumns are kept, in their order.
      val fields = requiredColumns.map(name => (schema.fieldIndex(name), schema(name).dataType))
      // Reading schema in the line above runs parseQuery first, so _tableName is set before it is
      // passed here. The query goes through unchanged with the hint; filters are not sent.
      new IrisBackendRDD(sqlContext, _tableName, schema, host, user, passwd, port, dsdPort, scdPort, directBlock, query, hint, irisVersion)
        .map(row => InternalRow.fromSeq(fields.map { case (i, t) => row.get(i, t) })).asInstanceOf[RDD[Row]]
    } else {
      // Only here are filters and column pruning pushed down. The RDD receives the schema pruned
      // to requiredColumns, plus the match clause, hint and sampling settings.
      new IrisScanRDD(sqlContext, tableName, host, user, passwd, port, dsdPort, scdPort, directBlock, samplingTable, samplingRate, requiredColumns, filters, schema=SchemaResolver.pruneSchema(schema, requiredColumns), matchClause = matchClause, hint = hint, _tail = _tail, irisVersion = irisVersion).asInstanceOf[RDD[Row]]
    }
  }

}
