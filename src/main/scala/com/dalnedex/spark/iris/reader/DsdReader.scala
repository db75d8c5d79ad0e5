package com.dalnedex.spark.iris.reader

import java.io.{BufferedInputStream, BufferedWriter, DataInputStream, OutputStreamWriter}
import java.net.{InetAddress, Socket}
import java.util.regex.Pattern

import com.dalnedex.iris.jdbc.Base64
import com.dalnedex.spark.iris.utils.{Logging, SchemaResolver}
import org.apache.spark.TaskContext
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.types.StructType
import org.apache.spark.unsafe.types.UTF8String

import scala.collection.mutable.Queue

object DsdReader{
  def makeDsdIterator(irisVersion: String)(
    path: String,
    key: String,
    partition: String,
    blockNum: String,
    context: TaskContext,
    tableName: String,
    schema: StructType,
    host: String,
    port: Int,
    query: String,
    sampling: Double = 0.0d,
    fieldSep: String = "|u\\x1f|",
    recordSep: String = "|u\\x1e|"
  ): Iterator[InternalRow] = {
    if(irisVersion == "v1")
      new DsdReader(path, key, partition, blockNum, context, tableName, schema, host, port, query, fieldSep = fieldSep, recordSep = recordSep)
    else
      new DsdReaderV2(path, key, partition, blockNum, context, tableName, schema, host, port, query, sampling, fieldSep, recordSep)
  }
}

/** DSD를 통해 데이터 노드에 적재된 데이터를 읽어오는 클래스
  *
  * @param path : 읽어올 파일 경로
  * @param key : DSD READ를 위한 KEY
  * @param partition : 파티션명
  * @param blockNum : 블록번호
  * @param context : Task Context
  * @param tableName : 테이블명
  * @param schema : 테이블 스키마 or 쿼리 실행결과 스키마
  * @param host : DSD HOST
  * @param port : DSD PORT
  * @param query : SELECT 쿼리
  * @param sampling : 사용하지 않음
  * @param fieldSep : 필드 구분자
  * @param recordSep : 레코드 구분자
  */
class DsdReader(
  path: String,
  key: String,
  partition: String,
  blockNum: String,
  context: TaskContext,
  tableName: String,
  schema: StructType,
  host: String,
  port: Int,
  query: String,
  sampling: Double = 0.0,
  fieldSep: String = "|u\\x1f|",
  recordSep: String = "|u\\x1e|"
) extends Iterator[InternalRow] with Logging {

  // DSD 연결 관련
  private[this] var socket:Socket = _
  private[this] var in: DataInputStream = _
  private[this] var out: BufferedWriter = _

  def connect():Unit = {
    logInfo(s"try connect to DSD: $host:$port")
    socket = new Socket(InetAddress.getByName(host), port)
    in = new DataInputStream(new BufferedInputStream(socket.getInputStream))
    out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream))

    // FIXME : Wellcom 메세지 확인
    val retMsg = in.readLine()
    if(retMsg.startsWith("+OK")){}

    logInfo(s"get connection completed using DSD")

    setFieldSep()
    setRecordSep()
    sendQuery()
  }

  private def setFieldSep():Unit = {
    val msg = s"SET_FIELD_SEP ${Base64.encodeBytes(fieldSep.getBytes)}\r\n"
    out.write(msg)
    out.flush()

    val retMsg = in.readLine()
    if(retMsg.startsWith("+OK")){}

    logInfo(s"SET_FIELD_SEP completed using DSD")
  }
  private def setRecordSep():Unit = {
    val msg = s"SET_RECORD_SEP ${Base64.encodeBytes(recordSep.getBytes)}\r\n"
    out.write(msg)
    out.flush()

    val retMsg = in.readLine()
    if(retMsg.startsWith("+OK")){}

    logInfo(s"SET_RECORD_SEP completed using DSD")
  }

  def sendQuery():Unit = {
    val parameter = "1\nFILE="+path+"\n"+query
    val paramSize = parameter.getBytes.length
    val command = s"EXECUTE $paramSize\n$parameter"
    out.write(command)
    out.flush()

    logInfo(s"send query: $command")
  }

  /** Data File을 하나씩 읽어오는 메소드
    */
  def _next():Unit = {
    val msg = in.readLine()

    msg match {
      case retMsg: String =>
        val splited = retMsg.stripLineEnd.split(" ", 2)
        if(splited.length != 2)
          return

        splited(0) match {
          case "+OK" =>
          case "-ERR" =>
            sys.error(s"fail to get next result set: $retMsg")
          case _ => // EXECUTE에서 보낼 경우
            val length = Integer.parseInt(splited(1))
            if (length != 0) {
              val buf = new Array[Byte](length)
              var readCnt = 0
              while (readCnt < length) {
                readCnt += in.read(buf, readCnt, length - readCnt)
              }

              // data ends, send continue
              out.write("CONT\r\n")
              out.flush()

              val responseStr = new String(buf)
              responseStr split Pattern.quote(recordSep) foreach { recordStr =>
                val fields = recordStr.split(Pattern.quote(fieldSep), -1)
                for(i <- conversions.indices){
                  if (fields(i) == "")
                    mutableRow(i) = null
                  else{
                    try{
                      conversions(i) match {
                        case SchemaResolver.StringConversion => mutableRow.update(i, UTF8String.fromString(fields(i)))
                        case SchemaResolver.DoubleConversion => mutableRow(i) = fields(i).toDouble
                        case SchemaResolver.IntegerConversion => mutableRow(i) = fields(i).toInt
                        case SchemaResolver.LongConversion => mutableRow(i) = fields(i).toLong
                      }
                    } catch {
                      case e: Exception =>
                        sys.error(s"Type Conversion Error: table=$tableName, column=${schema.fields(i).name}, type=${schema.fields(i).dataType}, value=${fields(i)}")
                    }
                  }
                }
                nextValues.enqueue(InternalRow.fromSeq(mutableRow.clone()))
              }
            }
        }
      case _ =>
    }
  }

  // 읽어올 결과가 있는지 확인하는 변수 (종료지점인지)
  private[this] var finished = false

  // 다음 로우로 이동했는지 확인하는 변수
  private[this] var gotNext = false

  // row단위 결과 queue
  private[this] val nextValues = Queue[InternalRow]()

  // 타입 변환을 위한 변수
  private[this] val conversions = SchemaResolver getConversions schema

  private[this] val mutableRow = new Array[Any](schema.length)

  // context 적용 및 DSD 연결
  if (context != null) {
    context.addTaskCompletionListener[Unit](_ => close())
  }
  connect()
  logInfo(s"DSD connection closed: $host:$port")

  /** 다음 row 존재 여부를 반환한다. 데이터를 모두 읽은 경우, DSD 연결을 종료한다.
    * @return Boolean : 다음 row가 존재하다면 true
    */
  override def hasNext: Boolean = {
    if (!finished) {
      if (!gotNext) {
        if(nextValues.isEmpty) {
          _next()

          if (nextValues.isEmpty) {
            finished = true
            close()
          } else gotNext = true
        } else gotNext = true
      }
    }
    !finished
  }

  /** queue에서 다음 row를 꺼내 반환한다.
    *
    * @return InternalRow : 한 row의 컬럼값들을 가진 row
    */
  override def next(): InternalRow = {
    if (!hasNext) {
      throw new NoSuchElementException("End of stream")
    }
    gotNext = false
    nextValues.dequeue()
  }

  /** Connection을 종료하는 메소드
    */
  def close(): Unit = {
    try {
      if(out != null) {
        out.write("QUIT\r\n")
        out.flush()
      }
    } catch {
      case e: Exception =>
    }
    try {
      if(in != null) in.readLine()
    } catch {
      case e: Exception =>
    }
    try {
      if(out != null) {
        out.close()
      }
    } catch {
      case e: Exception =>
    }
    try {
      if(socket != null) {
        socket.close()
      }
    } catch {
      case e: Exception =>
    }
  }
}
