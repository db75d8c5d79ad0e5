/*
 * Extends Spark's SQLContext with reads from and writes to Iris, taking its connection and
 * batching settings from spark.sql.iris.* configuration keys once, at construction, as defaults
 * for every method. The read methods iris, fts and foreachBackend pack their arguments into a
 * string map for IrisRelation, which baseRelationToDataFrame turns into a DataFrame; irisql
 * instead collects every row of a query on the driver through IrisReader. The save methods look up
 * the table type with IrisClient, may create or wipe the table first, then group rows by a
 * (partition, key) pair and hand the groups to load. Load sends each group to IrisClient.load in
 * delimited text batches.
 */
package com.dalnedex.spark.iris

import java.sql.SQLException
import java.util.ArrayList
import java.util.regex.Pattern

import com.dalnedex.spark.iris.reader.IrisReader
import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD
import org.apache.spark.sql._
import org.apache.spark.sql.types._

import scala.collection.JavaConversions._

/**
  * IrisContext is a variant of Spark SQL that integrates with data stored in Iris.
  */
class IrisContext(sc: SparkContext) extends SQLContext(sc) {

  // cluster default value
  private[this] val host: String = getConf("spark.sql.iris.host", "localhost")
  private[this] val user: String = getConf("spark.sql.iris.user", "root")
  private[this] val passwd: String = getConf("spark.sql.iris.passwd", "<iris-password>")
  private[this] val port: String = getConf("spark.sql.iris.port", "5050")
  private[this] val dsdPort: String = getConf("spark.sql.iris.dsdPort", "5110")
  /**
   * Only load uses nsdPort; the read methods pass port and dsdPort instead.
   */
  private[this] val nsdPort: String = getConf("spark.sql.iris.nsdPort", "5000")

  // read default value
  private[this] val batchSize: Int = getConf("spark.sql.iris.batchSize", "200000").toInt
  private[this] val directBlock: Boolean = getConf("spark.sql.iris.directBlock", "false").toBoolean
  private[this] val samplingTable: String = getConf("spark.sql.iris.samplingTable", "")
  private[this] val samplingRate: Double = getConf("spark.sql.iris.samplingRate", "100.0").toDouble

  // write default value
  private[this] val numReducePartitions: Int = getConf("spark.sql.iris.numReducePartitions",
    (sc.defaultParallelism * 2).toString).toInt

  //other parameters
  private[this] val url = s"jdbc:iris://$host:$port"

  /**
    * Reading a iris table and create a DataFrame that is filled with the RDD information in iris.
    *
    * @param tableName  - Iris table name
    * @param host       - interface host on biris. default is 'localhost'
    * @param user       - authentication id. default is "root"
    * @param passwd     - authentication password
    * @param port       - iris port. default is 5050
    * @param dsdPort    - iris direct port. default is 5110
    * @param directBlock- using iris direct api
    * @param hint       - iris hint
    * @return DataFrame
    */
  def iris(tableName: String,
           host: String = host,
           user: String = user,
           passwd: String = passwd,
           port: Int = port.toInt,
           dsdPort: Int = dsdPort.toInt,
           directBlock: Boolean = directBlock,
           samplingTable: String = samplingTable,
           samplingRate: Double = samplingRate,
           hint: String = "LOCATION (PARTITION > 00000000000000 AND PARTITION < 99999999999999)"): DataFrame = {

    // Each argument is turned into a string for the relation's map, so a port of 5050 arrives as
    // "5050" and a sampling rate of 100.0 as "100.0"; the defaults are the context's configured
    // fields.
    logInfo("iris")
    val parameters = Map(
      "table" -> tableName,
      "host" -> host,
      "user" -> user,
      "passwd" -> passwd,
      "port" -> port.toString,
      "dsdPort" -> dsdPort.toString,
      "directBlock" -> directBlock.toString,
      "samplingTable" -> samplingTable,
      "samplingRate" -> samplingRate.toString,
      "hint" -> hint)

    val irisRelation = new IrisRelation(parameters)(this)
    logInfo("baseRelationToDataFrame")
    baseRelationToDataFrame(irisRelation)
  }

  /**
   * Builds the same map as iris plus a matchExpr entry, and goes through the same IrisRelation
   * path.
   */
  def fts(tableName: String,
          matchExpr: String,
          host: String = host,
          user: String = user,
          passwd: String = passwd,
          port: Int = port.toInt,
          dsdPort: Int = dsdPort.toInt,
          directBlock: Boolean = directBlock,
          samplingTable: String = samplingTable,
          samplingRate: Double = samplingRate,
          hint: String = "LOCATION (PARTITION > 00000000000000 AND PARTITION < 99999999999999)"): DataFrame = {

    logInfo("fts")
    val parameters = Map(
      "table" -> tableName,
      "host" -> host,
      "user" -> user,
      "passwd" -> passwd,
      "port" -> port.toString,
      "dsdPort" -> dsdPort.toString,
      "directBlock" -> directBlock.toString,
      "samplingTable" -> samplingTable,
      "samplingRate" -> samplingRate.toString,
      "matchExpr" -> matchExpr,
      "hint" -> hint)

    val irisRelation = new IrisRelation(parameters)(this)
    logInfo("baseRelationToDataFrame")
    baseRelationToDataFrame(irisRelation)
  }

  /**
   * Unlike the other reads, this runs the query directly and keeps every result row in driver
   * memory before building the DataFrame.
   */
  def irisql(sqlText: String,
             host: String = host,
             user: String = user,
             passwd: String = passwd,
             port: Int = port.toInt): DataFrame = {
    logInfo("irisql")
    val reader = new IrisReader(host, port.toString, user, passwd, sqlText)
    val data = new ArrayList[Row]()
    // The finally block closes the reader even when hasNext or next throws, and the schema is
    // fetched only after the loop has ended.
    try {
      while (reader.hasNext) {
        data.add(reader.next())
      }
    } finally reader.close()
    val schema = reader.getSchema
    createDataFrame(data, schema)
  }

  /**
    * Research to backend
    * Basically, It is almost same as iris function.
    */
  def foreachBackend(query: String,
                     hint: String = "LOCATION (PARTITION > 00000000000000 AND PARTITION < 99999999999999)"): DataFrame = {

    logInfo("foreachBackend")

    // The table name is empty and backend is "true", and the query travels in the map. Connection
    // values always come from the context's fields here, so only the hint can be chosen by the
    // caller.
    val parameters = Map(
      "table" -> "",
      "host" -> host,
      "user" -> user,
      "passwd" -> passwd,
      "port" -> port,
      "dsdPort" -> dsdPort,
      "directBlock" -> directBlock.toString,
      "samplingTable" -> samplingTable,
      "samplingRate" -> samplingRate.toString,
      "hint" -> hint,
      "backend" -> "true",
      "query" -> query)

    val irisRelation = new IrisRelation(parameters)(this)
    logInfo("baseRelationToDataFrame")
    baseRelationToDataFrame(irisRelation)
  }

  /**
    * Save DataFrame to Iris
    *
    * @param df              - DataFrame. DataFrame to save
    * @param tableName       - String. Iris table name
    * @param partitionColumn - String. Column holding the partition of each row
    * @param keyColumn       - String. Column holding the index key of each row
    * @param overwrite       - Boolean. Overwrite existing table
    * @param createInfo      - Map[String, String]. If not existed table, Required values.
    */

  def saveAsIrisWithColumn(df: DataFrame,
                           tableName: String,
                           partitionColumn: String,
                           keyColumn: String,
                           overwrite: Boolean = false,
                           createInfo: Map[String, String] = null): Unit = {

    // The steps run in a fixed order: optional create, type lookup, optional wipe, grouping, then
    // load. This way a table created from createInfo is already visible to the lookup.
    logInfo("saveAsIrisWithColumn")
    // Create table if not existed when createInfo is given
    if (createInfo != null) createIrisTable(tableName, df.schema, createInfo)

    // A null result means the table does not exist. "GLOBAL" marks a global table, and any other
    // value is handled as a local table.
    val tableType = IrisClient.getTableInfo(tableName, host, port, user, passwd)
    if (tableType == null) sys.error(s"Not found table $tableName")

    val isGlobal = tableType == "GLOBAL"
    // The control string is the DataFrame's column names in schema order, joined by the
    // Pattern.quote form of the row separator. Columns a and b give "a\Q|^-^|\Eb".
    val control = df.schema.map(_.name).mkString(Pattern.quote("|^-^|"))

    // Overwrite is allowed only for GLOBAL tables. A local table raises an error before any row is
    // sent.
    if (overwrite) {
      if (!isGlobal) sys.error("The local table is unable to overwrite")
      else deleteIrisTable(tableName)
    }

    // For a global table every row gets the key ("", ""), so all rows end up in one group.
    // numReducePartitions defaults to twice sc.defaultParallelism, so 8 gives 16.
    val grouped = if (isGlobal) df.rdd.map(row => (("", ""), row)).groupByKey(numReducePartitions)
    else {
      // fieldIndex throws IllegalArgumentException when the named column is not in the schema, so
      // a bad column name fails before any Spark job runs.
      val partIndex = df.schema.fieldIndex(partitionColumn)
      val partType = df.schema(partIndex).dataType
      val keyIndex = df.schema.fieldIndex(keyColumn)
      val keyType = df.schema(keyIndex).dataType

      df.rdd.map(row => {
        // Common types use their typed getters and all other types fall back to toString. An
        // IntegerType 42 becomes "42" and a DoubleType 1.5 becomes "1.5".
        val partition = partType match {
          case StringType => row.getString(partIndex)
          case IntegerType => row.getInt(partIndex).toString
          case LongType => row.getLong(partIndex).toString
          case DoubleType => row.getDouble(partIndex).toString
          case _ => row.get(partIndex).toString
        }

        val key = keyType match {
          case StringType => row.getString(keyIndex)
          case IntegerType => row.getInt(keyIndex).toString
          case LongType => row.getLong(keyIndex).toString
          case DoubleType => row.getDouble(keyIndex).toString
          case _ => row.get(keyIndex).toString
        }
        ((partition, key), row)
      }).groupByKey(numReducePartitions)
    }

    load(grouped, tableName, control)
  }

  def saveAsIris(df: DataFrame,
                 tableName: String,
                 partition: String = "",
                 key: String = "",
                 overwrite: Boolean = false,
                 createInfo: Map[String, String] = null): Unit = {

    // Same flow as saveAsIrisWithColumn, except that one caller-given (partition, key) pair
    // applies to every row.
    logInfo("saveAsIris")
    // Create table if not existed when createInfo is given
    if (createInfo != null) createIrisTable(tableName, df.schema, createInfo)

    val tableType = IrisClient.getTableInfo(tableName, host, port, user, passwd)
    if (tableType == null) sys.error(s"Not found table $tableName")

    val isGlobal = tableType == "GLOBAL"
    val control = df.schema.map(_.name).mkString(Pattern.quote("|^-^|"))

    if (overwrite) {
      if (!isGlobal) sys.error("The local table is unable to overwrite")
      else deleteIrisTable(tableName)
    }

    // A local table needs a non-empty key, while the partition may stay "".
    if (!isGlobal && key == "") sys.error("Key is required to local table")

    // Every row shares the same key, so groupByKey gathers the whole DataFrame into a single
    // group.
    val grouped = df.rdd.map(row => ((partition, key), row)).groupByKey(numReducePartitions)
    load(grouped, tableName, control)
  }

  def saveAsIrisWithPartitioner(df: DataFrame,
                                tableName: String,
                                partitioner: Row => (String, String),
                                overwrite: Boolean = false,
                                createInfo: Map[String, String] = null): Unit = {
    // The partitioner runs on the executors for each row and supplies the (partition, key) pair;
    // for a global table it is not called at all.
    logInfo("saveAsIrisWithPartitioner")
    // Create table if not existed when createInfo is given
    if (createInfo != null) createIrisTable(tableName, df.schema, createInfo)

    val tableType = IrisClient.getTableInfo(tableName, host, port, user, passwd)
    if (tableType == null) sys.error(s"Not found table $tableName")

    val isGlobal = tableType == "GLOBAL"
    val control = df.schema.map(_.name).mkString(Pattern.quote("|^-^|"))

    if (overwrite) {
      if (!isGlobal) sys.error("The local table is unable to overwrite")
      else deleteIrisTable(tableName)
    }

    val grouped = if (isGlobal) df.rdd.map(row => (("", ""), row)).groupByKey(numReducePartitions)
    else df.rdd.map(row => {
      val partitionAndKey = partitioner(row)
      ((partitionAndKey._1, partitionAndKey._2), row)
    }).groupByKey(numReducePartitions)

    load(grouped, tableName, control)
  }

  def createIrisTable(tableName: String,
                      schema: StructType,
                      createInfo: Map[String, String] = Map(),
                      virtualTable: Boolean = false): Unit = {
    logInfo(s"CREATE TABLE: $tableName")
    try {
      // The url is built from the host and port fields, not from per-call arguments. Any
      // createInfo entry that is missing falls back to its default, so an empty map asks for a
      // GLOBAL table.
      if (!IrisClient.createTable(url,
        tableName,
        user,
        passwd,
        schema,
        createInfo.getOrElse("datascope", "GLOBAL"),
        createInfo.getOrElse("ramexpire", "0"),
        createInfo.getOrElse("diskexpire", "0"),
        createInfo.getOrElse("partitionkey", "None"),
        createInfo.getOrElse("partitiondate", "None"),
        createInfo.getOrElse("partitionrange", "0"),
        virtualTable)) {
        // This sys.error is thrown inside the try block, so the catch-all case below catches it
        // and raises it again with the same message.
        sys.error(s"Create $tableName fail")
      } else logInfo(s"Create $tableName success")
    } catch {
      // The SQLException case is listed before Exception so that it wins. An SQLException whose
      // message contains "UNIQUE constraint failed" is only logged, so saving with createInfo into
      // an existing table carries on, while every other failure is rethrown with only its message.
      case e: SQLException =>
        val msg = e.getMessage
        if (msg.contains("UNIQUE constraint failed")) logError("Table is created already")
        else sys.error(msg)
      case e: Exception => sys.error(e.getMessage)
    }
  }

  def deleteIrisTable(tableName: String): Unit = {
    logInfo(s"DELETE TABLE: $tableName")
    val tableType = IrisClient.getTableInfo(tableName, host, port, user, passwd)
    if (tableType == null) sys.error(s"Not found table $tableName") // There isn't a table

    // Only GLOBAL tables are deleted here; any other type raises an error pointing the caller to
    // the overload that takes a hint.
    if (tableType == "GLOBAL") {
      if (IrisClient.deleteTable(url, tableName, user, passwd))
        logInfo(s"Delete $tableName success")
      else sys.error(s"Delete $tableName fail")
    } else {
      sys.error("The local table is need to pass hint")
    }
  }

  def deleteIrisTable(tableName: String, hint: String): Unit = {
    logInfo(s"DELETE TABLE: $tableName")
    val tableType = IrisClient.getTableInfo(tableName, host, port, user, passwd)
    if (tableType == null) sys.error(s"Not found table $tableName") // There isn't a table

    // Unlike the one-argument overload, this one does not check the table type and passes the hint
    // on to IrisClient.deleteTable.
    if (IrisClient.deleteTable(url, tableName, user, passwd, hint))
      logInfo(s"Delete $tableName success")
    else sys.error(s"Delete $tableName fail")
  }

  private def load(grouped: RDD[((String, String), Iterable[Row])],
                   tableName: String,
                   control: String): Unit = {
    logInfo("load")
    // The closure runs on the executors, one iterator per Spark partition. Each element is one
    // ((partition, key), rows) group.
    grouped.foreachPartition(iter => {
      while (iter.hasNext) {
        val next = iter.next()
        // The builder and counter are created fresh for each group, so a batch never mixes rows
        // from different groups.
        val builder = new StringBuilder
        var cnt = 0
        // rows are sent in batches of at most batchSize
        for (row <- next._2) {
          // Each row's fields are joined by the quoted "|^|" separator, and each row ends with the
          // quoted "|^-^|" separator that also joins the names in control.
          builder.append(s"${row.mkString(Pattern.quote("|^|"))}${Pattern.quote("|^-^|")}")
          cnt += 1

          // With batchSize 200000, a group of 450000 rows is sent as 200000, 200000 and then 50000
          // rows in the final call below.
          if (cnt >= batchSize) {
            logInfo(s"LOAD: $tableName, Partition: ${next._1._1}, Key: ${next._1._2}, count: $cnt start")
            // A failed load fails the task, so the save does not end as a success with rows missing.
            if (IrisClient.load(tableName, host, nsdPort, user, passwd, next._1._1, next._1._2, control, builder.toString(), false))
              logInfo(s"LOAD: $tableName, Partition: ${next._1._1}, Key: ${next._1._2}, count: $cnt success")
            else
              sys.error(s"LOAD: $tableName, Partition: ${next._1._1}, Key: ${next._1._2}, count: $cnt error")
            // The builder is cleared only after a successful send, because a failure has already
            // thrown.
            builder.clear()
            cnt = 0
          }
        }

        // This sends the remainder. When the group size is an exact multiple of batchSize the
        // builder is empty, so no extra call is made.
        if (builder.nonEmpty) {
          logInfo(s"LOAD: $tableName, Partition: ${next._1._1}, Key: ${next._1._2}, count: $cnt start")
          if (IrisClient.load(tableName, host, nsdPort, user, passwd, next._1._1, next._1._2, control, builder.toString(), false))
            logInfo(s"LOAD: $tableName, Partition: ${next._1._1}, Key: ${next._1._2}, count: $cnt success")
          else
            sys.error(s"LOAD: $tableName, Partition: ${next._1._1}, Key: ${next._1._2}, count: $cnt error")
        }
      }
    })
  }
}
