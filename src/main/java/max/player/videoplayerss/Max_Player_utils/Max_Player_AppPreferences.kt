/*
 * Keeps playback state in the default shared preferences. Each file's resume position is stored
 * under its own path as the key, and the last played path is stored under a fixed key. commit
 * writes each change synchronously.
 */
package max.player.videoplayerss.Max_Player_utils

import android.content.Context
import android.preference.PreferenceManager
import max.player.videoplayerss.Max_Player_data.Max_Player_MediaFile

object Max_Player_AppPreferences {
    fun setResumePositionByPath(c: Context, mediaFile: Max_Player_MediaFile) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(c)
        sharedPref.edit().putInt(mediaFile.path, mediaFile.resumePosition).commit()
    }

    fun getResumePositionByPath(c: Context, path: String): Int {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(c)
        // This returns 0 when no position is saved, which means playback starts from the
        // beginning.
        return sharedPref.getInt(path, 0)
    }

    fun setLastPlayedMedia(c: Context, path: String) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(c)
        sharedPref.edit().putString("last_played_media", path).commit()
    }

    fun getLastPlayedMedia(c: Context): String? {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(c)
        // This returns null if no media has been recorded yet.
        return sharedPref.getString("last_played_media", null)
    }
}
