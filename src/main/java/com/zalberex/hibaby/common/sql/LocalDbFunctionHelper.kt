/*
 * Keeps a per-user SQLite index of heart-rate recordings, plus one table of beat samples per
 * recording, on the database supplied by LocalDbHelper. The companion init must run first. It
 * opens the database, drains and drops older index tables, picks the current index table name from
 * the user id, creates that table if it is absent and re-inserts the drained rows. Every instance
 * then works on that shared index name: it adds rows as recordings are made or fetched from the
 * server, attaches share data by brdDBName, and pages unshared rows back out as ShareDataVo.
 * Per-recording tables are filled by addBeatValues and read back by returnData.
 */
package com.zalberex.hibaby.common.sql

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.os.Build
import android.text.TextUtils

import com.zalberex.hibaby.utils.BeatRecordValue
import com.zalberex.hibaby.utils.CommonUtils
import com.zalberex.hibaby.utils.Debuger

/**
 * Describe: 本地存储数据库 操作 辅助类
 *
 */
class LocalDbFunctionHelper {
    /**
     * Shared helper instance. Every query and write here fetches its database from it, and each
     * method skips its SQL when the database is null.
     */
    private var dbHelper: LocalDbHelper? = null
    /**
     * Only deleteAll uses it, to locate the database file.
     */
    private var context: Context? = null;
    init {
        dbHelper = LocalDbHelper.getInstance();
        context = dbHelper?.appContext;
    }
    companion object {
        /**
         * Prefix of every index table name. On its own it is also the name of the first legacy
         * table that init migrates.
         */
        private val tag = "B_index_";
        /**
         * Name of the index table that all instances read and write. It lives in the companion, so
         * initInter changes it for every instance; until init runs it equals tag.
         */
        private var index = tag;
        /**
         * Points index at tag plus the user id, so user id 42 gives B_index_42, then creates that
         * table if it is missing. With an empty user id, index keeps its current value.
         */
        private fun initInter(sql: LocalDbFunctionHelper) {
            val userId = CommonUtils.getUserId()
            if (!TextUtils.isEmpty(userId)) {
                index = tag + userId;
            }
            if (!sql.tableIsExist(index)){
                sql.createIndex()
            }
        }

        /**
         * Must run once before the other methods, since it opens the database and sets index. It
         * reads up to three legacy tables in turn, each only if it exists: tag itself, tag + "_" +
         * user name, and tag + "_" + user id. The last has a double underscore, so user 42 gives
         * B_index__42, unlike the new B_index_42. Each table's names and AvHR values are saved and
         * the table is dropped. A failure there is printed and that table's data is skipped.
         */
        fun init(context: Context){
            LocalDbHelper.initSql(context);
            val sql = LocalDbFunctionHelper();
            var clientData: MutableList<String>? = null
            var clientAvHr: MutableList<Int>? = null
            //先升级旧的本地数据库到后台的登录用户数据
            try {
                // Dropping after reading matters when the user id is empty: the new index then has
                // this same name, and createIndex rebuilds it empty before the saved rows go back
                // in.
                if (sql.tableIsExist(tag)) {
                    clientData = sql.returnIndexName(tag)
                    clientAvHr = sql.returnIndexData(tag)
                    sql.deleteTable(tag)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //读取按用户名命名的旧表
            val hawkUserName =CommonUtils.getUserName();
            var newIndex = tag + "_";
            var clientData2: MutableList<String>? = null
            var clientAvHr2: MutableList<Int>? = null
            if (!TextUtils.isEmpty(hawkUserName)) {
                newIndex = tag + "_" + hawkUserName
            }
            try {
                if (sql.tableIsExist(newIndex)) {
                    clientData2 = sql.returnIndexName(newIndex)
                    clientAvHr2 = sql.returnIndexData(newIndex)
                    sql.deleteTable(newIndex)
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
            val hawkUserId =CommonUtils.getUserId();
            var userIdIndex = tag + "_";
            if (!TextUtils.isEmpty(hawkUserId))  userIdIndex = tag + "_" + hawkUserId

            // 更新结束后新的表
            var clientData3: MutableList<String>? = null
            var clientAvHr3: MutableList<Int>? = null
            try {
                if (sql.tableIsExist(userIdIndex)) {
                    clientData3 = sql.returnIndexName(userIdIndex)
                    clientAvHr3 = sql.returnIndexData(userIdIndex)
                    sql.deleteTable(userIdIndex)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Runs after all drops, so a table sharing a dropped table's name is recreated before
            // any saved row is inserted into it.
            initInter(sql)

            if ((clientAvHr != null) && (clientData != null)) {
                // Pairs the i-th name with the i-th AvHR, relying on both lists coming from full
                // scans of the same table. The time is parsed from the name and divided by 1000,
                // so 1600000000000 is stored as 1600000000.
                for (i in clientData.indices) {
                    val timeLong: Long = CommonUtils.getRecordTimestamp(clientData[i])/1000
                    sql.addFullIndex(clientData[i], clientAvHr[i], timeLong)
                }
            }

            if ((clientAvHr2 != null) && (clientData2 != null)) {
                // Same re-insert for the rows saved from the user-name table, again storing the
                // parsed time divided by 1000.
                for (m in clientData2.indices) {
                    val atol: Long = CommonUtils.getRecordTimestamp(clientData2[m])
                    sql.addFullIndex(clientData2[m],clientAvHr2[m],atol/1000);
                }
            }

            if ((clientAvHr3 != null) && (clientData3 != null)) {
                for (m in clientData3.indices) {
                    val atol: Long = CommonUtils.getRecordTimestamp(clientData3[m])
                    sql.addFullIndex(clientData3[m],clientAvHr3[m],atol/1000);
                }
            }
        }
    }



   //创建索引表
    fun createIndex(): Boolean {
        val db = dbHelper?.writableDatabase;
        // Index schema: one row per recording keyed by brdDBName, holding average heart rate,
        // record time, duration and the share fields that are filled in later. The userId column
        // is only the autoincrement row key.
        val sql = "create table if not exists " +
                index + " (userId integer primary key autoincrement ," +
                "brdDBName varchar(100),"+
                "AvHR integer,"  + //平均心率
                "recordTime integer,"+
                "shareId interger," +
                "imageUrl varchar(100),"+
                "mp3Url varchar(100)," +
                "brdUrl varchar(100)," +
                "duration integer," +
                "backup varchar(100))";
        db?.execSQL(sql);
        return true
    }

    /**
     * Creates a per-recording sample table with the columns addBeatValues writes. Returns false
     * only if execSQL throws, and true when the database is null.
     */
    fun createTable(name:String): Boolean {
        val db = dbHelper?.writableDatabase;
        val sql = "create table if not exists " +    name  + " ("+
                "userId integer primary key autoincrement," +
                "value integer," +
                "fmList integer," +
                "curvalue integer)"
        try {
            if(db != null){
                db.execSQL(sql);
            }
        }catch (e:Exception){
            return false;
        }

        return true;
    }

    /**
     * Appends one sample row to table name in its own transaction. value, move and curvalue are
     * stored in the value, fmList and curvalue columns.
     */
    fun addUserHrAndFm(name: String,value:Int,move:Int,curvalue:Int){
        var smt:SQLiteStatement? = null;
        val db = dbHelper?.writableDatabase;
        val sql = " insert into  $name  (value,fmList,curvalue) " + "values(?,?,?)"
        if (db != null) {
            smt= db.compileStatement(sql);
        }
        if(db != null){
            db.beginTransaction();
        }
        if(smt != null){
            smt.bindLong(1,value.toLong());
        }

        if(smt != null){
            smt.bindLong(2,move.toLong());
        }
        if(smt != null){
            smt.bindLong(3,curvalue.toLong());
        }

        if(smt != null){
            smt.executeInsert();
        }
        if(db != null){
            db.setTransactionSuccessful();
        }
        if(db != null){
            db.endTransaction();
        }
    }
    // 向索引表中加入数据
    fun addIndex( name:String){
        // 插入数据
        val db = dbHelper?.writableDatabase;
        val sql:StringBuffer = StringBuffer()
        // Adds a row holding only the file name. Its other columns stay null, so the row counts as
        // unshared in getLocalInfo and checkAllCount.
        sql.append("insert into " + index)
            .append(" (").append("brdDBName").append(")")
            .append(" values").append("(?)");
        if (db != null) {
            db.execSQL(sql.toString(), arrayOf<Any>(name));
        }
    }
    // 清空表
    fun deleteIndex(){
        // Removes every row but keeps the table, unlike deleteTable.
        val sql = "delete from " + index;
        val db = dbHelper?.writableDatabase;
        db?.execSQL(sql);
        Debuger.printfLog(sql);
    }

    /**
     * Inserts one index row including duration. The signature's order is name, rate, time,
     * duration, but the values are bound in the SQL's column order brdDBName, AvHR, duration,
     * recordTime, so positions 3 and 4 swap relative to the parameters.
     */
    fun addFullIndex(name:String,avgRate:Int,recordTime:Long,duration: Long){
        var smt:SQLiteStatement? = null;
        val db = dbHelper?.writableDatabase;
        val sql = " insert into  $index  (brdDBName,AvHR,duration,recordTime) " + "values(?,?,?,?)"
        if (db != null) {
            smt= db.compileStatement(sql);
        }
        if(db != null){
            db.beginTransaction();
        }
        if(smt != null){
            smt.bindString(1,name);
        }

        if(smt != null){
            smt.bindLong(2,avgRate.toLong());
        }
        if(smt != null){
            smt.bindLong(3,duration);
        }

        if(smt != null){
            smt.bindLong(4,recordTime);
        }

        if(smt != null){
            smt.executeInsert();
        }
        if(db != null){
            db.setTransactionSuccessful();
        }
        if(db != null){
            db.endTransaction();
        }
    }
    /**
     * Variant without duration, used by the migration in init; the duration column stays null.
     */
    fun addFullIndex(name:String,avgRate:Int,recordTime:Long){
        var smt:SQLiteStatement? = null;
        val db = dbHelper?.writableDatabase;
        val sql = " insert into  $index  (brdDBName,AvHR,recordTime) " + "values(?,?,?)"
        if (db != null) {
            smt= db.compileStatement(sql);
        }
        if(db != null){
            db.beginTransaction();
        }
        if(smt != null){
            smt.bindString(1,name);
        }

        if(smt != null){
            smt.bindLong(2,avgRate.toLong());
        }

        if(smt != null){
            smt.bindLong(3,recordTime);
        }

        if(smt != null){
            smt.executeInsert();
        }
        if(db != null){
            db.setTransactionSuccessful();
        }
        if(db != null){
            db.endTransaction();
        }
    }

    /**
     * 将服务器的索引数据插入本地表
     */

    fun addShareInfo(name:String,shareId:Int,imageUrl:String,mp3Url:String,brdUrl:String){
        val db = dbHelper?.writableDatabase;
        val sql:StringBuffer = StringBuffer()
        // Sets all four share fields on every row whose brdDBName equals name; nothing changes
        // when no row matches. Values are bound in placeholder order, with name last for the WHERE
        // clause.
        sql.append("UPDATE ").append(index).append(" SET shareId = ?,imageUrl = ?,mp3Url = ?,brdUrl = ?")
            .append(" WHERE ").append("brdDBName = ?");
        if (db != null) {
            db.execSQL(sql.toString(), arrayOf<Any>(shareId, imageUrl, mp3Url, brdUrl, name));
        }
    }
    /**
     * Like the setters below, it puts one column into ContentValues and hands it to addInfo,
     * leaving the row's other columns untouched.
     */
    fun addShareId(name:String,shareId:Int){
        val cv =  ContentValues()
        cv.put("shareId",shareId);
        addInfo(name,cv);
    }
    fun addShareMp3Url(name:String,mp3Url:String){
        val cv =  ContentValues()
        cv.put("mp3Url",mp3Url)
        addInfo(name,cv);
    }
    fun addShareBrdUrl(name:String,brdUrl:String){
        val cv =  ContentValues()
        cv.put("brdUrl",brdUrl)
        addInfo(name,cv);
    }
    fun addShareImgUrl(name:String,imgUrl:String){
        val cv =  ContentValues()
        cv.put("imageUrl",imgUrl)
        addInfo(name,cv);
    }
    fun addDuration(name: String,duration: Int){
        val cv =  ContentValues()
        cv.put("duration",duration)
        addInfo(name,cv);
    }
    /**
     * Updates every index row whose brdDBName equals name with the given columns. No row is
     * created when none matches.
     */
    fun addInfo(name: String,cv: ContentValues){
        var db = dbHelper?.writableDatabase;
        if (db != null) {
            db.update(index,cv,"brdDBName=?", arrayOf(name));
        }
    }

    /**
     * Creates table dbName if needed and inserts all samples in one transaction with one reused
     * statement. Returns false only when creating the table throws; an insert error propagates
     * after the finally block ends the transaction.
     */
    fun addBeatValues(dbName:String,list: List<BeatRecordValue>) : Boolean {
        val db = dbHelper?.writableDatabase;
        //创建名为 dbName 的数据表
        if (db != null) {
            try {
                val sqliteCreateTab = " create table if not exists " +    dbName  + " ("+
                        "userId integer primary key autoincrement ," +
                        "value integer," +
                        "fmList integer," +
                        "curvalue integer)"
                db.execSQL(sqliteCreateTab);
            } catch (e: java.lang.Exception) {
                e.printStackTrace();
                return false;
            }

        }
        // fmlist here targets the fmList column, because SQLite column names are case-insensitive.
        var insql = "insert into $dbName (value,fmlist,curvalue) values (?,?,?) " ;
        var terms: SQLiteStatement? = null;
        if (db != null) {
            terms = db.compileStatement(insql);
        }
        db?.beginTransaction();
        try {
            //批量插入数据，效率更高
            for(item in list) {
                if (terms != null) {
                    terms.bindLong(1, item.rtHR.toLong())
                }
                if (terms != null) {
                    terms.bindLong(2, item.moveFlag.toLong())
                }
                if (terms != null) {
                    terms.bindLong(3, item.avgHR.toLong())
                }
                if (terms != null) {
                    terms.executeInsert()
                }
            }

            db?.setTransactionSuccessful();
        } finally {
            // An insert that throws still ends the transaction, without committing it.
            db?.endTransaction();
            terms?.close();
        }

        return true;
    }
    //服务器传来的数据直接保存在索引表中
    fun addServerInfo(data:ShareDataVo){
        // Stores a server record as a new index row with all fields at once. Because shareId is
        // set, the row is excluded from getLocalInfo and checkAllCount.
        val db = dbHelper?.writableDatabase;
        val cv = ContentValues()

            cv.put("duration",data.duration)
            cv.put("AvHR", data.avg_rate)
            cv.put("mp3Url",data.share_audio)
            cv.put("brdUrl",data.share_brdata)
            cv.put("imageUrl",data.share_brimg)
            cv.put("recordTime",data.record_time)
            cv.put("brdDBName",data.brdFileName)
            cv.put("shareId",data.id)

        db?.insert(index,null,cv)
    }
    fun getLocalInfo(current: Int, size: Int): ArrayList<ShareDataVo> {
        val db = dbHelper?.readableDatabase
        var cursor: Cursor? = null;
        val sql:StringBuffer = StringBuffer()
        sql.append("SELECT * FROM ").append(index)
            .append("  WHERE shareId is null ")
            .append(" ORDER BY ID DESC ");
        // Pages are 1-based here. current 3 with size 10 gives start 20 and the limit text " 20 ,
        // 10 ", which skips 20 rows and returns up to 10.
        val start = (current - 1) * size
        // Only rows with a null shareId are returned, with no ORDER BY in the query.
        cursor = db?.query(
            index,
            arrayOf("brdDBName","AvHR","recordTime","imageUrl","mp3Url","brdUrl","duration"),
            "shareId is null",
            null,
            null,
            null,
            null,
            " "+start.toString()+" , " +size.toString() + "  ")
        if(cursor != null) {
            if (cursor.columnCount > 0) {
                val history = ArrayList<ShareDataVo>()
                while (cursor.moveToNext()) {
                    val one = ShareDataVo()
                    one.avg_rate = cursor.getInt(cursor.getColumnIndex("AvHR"))
                    var time = cursor.getLong(cursor.getColumnIndex("recordTime"))
                    one.brdFileName = cursor.getString(cursor.getColumnIndex("brdDBName"))
                    // A stored time of zero or below is replaced by the timestamp parsed from the
                    // file name.
                    if (time <= 0) {
                        time = CommonUtils.getRecordTimestamp(one.brdFileName)
                    }
                    one.record_time = time.toString()
                    val mp3 = cursor.getString(cursor.getColumnIndex("mp3Url"))
                    // A null share column leaves the ShareDataVo's own value for that field in
                    // place.
                    if (mp3 != null)
                    one.share_audio = mp3
                    val brd = cursor.getString(cursor.getColumnIndex("brdUrl"))
                    if (brd != null)
                    one.share_brdata = brd
                    val img = cursor.getString(cursor.getColumnIndex("imageUrl"))
                    if (img != null)
                    one.share_brimg = img
                    one.duration = cursor.getInt(cursor.getColumnIndex("duration"))
                    history.add(one)
                }
                cursor.close()
                return history
            }
        }
        // Empty when the database or cursor is null.
        return  ArrayList()
    }
    /**
     * Returns the brdDBName of the last row with this shareId, or an empty string when no row
     * matches.
     */
    fun getBRDFileName(id:Int):String{
        var brdFileName = "";
        var cursor: Cursor? = null;
        val db = dbHelper?.readableDatabase
        if (db != null) {
            cursor = db.query(index,arrayOf("brdDBName"),"shareId = "+id,null,null,null,null)
        }
        if (cursor != null) {
            if (cursor.columnCount>0){
                while (cursor.moveToNext()) {
                    brdFileName = cursor.getString(cursor.getColumnIndex("brdDBName"))
                }
                cursor.close()
            }
        }
        return  brdFileName
    }
    /**
     * Returns null only when the database is null. Otherwise a ShareDataVo is always created,
     * because the projection has eight columns. With no match it keeps its initial values; with
     * several matches the last row's values win.
     */
    fun getShareInfo(brdFileName:String):ShareDataVo? {
        var cursor: Cursor? = null;
        var vo: ShareDataVo? = null

        val db = dbHelper?.readableDatabase
        if (db != null) {
                cursor = db.query(
                    index,
                    arrayOf("brdDBName", "AvHR", "recordTime", "imageUrl", "mp3Url", "brdUrl", "duration", "shareId"),
                            " brdDBName = ?",
                    arrayOf(brdFileName),
                    null,
                    null,
                    null
                )
            }
        if (cursor != null) {
            if (cursor.columnCount > 0) {
                vo = ShareDataVo()
                while (cursor.moveToNext()) {
                    vo.avg_rate = cursor.getInt(cursor.getColumnIndex("AvHR"))
                    var time = cursor.getLong(cursor.getColumnIndex("recordTime"))
                    vo.brdFileName = cursor.getString(cursor.getColumnIndex("brdDBName"))
                    if (time <= 0) {
                        time = CommonUtils.getRecordTimestamp(vo.brdFileName)
                    }
                    vo.record_time = time.toString()
                    val mp3 = cursor.getString(cursor.getColumnIndex("mp3Url"))
                    if (mp3 != null)
                        vo.share_audio = mp3
                    val brd = cursor.getString(cursor.getColumnIndex("brdUrl"))
                    if (brd != null)
                        vo.share_brdata = brd
                    val img = cursor.getString(cursor.getColumnIndex("imageUrl"))
                    if (img != null)
                        vo.share_brimg = img
                    vo.duration = cursor.getInt(cursor.getColumnIndex("duration"))
                    vo.id = cursor.getInt(cursor.getColumnIndex("shareId"))

                }
                cursor.close()

            }
        }
        return vo;
    }
    /**
     * Sets AvHR on the rows for name. value is written into the SQL text as an integer, while name
     * is bound as a parameter.
     */
    fun updateIndex(name:String, value:Int){
        val db = dbHelper?.writableDatabase;
        val sql:StringBuffer = StringBuffer()
        sql.append("update ").append(index).append(" set ").append("AvHR = ").append(value)
            .append(" where ").append("brdDBName = ").append("?")
        if (db != null) {
            db.execSQL(sql.toString(), arrayOf<Any>(name));
        }
    }
   //删除表
    fun deleteTable( name: String){
        val db = dbHelper?.writableDatabase;
        // DROP TABLE without IF EXISTS throws for a missing table, which is why init checks
        // tableIsExist first and catches errors.
        val sql = "DROP TABLE " + name;
        if (db != null) {
            db.execSQL(sql);
        }
        Debuger.printfLog(sql);
    }

    /**
     * Deletes the index rows for one recording. Its sample table, if any, is left in place.
     */
    fun deleteIndexColumn( name: String){
        val sql = "delete from " + index + " where brdDBName = ?";
        val db = dbHelper?.writableDatabase;
        db?.execSQL(sql, arrayOf<Any>(name));
        Debuger.printfLog(sql);
    }



    fun deleteAll() {
        // SQLiteDatabase.deleteDatabase exists from API 16, so on older versions nothing is
        // deleted. It removes the whole database file, including every user's index and sample
        // tables.
        if (Build.VERSION.SDK_INT > 15) {
            SQLiteDatabase.deleteDatabase(context?.getDatabasePath("HibabySqlite.db"))
        }
    }

    // 查询
    fun returnData(name: String):SqlDataVo {
        // Reads every row of a sample table into three lists, in scan order, starting from a
        // SqlDataVo created with the row count. An SqlDataVo(0) is returned when the database is
        // null.
        val db = dbHelper?.readableDatabase;
        if (db != null) {
            val cursor = db.query(name,null,null,null,null,null,null)
            if (cursor != null) {
                val one: SqlDataVo = SqlDataVo(cursor.count)
                while (cursor.moveToNext()) {
                    val value: Int = cursor.getInt(cursor.getColumnIndex("value"))
                    val move: Int = cursor.getInt(cursor.getColumnIndex("fmList"))
                    var curValue: Int = cursor.getInt(cursor.getColumnIndex("curvalue"))
                    one.value.add(value)
                    one.move.add(move)
                    one.curvalue.add(curValue)
                }
                cursor.close()
                return  one
            }

        }
        return SqlDataVo(0)
    }
    //查询
    fun returnIndexName(tableName: String):MutableList<String>{

        // Reads a column called name from every row, not brdDBName; init calls it only on legacy
        // tables.
        val db = dbHelper?.readableDatabase;
        if (db != null) {
            val cursor = db.query(tableName,null,null,null,null,null,null)
            if (cursor != null) {
                val name = ArrayList<String>();
                while (cursor.moveToNext()) {
                    name.add(cursor.getString(cursor.getColumnIndex("name")));
                }
                cursor.close()
                return  name
            }
        }
        return ArrayList()
    }

    /**
     * Lists the AvHR of every row of tableName in scan order, so init can pair them with the
     * result of returnIndexName.
     */
    fun returnIndexData(tableName: String):MutableList<Int>{

        val db = dbHelper?.readableDatabase;
        if (db != null) {
            val cursor = db.query(tableName,null,null,null,null,null,null)
            if (cursor != null) {
                val data = ArrayList<Int>();
                if (cursor == null) return data;
                while (cursor.moveToNext()) {
                    val value: Int = cursor.getInt(cursor.getColumnIndex("AvHR"));
                    data.add(value);
                }
                cursor.close()
                return  data
            }
        }
        return ArrayList()
    }

    /**
     * Returns AvHR for at most 50 index rows, with no filter or ORDER BY.
     */
    fun returnIndexDataLimit50():MutableList<Int>{

        val db = dbHelper?.readableDatabase;
        if (db != null) {
            val cursor = db.query(index,null,null,null,null,null,null,"50")
            if (cursor != null) {
                val data = ArrayList<Int>();
                if (cursor == null) return data;
                while (cursor.moveToNext()) {
                    val value: Int = cursor.getInt(cursor.getColumnIndex("AvHR"));
                    data.add(value);
                }
                cursor.close()
                return  data
            }
        }
        return ArrayList()
    }
    /**
     * Pages are 0-based here, unlike getLocalInfo: page 2 with size 5 gives the limit "10,5". The
     * ids start at 1024 on every call, so they are unique only within one page.
     */
    fun returnIndexDataByPage(page:Int=0,size:Int=1):List<SqlIndexDataBean>{

        val db = dbHelper?.readableDatabase;
        val limit:StringBuffer = StringBuffer();
        limit.append(page*size).append(",").append(size);
        if (db != null) {
            // The single string "brdDBName,AvHR" is placed into the column list as written, so it
            // selects both columns.
            val cursor = db.query(index,arrayOf("brdDBName,AvHR"),null,null,null,null,null,limit.toString())
            if (cursor != null) {
                val data = ArrayList<SqlIndexDataBean> ()
                if (cursor == null) return data;
                var code = 0L;
                while (cursor.moveToNext()) {
                    val name = cursor.getString(cursor.getColumnIndex("brdDBName"));
                    val value = cursor.getInt(cursor.getColumnIndex("AvHR"));
                    val one = SqlIndexDataBean(1024 + code,name,value);
                    code++;
                    data.add(one);
                }
                cursor.close()
                return  data
            }
        }
        return ArrayList()
    }

   /**
    * Counts the same unshared rows that getLocalInfo pages through; for example, 25 rows at size
    * 10 means 3 pages.
    */
   fun checkAllCount():Int{
        val db = dbHelper?.readableDatabase;
        if (db != null) {
            val cursor = db.query(index,null,"shareId is null",null,null,null,null)
            if(cursor != null) {
                val count = cursor.count
                cursor.close()
                return  count
            }
        }
        return  0;
   }

    //判断表格是否存在
    fun tableIsExist(tableName: String?): Boolean {
        // Looks the name up in sqlite_master after trimming leading and trailing characters up to
        // the space character. A null name, a null database or any exception yields false.
        if (tableName == null) {
            return false
        }
        try {
            var count = 0;
            val db =  dbHelper?.readableDatabase;
            var sql =
                "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
            var cursor: Cursor? = null;
            if (db != null) {
                cursor = db.rawQuery(sql, arrayOf(tableName.trim { it <= ' ' }));
            }
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                    if (count > 0) {
                        cursor.close();
                        return true;
                    }
                }
                cursor.close();
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return false;
    }
  /**
   * Closes the connection fetched from the shared helper.
   */
  public  fun closeDatabase(DatabaseName: String){

        dbHelper?.writableDatabase?.close()

    }
}
