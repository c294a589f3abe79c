package max.player.videoplayerss.Max_Player_data

/**
 * A folder holding media files. A folder is made for its first file and only later files add 1,
 * so the count starts at 1.
 */
class Max_Player_MediaFolder {
    var path: String? = null
    var displayName: String? = null
    var numberOfMediaFiles: Int = 1
    var mediaSize: Long = 0
    var mediaDuration: Int = 0
}
