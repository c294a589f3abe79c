package max.player.videoplayerss.Max_Player_data

import android.graphics.Bitmap
import java.io.Serializable

/**
 * One media file as read from MediaStore. It goes to the file list screen inside the FOLDER_ITEMS
 * extra, so the thumbnail bitmap is left out of the serialized form.
 */
class Max_Player_MediaFile : Serializable {
    var id: Int = 0
    var size: Long = 0
    var duration: Int = 0
    var fileName: String? = null
    var path: String? = null
    var folderPath: String = ""
    var folderName: String = ""
    var resumePosition: Int = 0
    @Transient
    var thumbnailBitmap: Bitmap? = null
}
