package com.dalnedex.spark.iris.filter

import org.apache.spark.sql.sources._

/**
 * Compiles Spark's source filters into the SQL condition that the scan query sends to IRIS.
 * The clause travels as text, so values are written as SQL literals.
 */
object IrisFilters {

  /**
   * A WHERE clause of every filter that compiles, joined by AND; "" when none does.
   */
  def getWhereClause(filters: Array[Filter]): String = {
    val conditions = filters.flatMap(compileFilter)
    if (conditions.isEmpty) "" else conditions.map(c => s"($c)").mkString("WHERE ", " AND ", "")
  }

  /**
   * The SQL condition of a filter, or None when it cannot be compiled and Spark must apply it.
   */
  def compileFilter(filter: Filter): Option[String] = filter match {
    case EqualTo(attr, value) => literal(value).map(v => s"$attr = $v")
    case GreaterThan(attr, value) => literal(value).map(v => s"$attr > $v")
    case GreaterThanOrEqual(attr, value) => literal(value).map(v => s"$attr >= $v")
    case LessThan(attr, value) => literal(value).map(v => s"$attr < $v")
    case LessThanOrEqual(attr, value) => literal(value).map(v => s"$attr <= $v")
    case IsNull(attr) => Some(s"$attr IS NULL")
    case IsNotNull(attr) => Some(s"$attr IS NOT NULL")
    case In(attr, values) =>
      val literals = values.map(literal)
      if (literals.exists(_.isEmpty)) None else Some(literals.flatten.mkString(s"$attr IN (", ", ", ")"))
    // Spark matches these case-sensitively and with no wildcards, which LIKE would not do.
    case StringStartsWith(attr, value) => Some(s"substr($attr, 1, ${value.length}) = ${quote(value)}")
    case StringEndsWith(attr, value) => Some(s"substr($attr, length($attr) - ${value.length} + 1) = ${quote(value)}")
    case StringContains(attr, value) => Some(s"instr($attr, ${quote(value)}) > 0")
    case And(left, right) => for (l <- compileFilter(left); r <- compileFilter(right)) yield s"($l) AND ($r)"
    case Or(left, right) => for (l <- compileFilter(left); r <- compileFilter(right)) yield s"($l) OR ($r)"
    case Not(child) => compileFilter(child).map(c => s"NOT ($c)")
    case _ => None
  }

  private def literal(value: Any): Option[String] = value match {
    case s: String => Some(quote(s))
    case n @ (_: Int | _: Long | _: Double) => Some(n.toString)
    case _ => None
  }

  private def quote(s: String): String = "'" + s.replace("'", "''") + "'"
}
