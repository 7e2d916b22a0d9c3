package com.zalberex.hibaby.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.ConnectivityManager
import android.text.InputFilter
import android.util.Base64
import android.widget.EditText
import com.zalberex.hibaby.common.sql.LocalDbFunctionHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

/**
 * 工具类
 */
object CommonUtils {
    /**
     * 判断当前是否有网络
     */
    fun isNetworkConnected(context: Context?): Boolean {
        if (context != null) {
            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null) {
                return networkInfo.isAvailable
            }
        }
        return false
    }

    /**
     * 判断字符串是否为空
     */
    fun isEmpty(string: String?): Boolean {
        return string == null || string.isEmpty()
    }

    /**
     * 去除字符串内的空格
     */
    fun trimStr(string: String): String {
        return string.replace(" ", "")
    }

    /**
     * Returns the digest as 32 lowercase hex characters, two per byte, or an empty string when MD5
     * is unavailable.
     */
    fun toMd5(sourceStr: String?): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(sourceStr?.toByteArray(Charsets.UTF_8))
            val bytes = digest.digest()
            val buffer = StringBuffer("")
            var i = 0
            val length = bytes.size
            while (i < length) {
                var value = bytes[i].toInt()
                // Kotlin bytes are signed, so adding 256 maps -128..-1 to 128..255, e.g. -1
                // becomes 255 and prints as "ff".
                if (value < 0) {
                    value += 256
                }
                // Pads values below 16 so every byte takes two characters, e.g. 10 prints as "0a"
                // rather than "a".
                if (value < 16) {
                    buffer.append("0")
                }
                buffer.append(Integer.toHexString(value))
                i++
            }
            return buffer.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    fun toBase64(key: String): String {
        val bytes: ByteArray = key.toByteArray()
        // Base64.DEFAULT wraps lines at 76 characters and ends the output with a newline.
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    /**
     * Base64解码
     *
     * @param key
     * key
     * @return String
     */
    fun decodeBase64(key: String): String {
        val base64Byte: ByteArray = key.toByteArray()
        val decodeByte: ByteArray = Base64.decode(base64Byte, Base64.DEFAULT)
        // Kotlin's String(ByteArray) decodes as UTF-8, matching the encoding used by toBase64.
        return String(decodeByte)
    }

    /**
     * 计算两个日期之间相差的天数
     * @param startDate 较小的时间
     * @param endDate 较大的时间
     * @return 相差天数
     */
    fun getGapCount(startDate: Date, endDate: Date): Int {
        // Both dates are cut to local midnight first, so only calendar days count, e.g. 23:00 one
        // day to 01:00 the next gives 1. The result is negative when endDate is before startDate.
        val cal = Calendar.getInstance()
        cal.time = startDate
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val time1 = cal.time.time
        cal.time = endDate
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val time2 = cal.time.time
        // 1000 * 3600 * 24 = 86,400,000 ms per day. Rounded, as a day across a daylight saving
        // change lasts 23 or 25 hours.
        val between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24))
        return between_days.toInt()
    }

    fun getNetWorkPassword(): String {
        val sp = SharedPreferencesUtils.getSharedPreferencesUtils()
        val token = sp?.getString("user_password", "")
        // The stored password is MD5-hashed to hex and then Base64-encoded, so the result carries
        // the trailing newline added by toBase64.
        return toBase64(toMd5(token))
    }

    fun getUserName(): String? {
        val sp = SharedPreferencesUtils.getSharedPreferencesUtils()
        return sp?.getString("user_name", "")
    }

    fun getUserToken(): String? {
        val sp = SharedPreferencesUtils.getSharedPreferencesUtils()
        return sp?.getString("user_token", "")
    }

    fun getUserDate(): String? {
        val user_name =
            SharedPreferencesUtils.getSharedPreferencesUtils()?.getString(
                "user_name",
                ""
            )
        // The date is kept under a per-user key, "user_date" followed by the user name, so without
        // a name there is no key to read.
        if (user_name == null || user_name.isEmpty()) {
            return ""
        }
        return SharedPreferencesUtils.getSharedPreferencesUtils()?.getString(
            "user_date" + user_name, ""
        )
    }

    fun getUserId(): String? {
        return SharedPreferencesUtils.getSharedPreferencesUtils()?.getString(
            "user_id", ""
        )
    }

    fun putUserDate(date: String?) {
        val sharedPreferencesUtils = SharedPreferencesUtils.getSharedPreferencesUtils()
        val user_name = sharedPreferencesUtils?.getString(
            "user_name", "")
        // Nothing is written when no user name is stored or the date is null.
        if (user_name == null || user_name.isEmpty()) {
            return
        }else{
            if(date == null){
                return
            }
            SharedPreferencesUtils.getSharedPreferencesUtils()?.put(
                "user_date" + user_name, date )
        }
    }

    /**
     * Removes the .pcm, .wav and .amr files sharing this base name, then the index row and the
     * table of the same name.
     */
    fun deleteRecordData(name: String, sql: LocalDbFunctionHelper) {
        val pcmFile = File(FileUtils.getPCMDir() + name + ".pcm")
        if (pcmFile.exists()) {
            pcmFile.delete()
        }
        val wavFile = File(FileUtils.getWavDir() + name + ".wav")
        if (wavFile.exists()) {
            wavFile.delete()
        }
        val amrFile = File(FileUtils.getAmrDir() + name + ".amr")
        if (amrFile.exists()) {
            amrFile.delete()
        }

        sql.deleteIndexColumn(name)
        if (sql.tableIsExist(name)) {
            sql.deleteTable(name)
        }
        return
    }

    fun deleteFile(file: File) {
        // Children are deleted first because File.delete fails on a directory that still has
        // entries.
        if (file.isDirectory) {
            // Null when the directory cannot be listed; its children are then skipped.
            val files: Array<File> = file.listFiles() ?: emptyArray()
            for (i in 0 until files.size) {
                deleteFile(files[i])
            }
        }
        file.delete()
    }

    fun getDateStringByFileName(fileName: String): String {
        // "_p_" and "_n_" must be replaced before plain "_", which would otherwise break those
        // markers, e.g. "yyyy_MM_dd_n_HH_p_mm_p_ss" becomes "yyyy-MM-dd HH:mm:ss".
        return fileName.replace("_f_", "").replace("_p_", ":").replace("_n_", " ").replace("_", "-")
    }

    fun isBlueConnect(): Boolean {
        // Null on a device without Bluetooth, which returns false.
        val blueadapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        // Only the headset profile is checked, so other Bluetooth audio connections return false.
        if (blueadapter != null && blueadapter.isEnabled && blueadapter.getProfileConnectionState(BluetoothProfile.HEADSET) ==
            BluetoothProfile.STATE_CONNECTED
        ) {
            return true
        }
        return false
    }

    @SuppressLint("MissingPermission")
    fun startBlueRecord(audioManager: AudioManager) {
        if (audioManager.isBluetoothScoAvailableOffCall()) { //系统支持蓝牙录音的话
            // SCO is started only when it is not already on, so repeated calls do not restart it.
            if (!audioManager.isBluetoothScoOn()) { //蓝牙录音当前不可用的话，即没有开始录音
                audioManager.setBluetoothScoOn(true) //打开SCO
                audioManager.startBluetoothSco() //开始蓝牙录音
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun stopBlueRecord(audioManager: AudioManager) {
        if (audioManager.isBluetoothScoAvailableOffCall()) {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false)
                audioManager.stopBluetoothSco()
            }
        }
    }

    fun setEditTextInputSpace(editText: EditText) {
        val filter: InputFilter =
            InputFilter { source, start, end, dest, dstart, dend ->
                if (source == " " || source.toString().contentEquals("\n")) {
                    ""
                } else null
            }
        // Assigning a new array replaces any filters already set on the EditText.
        editText.filters = arrayOf<InputFilter>(filter)
    }

    fun getVersionCode(context: Context): String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Returns versionName, not the numeric version code.
        return packageInfo.versionName
    }

    fun getRecordTimestamp(fileName: String): Long {
        val date = CommonUtils.getDateStringByFileName(fileName)
        // The pattern matches the output of getDateStringByFileName and is parsed in the device's
        // default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val d = sdf.parse(date)
        return d.time
    }

    @Throws(ParseException::class)
    fun getTimestamp(timeStr: String): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val d = sdf.parse(timeStr)
        // Milliseconds are divided down to whole seconds.
        return (d.time / 1000).toInt()
    }

    fun isNumberic(value: String): Boolean {
        // "*" also matches an empty string, so "" counts as numeric.
        val pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(value).matches()
    }

    fun getPCMFileLength(fileName: String): Long {
        val f = File(FileUtils.getPCMDir() + fileName + ".pcm")
        // Length divided by 16000 and truncated, e.g. 48,000 bytes gives 3. A missing file gives
        // 0.
        return if (f.exists()) f.length() / (16000) else 0
    }

    fun getRecordTimeStr(time: String): String {
        // Digits-only input is read as seconds and multiplied to milliseconds. Any other text,
        // the empty string included, is returned unchanged.
        if (Pattern.compile("[0-9]+").matcher(time).matches()) {
            val t = java.lang.Long.valueOf(time) * 1000
            val date = Date(t)
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return sdf.format(date)
        }
        return time
    }

    fun toURLEncoded(paramStr: String?): String {
        if (paramStr == null || paramStr.isEmpty()) {
            return ""
        }
        try {
            var temp = String(paramStr.toByteArray(Charsets.UTF_8), Charsets.UTF_8)
            // URLEncoder encodes a space as "+", not "%20". Null, empty or failing input returns
            // "".
            return URLEncoder.encode(temp, "UTF-8")
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * 下拉列表标题模板字符串
     */
    val dateTipStringTemplate: String
        get() = ("<font>%s</font>"
                + "<font><big><big><big>%s</font></font>"
                + "<small><small><small> %s</font>")

    /**
     * The bound phone number, stored under "renren_phone" when the account data is read; empty
     * when none is bound, null before the preferences are set up.
     */
    fun getUserPhone(): String? {
        return SharedPreferencesUtils.getSharedPreferencesUtils()?.getString("renren_phone", "")
    }

    /**
     * The pregnancy month (1 to 10) from the stored due date, for the B-scan pages. The days are
     * counted as ListenerPresenter.showDateText counts them: 280 days less the days left to the
     * due date, in whole weeks; weeks 0-3 are month 1 and so on up to month 10 (weeks 36-39). For
     * a due date 100 days away that is week 25, month 7. 0 when no due date is stored, it cannot
     * be read, it has passed, or it is 280 days or more away.
     */
    fun getPregnancyMonth(): Int {
        val time = getUserDate()
        if (time == null || time.length < 10) {
            return 0
        }
        val curDate = Date(System.currentTimeMillis())
        val date: Date
        try {
            date = SimpleDateFormat("yyyy-MM-dd").parse(time)
        } catch (e: ParseException) {
            return 0
        }
        if (!(date.after(curDate) || date == curDate)) {
            return 0
        }
        val count = getGapCount(curDate, date)
        if (count >= 280) {
            return 0
        }
        val weekCount = (280 - count) / 7
        return weekCount / 4 + 1
    }

    /**
     * The bitmap as PNG bytes, e.g. for a share thumbnail. With needRecycle the bitmap is recycled
     * once compressed, so the caller must not use it afterwards.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        output.close()
        return result
    }

    /**
     * The body of a plain GET on url, or null when the request fails or the answer is not 200.
     * It blocks, so it must run off the main thread.
     */
    fun httpURLConnectionGet(url: String): ByteArray? {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10 * 1000
            connection.readTimeout = 10 * 1000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return null
            }
            return connection.inputStream.use { it.readBytes() }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            connection?.disconnect()
        }
    }
}
