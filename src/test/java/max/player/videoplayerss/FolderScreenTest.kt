/*
 * Robolectric tests of the folder screen, each built straight from an intent carrying MEDIA_TYPE,
 * over a provider freshly scanned from the sample files in Movies and Camera. The tests cover
 * sorting, search, refresh, folder properties, rename and delete from both the row menu and the
 * long-press list, the back dialog and the ad button. Checks go to the rows shown, the files on
 * disk and the provider rows. The helpers find rows by their folder_name text, drive popups
 * through their listeners and read the intent that a tap starts.
 */
package max.player.videoplayerss

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.view.MenuItemCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import max.player.videoplayerss.Max_Player_activities.Max_Player_FolderListActivity
import max.player.videoplayerss.Max_Player_data.Max_Player_MediaFile
import mediastore.MediaStoreProvider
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
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FolderScreenTest {

    private lateinit var store: MediaStoreProvider
    private val root = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        // Each test gets a new provider under the "media" authority, granted storage access and a
        // scan of sample().
        store = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        store.scan(MediaFiles.sample())
    }

    /**
     * With MEDIA_TYPE "video", Movies holds Holiday and Concert and Camera holds Birthday. With
     * "audio", Movies holds Voice and Camera holds Song.
     */
    private fun screen(type: String = "video") = Robolectric.buildActivity(
        Max_Player_FolderListActivity::class.java, Intent().putExtra("MEDIA_TYPE", type)
    ).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The main looper is idled first so the rows match the current data. first throws if no
     * laid-out row has the name.
     */
    private fun row(screen: Max_Player_FolderListActivity, name: String): View {
        idle()
        val list = screen.folderListView
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.folder_name).text == name }
    }

    private fun names(screen: Max_Player_FolderListActivity): List<String> {
        val list = screen.folderListView
        // Every adapter position is bound through getView instead of reading laid-out children.
        // The result is therefore the adapter's whole current content, in order, even before
        // layout.
        return (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.folder_name).text.toString()
        }
    }

    /** Taps the row and returns the paths of the files that the file list screen is handed. */
    @Suppress("UNCHECKED_CAST")
    private fun open(screen: Max_Player_FolderListActivity, name: String): List<String> {
        val row = row(screen, name)
        // The click position is the row's child index, which equals its adapter position only
        // while the list starts at its first row.
        screen.folderListView.performItemClick(row, screen.folderListView.indexOfChild(row), 0)
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(name, intent.getStringExtra("FOLDER_NAME"))
        // Only the file paths are compared. The FOLDER_NAME check makes sure the tapped row, not
        // another one, started the screen.
        return (intent.getSerializableExtra("FOLDER_ITEMS") as ArrayList<Max_Player_MediaFile>).map { it.path!! }
    }

    private fun rowMenu(screen: Max_Player_FolderListActivity, name: String, item: Int) {
        row(screen, name).findViewById<ImageView>(R.id.folder_menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup is never shown; its listener is called with the menu item so the app's handler
        // runs.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    private fun longPress(screen: Max_Player_FolderListActivity, name: String, option: Int) {
        val row = row(screen, name)
        val list = screen.folderListView
        // The long-click listener is called with the row's child index, then the list popup item
        // at option is chosen. In these tests 0 shows properties, 1 renames and 2 deletes.
        list.onItemLongClickListener.onItemLongClick(list, row, list.indexOfChild(row), 0)
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(option)
    }

    /**
     * Returns the _data path of every row the given content URI returns.
     */
    private fun stored(type: Uri) = RuntimeEnvironment.getApplication().contentResolver
        .query(type, arrayOf("_data"), null, null, null)!!.use { c -> (0 until c.count).map { c.moveToNext(); c.getString(0) } }

    /**
     * The query is set without submitting it, so the filter is expected to follow text changes
     * alone.
     */
    private fun search(screen: Max_Player_FolderListActivity, query: String) {
        val item = screen.myToolbar.menu.findItem(R.id.listsearch1)
        (MenuItemCompat.getActionView(item) as SearchView).setQuery(query, false)
    }

    @Test
    fun sortsOrderTheFoldersAndATapOpensTheTappedFolder() {
        // Alps gets three 1000 ms videos, so Alps, Camera and Movies hold 3, 1 and 2 videos of 136
        // B each: 408, 136 and 272 B.
        for (name in listOf("a", "b", "c")) MediaFiles.mp4(File(root, "Alps/$name.mp4"), 1000)
        store.scan(root)
        val screen = screen()
        // Name order is ascending, menu_desc is its reverse, and size order rises 136, 272, 408 B.
        for ((item, order) in listOf(
            R.id.menu_name to listOf("Alps", "Camera", "Movies"),
            R.id.menu_desc to listOf("Movies", "Camera", "Alps"),
            R.id.menu_size to listOf("Camera", "Movies", "Alps")
        )) {
            shadowOf(screen).clickMenuItem(item)
            assertEquals(order, names(screen))
            // After each sort every folder is opened, checking that a tap on a sorted row passes
            // on that folder's own files and not those of the row that was there before.
            for (name in order) assertTrue(open(screen, name).all { File(it).parentFile!!.name == name })
        }
    }

    @Test
    fun searchFiltersByNameAndATapOpensTheFilteredFolder() {
        val screen = screen()
        for (name in names(screen)) {
            // The first three letters in upper case, such as MOV for Movies, must match, so the
            // filter is expected to ignore case. The filtered row must open and show properties
            // for the right folder.
            search(screen, name.uppercase().take(3))
            assertEquals(listOf(name), names(screen))
            assertTrue(open(screen, name).all { File(it).parentFile!!.name == name })
            longPress(screen, name, 0)
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.startsWith("Name: $name\n"))
        }
        search(screen, "zzz")
        // A query that matches nothing leaves the adapter empty.
        assertEquals(emptyList<String>(), names(screen))
    }

    @Test
    fun refreshAndPullToRefreshShowNewFilesAndStopTheSpinner() {
        val screen = screen("audio")
        MediaFiles.wav(File(root, "Notes/memo.wav"), 500)
        store.scan(root)
        // The new Notes folder appears only after a refresh; the order of the folders is not
        // checked.
        shadowOf(screen).clickMenuItem(R.id.listrefresh)
        assertEquals(setOf("Movies", "Camera", "Notes"), names(screen).toSet())

        MediaFiles.wav(File(root, "Radio/news.wav"), 500)
        store.scan(root)
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipe.isRefreshing = true
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read and called, as a pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the pull there are four folders, Movies, Camera, Notes and Radio, and the spinner
        // set on beforehand must be turned off.
        assertEquals(4, names(screen).size)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun propertiesShowTheFolder() {
        val screen = screen()
        rowMenu(screen, "Movies", R.id.property)
        // Two 136-byte videos give 272 B. Their 95 000 + 3 725 000 ms make 3 820 000 ms, which is
        // 63 min 40 s, shown as 01:03:40. Voice.wav is audio and is not counted.
        assertEquals(
            "Name: Movies\nLocation: ${File(root, "Movies").path}\nFiles: 2\nSize: 272 B\nDuration: 01:03:40",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message
        )
    }

    /** An empty and an existing name keep the dialog open with their error; then "Movies" becomes "Trips". */
    private fun renameToTrips(dialog: Dialog, input: EditText, ok: Button) {
        // A blank name and the existing Camera must each keep the dialog open, set their error and
        // leave Movies untouched.
        for ((name, error) in listOf("  " to "Invalid input", "Camera" to "File name already exists")) {
            input.setText(name)
            ok.performClick()
            assertEquals(error, input.error)
            assertTrue(dialog.isShowing && File(root, "Movies/Holiday.mp4").exists())
        }
        input.setText("Trips")
        ok.performClick()
        // Idling lets the rename's posted work finish before the caller reads the rows.
        idle()
    }

    @Test
    fun renameFromTheRowMenuMovesTheFolderAndItsFiles() {
        val screen = screen()
        rowMenu(screen, "Movies", R.id.rename)
        val dialog = ShadowDialog.getLatestDialog()
        renameToTrips(dialog, dialog.findViewById(R.id.rename_file), dialog.findViewById(R.id.rename))
        assertTrue(File(root, "Trips/Holiday.mp4").exists())
        assertEquals(setOf("Trips", "Camera"), names(screen).toSet())
        // The tap on Trips must hand on the moved paths, not the old Movies paths.
        assertEquals(setOf("Holiday.mp4", "Concert.mp4").map { File(root, "Trips/$it").path }.toSet(), open(screen, "Trips").toSet())
    }

    @Test
    fun renameFromALongPressMovesTheFolderInTheStore() {
        val screen = screen()
        longPress(screen, "Movies", 1)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The long-press rename dialog is an AlertDialog whose whole view is the EditText, and its
        // positive button confirms.
        renameToTrips(dialog, shadowOf(dialog).view as EditText, dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(setOf("Trips", "Camera"), names(screen).toSet())
        // Both Movies videos must be re-pathed under Trips in the store's video table.
        assertEquals(2, stored(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).count { it.startsWith(File(root, "Trips").path) })
    }

    /** Deletes Movies, with the given search typed first unless it is empty. */
    private fun assertDeletes(type: String, uri: Uri, query: String, delete: (Max_Player_FolderListActivity) -> Unit) {
        // The query is typed before deleting, so deletion must also work on a filtered list.
        val screen = screen(type)
        if (query.isNotEmpty()) search(screen, query)
        val before = stored(uri).filter { it.startsWith(File(root, "Movies").path) }
        delete(screen)
        // Checking that before is not empty keeps the test from passing when there was nothing to
        // delete.
        assertTrue(before.isNotEmpty() && before.none { File(it).exists() })
        assertTrue(stored(uri).none { it in before })
        // While the query is still typed, nothing matches once Movies is gone. Clearing the query
        // must then show only Camera.
        assertEquals(if (query.isEmpty()) listOf("Camera") else emptyList(), names(screen))
        search(screen, "")
        assertEquals(listOf("Camera"), names(screen))
    }

    @Test
    fun deleteFromTheRowMenuRemovesTheFolderOfEitherTypeWithOrWithoutASearch() {
        // The video round deletes with no search; the audio round deletes with "mov" typed.
        for ((type, uri, query) in listOf(Triple("video", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ""), Triple("audio", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "mov"))) {
            assertDeletes(type, uri, query) {
                rowMenu(it, "Movies", R.id.delete)
                ShadowDialog.getLatestDialog().findViewById<Button>(R.id.delete).performClick()
            }
            // The sample files are written and scanned again so the next round finds Movies.
            store.scan(MediaFiles.sample())
        }
    }

    @Test
    fun deleteFromALongPressRemovesTheFolderOfEitherTypeWithOrWithoutASearch() {
        for ((type, uri, query) in listOf(Triple("video", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ""), Triple("audio", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "mov"))) {
            assertDeletes(type, uri, query) {
                longPress(it, "Movies", 2)
                (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                idle()
            }
            store.scan(MediaFiles.sample())
        }
    }

    @Test
    fun cancelDeletesNothing() {
        val screen = screen()
        rowMenu(screen, "Movies", R.id.delete)
        // Cancel must leave both the file and both folder rows.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.cancel).performClick()
        assertTrue(File(root, "Movies/Holiday.mp4").exists())
        assertEquals(2, names(screen).size)
    }

    @Test
    fun backShowsTheRatingDialog() {
        val screen = screen()
        // Back shows a dialog instead of closing the screen.
        screen.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The positive button must open a view intent for this app's store page, built from its
        // package name.
        assertEquals("https://play.google.com/store/apps/details?id=${screen.packageName}", view.dataString)
        screen.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theAdButtonSaysNotReadyAndHidesWithoutANetwork() {
        val online = screen()
        // The default test network counts as online, so the ad button and the ban view show. A tap
        // with no ad loaded gives the toast text exactly as written, spaces included.
        assertEquals(View.VISIBLE, online.folder_ad_button!!.visibility)
        online.folder_ad_button!!.performClick()
        assertEquals("Placementnot ready ", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, online.ban.visibility)

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, a new screen is built, because the check happens at creation. It
        // must hide both the button and ban.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = screen()
        assertEquals(View.GONE, offline.folder_ad_button!!.visibility)
        assertEquals(View.GONE, offline.ban.visibility)
    }
}
