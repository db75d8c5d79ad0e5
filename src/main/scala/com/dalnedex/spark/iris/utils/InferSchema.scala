package com.dalnedex.spark.iris.utils

import org.apache.spark.sql.Row
import org.apache.spark.sql.types._

import scala.util.control.Exception.allCatch

private[iris] object InferSchema {
  /**
    * 스키마 생성
    *
    * @param sampleRow 샘플 로우 (각 컬럼 값은 문자열)
    * @param columns       컬럼명 배열
    * @return 샘플 값으로 추론한 스키마
    */
  def apply(sampleRow: Row, columns: Array[String]): StructType = {
    val arr = new Array[String](columns.length)
    // Row field i is read as the value of columns(i), so the row needs at least columns.length
    // string fields.
    columns.zipWithIndex.foreach(item => arr(item._2) = sampleRow.getString(item._2))

    val structFields = columns.zip(arr).map {
      case (fieldName, fieldValue) =>
        // One sample value fixes the type of the whole column.
        val dataType = inferField(fieldValue)
        StructField(fieldName, dataType)
    }
    new StructType(structFields)
  }

  /**
    * Infer type of string field: Long if it parses as a long, else Double if it parses
    * as a double, else String. Null or empty fields are String.
    */
  private[iris] def inferField(field: String): DataType = {
    if (field == null || field.isEmpty) {
      return StringType
    }
    tryParseLong(field)
  }

  // 传过来的数据是否为Long
  private def tryParseLong(field: String): DataType = {
    // Long is tried before Double so "12" becomes LongType; values beyond the Long range, like
    // "9223372036854775808", fail here and become DoubleType.
    if ((allCatch opt field.toLong).isDefined) {
      return LongType
    }
    tryParseDouble(field)
  }

  /**
    * 传过来的数据是否为Double
    *
    * @param field 数据
    * @return DoubleType 或 StringType
    */
  private def tryParseDouble(field: String): DataType = {
    if ((allCatch opt field.toDouble).isDefined) {
      DoubleType
    } else {
      stringType()
    }
  }

  // 通通String
  /**
    * 无法解析为数值时使用String
    *
    * @return String
    */
  private def stringType(): DataType = {
    StringType
  }

}
