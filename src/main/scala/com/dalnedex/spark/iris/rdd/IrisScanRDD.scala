package com.dalnedex.spark.iris.rdd

import java.io.File
import java.net.InetAddress

import com.dalnedex.spark.iris.filter.IrisFilters
import com.dalnedex.spark.iris.reader.{DirectReader, DsdReader}
import com.dalnedex.spark.iris.{IrisClient, IrisPartition}
import org.apache.spark.annotation.DeveloperApi
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.SQLContext
import org.apache.spark.sql.sources.Filter
import org.apache.spark.sql.types.StructType
import org.apache.spark.{Partition, TaskContext}

import scala.util.Random

/**
  * An RDD that scans a Iris table.
  *
  * @param sqlContext The SQLContext
  * @param tableName The name of the table to scan
  * @param requiredColumns An array of the required columns
  * @param filters An array of the filters to apply when scanning
  * @param schema The structure type
  * @param matchClause An matched clause'
  * @param _tail The tail string. ex:- limit n
  */
class IrisScanRDD (
  sqlContext: SQLContext,
  tableName: String,
  host: String,
  user: String,
  passwd: String,
  port: Int,
  dsdPort: Int,
  scdPort: Int,
  directBlock: Boolean,
  samplingTable: String,
  samplingRate: Double,
  requiredColumns: Array[String],
  filters: Array[Filter],
  schema: StructType,
  matchClause: String,
  hint: String,
  _tail: String,
  irisVersion: String
) extends RDD[InternalRow](sqlContext.sparkContext, Nil) {
  private[this] var db        = ""
  private[this] var tableRealname   = tableName
  private[this] var dbDotTablename  = tableName

  // Only the first two dot-separated parts are used, so "a.b.c" gives db "a" and table "b".
  // dbDotTablename keeps the full name. Without a dot, db stays "" and the JDBC URL ends in "/".
  if (tableName.contains('.')) {
    db        = tableName.split('.')(0)
    tableRealname = tableName.split('.')(1)
  }

  private[this] val url              = s"jdbc:iris://$host:$port/$db"

  /**
   * An empty column list selects every column.
   */
  private[this] val str_columns      = if (requiredColumns.length == 0) "*" else requiredColumns.mkString(", ")
  private[this] var where_clause     = IrisFilters.getWhereClause(filters)

  logInfo(s"where_clause string : $where_clause")

  // The sampling-table text is appended as a raw condition. " WHERE 1=1 " is seeded first so the "
  // AND " always has a WHERE clause to extend.
  if(!samplingTable.equals("")) {
    if(where_clause.equals("")) {
      where_clause += " WHERE 1=1 "
    }
    where_clause += " AND " + samplingTable
  }

  private[this] var isSampling = false

  // Sampling is on only for a rate strictly between 0 and 100, so 0 and 100 both mean a full scan.
  // When it is on, compute never reads blocks directly.
  if (samplingRate < 100.0 && samplingRate > 0) {
    isSampling = true
    if(where_clause.equals("")) {
      where_clause += " WHERE 1=1 "
    }
    where_clause += " AND SAMPLE "
  }

  private[this] var query = {
    // With no where clause, "WHERE 1=1" is inserted so the match clause still follows a WHERE,
    // just as it does after a built where clause.
    if (where_clause.equals("") && !matchClause.equals(""))
      s"SELECT $str_columns FROM $tableRealname WHERE 1=1 $matchClause ${_tail}"
    else
      s"SELECT $str_columns FROM $tableRealname $where_clause $matchClause ${_tail}"
  }

  logInfo(s"generate scan query: $query")

  /**
    * Determines the preferred locations where calculation about the RDD should happen.
    * A location is a hostname for now.
    *
    * @param split The specified Partition
    * @return the hosts that hold the blocks of the partition.
    */
  override def getPreferredLocations(split: Partition): Seq[String] = {
    logDebug(s"PreferredLocation: ${split.asInstanceOf[IrisPartition].pathInfo.keySet}")
    // These keys are host names for "v1" and IP addresses otherwise, as compute looks them up.
    split.asInstanceOf[IrisPartition].pathInfo.keySet.toSeq
  }

  /**
    * Get the array of Partitions for this RDD.
    *
    * @return partitions
    */
  override def getPartitions: Array[Partition] = {
    IrisClient.getPartitions(url, dbDotTablename, user, passwd, hint, irisVersion)
  }

  // Resolves the block path of the partition on the given host.
  def getPath(localHost: String, irisPartition: IrisPartition): String = {
    IrisClient.getPath(dbDotTablename, localHost, scdPort, irisPartition.key, irisPartition.partition, irisPartition.blockNum, irisVersion)
  }

  /**
    * :: DeveloperApi ::
    * Computes a given partition, reading a local block directly when possible
    * and otherwise through the DSD of a randomly chosen remote host.
    */
  @DeveloperApi
  override def compute(split: Partition, context: TaskContext): Iterator[InternalRow] = {
    var iter: Iterator[InternalRow] = null

    logInfo(
      s"""start compute: partitionId=${context.partitionId()} stageId=${context.stageId()} taskAttemptId=${context.taskAttemptId()}"""
    )

    var path: String = null
    val localHost =  InetAddress.getLocalHost.getHostName
    val partition = split.asInstanceOf[IrisPartition]
    // For "v1", the partition's own path for this host name is used as is. For other versions, the
    // path keyed by this host's IP only shows the block is local, and the real path is fetched
    // through getPath.
    if (irisVersion == "v1") {
      path = partition.pathInfo.getOrElse(localHost, null)
    }
    else {
      val localHostIP = InetAddress.getLocalHost.getHostAddress
      path = partition.pathInfo.getOrElse(localHostIP, null)
      if (path != null) {
        path = getPath(localHost, partition)
        logInfo(s"""getPath :  $path""")
      }
    }


    // A direct read needs an existing local file, directBlock enabled and no sampling. Anything
    // else goes through the DSD of a remote host.
    if (path != null && new File(path).exists() && directBlock && isSampling == false){
      logInfo(
        s"""start local partition scan: taskAttemptId=${context.taskAttemptId()} split=$split tableName=$dbDotTablename requiredColumns=${requiredColumns.mkString(", ")} filters=${filters.mkString(", ")}"""
      )
      iter = new DirectReader(path, context, tableRealname, schema, query)
      logInfo(
        s"""finish local partition scan: taskAttemptId=${context.taskAttemptId()} split=$split tableName=$dbDotTablename requiredColumns=${requiredColumns.mkString(", ")} filters=${filters.mkString(", ")}"""
      )
    } else {
      val candidateHosts  = partition.pathInfo.keySet
      // Picking a random holder spreads the load across replicas. An empty pathInfo makes head
      // throw.
      val remoteHost      = Random.shuffle(candidateHosts).head
      val remotePath      = partition.pathInfo(remoteHost)

      logInfo(s"$remoteHost was selected out of remote hosts=${candidateHosts.mkString(",")}")
      logInfo(
        s"""start remote partition scan: remoteHost=$remoteHost taskAttemptId=${context.taskAttemptId()} split=$split tableName=$dbDotTablename requiredColumns=${requiredColumns.mkString(", ")} filters=${filters.mkString(", ")}"""
      )

      if (isSampling == true){
        iter = DsdReader.makeDsdIterator(irisVersion)(
          remotePath,
          partition.key,
          partition.partition,
          partition.blockNum,
          context,
          dbDotTablename,
          schema,
          remoteHost,
          dsdPort,
          query,
          samplingRate
        )
      } else {
        iter = DsdReader.makeDsdIterator(irisVersion)(
          remotePath,
          partition.key,
          partition.partition,
          partition.blockNum,
          context,
          dbDotTablename,
          schema,
          remoteHost,
          dsdPort,
          query
        )
      }

      logInfo(
        s"""finish remote partition scan: remoteHost=$remoteHost taskAttemptId=${context.taskAttemptId()} split=$split tableName=$dbDotTablename requiredColumns=${requiredColumns.mkString(", ")} filters=${filters.mkString(", ")} query=$query"""
      )
    }

    logInfo(
      s"""done compute: partitionId=${context.partitionId()} stageId=${context.stageId()} taskAttemptId=${context.taskAttemptId()}"""
    )
    iter
  }
}
