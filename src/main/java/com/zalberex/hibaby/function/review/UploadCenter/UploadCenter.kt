/*
 * Shares one saved record in three ordered parts: the wave image, the beat-data file and the
 * audio. A part is skipped when the record already has a cloud name for it; otherwise it is made
 * on disk if needed and uploaded through putObject, which blocks. Any failure reports
 * downloadFailure through callBack and stops the run. Only after all three parts does
 * uploadInfoToServer post the names; on err 0 it stores the returned share id with
 * sql.addShareInfo and reports downloadSuccess. init builds the OSS client, so an instance can
 * upload as soon as it is made.
 */
package com.zalberex.hibaby.function.review.UploadCenter

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.common.sql.ShareDataVo
import com.zalberex.hibaby.function.share.ShareContract
import com.zalberex.hibaby.function.share.ShareResultVo
import com.zalberex.hibaby.function.share.ShareTipMessage
import com.zalberex.hibaby.function.share.ShareVo
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.BitmapUtil
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.FileUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.MP3Converter
import com.zalberex.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Uploads a saved record (wave image, beat data, audio) to the cloud store under the same object
 * names as SharePresenter, registers it with the server's share call and stores the share id and
 * cloud names, so the record leaves the unshared list.
 */
class UploadCenter(private val context: Context, private val callBack: DownloadCallBack) {

    private val sql = LocalDbFunctionHelper()
    /**
     * The failure texts come from the share screen's tip messages.
     */
    private val tipMessage: ShareContract.ITipMessage = ShareTipMessage(context)
    /**
     * Set in init; putObject dereferences it with !!.
     */
    private var oss: OSSClient? = null

    init {
        initOSSClient(context)
    }

    /**
     * The cloud uploads block until done, so this runs off the main thread (its callers start a
     * thread for it). The server's answer and the final report arrive on OkGo's callback thread.
     */
    fun uploadInfo(shareInfo: ShareDataVo) {
        val fileName = shareInfo.brdFileName
        // The stored values and moves are read once and feed both the wave image and the beat
        // file.
        val sqlData = sql.returnData(fileName)
        // Cloud names already stored for the record are kept, as SharePresenter does.
        var ossimageName = shareInfo.share_brimg
        var ossbrdName = shareInfo.share_brdata
        var ossmp3Name = shareInfo.share_audio

        // 波形图片
        if (ossimageName.isEmpty()) {
            val pathWaveImage = FileUtils.getImgDir() + fileName + ".jpeg"
            // An image already on disk is reused. Otherwise it is drawn from the stored values and
            // moves, the average rate, and a date taken from the file name.
            if (!FileUtils.isFileExists(pathWaveImage)) {
                val bmp = BitmapUtil().createShareWaveBitmap(context, sqlData.value, sqlData.move, shareInfo.avg_rate, CommonUtils.getDateStringByFileName(fileName))
                if (!saveWavBitmap(bmp, pathWaveImage)) {
                    callBack.downloadFailure(tipMessage.showErrorWaveImageSave())
                    return
                }
                bmp.recycle()
            }
            // A file name "abc" gives the key "hibaby/imgs/hibabyabc.jpeg". The beat and audio
            // keys follow the same pattern under their own folders.
            val imageKey = "hibaby/imgs/hibaby" + fileName + ".jpeg"
            // putObject has already reported the failure, so the run simply returns.
            if (!putObject(imageKey, pathWaveImage)) {
                return
            }
            ossimageName = imageKey
        }

        // 心率数据
        if (ossbrdName.isEmpty()) {
            val pathBRD = FileUtils.getBRDDir() + fileName + ".txt"
            // The beat file is built from the database values each time this part runs, even if a
            // file exists.
            if (!FileUtils.createBRDFile(sqlData.value, sqlData.move, shareInfo.avg_rate, pathBRD)) {
                callBack.downloadFailure(tipMessage.showErrorHrDataCreate())
                return
            }
            val brdKey = "hibaby/brd/hibaby" + fileName + ".txt"
            if (!putObject(brdKey, pathBRD)) {
                return
            }
            ossbrdName = brdKey
        }

        // 音频: MP3, or the WAV when the MP3 cannot be made
        if (ossmp3Name.isEmpty()) {
            val pathWav = FileUtils.getWavDir() + fileName + ".wav"
            val pathMP3 = FileUtils.getMp3Dir() + fileName + ".mp3"
            var audioKey = "hibaby/mp3/hibaby" + fileName + ".mp3"
            var audioPath = pathMP3
            // An existing MP3 is reused. Otherwise it is encoded from the WAV, and if encoding
            // throws, the WAV is uploaded under a ".wav" key in the same mp3 folder, e.g.
            // "hibaby/mp3/hibabyabc.wav".
            if (!File(pathMP3).exists()) {
                try {
                    MP3Converter.encodePcmToMp3(pathWav, pathMP3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    audioKey = "hibaby/mp3/hibaby" + fileName + ".wav"
                    audioPath = pathWav
                }
            }
            if (!putObject(audioKey, audioPath)) {
                return
            }
            ossmp3Name = audioKey
        }

        // Reached only when all three names are non-empty.
        uploadInfoToServer(fileName, shareInfo.avg_rate, ossimageName, ossbrdName, ossmp3Name)
    }

    /**
     * 将云存储名称等信息提交服务器, 保存返回的分享id
     */
    private fun uploadInfoToServer(fileName: String, avgRate: Int, ossimageName: String, ossbrdName: String, ossmp3Name: String) {
        // Only the token is set, and only it is encrypted into "i"; the record's fields go as form
        // parameters.
        val shareVo = ShareVo()
        shareVo.token = CommonUtils.getUserToken() ?: ""
        val encryByte = XXTEA.encryptToBase64String(JSON.toJSONString(shareVo), "XXTEA_KEY_PLACEHOLDER")
        // URL-encoded because the text is appended to the address by hand, and Base64 can contain
        // "+", "/" and "=".
        val param = CommonUtils.toURLEncoded(encryByte)
        // The duration comes from the length of the recording file and is sent as an Int.
        val time = CommonUtils.getPCMFileLength(fileName)
        // Tagging with this instance lets OkGo cancel the request by tag.
        OkGo.post<String>(HiBabyConst.shareIdUrl + "?i=" + param)
                .tag(this)
                .params("recordTime", CommonUtils.getRecordTimestamp(fileName))
                .params("avgRate", avgRate)
                .params("duration", time.toInt())
                .params("audio", ossmp3Name)
                .params("brd", ossbrdName)
                .params("img", ossimageName)
                .params("text", "")
                .execute(object : BaseHttpStringCallback(context) {
                    override fun onSuccess(response: Response<String>) {
                        val body = response.body()
                        try {
                            val responseModel = JSONObject.parseObject<BaseResponseModel>(body, BaseResponseModel::class.java)
                            if (responseModel.err == 0) {
                                val shareRet = JSONObject.parseObject<ShareResultVo>(responseModel.data, ShareResultVo::class.java)
                                // The share id and the three cloud names are stored together,
                                // which takes the record out of the unshared list.
                                sql.addShareInfo(fileName, shareRet.id.toInt(), ossimageName, ossmp3Name, ossbrdName)
                                callBack.downloadSuccess()
                            } else {
                                callBack.downloadFailure(responseModel.msg)
                            }
                        } catch (e: Exception) {
                            callBack.downloadFailure("服务器异常")
                        }
                    }

                    override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                        Log.v("====response", response.toString())
                        callBack.downloadFailure(errorMessage ?: "")
                    }
                })
    }

    /**
     * Uploads one file and waits for it; a failure is reported through the callback.
     */
    private fun putObject(objectKey: String, path: String): Boolean {
        // Every part goes to the one bucket named in HiBabyConst.
        val put = PutObjectRequest(HiBabyConst.bucketName, objectKey, path)
        val completed = AliPutCompletedCallBack()
        // Waiting on the async task blocks this thread until the callback has run, which is why
        // uploadInfo must stay off the main thread.
        oss!!.asyncPutObject(put, completed).waitUntilFinished()
        // A null result means failure: a service error gets the server-data text, and anything
        // else counts as a network error.
        if (completed.result == null) {
            completed.clientException?.printStackTrace()
            if (completed.serviceException != null) {
                callBack.downloadFailure(tipMessage.showServeSystemDataError())
            } else {
                callBack.downloadFailure("网络异常")
            }
            return false
        }
        return true
    }

    private fun saveWavBitmap(bitmap: Bitmap, path: String): Boolean {
        try {
            val fileStream = FileOutputStream(path)
            // JPEG at quality 100; an IOException while writing returns false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream)
            fileStream.flush()
            fileStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    private fun initOSSClient(context: Context) {
        // The provider fetches upload credentials from the server's OSSToken address.
        val credentialProvider = OSSAuthCredentialsProvider(HiBabyConst.OSSToken)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数2次
        oss = OSSClient(context, HiBabyConst.OSSEndpoint, credentialProvider, conf)
    }
}
