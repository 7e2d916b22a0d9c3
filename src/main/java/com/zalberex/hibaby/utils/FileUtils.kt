/*
 * Builds fixed storage paths under a "hibaby" folder on external storage, one subfolder each for
 * pcm, amr, wav, mp3, share, brd and img files. Each plain getter only returns a path; its AndMk
 * partner also creates the folder when it is missing. init calls every AndMk getter before it
 * builds the review bitmap. createBRDFile writes per-second heart-rate records as JSON to a
 * caller-given path. Subfolder paths end with a slash, so callers such as
 * CommonUtils.deleteRecordData append a bare name and extension.
 */
package com.zalberex.hibaby.utils

import android.content.Context
import android.os.Environment
import com.tandong.sa.json.Gson
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList

object FileUtils {
    /**
     * Read once, when the object is first used; every path below is derived from it.
     */
    private val sdcardDir: File = Environment.getExternalStorageDirectory()

    /**
     * Creates all folders before createReviewBitmap runs with the given context.
     */
    fun init(context: Context) {
        FileUtils.getMainDirAndMk()
        FileUtils.getPCMDirAndMk()
        FileUtils.getAmrDirAndMk()
        FileUtils.getShareDirAndMk()
        FileUtils.getBRDirAndMk()
        FileUtils.getWavDirAndMk()
        FileUtils.getMp3DirAndMk()
        FileUtils.getImgDirAndMk()
        val bp = BitmapUtil()
        bp.createReviewBitmap(context)
    }

    /**
     * 获取根路径
     * @return String
     */
    fun getMainDir(): String {
        // Has no trailing slash, so each subfolder getter adds "/name/". With a storage root of
        // /storage/emulated/0, getPCMDir gives /storage/emulated/0/hibaby/pcm/.
        return sdcardDir.getAbsolutePath() + "/hibaby"
    }

    /**
     * 创建根路径
     * @return String
     */
    fun getMainDirAndMk(): String {
        val path = FileUtils.getMainDir()
        val f = File(path)
        if (!f.exists()) {
            // mkdirs also creates missing parent folders. Its result is ignored, so the path is
            // returned even when creation fails.
            f.mkdirs()
        }
        return path
    }

    /**
     * 获取MP3路径
     * @return String
     */
    fun getMp3Dir(): String {
        return getMainDir() + "/mp3/"
    }

    /**
     * 创建MP3路径
     * @return String
     */
    fun getMp3DirAndMk(): String {
        val path = getMp3Dir()
        val f = File(path)
        if (!f.exists()) {
            f.mkdirs()
        }
        return path
    }

    /**
     * 获取录音存储文件夹
     * @return String
     */
    fun getPCMDir(): String {
        return FileUtils.getMainDir() + "/pcm/"
    }

    /**
     * 创建录音存储文件夹
     * @return String
     */
    fun getPCMDirAndMk(): String {
        val path = FileUtils.getPCMDir()
        val f = File(path)
        if (!f.exists()) {
            f.mkdirs()
        }
        return path
    }

    /**
     * 获得amr存储路径
     * @return String
     */
    fun getAmrDir(): String {
        return FileUtils.getMainDir() + "/amr/"
    }

    /**
     * 创建amr存储路径
     * @return String
     */
    fun getAmrDirAndMk(): String {
        val path = FileUtils.getAmrDir()
        val f = File(path)
        if (!f.exists()) {
            f.mkdirs()
        }
        return path
    }

    /**
     * 获得wav存储路径
     * @return String
     */
    fun getWavDir(): String {
        return FileUtils.getMainDir() + "/wav/"
    }

    /**
     * 创建wav存储路径
     * @return String
     */
    fun getWavDirAndMk(): String {
        val path = FileUtils.getWavDir()
        val f = File(path)
        if (!f.exists()) {
            f.mkdirs()
        }
        return path
    }

    /**
     * 获得图片分享存储路径
     * @return String
     */
    fun getShareDir(): String {
        return FileUtils.getMainDir() + "/share/"
    }

    /**
     * 创建图片分享存储路径
     * @return String
     */
    fun getShareDirAndMk(): String {
        val path = FileUtils.getShareDir()
        val f = File(path)
        if (!f.exists()) {
            f.mkdirs()
        }
        return path
    }

    /**
     * 获得心率存储路径
     * @return String
     */
    fun getBRDDir(): String {
        return FileUtils.getMainDir() + "/brd/"
    }

    /**
     * 创建心率存储路径
     * @return String
     */
    fun getBRDirAndMk(): String {
        val path = FileUtils.getBRDDir()
        val f = File(path)
        if (!f.exists()) {
            f.mkdirs()
        }
        return path
    }

    /**
     * 获得Img存储路径
     */
    fun getImgDir(): String {
        return getMainDir() + "/img/"
    }

    /**
     * 创建Img存储路径
     */
    fun getImgDirAndMk(): String {
        val path = getImgDir()
        val f = File(path)
        if (!f.exists()) {
            f.mkdirs()
        }
        return path
    }

    /**
     * Builds one record per entry of list. Each record takes the move value at the same index, and
     * all records share avgHR. move must have at least as many entries as list, or move.get throws
     * IndexOutOfBoundsException. An empty list writes an empty JSON array. Returns true only when
     * the bytes were written and flushed.
     */
    fun createBRDFile(list: List<Int>, move: List<Int>, avgHR: Int, filePath: String): Boolean {
        val mGson = Gson()
        val sevalueList: MutableList<BeatRecordValue> = ArrayList()
        if (list.size >= 1) {
            for (i in list.indices) {
                val gsonValue = BeatRecordValue()
                gsonValue.setAvgHR(avgHR) //平均心率
                gsonValue.setMoveFlag(move.get(i)) //是否有体动
                gsonValue.setRtHR(list.get(i)) //秒级心率值
                sevalueList.add(gsonValue)
            }
        }


        val file = File(filePath)
        // An existing file is not recreated here. FileOutputStream then truncates it, so old
        // content is replaced rather than appended to.
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
        }

        val strJson = mGson.toJson(sevalueList)
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val bytes = strJson.toByteArray()

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            fos.write(bytes)
            fos.flush()
            fos.close()
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            // Closes the stream when a write or flush throws; a second close does nothing.
            fos?.close()
        }
    }

    /**
     * 判断文件是否存在
     * @param path 传入文件路径
     *
     * @return boolean 存在返回true，不存在返回false
     */
    fun isFileExists(path: String): Boolean {
        // Also true when the path is an existing directory.
        return File(path).exists()
    }
}
