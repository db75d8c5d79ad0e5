/*
 * Builds a Spark schema from the table description that IRISClient returns, maps each Spark column
 * type to a conversion tag, and narrows a schema to chosen columns. getSchema produces only
 * String, Double and Long columns; getConversions turns such a schema, whole or pruned, into one
 * tag per column, in column order.
 */
package com.dalnedex.spark.iris.utils

import com.dalnedex.iris.api.IRISClient
import org.apache.spark.sql.types.{DataType, DoubleType, IntegerType, LongType, StringType, StructField, StructType}

import scala.collection.JavaConversions._

object SchemaResolver extends Logging {
  sealed abstract class IRISConversion
  case object StringConversion  extends IRISConversion
  case object DoubleConversion  extends IRISConversion
  case object IntegerConversion extends IRISConversion
  case object LongConversion    extends IRISConversion

  /**
   * Builds a Spark schema from the table schema reported by IRIS.
   * Each field is placed at its "fieldsIndex"; a "NOT NULL" constraint makes it non-nullable.
   */
  def getSchema(
    url: String,
    tableName: String,
    user: String,
    passwd: String,
    isSchemaAll: Boolean): StructType = {
    logInfo(s"getschema")
    val table_info = IRISClient.getTableSchema(url, tableName, user, passwd, isSchemaAll)
    val fields_info = table_info.getOrElse("fields", null).asInstanceOf[java.util.Map[String, java.util.Map[String, Any]]]

    // The array is sized by the field count, so each fieldsIndex is expected to lie between 0 and
    // that count minus 1.
    val column = new Array[StructField](fields_info.size())
    fields_info.foreach(item => {
      val fieldInfo = item._2
      // A missing fieldsIndex aborts with sys.error, and an index at or beyond the field count
      // throws.
      column(
        fieldInfo.getOrElse(
          "fieldsIndex", {
            sys.error("Schema resolve error!")
          }).asInstanceOf[Int]) = {
        StructField(
          item._1,
          fieldInfo.getOrElse("fieldsType", "").asInstanceOf[String] match {
            case "TEXT"    => StringType
            case "REAL"    => DoubleType
            case "INTEGER" => LongType
            case "NUMBER"  => DoubleType
            case _         => StringType
          },
          if (fieldInfo
              .getOrElse("constraints", new java.util.ArrayList[String]())
              .asInstanceOf[java.util.ArrayList[String]]
              .contains("NOT NULL")) false
          else true)
      }
    })
    new StructType(column)
  }

  // Maps a Catalyst data type to the IRIS conversion used for it
  private[this] def getConversions(dt: DataType): IRISConversion =
    // Any other type, such as BooleanType, throws IllegalArgumentException.
    dt match {
      case StringType  => StringConversion
      case DoubleType  => DoubleConversion
      case IntegerType => IntegerConversion
      case LongType    => LongConversion
      case _           => throw new IllegalArgumentException(s"Unsupported type ${dt.simpleString}")
    }

  def getConversions(schema: StructType): Array[IRISConversion] =
    schema.fields.map(sf => getConversions(sf.dataType))

  /**
   * Keeps only the given columns of the schema, in the order of `columns`.
   */
  def pruneSchema(schema: StructType, columns: Array[String]): StructType = {
    val fieldMap = Map(schema.fields.map(x => x.name -> x): _*)
    // A name absent from the schema throws NoSuchElementException; for fields (a, b, c) and
    // columns [c, a], the result is (c, a).
    new StructType(columns.map(name => fieldMap(name)))
  }

}
