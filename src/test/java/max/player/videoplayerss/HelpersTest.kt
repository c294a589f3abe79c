/*
 * Checks, under Robolectric, that the app preferences keep a resume position per media path and
 * the last played path, and that the file helper formats byte sizes and millisecond durations as
 * text.
 */
package max.player.videoplayerss

import max.player.videoplayerss.Max_Player_data.Max_Player_MediaFile
import max.player.videoplayerss.Max_Player_helperClasses.Max_Player_FileDataHelper
import max.player.videoplayerss.Max_Player_utils.Max_Player_AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun preferencesGiveBackTheResumePositionAndLastPlayedMediaOrTheirDefaults() {
        val app = RuntimeEnvironment.getApplication()
        // A fresh test application has no saved preferences, so the expected defaults are 0 for an
        // unknown path and null for the last played media.
        assertEquals(0, Max_Player_AppPreferences.getResumePositionByPath(app, "/Movies/Holiday.mp4"))
        assertNull(Max_Player_AppPreferences.getLastPlayedMedia(app))

        val file = Max_Player_MediaFile()
        file.path = "/Movies/Holiday.mp4"
        file.resumePosition = 42_000
        Max_Player_AppPreferences.setResumePositionByPath(app, file)
        Max_Player_AppPreferences.setLastPlayedMedia(app, file.path!!)
        assertEquals(42_000, Max_Player_AppPreferences.getResumePositionByPath(app, "/Movies/Holiday.mp4"))
        assertEquals("/Movies/Holiday.mp4", Max_Player_AppPreferences.getLastPlayedMedia(app))
    }

    @Test
    fun sizeAndDurationText() {
        assertEquals("0", Max_Player_FileDataHelper.getFileSize(0))
        // 1536 bytes is 1.5 × 1024, so sizes are expected in 1024-byte units with one decimal.
        assertEquals("1.5 KB", Max_Player_FileDataHelper.getFileSize(1536))
        // 95 000 ms is 1 min 35 s, shown as mm:ss; 3 725 000 ms is 1 h 2 min 5 s, which adds an
        // hours field in front.
        assertEquals("01:35", Max_Player_FileDataHelper.getFileDurationFormated(95_000))
        assertEquals("01:02:05", Max_Player_FileDataHelper.getFileDurationFormated(3_725_000))
    }
}
