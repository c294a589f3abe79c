/*
 * Shows a Properties alert for a Max_Player_PropertiesModel, with name, location, resolution, size
 * and duration each on its own line, in that order.
 */
package max.player.videoplayerss.Max_Player_dialogs

import android.app.Activity
import android.app.AlertDialog
import max.player.videoplayerss.Max_Player_data.Max_Player_PropertiesModel

/**
 * Callers only construct it, so the dialog is shown as soon as it is made.
 */
class Max_Player_MediaFilePropertiesDialog(activity: Activity, model: Max_Player_PropertiesModel) {
    init {
        // The texts are shown exactly as given, so an empty resolution leaves "Resolution: " with
        // nothing after it. Ok has no listener and only closes the dialog.
        AlertDialog.Builder(activity)
            .setTitle("Properties")
            .setMessage(
                "Name: " + model.fileName +
                        "\nLocation: " + model.location +
                        "\nResolution: " + model.resolution +
                        "\nSize: " + model.size +
                        "\nDuration: " + model.duration
            )
            .setPositiveButton("Ok", null)
            .show()
    }
}
