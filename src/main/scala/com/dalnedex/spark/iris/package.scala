/*
 * Two implicit classes add an iris(...) method to SQLContext and to DataFrameReader; each returns
 * a DataFrame backed by an IrisRelation. The SQLContext version takes its defaults from
 * spark.sql.iris.* settings and wraps the relation directly. The reader version uses fixed
 * defaults and goes through format/load, so Spark resolves the package name to DefaultSource.
 */
package com.dalnedex.spark

import com.dalnedex.spark.iris.utils.Logging
import org.apache.spark.sql.{DataFrame, DataFrameReader, SQLContext}

package object iris {
    implicit class IrisImplicitContext(sqlContext: SQLContext) extends Serializable with Logging {
        /**
         * Default arguments are evaluated on each call, so conf changes take effect on the next
         * read. The port settings are parsed with toInt, so a non-numeric value throws
         * NumberFormatException.
         */
        def iris( tableName: String,
                  host: String = sqlContext.getConf("spark.sql.iris.host", "localhost"),
                  user: String = sqlContext.getConf("spark.sql.iris.user", "root"),
                  passwd: String = sqlContext.getConf("spark.sql.iris.passwd", "PASSWORD_PLACEHOLDER"),
                  port: Int = sqlContext.getConf("spark.sql.iris.port", "5050").toInt,
                  dsdPort: Int = sqlContext.getConf("spark.sql.iris.dsdPort", "5110").toInt,
                  hint: String = "LOCATION (PARTITION > 00000000000000 AND PARTITION < 99999999999999)"
                ): DataFrame = {
            // Ports are turned back into strings because IrisRelation takes a Map[String, String].
            // The keys match the options the reader version sets.
            val parameters = Map(
                "table" -> tableName,
                "host" -> host,
                "user" -> user,
                "passwd" -> passwd,
                "port" -> port.toString,
                "dsdPort" -> dsdPort.toString,
                "hint" -> hint
            )
            val irisRelation = new IrisRelation(parameters)(sqlContext)
            logInfo("Package : baseRelationToDataFrame...")
            // The relation is wrapped directly, so no format lookup or DefaultSource call happens
            // on this path.
            sqlContext.baseRelationToDataFrame(irisRelation)
        }
    }

    implicit class IrisDataFrameReader(dataFrameReader: DataFrameReader) extends Serializable with Logging {
        /**
         * These defaults are constants, so spark.sql.iris.* settings do not apply on this path.
         */
        def iris( tableName: String,
                  host: String = "localhost",
                  user: String = "root",
                  passwd: String = "PASSWORD_PLACEHOLDER",
                  port: Int = 5050,
                  dsdPort: Int = 5110,
                  hint: String = "LOCATION (PARTITION > 00000000000000 AND PARTITION < 99999999999999)"
                ): DataFrame = {
            logInfo("Package : IrisDataFrameReader")
            // Each argument becomes a string option that DefaultSource passes unchanged to
            // IrisRelation.
            dataFrameReader
                    .format("com.dalnedex.spark.iris")
                    .option("table", tableName)
                    .option("host", host)
                    .option("user", user)
                    .option("passwd", passwd)
                    .option("port", port.toString)
                    .option("dsdPort", dsdPort.toString)
                    .option("hint", hint)
                    .load()
        }
    }
}
