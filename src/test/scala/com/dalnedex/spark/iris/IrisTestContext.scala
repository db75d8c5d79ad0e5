package com.dalnedex.spark.iris

import java.nio.file.Files

import com.dalnedex.iris.stub.IrisDaemons
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Row, SparkSession}

/**
 * One local Spark and one IRIS stand-in, its daemons on free loopback ports and its data folder in
 * a temporary folder, shared by the tests of this JVM.
 */
object IrisTestContext {
  System.setProperty("iris.home", Files.createTempDirectory("iris").toString)
  val daemons: IrisDaemons = IrisDaemons.start(0, 0)
  val spark: SparkSession = SparkSession.builder()
    .master("local[2]")
    .appName("iris-test")
    .config("spark.sql.iris.dsdPort", daemons.dsdPort.toString)
    .config("spark.sql.iris.scdPort", daemons.scdPort.toString)
    .config("spark.sql.iris.numReducePartitions", "2")
    .getOrCreate()
  val ic = new IrisContext(spark.sparkContext)

  val peopleSchema: StructType = StructType(Seq(
    StructField("name", StringType), StructField("age", IntegerType), StructField("score", DoubleType)))
  val people: Seq[Row] = Seq(Row("ann", 31, 1.5), Row("bob", 25, null), Row("O'Hara", 40, 3.25), Row(null, 18, 0.5))

  def peopleFrame: DataFrame = spark.createDataFrame(spark.sparkContext.parallelize(people, 2), peopleSchema)

  /** A new GLOBAL table of people under a name of its own. */
  def savePeople(table: String): Unit = ic.saveAsIris(peopleFrame, table, createInfo = Map("datascope" -> "GLOBAL"))

  /** The people as read back: INTEGER columns come back as Long. */
  def peopleAsRead: Set[Row] = people.map(r => Row(r(0), r.getInt(1).toLong, r(2))).toSet

  /** Runs body with the settings given, then sets them back. */
  def withConf[T](settings: (String, String)*)(body: => T): T = {
    settings.foreach { case (k, v) => spark.conf.set(k, v) }
    try body finally settings.foreach { case (k, _) => spark.conf.unset(k) }
  }
}
