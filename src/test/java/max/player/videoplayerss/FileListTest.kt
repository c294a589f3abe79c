/*
 * Robolectric tests of the file list screen. Each test opens a folder from the folder screen as a
 * tap would, over a fresh provider scan of the sample files. Tests then drive the row popup menu,
 * the long-press list, dialogs and the folder chooser. They check the files on disk, the rows in
 * the provider and the rows shown. The helpers below must run in order: files, then row or menu,
 * then names to read the result after idling.
 */
package max.player.videoplayerss

import android.Manifest
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import max.player.videoplayerss.Max_Player_activities.Max_Player_FolderChooserActivity
import max.player.videoplayerss.Max_Player_activities.Max_Player_FolderListActivity
import max.player.videoplayerss.Max_Player_activities.Max_Player_VideoListActivity
import mediastore.MediaStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileListTest {

    private lateinit var store: MediaStoreProvider
    /**
     * The external storage root, where MediaFiles.sample() writes the Movies and Camera folders.
     */
    private val root = Environment.getExternalStorageDirectory()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A new provider is set up under the "media" authority for every test. Access is granted
        // before any screen starts, so only a test that denies access sees a permission request.
        store = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        store.scan(MediaFiles.sample())
    }

    /**
     * Runs queued main-looper work; rows rebuilt after a dialog action appear only after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The file list of a folder, as a tap on the folder's row starts it. */
    private fun files(folder: String, type: String = "video"): Max_Player_VideoListActivity {
        // The MEDIA_TYPE extra chooses video or audio files. sample() puts both kinds in Movies
        // and Camera, so either type lists both folders.
        val screen = Robolectric.buildActivity(
            Max_Player_FolderListActivity::class.java, Intent().putExtra("MEDIA_TYPE", type)
        ).setup().get()
        val list = screen.folderListView
        // The row is found by its folder_name text among the laid-out rows. first throws if no row
        // has that name.
        val row = (0 until list.childCount).first { list.getChildAt(it).findViewById<TextView>(R.id.folder_name).text == folder }
        list.performItemClick(list.getChildAt(row), row, 0)
        // The file list is built from the intent the tap started, so it receives the FOLDER_NAME
        // and FOLDER_ITEMS extras.
        return Robolectric.buildActivity(Max_Player_VideoListActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
    }

    private fun names(files: Max_Player_VideoListActivity): List<String> {
        idle()
        val list = files.videoListView
        // Reads the txtTitle text of each laid-out row, in list order.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtTitle).text.toString() }
    }

    private fun row(files: Max_Player_VideoListActivity, name: String): View =
        files.videoListView.getChildAt(names(files).indexOf(name))

    /**
     * The popup's listener is called directly with the chosen item, without showing the menu; this
     * is enough to run the app's handler.
     */
    private fun menu(files: Max_Player_VideoListActivity, name: String, item: Int) {
        row(files, name).findViewById<ImageView>(R.id.menu_video).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /**
     * Returns the _data path of every row the external Files query returns. use closes the cursor.
     */
    private fun stored() = app.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_data"), null, null, null)!!
        .use { c -> (0 until c.count).map { c.moveToNext(); c.getString(0) } }

    @Test
    fun propertiesShowTheFileWithItsResolutionOrWithoutOneWhenItCannotBeRead() {
        val files = files("Movies")
        val path = File(root, "Movies/Holiday.mp4").path
        // Metadata is keyed by path, so only Holiday.mp4 reads as 1280 x 720. Its size is 136 B,
        // the 20 + 8 + 108 header bytes that MediaFiles.mp4 writes, and 01:35 is its 95 000 ms.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720")
        menu(files, "Holiday.mp4", R.id.property1)
        assertEquals(
            "Name: Holiday.mp4\nLocation: $path\nResolution: 1280 x 720\nSize: 136 B\nDuration: 01:35",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message
        )
        val unreadable = File(root, "Movies/Concert.mp4").path
        // An exception registered for Concert.mp4's data source makes its metadata read fail. The
        // dialog still appears, with an empty resolution.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable), IllegalArgumentException())
        menu(files, "Concert.mp4", R.id.property1)
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.startsWith(
            "Name: Concert.mp4\nLocation: $unreadable\nResolution: \n"))
    }

    @Test
    fun renameMovesTheFileAndItsEntryAndRefusesAnEmptyOrExistingName() {
        MediaFiles.mp4(File(root, "Holiday/Holiday.mp4"), 1000)
        store.scan(root)
        // Taken.mp4 is written after the scan, so it is on disk but not in the store. The list
        // shows only Holiday.mp4, yet the name Taken is still expected to be refused.
        MediaFiles.mp4(File(root, "Holiday/Taken.mp4"), 1000)
        val files = files("Holiday")
        menu(files, "Holiday.mp4", R.id.rename1)
        val dialog = ShadowDialog.getLatestDialog()
        val field = dialog.findViewById<EditText>(R.id.rename_file)
        // Each refused name must leave the dialog open and the file where it was. The extension is
        // never typed: Trip becomes Trip.mp4.
        for ((name, error) in listOf(" " to "Invalid input", "Taken" to "File name already exists")) {
            field.setText(name)
            dialog.findViewById<Button>(R.id.rename).performClick()
            assertEquals(error, field.error)
            assertTrue(dialog.isShowing && File(root, "Holiday/Holiday.mp4").exists())
        }
        field.setText("Trip")
        dialog.findViewById<Button>(R.id.rename).performClick()
        assertTrue(File(root, "Holiday/Trip.mp4").exists())
        assertEquals(listOf("Trip.mp4"), names(files))
        // Both the shown row and the adapter item's path must follow the rename, not just the file
        // on disk.
        assertEquals(File(root, "Holiday/Trip.mp4").path, files.videoListAdapter.getItem(0)!!.path)
    }

    @Test
    fun deleteRemovesAVideoOrAnAudioFile() {
        // The same delete runs on a video and on an audio file of Movies, each on a new file list
        // screen.
        for ((type, name) in listOf("video" to "Holiday.mp4", "audio" to "Voice.wav")) {
            val files = files("Movies", type)
            menu(files, name, R.id.delete1)
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.delete).performClick()
            assertFalse(File(root, "Movies/$name").exists())
            // The store must lose the row as well as the disk file, and the list must lose the
            // name.
            assertTrue(stored().none { it.endsWith(name) })
            assertFalse(name in names(files))
        }
    }

    @Test
    fun deleteAsksForWriteAccessAndCancelKeepsTheFile() {
        // With access denied, choosing delete only requests WRITE_EXTERNAL_STORAGE. Once access is
        // granted, the same choice opens the confirm dialog.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val files = files("Movies")
        menu(files, "Holiday.mp4", R.id.delete1)
        assertArrayEquals(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(files).lastRequestedPermission.requestedPermissions
        )
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        menu(files, "Holiday.mp4", R.id.delete1)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.cancel).performClick()
        assertTrue(File(root, "Movies/Holiday.mp4").exists())
        // Two rows remain: Holiday.mp4 and Concert.mp4, the video files of Movies.
        assertEquals(2, names(files).size)
    }

    /** Long press, Copy to (3) or Move to (4), then the chooser answers with the folder. */
    private fun sendTo(files: Max_Player_VideoListActivity, name: String, option: Int, folder: String) {
        row(files, name).performLongClick()
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(option)
        // The long-press choice starts the chooser for a result; its intent is needed both to
        // build the chooser and to route the answer back.
        val request = shadowOf(files).nextStartedActivityForResult.intent
        val chooser = Robolectric.buildActivity(Max_Player_FolderChooserActivity::class.java, request).setup().get()
        // The chooser sets a bare ListView as its content, so that ListView is the content frame's
        // first child.
        val list = chooser.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // The folder is matched by absolute path across all adapter items, not only the laid-out
        // rows.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == File(root, folder).path }
        list.performItemClick(list.getChildAt(index), index, 0)
        // receiveResult passes the chooser's result code and intent to the file list's
        // onActivityResult, as the framework would when the chooser closes.
        shadowOf(files).receiveResult(request, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
    }

    @Test
    fun copyKeepsTheSourceAndMoveLeavesOnlyTheNewFileWithoutOverwritingOne() {
        val files = files("Movies")
        sendTo(files, "Holiday.mp4", 3, "Camera")
        // A copy leaves Holiday.mp4 in both Movies and Camera.
        assertTrue(File(root, "Movies/Holiday.mp4").exists() && File(root, "Camera/Holiday.mp4").exists())

        sendTo(files, "Concert.mp4", 4, "Camera")
        assertFalse(File(root, "Movies/Concert.mp4").exists())
        assertTrue(File(root, "Camera/Concert.mp4").exists())
        // A move removes Concert.mp4 from Movies and from the shown list, leaving only
        // Holiday.mp4.
        assertEquals(listOf("Holiday.mp4"), names(files))

        // Moving Holiday.mp4 into its own folder targets an existing file. The failure toast and
        // the unchanged 136-byte length show that nothing was overwritten.
        sendTo(files, "Holiday.mp4", 4, "Movies")
        assertEquals("Move file failed.", ShadowToast.getTextOfLatestToast())
        assertEquals(136L, File(root, "Movies/Holiday.mp4").length())

        // The file is deleted from disk but its row stays in the list, so the move must report
        // that the source is missing.
        File(root, "Movies/Holiday.mp4").delete()
        sendTo(files, "Holiday.mp4", 4, "Camera")
        assertEquals("Move file failed. Source file missing.", ShadowToast.getTextOfLatestToast())
    }
}
