package store

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import items.ResultItem
import java.util.Locale

/** The queries over the results table; connection_type is "cell" or "wifi". */
object ResultsQueries {
    const val TABLE = "results"
    private const val COLUMNS = "_id, latitude, longitude, download, connection_type"

    /** The stored result the item stands for, or null when it is no longer stored. */
    @JvmStatic
    fun find(database: SQLiteDatabase, item: ResultItem): ResultItem? =
        database.rawQuery("SELECT $COLUMNS FROM $TABLE WHERE _id = ?", arrayOf(item.id.toString())).use {
            if (it.moveToFirst()) read(it) else null
        }

    @JvmStatic
    fun findAll(database: SQLiteDatabase): List<ResultItem> =
        database.rawQuery("SELECT $COLUMNS FROM $TABLE ORDER BY time DESC", null).use {
            val items = ArrayList<ResultItem>()
            while (it.moveToNext()) items.add(read(it))
            items
        }

    private fun read(cursor: Cursor): ResultItem {
        val download = cursor.getDouble(3)
        return ResultItem(
            cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2), download,
            cursor.getString(4) == "cell", String.format(Locale.US, "%.1f Mbps", download)
        )
    }
}
