/*
 * Exercises the connector end to end against the shared local Spark and IRIS daemons of
 * IrisTestContext. Each test saves into a table name of its own and reads it back by the data
 * source API, the implicits or IrisContext, often under both "spark.sql.iris.version" values set
 * through withConf. Rows, schemas and error message texts are then checked. Because every test in
 * the JVM shares one IRIS home, the distinct table names keep one test's rows out of another's.
 */
package com.dalnedex.spark.iris

import java.net.{InetAddress, ServerSocket}
import java.sql.SQLException

import com.dalnedex.iris.api.IRISClient
import com.dalnedex.spark.iris.IrisTestContext._
import com.dalnedex.spark.iris.reader.IrisReader
import org.apache.spark.SparkException
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.functions.col
import org.apache.spark.sql.types._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class IrisJobsTest {

  private val eventsSchema = StructType(Seq(
    StructField("day", StringType), StructField("k", StringType), StructField("v", IntegerType)))
  /**
   * 2 days × 2 keys × 3 values gives 12 rows, so each (day, k) pair has 3 rows whose v values sum
   * to 6.
   */
  private val events = for (day <- Seq("20240101000000", "20240102000000"); k <- Seq("a", "b"); v <- 1 to 3)
    yield Row(day, k, v)

  /**
   * With 3 slices of 4 rows, (20240101000000, b) and (20240102000000, a) each span two Spark
   * partitions, so the saves must merge rows from different tasks into one block.
   */
  private def eventsFrame = spark.createDataFrame(spark.sparkContext.parallelize(events, 3), eventsSchema)

  /** Each block's (day, k, row count): one line a block when every row is in its own block. */
  private def blocksOf(table: String): Set[Row] =
    // If a pair were split over several blocks, it would give several lines with smaller counts,
    // such as (d, k, 2) and (d, k, 1), and the set would not equal fourBlocks.
    ic.foreachBackend(s"SELECT day, k, count(*) AS n FROM $table GROUP BY day, k").collect().toSet

  private val fourBlocks = Set(Row("20240101000000", "a", 3L), Row("20240101000000", "b", 3L),
    Row("20240102000000", "a", 3L), Row("20240102000000", "b", 3L))

  /**
   * assertThrows also accepts subclasses of RuntimeException, and the message is returned for a
   * contains check.
   */
  private def error(body: => Any): String = assertThrows(classOf[RuntimeException], () => body).getMessage

  /**
   * Binding port 0 lets the OS pick a free port, which is closed again at once, so nothing listens
   * on the returned port.
   */
  private def freePort: Int = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }

  @Test
  def readsThroughTheDataSourceApi(): Unit = {
    savePeople("db.source")
    // Schema order and names follow peopleSchema.
    val df = spark.read.format("iris").option("table", "db.source").load()
    assertEquals(Seq("name", "age", "score"), df.schema.fieldNames.toSeq)
    assertEquals(peopleAsRead, df.collect().toSet)
    // age > 30 is compiled into the scan; <=> is not, and Spark applies it
    assertEquals(Set(Row("O'Hara")), df.filter(col("age") > 30 && col("name") =!= "ann").select("name").collect().toSet)
    assertEquals(Set(Row(25L)), df.filter(col("name") <=> "bob").select("age").collect().toSet)
  }

  @Test
  def readsThroughTheImplicits(): Unit = {
    savePeople("db.implicits")
    // The implicit on sqlContext takes the DSD port from the session conf; the reader form passes
    // it explicitly.
    assertEquals(peopleAsRead, spark.sqlContext.iris("db.implicits").collect().toSet)
    assertEquals(peopleAsRead, spark.read.iris("db.implicits", dsdPort = daemons.dsdPort).collect().toSet)
  }

  @Test
  def readsEveryBlockByEachPath(): Unit = {
    savePeople("db.paths")
    assertEquals(peopleAsRead, ic.iris("db.paths").collect().toSet)
    // The condition passed as samplingTable keeps ann (31) and O'Hara (40).
    assertEquals(Set(Row("ann"), Row("O'Hara")), ic.iris("db.paths", samplingTable = "age > 30").select("name").collect().toSet)
    withConf("spark.sql.iris.version" -> "v2") {
      assertEquals(peopleAsRead, ic.iris("db.paths").collect().toSet)
      val many = spark.range(400).selectExpr("cast(id as int) AS n")
      ic.saveAsIris(many, "db.sampled", createInfo = Map("datascope" -> "GLOBAL"))
      assertEquals(400L, ic.iris("db.sampled").count())
      // Sampling is random, so the bounds around the expected 200 are kept wide.
      val sampled = ic.iris("db.sampled", samplingRate = 50.0).count()
      assertTrue(sampled > 100 && sampled < 300, s"$sampled of 400 rows at 50%")
    }
    // the block is on this host: read its file, with no DSD to reach; v2 asks the SCD of this
    // host's name for the path, which only loopback may serve here
    System.setProperty("iris.host", InetAddress.getLocalHost.getHostName)
    // The finally clears the property so later tests do not see this host name.
    try {
      // freePort gives a port with no DSD behind it, so this read can only succeed by reading the
      // block directly.
      assertEquals(peopleAsRead, ic.iris("db.paths", dsdPort = freePort, directBlock = true).collect().toSet)
      // A failed assumption aborts the rest of the test instead of failing it.
      assumeTrue(InetAddress.getLocalHost.isLoopbackAddress)
      withConf("spark.sql.iris.version" -> "v2") {
        assertEquals(peopleAsRead, ic.iris("db.paths", dsdPort = freePort, directBlock = true).collect().toSet)
      }
    } finally System.clearProperty("iris.host")
    // spaces that begin or end a DSD record set are the values' own
    ic.saveAsIris(spark.range(1).selectExpr("' padded ' AS s"), "db.padded", createInfo = Map("datascope" -> "GLOBAL"))
    for (version <- Seq("v1", "v2")) withConf("spark.sql.iris.version" -> version) {
      assertEquals(Seq(Row(" padded ")), ic.iris("db.padded").collect().toSeq)
    }
  }

  @Test
  def matchesFullText(): Unit = {
    val schema = StructType(Seq(StructField("body", StringType), StructField("n", IntegerType)))
    ic.createIrisTable("db.docs", schema, Map("datascope" -> "GLOBAL"), virtualTable = true)
    val docs = Seq(Row("spark reads iris", 1), Row("iris saves rows", 2), Row("spark again", 3))
    ic.saveAsIris(spark.createDataFrame(spark.sparkContext.parallelize(docs), schema), "db.docs")
    // n comes back as Long; rows 1 and 3 are the only ones with "spark" in body.
    assertEquals(Set(Row("spark reads iris", 1L), Row("spark again", 3L)), ic.fts("db.docs", "body MATCH 'spark'").collect().toSet)
  }

  @Test
  def runsSqlOverTheWholeTable(): Unit = {
    savePeople("db.irisql")
    // count is 4 and sum(age) is 31 + 25 + 40 + 18 = 114. max(name) is "bob" because lowercase
    // sorts after "O'Hara" and the null name is ignored. An alias stays as given, while the other
    // columns are named by the upper-cased function.
    val df = ic.irisql("SELECT count(*) AS n, sum(age), max(name) FROM db.irisql")
    assertEquals(StructType(Seq(StructField("n", LongType), StructField("SUM(age)", LongType), StructField("MAX(name)", StringType))), df.schema)
    assertEquals(Seq(Row(4L, 114L, "bob")), df.collect().toSeq)
    assertEquals(Seq(Row("ann", 31L)), ic.irisql("SELECT name, age FROM db.irisql WHERE score = 1.5").collect().toSeq)
    // bob's null score is returned as null.
    assertEquals(Seq(Row("bob", null)), ic.irisql("SELECT name, score FROM db.irisql WHERE age = 25").collect().toSeq)
  }

  @Test
  def runsAQueryOnEachBlock(): Unit = {
    ic.saveAsIrisWithColumn(eventsFrame, "db.backend", "day", "k", createInfo = Map("datascope" -> "LOCAL"))
    val df = ic.foreachBackend("SELECT k, count(*) AS n, sum(v) FROM db.backend")
    assertEquals(StructType(Seq(StructField("k", StringType), StructField("n", LongType), StructField("SUM(v)", LongType))), df.schema)
    // Each of the four blocks holds one k with 3 rows summing to 6, so no GROUP BY is needed. The
    // rows are sorted because block order is not fixed.
    assertEquals(Seq(Row("a", 3L, 6L), Row("a", 3L, 6L), Row("b", 3L, 6L), Row("b", 3L, 6L)), df.collect().toSeq.sortBy(_.getString(0)))
    // the backend query carries neither the columns asked for nor the filter: Spark applies both to its rows
    assertEquals(Seq(Row(6L, "a"), Row(6L, "a")), df.filter(col("k") === "a").select("SUM(v)", "k").collect().toSeq)
    withConf("spark.sql.iris.version" -> "v2") {
      // The LOCATION hint limits the query to the two second-day blocks, 2 × 3 = 6 rows.
      assertEquals(6, ic.foreachBackend("SELECT k FROM db.backend", "LOCATION (PARTITION = '20240102000000')").count())
    }
  }

  @Test
  def savesIntoGlobalAndLocalTables(): Unit = {
    savePeople("db.global")
    assertEquals(peopleAsRead, ic.iris("db.global").collect().toSet)
    // overwrite replaces the table's rows, leaving the one row written.
    ic.saveAsIris(peopleFrame.limit(1), "db.global", overwrite = true)
    assertEquals(1L, ic.iris("db.global").count())
    // IRIS refuses the batch, for a column that the table lacks, and the save fails
    assertThrows(classOf[SparkException], () => ic.saveAsIris(peopleFrame.withColumnRenamed("age", "years"), "db.global"))

    ic.saveAsIris(peopleFrame, "db.local", "20240101000000", "k1", createInfo = Map("datascope" -> "LOCAL"))
    assertEquals(peopleAsRead, ic.iris("db.local").collect().toSet)

    // db.missing was never created and no createInfo is given, so the save fails.
    assertTrue(error(ic.saveAsIris(peopleFrame, "db.missing")).contains("Not found table"))
    assertTrue(error(ic.saveAsIris(peopleFrame, "db.local", "20240101000000")).contains("Key is required"))
    assertTrue(error(ic.saveAsIris(peopleFrame, "db.local", "20240101000000", "k1", overwrite = true)).contains("unable to overwrite"))
  }

  @Test
  def savesThroughTheDataSourceApi(): Unit = {
    ic.createIrisTable("db.written", peopleSchema, Map("datascope" -> "GLOBAL"))
    def write(df: DataFrame, mode: String): Unit = df.write.format("iris").option("table", "db.written").mode(mode).save()
    write(peopleFrame, "append")
    assertEquals(peopleAsRead, ic.iris("db.written").collect().toSet)
    // The "overwrite" mode replaces rows just as overwrite = true does.
    write(peopleFrame.limit(1), "overwrite")
    assertEquals(1L, ic.iris("db.written").count())
  }

  @Test
  def savesEachRowIntoTheBlockOfItsColumns(): Unit = {
    ic.saveAsIrisWithColumn(eventsFrame, "db.bycolumn", "day", "k", createInfo = Map("datascope" -> "LOCAL"))
    assertEquals(fourBlocks, blocksOf("db.bycolumn"))
  }

  @Test
  def savesEachRowIntoTheBlockThatThePartitionerGives(): Unit = {
    // The partitioner returns the same (day, k) pair as the column version, so the blocks must
    // match fourBlocks.
    ic.saveAsIrisWithPartitioner(eventsFrame, "db.bypartitioner", row => (row.getString(0), row.getString(1)),
      createInfo = Map("datascope" -> "LOCAL"))
    assertEquals(fourBlocks, blocksOf("db.bypartitioner"))
  }

  @Test
  def createsATable(): Unit = {
    ic.createIrisTable("db.created", peopleSchema, Map("datascope" -> "LOCAL"))
    // Creating an existing table a second time must not throw.
    ic.createIrisTable("db.created", peopleSchema, Map("datascope" -> "LOCAL"))
    assertEquals("LOCAL", IrisClient.getTableInfo("db.created", "localhost", "5050", "root", ""))
    // The IntegerType age of peopleSchema reads back as LongType.
    assertEquals(StructType(Seq(StructField("name", StringType), StructField("age", LongType), StructField("score", DoubleType))),
      ic.iris("db.created").schema)
  }

  @Test
  def deletesATableOrTheBlocksThatAHintSelects(): Unit = {
    savePeople("db.gone")
    ic.deleteIrisTable("db.gone")
    // A deleted table reads as empty rather than failing.
    assertEquals(0L, ic.iris("db.gone").count())

    ic.saveAsIrisWithColumn(eventsFrame, "db.hinted", "day", "k", createInfo = Map("datascope" -> "LOCAL"))
    // A LOCAL table cannot be deleted whole without a hint.
    assertTrue(error(ic.deleteIrisTable("db.hinted")).contains("need to pass hint"))
    // Both bounds are strict, so only the 20240102000000 partition falls between them.
    val secondDay = "LOCATION (PARTITION > 20240101000000 AND PARTITION < 99999999999999)"
    assertEquals(6L, ic.iris("db.hinted", hint = secondDay).count())
    ic.deleteIrisTable("db.hinted", secondDay)
    // Only the two first-day blocks remain.
    assertEquals(fourBlocks.filter(_.getString(0) == "20240101000000"), blocksOf("db.hinted"))
  }

  @Test
  def readsATableSchema(): Unit = {
    savePeople("db.schema")
    val url = "jdbc:iris://localhost:5050/db"
    // All three overloads must report the same fields map of name to index and type.
    for (table <- Seq(IRISClient.getTableSchema(url, "db.schema"), IRISClient.getTableSchema(url, "db.schema", "root", ""),
      IRISClient.getTableSchema(url, "db.schema", "root", "", true))) {
      val fields = table.get("fields").asInstanceOf[java.util.Map[String, java.util.Map[String, Any]]].asScala
      assertEquals(Map("name" -> (0, "TEXT"), "age" -> (1, "INTEGER"), "score" -> (2, "REAL")),
        fields.map { case (name, f) => name -> (f.get("fieldsIndex"), f.get("fieldsType")) }.toMap)
    }
    val missing = assertThrows(classOf[Exception], () => IRISClient.getTableSchema(url, "db.nosuch"))
    // The check is on the simple name because the exception class is not imported here.
    assertEquals("NoSuchTableException", missing.getClass.getSimpleName)
    // A URL of an unknown scheme fails with SQLException.
    assertThrows(classOf[SQLException], () => IRISClient.getTableSchema("jdbc:none://localhost", "db.schema"))
  }

  @Test
  def typesFunctionsAndAliasesOfAParsedQuery(): Unit = {
    savePeople("db.parsed")
    val reader = new IrisReader("localhost", "5050", "root", "",
      "SELECT name, count(*), sum(age) AS total, avg(score), max(abs(age)) FROM db.parsed")
    // count(*) is Long and keeps its upper-cased text; the alias total names the sum; avg and
    // max(abs(age)) come out as Double.
    assertEquals(StructType(Seq(StructField("name", StringType), StructField("COUNT(*)", LongType),
      StructField("total", LongType), StructField("AVG(score)", DoubleType), StructField("MAX(abs(age))", DoubleType))),
      reader.getSchema)
  }

  @Test
  def aDsdErrorFailsTheScan(): Unit = {
    savePeople("db.failing")
    for (version <- Seq("v1", "v2")) withConf("spark.sql.iris.version" -> version) {
      // The unknown column in the sampling condition makes the DSD fail, and the scan must fail
      // under both versions.
      assertThrows(classOf[SparkException], () => ic.iris("db.failing", samplingTable = "nosuch = 1").count())
    }
  }
}
