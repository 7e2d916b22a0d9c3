/*
 * Fetches shared recordings from an OSS bucket into local storage: downloadMp3 saves the audio
 * object as an .mp3 file, while downloadBrd parses the heart-rate object as a JSON array of
 * BeatRecordValue and stores it in the local database under brdFileName. The constructor builds
 * the OSSClient that both methods dereference with !!. Each method first rejects a brdFileName
 * whose path leaves its directory. It then reports success without downloading when the data
 * already exists.
 */
package com.zalberex.hibaby.function.review.UploadCenter

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.common.sql.ShareDataVo
import com.zalberex.hibaby.utils.BeatRecordValue
import com.zalberex.hibaby.utils.FileUtils
import com.zalberex.hibaby.utils.HiBabyConst
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets

class DownloadCenter(context: Context) {

    private var context: Context
    private var oss: OSSClient? = null

    init {
        this.context = context
        initOSSClient(context)
    }

    /**
     * Runs the download on a new thread, so the listener hears from that thread. The two early
     * returns are the exception: they answer on the caller's thread.
     */
    fun downloadMp3(shareInfo: ShareDataVo, listener: DownloadCallBack) {
        val path = FileUtils.getMp3Dir()+shareInfo.brdFileName+".mp3"
        // Checked before createNewFile, so a name with .. segments never creates a file outside
        // the mp3 directory.
        if (!isInsideDir(FileUtils.getMp3Dir(), path)) {
            listener.downloadFailure("文件路径异常")
            return
        }
        // An existing mp3 counts as done, and its content is not checked. A failed download
        // deletes the file it created, so none is left behind empty.
        if (FileUtils.isFileExists(path)) {
          listener.downloadSuccess()
            return
        }

        val file = File(path)
        file.createNewFile()

        Thread(Runnable {
            try {
                var get = GetObjectRequest(HiBabyConst.bucketName, shareInfo.share_audio)
                var completed = AliGetCompletedCallBack()
                // Blocks this worker until completed is filled. After a failure, result stays
                // null, so result!! throws and the outer catch deletes the file and reports
                // failure.
                oss!!.asyncGetObject(get, completed).waitUntilFinished()
                assert(completed.result!!.getStatusCode() == 200)

                var contentLength: Long = completed.result!!.getContentLength()
                var totalread: Int = 0
                var totalremaining = contentLength.toInt()
                var toRead = ByteArray(totalremaining)
                var read: Int = 0

                while(totalread < contentLength) {
                    // Fills the single array from offset totalread; for example, for a 5000-byte
                    // object a first read of 2048 leaves totalread at 2048 and totalremaining at
                    // 2952.
                    read = completed.result!!.objectContent.read(toRead, totalread, totalremaining)
                    // A stream that ends early is a failed download.
                    if (read < 0) throw EOFException()
                    totalread += read
                    totalremaining -= read
                }
                completed.result!!.objectContent.close()

                // Write errors are logged to OSSLog, but they clean up and report the same way as
                // download errors.
                try {
                    FileOutputStream(path).use {
                        it.write(toRead)
                    }
                    listener.downloadSuccess()

                } catch (e: Exception) {
                    OSSLog.logInfo(e.toString())
                    file.delete()
                    listener.downloadFailure("网络异常")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                file.delete()
                listener.downloadFailure("网络异常")
            }

        }).start()
    }

    /**
     * Treats an existing database table named brdFileName, not the file, as already downloaded. It
     * relies on the SDK's async callback rather than starting its own thread.
     */
    fun downloadBrd(shareInfo: ShareDataVo, listener: DownloadCallBack) {
        val sql = LocalDbFunctionHelper()

        val get = GetObjectRequest(HiBabyConst.bucketName, shareInfo.share_brdata)
        val path = FileUtils.getBRDDir()+shareInfo.brdFileName+".brd"
        if (!isInsideDir(FileUtils.getBRDDir(), path)) {
            listener.downloadFailure("文件路径异常")
            return
        }

        if (sql.tableIsExist(shareInfo.brdFileName)) {
            listener.downloadSuccess()
            return
        }

        val file = File(path)
        file.createNewFile()

        oss!!.asyncGetObject(get, object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
            override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
                // 获取Object的输入流
                val inputStream = result.objectContent
                // Buffers the body in 2048-byte chunks until read returns -1, then decodes it as
                // UTF-8.
                val byteArrayOutputStream = ByteArrayOutputStream()
                val buffer = ByteArray(2048)
                var len: Int
                while ((inputStream.read(buffer).also { len = it }) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len)
                }
                inputStream.close()
                val json = byteArrayOutputStream.toString(StandardCharsets.UTF_8.name())
                val list = JSON.parseArray(json, BeatRecordValue::class.java)

                if (sql.addBeatValues(shareInfo.brdFileName, list)) {
                    listener.downloadSuccess()
                } else {
                    listener.downloadFailure("心率数据存储失败")
                }

            }

            override fun onFailure(
                request: GetObjectRequest,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                // Neither exception is inspected; every failure gives the same message.
                listener.downloadFailure("网络异常")
            }
        })
    }

    /**
     * Compares canonical paths, which collapse .. and symlinks, against the directory plus a
     * separator. With dir /data/mp3, /data/mp3/a.mp3 passes, while /data/mp3x/a.mp3 and
     * /data/mp3/../a.mp3 fail.
     */
    private fun isInsideDir(dir: String, path: String): Boolean {
        val base = File(dir).canonicalFile.path
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return File(path).canonicalFile.path.startsWith(prefix)
    }

    /**
     * Runs once from init, so one client with these limits serves every download of this instance.
     */
    private fun initOSSClient(context: Context) {
        val credentialProvider = OSSAuthCredentialsProvider(HiBabyConst.OSSToken)
        val conf = ClientConfiguration()
        conf.setConnectionTimeout(15 * 1000) // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000) // socket超时，15秒
        conf.setMaxConcurrentRequest(5) // 最大并发请求数
        conf.setMaxErrorRetry(2) // 失败后最大重试次数
        oss = OSSClient(context, HiBabyConst.OSSEndpoint, credentialProvider, conf)
    }

}
