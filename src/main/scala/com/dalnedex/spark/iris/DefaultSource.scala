/*
 * Spark data source for the "iris" format. Reads build an IrisRelation from the option map and
 * ignore any schema Spark passes in. Writes save the DataFrame through IrisContext, then return a
 * relation over the same options.
 */
package com.dalnedex.spark.iris

import com.dalnedex.spark.iris.utils.Logging
import org.apache.spark.sql.sources._
import org.apache.spark.sql.{DataFrame, SQLContext, SaveMode}
import org.apache.spark.sql.types.StructType

class DefaultSource extends RelationProvider with SchemaRelationProvider with CreatableRelationProvider with DataSourceRegister with Logging {
    override def shortName(): String = "iris"

    override def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation = {
        createRelation(sqlContext, parameters, null)
    }

    override def createRelation(sqlContext: SQLContext, parameters: Map[String, String], schema: StructType): BaseRelation = {
        logInfo("Create IrisRelation")
        new IrisRelation(parameters)(sqlContext)
    }

    /**
     * A missing "table" option makes the map lookup throw NoSuchElementException. "partition" and
     * "key" default to empty strings. Only SaveMode.Overwrite sets overwrite to true; Append,
     * Ignore and ErrorIfExists all pass false.
     */
    override def createRelation(sqlContext: SQLContext, mode: SaveMode, parameters: Map[String, String], data: DataFrame): BaseRelation = {
        new IrisContext(sqlContext.sparkContext).saveAsIris(data, parameters("table"), parameters.getOrElse("partition", ""),
            parameters.getOrElse("key", ""), overwrite = mode == SaveMode.Overwrite)
        createRelation(sqlContext, parameters, null)
    }
}
