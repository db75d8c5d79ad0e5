/*
 * Checks the exact SQL text that IrisFilters produces, and which filters it leaves to Spark.
 */
package com.dalnedex.spark.iris.filter

import org.apache.spark.sql.sources._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class IrisFiltersTest {

  @Test
  def compilesValuesAsSqlLiterals(): Unit = {
    // Apostrophes inside a string literal are doubled.
    assertEquals(Some("name = 'O''Brien'"), IrisFilters.compileFilter(EqualTo("name", "O'Brien")))
    assertEquals(Some("n >= 3"), IrisFilters.compileFilter(GreaterThanOrEqual("n", 3L)))
    assertEquals(Some("name IN ('a', 'b''c')"), IrisFilters.compileFilter(In("name", Array("a", "b'c"))))
    // Not wraps its child in parentheses; a Double is written with toString.
    assertEquals(Some("NOT (n < 2.5)"), IrisFilters.compileFilter(Not(LessThan("n", 2.5))))
    // instr keeps % and _ as plain characters.
    assertEquals(Some("instr(name, '%_') > 0"), IrisFilters.compileFilter(StringContains("name", "%_")))
  }

  @Test
  def leavesToSparkWhatItCannotCompile(): Unit = {
    assertEquals(None, IrisFilters.compileFilter(EqualTo("flag", true)))
    // One null value drops the whole IN.
    assertEquals(None, IrisFilters.compileFilter(In("n", Array(1, null))))
    // The Date on one side makes the whole Or uncompilable.
    assertEquals(None, IrisFilters.compileFilter(Or(IsNull("a"), EqualTo("b", java.sql.Date.valueOf("2020-01-01")))))
    // a filter that does not compile is left out of the clause, the others stay
    assertEquals("WHERE (a IS NULL) AND ((b > 1) OR (c <= 2))",
      IrisFilters.getWhereClause(Array(IsNull("a"), EqualTo("flag", true), Or(GreaterThan("b", 1), LessThanOrEqual("c", 2)))))
    // With no filter compiled, the clause is empty with no WHERE.
    assertEquals("", IrisFilters.getWhereClause(Array(EqualTo("flag", true))))
  }
}
