// Stand-in for the device's media store and media scanner, which Robolectric lacks: a ContentProvider
// for the "media" authority over SQLite. As on a device, the video and audio tables are the rows of
// the files table with that media type. It is fed by scanning real files, and a delete also removes
// the file. Its receiver answers the scan broadcasts: a path that exists gets its rows, a path that
// is gone loses them. The start and the tests install it for the "media" authority.
package mediastore

import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore.Files.FileColumns
import java.io.File
import java.io.RandomAccessFile

class MediaStoreProvider : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, " +
                    "_display_name TEXT, _size INTEGER, duration INTEGER, media_type INTEGER)"
        )
        val filter = IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        filter.addDataScheme("file")
        context!!.registerReceiver(MediaScannerReceiver(this), filter)
        return true
    }

    /** Adds or refreshes the rows of the media files at or under [path]; drops them when it is gone. */
    fun scan(path: File) {
        if (!path.exists()) {
            db.delete("files", "_data=? OR instr(_data, ?)=1", arrayOf(path.absolutePath, path.absolutePath + "/"))
            return
        }
        for (file in path.absoluteFile.walk().filter { it.isFile }) {
            val type = mediaType(file) ?: continue
            val values = ContentValues()
            values.put("_data", file.path)
            values.put("_display_name", file.name)
            values.put("_size", file.length())
            values.put("duration", duration(file))
            values.put("media_type", type)
            db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (where, args) = where(uri, selection, selectionArgs)
        return db.query("files", projection, where, args, null, null, sortOrder)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        db.query("files", arrayOf("_data"), where, args, null, null, null).use {
            while (it.moveToNext()) File(it.getString(0)).delete()
        }
        return db.delete("files", where, args)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null

    // content://media/external/video/media and .../audio/media keep their media type; .../file is all.
    private fun where(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String?, Array<String>?> {
        val type = when (uri.pathSegments.getOrNull(1)) {
            "video" -> FileColumns.MEDIA_TYPE_VIDEO
            "audio" -> FileColumns.MEDIA_TYPE_AUDIO
            else -> return Pair(selection, selectionArgs)
        }
        val where = if (selection.isNullOrEmpty()) "media_type=?" else "media_type=? AND ($selection)"
        return Pair(where, arrayOf(type.toString()) + (selectionArgs ?: emptyArray()))
    }

    private fun mediaType(file: File) = when (file.extension.lowercase()) {
        "mp4", "m4v", "mkv", "3gp", "webm", "avi", "mov" -> FileColumns.MEDIA_TYPE_VIDEO
        "mp3", "m4a", "aac", "wav", "ogg", "flac", "amr" -> FileColumns.MEDIA_TYPE_AUDIO
        else -> null
    }

    // Milliseconds, read from an MP4's movie header or a WAV's header; 0 when there is none.
    private fun duration(file: File): Int = try {
        RandomAccessFile(file, "r").use {
            if (file.extension.equals("wav", true)) wavDuration(it) else mp4Duration(it, 0, it.length())
        }
    } catch (e: Exception) {
        0
    }

    private fun mp4Duration(f: RandomAccessFile, start: Long, end: Long): Int {
        var pos = start
        while (pos + 8 <= end) {
            f.seek(pos)
            var size = f.readInt().toLong() and 0xFFFFFFFFL
            val type = ByteArray(4).also { f.readFully(it) }.toString(Charsets.US_ASCII)
            var header = 8L
            if (size == 1L) {
                size = f.readLong()
                header = 16
            }
            if (size == 0L) size = end - pos
            if (size < header) return 0
            if (type == "moov") return mp4Duration(f, pos + header, pos + size)
            if (type == "mvhd") {
                val version = f.readInt() ushr 24
                f.skipBytes(if (version == 1) 16 else 8)
                val timescale = f.readInt()
                val duration = if (version == 1) f.readLong() else f.readInt().toLong() and 0xFFFFFFFFL
                return (duration * 1000 / timescale).toInt()
            }
            pos += size
        }
        return 0
    }

    private fun wavDuration(f: RandomAccessFile): Int {
        var pos = 12L
        var byteRate = 0L
        while (pos + 8 <= f.length()) {
            f.seek(pos)
            val id = ByteArray(4).also { f.readFully(it) }.toString(Charsets.US_ASCII)
            val size = Integer.reverseBytes(f.readInt()).toLong() and 0xFFFFFFFFL
            if (id == "fmt ") {
                f.skipBytes(8)
                byteRate = Integer.reverseBytes(f.readInt()).toLong()
            }
            if (id == "data" && byteRate > 0) return (size * 1000 / byteRate).toInt()
            pos += 8 + size + (size and 1)
        }
        return 0
    }
}

class MediaScannerReceiver(private val provider: MediaStoreProvider) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        intent.data?.path?.let { provider.scan(File(it)) }
    }
}
