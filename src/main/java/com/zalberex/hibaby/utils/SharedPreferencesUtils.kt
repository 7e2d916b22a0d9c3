/*
 * Wraps the app's default SharedPreferences in a single shared instance that stores primitives and
 * strings directly and any other value as fastjson text. The instance must be created through
 * initSharedPreferencesUtils or the Context overload of getSharedPreferencesUtils before the
 * no-argument getter is used, which otherwise logs an error and returns null. Values written by
 * put are read back with the typed getters, getObject or getObjectList. Writes from put use apply,
 * while remove and deleteAll use commit.
 */
package com.zalberex.hibaby.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

class SharedPreferencesUtils private constructor(context: Context) {

    companion object {

        private val TAG = SharedPreferencesUtils::class.java.simpleName

        /**
         * Set at most once: the Context given on the first creating call decides which preferences
         * every later caller shares.
         */
        private var spUtils: SharedPreferencesUtils? = null

        fun initSharedPreferencesUtils(context: Context) {
            if (spUtils == null) {
                spUtils = SharedPreferencesUtils(context)
            }
        }

        /**
         * Creates the instance from context.applicationContext when absent, then returns it.
         */
        fun getSharedPreferencesUtils(context: Context): SharedPreferencesUtils? {
            if (spUtils == null) {
                initSharedPreferencesUtils(context.applicationContext)
            }
            return spUtils
        }

        fun getSharedPreferencesUtils(): SharedPreferencesUtils? {
            if (spUtils == null) {
                Debuger.printfError(TAG, "SharedPreferencesUtils未初始化，请先调用initSharedPreferencesUtils方法")
                return null
            }
            return spUtils
        }
    }

    private val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Picks the editor call by runtime type; anything else, including a Double or a List, falls to
     * the else branch and is saved as JSON text. Example: put("ids", listOf(1, 2)) stores [1,2],
     * which getObjectList("ids", Int::class.java) parses back.
     */
    fun put(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, objectToJson(value))
        }
        editor.apply()
    }


    fun putStringSet(key: String, value: Set<String>) {
        val editor = sp.edit()
        editor.putStringSet(key, value)
        editor.apply()
    }

    fun getStringSet(key: String, defValues: Set<String>): Set<String>? {
        return sp.getStringSet(key, defValues)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean? {
        return sp.getBoolean(key, defValue)
    }

    fun getString(key: String, defValue: String): String? {
        return sp.getString(key, defValue)
    }

    fun getLong(key: String, defValue: Long): Long {
        return sp.getLong(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        return sp.getInt(key, defValue)
    }

    fun getFloat(key: String, defValue: Float): Float {
        return sp.getFloat(key, defValue)
    }

    /**
     * Uses commit, which writes synchronously, unlike put and putStringSet that use apply.
     */
    fun remove(key: String) {
        val editor = sp.edit()
        editor.remove(key)
        editor.commit()
    }

    /**
     * Clears every key in the default preferences file, not only keys written through this class.
     */
    fun deleteAll() {
        val editor = sp.edit()
        editor.clear()
        editor.commit()
    }

    /**
     * Returns null when the key is absent or holds empty text; otherwise parses the stored text
     * into clazz, so non-primitive values written by put round-trip here.
     */
    fun <T : Any> getObject(key: String, clazz: Class<T>): T? {
        var t: T? = null
        val json = sp.getString(key, "")
        if (!TextUtils.isEmpty(json)) {
            t = jsonToObject(json, clazz)
        }
        return t
    }

    fun <T : Any> getObjectList(key: String, clazz: Class<T>): List<T>? {
        var list: List<T>? = null
        val json = sp.getString(key, "")
        if (!TextUtils.isEmpty(json)) {
            list = jsonToList(json, clazz)
        }
        return list
    }

    private fun objectToJson(obj: Any): String {
        return JSONObject.toJSONString(obj)
    }

    private fun <T : Any> jsonToObject(jsonStr: String, clazz: Class<T>): T {
        return JSON.parseObject(jsonStr, clazz)
    }

    private fun <T : Any> jsonToList(jsonStr: String, clazz: Class<T>): List<T> {
        return JSON.parseArray(jsonStr, clazz)
    }
}
