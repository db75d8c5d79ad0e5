package com.dalnedex.spark.iris.utils

/**
 * The connector's logging, handed on to Spark's own, through which the RDDs and IrisContext log.
 */
trait Logging extends org.apache.spark.internal.Logging
