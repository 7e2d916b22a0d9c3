/*
 * Prepares one recording for sharing and sends it. initPresenter derives the wav, data-text and
 * jpeg paths from fileName, loads any earlier share record from the local database, and draws and
 * saves a wave image if none is on disk. initOSSClient must run before the upload methods, because
 * each upload calls the nullable oss client and silently does nothing while it is null.
 * uploadImage, uploadBRD and uploadAudio each put one file into object storage and record its
 * cloud name in a field. uploadInfoToServer waits until all three names exist, posts them with the
 * encrypted user token, stores the returned id and hands off to doShare, while needUploadServer
 * and the saved comment let the async upload callbacks resume that send.
 */
package com.zalberex.hibaby.function.share

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.zalberex.hibaby.common.BaseHttpStringCallback
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import com.zalberex.hibaby.common.sql.ShareDataVo
import com.zalberex.hibaby.utils.BaseResponseModel
import com.zalberex.hibaby.utils.BitmapUtil
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.FileUtils
import com.zalberex.hibaby.utils.HiBabyConst
import com.zalberex.hibaby.utils.MP3Converter
import com.zalberex.hibaby.utils.ShareHelper
import com.zalberex.hibaby.utils.XXTEA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * @Title: SharePresenter
 * @Package com.zalberex.hibaby.function.share
 * @Description: 分享计划业务实现类
 */
class SharePresenter(val shareView : ShareContract.IView,private val shareTipMeesage : ShareContract.ITipMessage): ShareContract.IPresenter {

    /**
     * These lateinit fields are assigned only in initPresenter, so any upload or send that reads
     * them before that call throws an uninitialized-property exception.
     */
    private lateinit var fileName : String
    private lateinit var list : List<Int>
    private lateinit var move : List<Int>
    private lateinit var dateString : String
    /**
     * Selects the share target in doShare; valid values are 1 to 5, and the default 0 falls into
     * the error toast.
     */
    private var type : Int = 0
    /**
     * The same value feeds the wave bitmap, the generated data file and the avgRate parameter of
     * the server post.
     */
    private var fileHr : Int = 0
    /**
     * Holds the .wav path built in initPresenter; it is the encoder input for the MP3 and the file
     * uploaded when encoding fails.
     */
    private var pathPcm : String? = null
    private var pathBRD : String? = null
    //用于存储和显示的图片路径
    var pathWaveImage = ""
    //服务器系统返回的数据存储对象
    private var shareInfo : ShareDataVo? = null
    //对象存储服务对象
    private var oss : OSSClient? = null
    //存储MP3文件名称
    private var ossmp3Name : String? = ""
    //存储图片文件名称
    private var ossimageName : String? = ""
    //存储脐带文件名称
    private var ossbrdName : String? = ""
    private lateinit var context : Context
    //存储用户评论
    private var comment : String = ""
    //上传完成后是否需要继续提交服务器的标记
    private var needUploadServer : Boolean = false
    /**
     * Local share records keyed by fileName: read once in initPresenter and written only after the
     * server returns a share id.
     */
    private val sql = LocalDbFunctionHelper()
    /**
     * 初始化分享操作
     *
     */
    override fun initPresenter(context : Context,fileName: String, list : List<Int>, move : List<Int>, type:Int, dateString : String, fileHr: Int) {

        this.fileName = fileName
        this.list = list
        this.move = move
        this.dateString = dateString
        this.type = type
        this.fileHr = fileHr
        this.context = context

        // For fileName "abc" the three paths become wavDir + "abc.wav", BRD dir + "abc.txt" and
        // image dir + "abc.jpeg".
        this.pathPcm = FileUtils.getWavDir() + fileName + ".wav"
        this.pathBRD = FileUtils.getBRDDir() + fileName + ".txt"
        pathWaveImage = FileUtils.getImgDir() + fileName + ".jpeg"

        //检查用户是否已经在服务器上进行了分享处理
        shareInfo = sql.getShareInfo(fileName)
        // With no stored record all three names become null, which the isNullOrEmpty guards treat
        // like empty, so every file is uploaded again.
        ossbrdName = shareInfo?.share_brdata
        ossimageName = shareInfo?.share_brimg
        ossmp3Name = shareInfo?.share_audio

        // The image is drawn only once per recording; later calls reuse the jpeg already saved at
        // pathWaveImage.
        if(!FileUtils.isFileExists(pathWaveImage)){
            //开始显示分享图片
            val bmp = BitmapUtil().createShareWaveBitmap(context,list,move,fileHr,dateString)
            //保存波形图片文件
            if(saveWavBitmap(bmp)){
                // The bitmap is recycled only after a successful save, because the failure branch
                // below still displays the in-memory bitmap.
                bmp.recycle()
                shareView?.showShareImagePath(pathWaveImage)
            }else {
                shareView?.showViewToast(shareTipMeesage.showErrorWaveImageSave())
                shareView?.showShareImage(bmp)
            }
        }else {
            shareView?.showShareImagePath(pathWaveImage)
        }
    }

    /**
     * 初始化OSSClient
     *
     * @param context 应用的Context
     */
    override fun initOSSClient(context: Context) {

        // Credentials for every put come from this provider, built on HiBabyConst.OSSToken.
        val credentialProvider = OSSAuthCredentialsProvider(HiBabyConst.OSSToken)

        val conf = ClientConfiguration()
        // Both timeouts are in milliseconds: 15 * 1000 = 15000, that is 15 seconds.
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数2次
        // Each call builds a new client and replaces the previous one in oss.
        oss = OSSClient(context, HiBabyConst.OSSEndpoint, credentialProvider, conf);
    }

    /**
     * Returns the record loaded in initPresenter, or null when this file was never shared; a
     * successful server send writes the database but leaves this field unchanged.
     */
    override fun getShareInfo(): ShareDataVo? {
        return shareInfo
    }

    /**
     * 将脐带数据文件上传至四方服务器
     *
     */
    override fun uploadBRD() {
        //判断文件是否已经存在服务器
        if(ossbrdName.isNullOrEmpty()){
            //创建文件
            if(FileUtils.createBRDFile(list, move, fileHr, pathBRD!!)) {
                // The object key is fixed by fileName, e.g. "abc" gives
                // "hibaby/brd/hibabyabc.txt", so repeated uploads target the same key.
                val put = PutObjectRequest(HiBabyConst.bucketName, "hibaby/brd/hibaby" + fileName + ".txt", pathBRD)
                oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        // The name is set only on success, so after a failed put it stays empty
                        // and a later call uploads again.
                        ossbrdName = "hibaby/brd/hibaby" + fileName + ".txt"
                        // uploadInfoToServer re-checks every name; if another file is still
                        // missing it shows a loading dialog again and keeps waiting.
                        if(needUploadServer) {
                            shareView?.dismissViewLoadingDialog()
                            uploadInfoToServer(comment)
                        }
                    }

                    // Both exceptions can be non-null at once, in which case two messages are
                    // shown one after the other.
                    override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace()
                            showUploadError(shareTipMeesage.showNetWorkError())
                        }
                        if (serviceException != null) {
                            showUploadError(shareTipMeesage.showServeSystemDataError())
                        }
                    }
                })
            }else {
                // Without a data file no put is made, so ossbrdName stays empty and any send
                // waiting on it does not continue.
                shareView?.showViewToast(shareTipMeesage.showErrorHrDataCreate())
            }
        }
    }

    /**
     * 将图片上传至四方服务器
     *
     */
    override fun uploadImage() {
        //判断文件是否已经存在服务器
        if(ossimageName.isNullOrEmpty()){
            // For fileName "abc" the key is "hibaby/imgs/hibabyabc.jpeg", read from the jpeg saved
            // by initPresenter.
            val put = PutObjectRequest(HiBabyConst.bucketName, "hibaby/imgs/hibaby" + fileName + ".jpeg", pathWaveImage)
            oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    ossimageName = "hibaby/imgs/hibaby" + fileName + ".jpeg"
                    if(needUploadServer) {
                        shareView?.dismissViewLoadingDialog()
                        uploadInfoToServer(comment)
                    }
                }

                override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace()
                        showUploadError(shareTipMeesage.showNetWorkError())
                    }
                    if (serviceException != null) {
                        // 服务异常
                        showUploadError(shareTipMeesage.showServeSystemDataError())
                    }
                }
            })
        }
    }

    /**
     * 将音频文件上传至四方服务器
     *
     */
    override fun uploadAudio() {
        //判断文件是否已经存在服务器
        if(ossmp3Name.isNullOrEmpty()){
            //判断MP3文件是否以及存在，不存在转码生成
            val pathMP3 = FileUtils.getMp3Dir() + fileName + ".mp3"
            // An empty MP3 file is created before encoding, so the existence check passes on later
            // calls; a failed encoding deletes it again.
            if(!File(pathMP3).exists()) {
                // The empty file is created on the calling thread before encoding starts, so a
                // second call arriving during encoding takes the uploadMp3 branch.
                File(pathMP3).createNewFile()
                //转码会占用大量cpu,故开启一个线程
                Thread{
                    // Encoding and the following upload run on this worker thread; the catch
                    // covers failures from either call.
                    try{
                        // pathPcm is set only by initPresenter, so calling this earlier throws,
                        // and the catch switches to the WAV path.
                        MP3Converter.encodePcmToMp3(pathPcm!!, pathMP3)
                        //开启文件上传操作
                        uploadMp3(pathMP3)
                    }catch (e : Exception){
                        // Deleting the partial file makes the next call encode again instead of
                        // uploading a broken MP3.
                        File(pathMP3).delete()
                        shareView?.showViewToast(shareTipMeesage.showMp3TransferError())
                        //当MP3文件转码失败时，改为上传Wav文件
                        uploadWav(pathPcm!!)
                    }
                }.start()
            }else {
                // An existing MP3, for example from an earlier share attempt, is uploaded without
                // encoding again.
                uploadMp3(pathMP3)
            }
        }
    }

    /**
     * 将MP3文件上传至四方服务器
     * @param path MP3文件路径
     */
    fun uploadMp3(path: String){
        // For fileName "abc" the key is "hibaby/mp3/hibabyabc.mp3".
        val put = PutObjectRequest(HiBabyConst.bucketName, "hibaby/mp3/hibaby" + fileName + ".mp3", path)
        oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                ossmp3Name = "hibaby/mp3/hibaby" + fileName + ".mp3"
                if(needUploadServer) {
                    shareView?.dismissViewLoadingDialog()
                    uploadInfoToServer(comment)
                }
            }

            override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace()
                    showUploadError(shareTipMeesage.showNetWorkError())
                }
                if (serviceException != null) {
                    // 服务异常
                    showUploadError(shareTipMeesage.showServeSystemDataError())
                }
            }
        })
    }

    /**
     * 将Wav文件上传至四方服务器
     * @param path Wav文件路径
     */
    fun uploadWav(path: String){
        // The WAV uses the same prefix with a .wav extension, e.g. "hibaby/mp3/hibabyabc.wav", and
        // this key is later sent as the audio parameter.
        val put = PutObjectRequest(HiBabyConst.bucketName, "hibaby/mp3/hibaby" + fileName + ".wav", path)
        oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                ossmp3Name = "hibaby/mp3/hibaby" + fileName + ".wav"
                if(needUploadServer) {
                    shareView?.dismissViewLoadingDialog()
                    uploadInfoToServer(comment)
                }
            }

            override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace()
                    showUploadError(shareTipMeesage.showNetWorkError())
                }
                if (serviceException != null) {
                    // 服务异常
                    showUploadError(shareTipMeesage.showServeSystemDataError())
                }
            }
        })
    }


    /**
     * 将用户TOKEN，用户评论以及脐带数据文件、声音文件、图片的云存储名称，上传至服务器
     *
     * @param content
     */
    override fun uploadInfoToServer(content: String) {
        // A stored id of 0 counts as not shared; otherwise nothing is uploaded or posted and the
        // link is shareUrl plus the id, e.g. id 42 gives shareUrl + "42".
        if(shareInfo != null && shareInfo!!.id != 0){
            //说明在服务器已处理过该文件
            doShare(context, content, pathWaveImage, HiBabyConst.shareUrl + shareInfo!!.id)
        }else {
            // Saved so the upload callbacks can call this method again with the user's text.
            comment = content
            //开始上传至服务器
            when {
                // Checks run in the order image, data, audio. The first missing cloud name shows a
                // loading dialog, raises needUploadServer and returns. The upload callbacks then
                // call this method again with the saved comment.
                ossimageName.isNullOrEmpty() -> {
                    //说明图片还未存在云中
                    shareView?.showViewLoadingDialog("Hi Baby", "图片" + "正在上传中")
                    // Returning leaves the send pending; it continues only when an upload callback
                    // sees needUploadServer set.
                    needUploadServer = true
                    return
                }
                ossbrdName.isNullOrEmpty() -> {
                    //说明数据文件还未存在云中
                    shareView?.showViewLoadingDialog("Hi Baby", "数据" + "正在上传中")
                    needUploadServer = true
                    return
                }
                ossmp3Name.isNullOrEmpty() -> {
                    //说明音频文件还未存在云中
                    shareView?.showViewLoadingDialog("Hi Baby", "音频文件" + "正在上传中")
                    needUploadServer = true
                    return
                }
                else -> {
                    val newContent: String
                    // The default text replaces an empty comment only in the share message passed
                    // to doShare; the text parameter posts content exactly as given.
                    newContent = if(content.isEmpty())
                        "分享我家宝宝的胎语"
                    else
                        content
                    val shareVo = ShareVo()
                    // A missing token becomes an empty string, so the JSON is still built and
                    // encrypted.
                    shareVo.token = CommonUtils.getUserToken() ?: ""
                    // The ShareVo is serialized to JSON, XXTEA-encrypted to a Base64 string, and
                    // then URL-encoded so it can travel in the i query parameter.
                    val encryByte = XXTEA.encryptToBase64String(JSON.toJSONString(shareVo), "XXTEA_KEY_PLACEHOLDER")
                    val param = CommonUtils.toURLEncoded(encryByte)
                    // Duration is derived from the PCM file length and sent truncated with
                    // toInt().
                    val time = CommonUtils.getPCMFileLength(fileName)
                    // Tagging the request with this presenter lets OkGo cancel it by tag.
                    OkGo.post<String>(HiBabyConst.shareIdUrl + "?i=" + param)
                            .tag(this)
                            .params("recordTime", CommonUtils.getRecordTimestamp(fileName))
                            .params("avgRate", fileHr)
                            .params("duration", time.toInt())
                            .params("audio", ossmp3Name)
                            .params("brd", ossbrdName)
                            .params("img", ossimageName)
                            .params("text", content)
                            .execute(object : BaseHttpStringCallback(shareView.getContext()) {
                                override fun onSuccess(response: Response<String>) {
                                    shareView?.dismissViewLoadingDialog()
                                    val body = response.body()
                                    try {
                                        // shareRet is parsed only on success, so an error reply
                                        // shows responseModel.msg whatever its data field holds.
                                        val responseModel = JSONObject.parseObject<BaseResponseModel>(body, BaseResponseModel::class.java)
                                        // The err field decides the branch; a nonzero err shows
                                        // the server's msg and stores nothing.
                                        if (responseModel.err == 0) {
                                            //返回的数据信息
                                            val shareRet = JSONObject.parseObject<ShareResultVo>(responseModel.data, ShareResultVo::class.java)
                                            //数据保存成功
                                            sql.addShareInfo(fileName, shareRet.id.toInt(), ossimageName!!, ossmp3Name!!, ossbrdName!!)
                                            doShare(context, newContent, pathWaveImage, HiBabyConst.shareUrl + shareRet.id)
                                        } else if (responseModel.err != 0) {
                                            //说明服务端返回错误信息
                                            shareView?.showViewToast(responseModel.msg)
                                        }
                                    } catch (e: Exception) {
                                        // A body that does not parse into the expected models, or
                                        // a failure in saving or sharing, ends here with a generic
                                        // toast.
                                        shareView?.showViewToast("服务器异常")
                                    }
                                }
                                // Transport or server errors close the dialog and show the
                                // callback's message; nothing is stored.
                                override fun onMessageError(errorMessage: String?, response: Response<String>?) {
                                    Log.v("====response", response.toString())
                                    shareView?.dismissViewLoadingDialog()
                                    shareView?.showViewToast(errorMessage)
                                }
                            })
                }
            }
        }
    }

    /**
     * 调用sdk发送分享信息
     *
     * @param context
     * @param image 图片路径
     * @param content 分享数据内容
     * @param url 页面链接
     */
    override fun doShare(context: Context, content: String, image: String, url: String) {
        // Types 1 to 5 each hand the text, image path and link to ShareHelper and then finish the
        // view; any other type, including the default 0, shows the error title followed by "0".
        when (type) {
            1 -> {
                ShareHelper.getShareHelper().shareWeixin(context.applicationContext, content, image, url)
                //调用APP回馈方法
                shareView?.finishView()
            }
            2 -> {
                ShareHelper.getShareHelper().shareWeixinMoments(context.applicationContext, content, image, url)
                //调用APP回馈方法
                shareView?.finishView()
            }
            3 -> {
                ShareHelper.getShareHelper().shareSina(context.applicationContext, content, image, url)
                //调用APP回馈方法
                shareView?.finishView()
            }
            4 -> {
                ShareHelper.getShareHelper().shareTencent(context.applicationContext, content, image, url)
                //调用APP回馈方法
                shareView?.finishView()
            }
            5 -> {
                ShareHelper.getShareHelper().shareQZone(context.applicationContext, content, image, url)
                //调用APP回馈方法
                shareView?.finishView()
            }
            else -> shareView?.showViewToast(shareTipMeesage.showShareErrorTitle() + "0")
        }
    }

    /**
     * 获取分享的图片路径
     *
     * @return
     */
    override fun getWaveImagePath(): String {
        return pathWaveImage
    }

    /**
     * A failed upload closes the wait of a send that needs the file, then shows the message.
     */
    private fun showUploadError(message: String) {
        // The dialog is closed only when a send is waiting on the uploads, since only then did
        // uploadInfoToServer show one.
        if(needUploadServer)
            shareView?.dismissViewLoadingDialog()
        shareView?.showViewToast(message)
    }

    /**
     * Writes the wave bitmap as a JPEG at quality 100 to pathWaveImage; returns false when the
     * file cannot be opened or writing fails, and true otherwise.
     */
    private fun saveWavBitmap(bitmap: Bitmap): Boolean {
        try {
            val fileStream = FileOutputStream(pathWaveImage)
            // The Boolean result of compress is not checked; only exceptions produce a false
            // return.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream)
            //从缓存中写入磁盘
            fileStream.flush()
            fileStream.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }


}
