package com.dalnedex.spark.iris

import org.apache.spark.Partition

// equals and hashCode come from Partition, so they depend on index alone
case class IrisPartition(index:Int, key:String, partition:String, blockNum:String, pathInfo:Map[String, String]) extends Partition
