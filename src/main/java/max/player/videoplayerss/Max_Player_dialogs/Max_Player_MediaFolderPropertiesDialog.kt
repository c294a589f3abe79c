/*
 * Shows a Properties alert for a Max_Player_MediaFolder, with its byte total and duration
 * formatted by Max_Player_FileDataHelper.
 */
package max.player.videoplayerss.Max_Player_dialogs

import android.app.Activity
import android.app.AlertDialog
import max.player.videoplayerss.Max_Player_data.Max_Player_MediaFolder
import max.player.videoplayerss.Max_Player_helperClasses.Max_Player_FileDataHelper

/**
 * Callers only construct it, so the dialog is shown as soon as it is made.
 */
class Max_Player_MediaFolderPropertiesDialog(activity: Activity, mediaFolder: Max_Player_MediaFolder) {
    init {
        // A null displayName or path is joined in as the text null. Example: Movies holds two
        // 136-byte videos of 95 000 and 3 725 000 ms, so it shows Files: 2, Size: 272 B and
        // Duration: 01:03:40.
        AlertDialog.Builder(activity)
            .setTitle("Properties")
            .setMessage(
                "Name: " + mediaFolder.displayName +
                        "\nLocation: " + mediaFolder.path +
                        "\nFiles: " + mediaFolder.numberOfMediaFiles +
                        "\nSize: " + Max_Player_FileDataHelper.getFileSize(mediaFolder.mediaSize) +
                        "\nDuration: " + Max_Player_FileDataHelper.getFileDurationFormated(mediaFolder.mediaDuration)
            )
            .setPositiveButton("Ok", null)
            .show()
    }
}
