package max.player.videoplayerss.Max_Player_data

/**
 * The texts shown by the file properties dialog.
 */
class PMax_Player_ropertiesModel {
    var fileName: String = ""
    var location: String = ""
    var size: String = ""
    var duration: String = ""
    var resolution: String = ""
}
