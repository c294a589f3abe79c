/*
 * Runs the app's screens under Robolectric against MediaStoreProvider, an in-memory media store
 * that is filled by scanning sample files. Each test clicks a button on the main screen, builds
 * the activity that the click started from the recorded intent, and compares the list rows as sets
 * of "text | text" strings, so the order of the rows does not matter.
 */
package max.player.videoplayerss

import android.Manifest
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import max.player.videoplayerss.Max_Player_activities.Max_Player_FolderListActivity
import max.player.videoplayerss.Max_Player_activities.Max_Player_MainActivity
import max.player.videoplayerss.Max_Player_activities.Max_Player_VideoListActivity
import mediastore.MediaStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    private lateinit var store: MediaStoreProvider

    @Before
    fun setUp() {
        // The provider is created anew for each test, so its table starts empty, and a test that
        // never scans sees no media.
        store = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // The permission is granted here so that the launcher does not stop at a permission
        // request; the last test denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun folderScreen(button: Int): Max_Player_FolderListActivity {
        val launcher = Robolectric.buildActivity(Max_Player_MainActivity::class.java).setup().get()
        launcher.findViewById<Button>(button).performClick()
        // Robolectric does not start the next activity by itself, so the intent that the click
        // recorded is taken and the folder screen is built from that same intent.
        val intent = shadowOf(launcher).nextStartedActivity
        return Robolectric.buildActivity(Max_Player_FolderListActivity::class.java, intent).setup().get()
    }

    /**
     * Each row becomes its text views joined by " | ", for example "Movies | 2 videos". Only the
     * child views that are laid out are read, and the set ignores order and merges duplicate rows.
     */
    private fun rows(list: ListView, vararg ids: Int) = (0 until list.childCount).map { i ->
        ids.joinToString(" | ") { list.getChildAt(i).findViewById<TextView>(it).text }
    }.toSet()

    private fun assertFolderRows(button: Int, title: String, vararg expected: String) {
        store.scan(MediaFiles.sample())
        val screen = folderScreen(button)
        assertEquals(title, screen.findViewById<Toolbar>(R.id.my_toolbar).title)
        assertEquals(expected.toSet(), rows(screen.findViewById(R.id.folderListView), R.id.folder_name, R.id.no_of_videos))
    }

    @Test
    fun videosShowOneRowPerFolderWithItsCount() =
        assertFolderRows(R.id.videos, "Video Folders", "Movies | 2 videos", "Camera | 1 video")

    @Test
    fun audioShowsTheAudioFolders() =
        assertFolderRows(R.id.audio, "Audio Folders", "Movies | 1 audio", "Camera | 1 audio")

    @Test
    fun noMediaShowsTheEmptyMessage() {
        val screen = folderScreen(R.id.videos)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_message).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.folderListView).visibility)
    }

    @Test
    fun aFolderRowOpensItsFilesWithNameSizeAndDuration() {
        store.scan(MediaFiles.sample())
        val screen = folderScreen(R.id.videos)
        val list = screen.findViewById<ListView>(R.id.folderListView)
        val movies = (0 until list.childCount).first {
            list.getChildAt(it).findViewById<TextView>(R.id.folder_name).text == "Movies"
        }
        // The click uses the row's own position, and the row is found by its name because the
        // tests do not assert the order of the folders.
        list.performItemClick(list.getChildAt(movies), movies, 0)

        val files = Robolectric.buildActivity(
            Max_Player_VideoListActivity::class.java, shadowOf(screen).nextStartedActivity
        ).setup().get()
        assertEquals("Movies", files.title)
        // Both videos show 136 B, and their durations match the 01:35 and 01:02:05 that the store
        // reads from each file's movie header.
        assertEquals(
            setOf("Holiday.mp4 |  Size: 136 B | 01:35", "Concert.mp4 |  Size: 136 B | 01:02:05"),
            rows(files.findViewById(R.id.videoListView), R.id.txtTitle, R.id.txtSize, R.id.txtduration)
        )
    }

    @Test
    fun theLauncherAsksForStorageWhenItIsMissing() {
        // Denying the permission here overrides the grant from setUp, so the launcher must ask for
        // the storage permission when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val launcher = Robolectric.buildActivity(Max_Player_MainActivity::class.java).setup().get()
        assertArrayEquals(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(launcher).lastRequestedPermission.requestedPermissions
        )
    }
}
