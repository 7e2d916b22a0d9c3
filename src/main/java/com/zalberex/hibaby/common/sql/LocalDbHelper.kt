package com.zalberex.hibaby.common.sql

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import com.zalberex.hibaby.utils.CommonUtils

/**
 * The open helper behind LocalDbFunctionHelper, on the database file "HibabySqlite.db".
 *
 * Every table in it is named at run time: the index table of the signed-in user (B_index_ plus the
 * user id) and one beat table per recording, named after the recording. LocalDbFunctionHelper
 * creates them itself with "create table if not exists", so onCreate only lays down the index
 * table of the user stored at the time the file is first opened.
 */
class LocalDbHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    val appContext: Context = context

    companion object {
        private const val DB_NAME = "HibabySqlite.db"
        private const val DB_VERSION = 1

        /**
         * Same naming as LocalDbFunctionHelper: the tag plus the user id, or the bare tag when no
         * user id is stored.
         */
        private const val INDEX_TAG = "B_index_"

        private var instance: LocalDbHelper? = null

        /**
         * Creates the shared helper from the application context. Later calls keep it, unless
         * they come from another application object (a new process-level app, as each
         * Robolectric test has), which gets a helper of its own.
         */
        @Synchronized
        fun initSql(context: Context) {
            val app = context.applicationContext ?: context
            if (instance == null || instance?.appContext !== app) {
                instance = LocalDbHelper(app)
            }
        }

        /**
         * Null until initSql has run; LocalDbFunctionHelper then reads and writes nothing.
         */
        @Synchronized
        fun getInstance(): LocalDbHelper? {
            return instance
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        var index = INDEX_TAG
        val userId = CommonUtils.getUserId()
        if (!TextUtils.isEmpty(userId)) {
            index = INDEX_TAG + userId
        }
        // The columns LocalDbFunctionHelper.createIndex declares: brdDBName is the recording's
        // name, AvHR its average heart rate, recordTime its start in seconds, duration its length
        // in seconds, and shareId with the three cloud object names fill in once it is shared.
        db.execSQL(
            "create table if not exists " + index + " (" +
                    "userId integer primary key autoincrement," +
                    "brdDBName varchar(100)," +
                    "AvHR integer," +
                    "recordTime integer," +
                    "shareId integer," +
                    "imageUrl varchar(100)," +
                    "mp3Url varchar(100)," +
                    "brdUrl varchar(100)," +
                    "duration integer," +
                    "backup varchar(100))"
        )
    }

    /**
     * Version 1 is the only schema. The tables are created on demand, so an upgrade only makes
     * sure the current user's index table is there.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }
}
