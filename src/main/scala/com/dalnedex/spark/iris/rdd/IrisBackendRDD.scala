/*
 * Exposes an Iris table to Spark SQL as an RDD of internal rows. Partitions and their host-to-path
 * map come from IrisClient, and the map's hosts double as Spark's preferred locations. Each task
 * first looks for a copy of its partition on the machine it runs on. If it finds one, it reads the
 * file directly. Otherwise it streams the rows from a randomly picked host that holds the
 * partition.
 */
package com.dalnedex.spark.iris.rdd

import java.net.InetAddress

import com.dalnedex.spark.iris.{IrisClient, IrisPartition}
import com.dalnedex.spark.iris.reader.{DirectReader, DsdReader}
import org.apache.spark.annotation.DeveloperApi
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.SQLContext
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.types.StructType
import org.apache.spark.{Partition, TaskContext}

import scala.util.Random
import java.io.File

class IrisBackendRDD(
    sqlContext : SQLContext,
    tableName  : String,
    schema     : StructType,
    host       : String,
    user       : String,
    passwd     : String,
    port       : Int,
    dsdPort    : Int,
    scdPort    : Int,
    directBlock: Boolean,
    query      : String,
    hint       : String,
    irisVersion: String
) extends RDD[InternalRow](sqlContext.sparkContext, Nil) {

  private[this] var db = ""
  private[this] var tableRealname = tableName
  private[this] var dbDotTablename = tableName
  // For "sales.orders" this gives db "sales" and tableRealname "orders". A name without a dot
  // leaves db empty, so the JDBC URL ends in "/". Any parts after the second dot are dropped.
  if(tableName.contains('.')) {
    db = tableName.split('.')(0)
    tableRealname = tableName.split('.')(1)
  }
  private[this] val url = s"jdbc:iris://$host:$port/$db"

  /**
    * Optionally overridden by subclasses to specify placement preferences.
    */
  override def getPreferredLocations(split: Partition): Seq[String] = {
    logDebug(s"PreferredLocation: ${split.asInstanceOf[IrisPartition].pathInfo.keySet}")
    // These keys are the hosts that hold a copy of the partition. Spark uses them to try to
    // schedule the task on one of them, which makes the local branch of compute possible.
    split.asInstanceOf[IrisPartition].pathInfo.keySet.toSeq
  }

  /**
    * Implemented by subclasses to return the set of partitions in this RDD. This method will only
    * be called once, so it is safe to implement a time-consuming computation in it.
    *
    * The partitions in this array must satisfy the following property:
    * `rdd.partitions.zipWithIndex.forall { case (partition, index) => partition.index == index }`
    */
  override def getPartitions: Array[Partition] = {
    // The full dotted table name and the hint go to IrisClient, which builds the partition array.
    IrisClient.getPartitions(url, dbDotTablename, user, passwd, hint, irisVersion)
  }

  /**
   * Builds the partition's path for the current host from the table, scdPort and the partition's
   * key, number and block number.
   */
  def getPath(localHost : String, irisPartition : IrisPartition) : String = {
    IrisClient.getPath(dbDotTablename, localHost, scdPort, irisPartition.key, irisPartition.partition, irisPartition.blockNum, irisVersion)
  }

  /**
    * :: DeveloperApi ::
    * Implemented by subclasses to compute a given partition.
    */
  @DeveloperApi
  override def compute(split: Partition, context: TaskContext): Iterator[InternalRow] = {
    var iter : Iterator[InternalRow] = null
    val localHost = InetAddress.getLocalHost.getHostName
    val partition = split.asInstanceOf[IrisPartition]
    var path : String = null

    // v1 maps are keyed by host name. Other versions are keyed by IP address and serve only as a
    // presence check before the path is rebuilt with getPath.
    if(irisVersion == "v1") {
      path = partition.pathInfo.getOrElse(localHost, null)
    }
    else {
      val localHostIP = InetAddress.getLocalHost.getHostAddress
      path = partition.pathInfo.getOrElse(localHostIP, null)

      if(path != null)
      {
        path = getPath(localHost, partition)
        logInfo(s"getPath :  $path")
      }
    }

    logInfo(s"start compute: partitionId=${context.partitionId} stageId=${context.stageId} taskAttemptId=${context.taskAttemptId}")

    /* Local partition scan */
    if(path != null && new File(path).exists() && directBlock) {
      logInfo(s"start local partition scan: taskAttemptId=${context.taskAttemptId} split=$split tableName=$tableName query=$query hint=$hint")
      // The hint is put in front of the query as a block comment.
      iter = new DirectReader(path, context, tableName, schema, s"/* $hint */ $query")
      logInfo(s"finish local partition scan: taskAttemptId=${context.taskAttemptId} split=$split tableName=$tableName query=$query hint=$hint")
    }
    /* Remote partition scan on a randomly chosen host */
    else {
      val candidateHosts = partition.pathInfo.keySet
      // An empty pathInfo makes head throw NoSuchElementException, so at least one host is
      // required.
      val remoteHost = Random.shuffle(candidateHosts).head
      val remotePath = partition.pathInfo(remoteHost)
      logInfo(s"$remoteHost was selected out of remote hosts=${candidateHosts.mkString(",")}")
      logInfo(s"start remote partition scan: remoteHost=$remoteHost taskAttemptId=${context.taskAttemptId} split=$split tableName=$tableName query=$query hint=$hint")
      // The reader is chosen by irisVersion and then given the chosen host's path and the DSD
      // port.
      iter = DsdReader.makeDsdIterator(irisVersion)(
        remotePath,
        partition.key,
        partition.partition,
        partition.blockNum,
        context,
        tableName,
        schema,
        remoteHost,
        dsdPort,
        query
      )
      logInfo(s"finish remote partition scan: remoteHost=$remoteHost taskAttemptId=${context.taskAttemptId} split=$split tableName=$tableName query=$query hint=$hint")
    }

    logInfo(s"done compute: partitionId=${context.partitionId} stageId=${context.stageId} taskAttemptId=${context.taskAttemptId}")
    iter
  }
}
