package max.player.videoplayerss.Max_Player_data

/**
 * The texts shown by the file properties dialog.
 */
class Max_Player_PropertiesModel {
    var fileName: String = ""
    var location: String = ""
    var size: String = ""
    var duration: String = ""
    var resolution: String = ""
}
