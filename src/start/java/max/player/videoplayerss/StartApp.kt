/*
 * Runs the app once under Robolectric, with native graphics on a 411 by 731 dp screen, and records
 * what it shows. Media are scanned into the provider, storage access is granted, the launcher
 * starts and Videos is tapped. The folder screen that the tap starts is then built from the
 * recorded intent. Both screens are saved as PNGs, and each folder row is printed as "name:
 * count".
 */
package max.player.videoplayerss

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import max.player.videoplayerss.Max_Player_activities.Max_Player_FolderListActivity
import max.player.videoplayerss.Max_Player_activities.Max_Player_MainActivity
import mediastore.MediaStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric as a user would: mvn test -Dtest=StartApp [-Dmedia=/a/folder].
 * It installs the media store stand-in, scans the folder named by -Dmedia (without one, small files
 * it makes in two folders), grants storage access, starts the launcher, taps Videos, prints the
 * folder rows and saves target/launcher.png and target/folders.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
class StartApp {

    @Test
    fun start() {
        val store = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        // The -Dmedia property names a folder to scan. Without it, MediaFiles.sample() writes five
        // files into Movies and Camera, and the root it returns is scanned.
        store.scan(System.getProperty("media")?.let { File(it) } ?: MediaFiles.sample())
        // Access is granted before the launcher is set up, so the check in its onCreate passes and
        // no permission request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val launcher = Robolectric.buildActivity(Max_Player_MainActivity::class.java).setup().get()
        save(launcher, "launcher.png")
        launcher.findViewById<Button>(R.id.videos).performClick()
        // The click only records the intent that was started. Building the folder screen from that
        // intent gives it the MEDIA_TYPE "video" extra.
        val folders = Robolectric.buildActivity(
            Max_Player_FolderListActivity::class.java, shadowOf(launcher).nextStartedActivity
        ).setup().get()
        save(folders, "folders.png")

        val list = folders.findViewById<ListView>(R.id.folderListView)
        println(folders.findViewById<Toolbar>(R.id.my_toolbar).title)
        // childCount counts only the rows the ListView has laid out, so folders below the bottom
        // of the screen are not printed.
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println(row.findViewById<TextView>(R.id.folder_name).text.toString() + ": " +
                    row.findViewById<TextView>(R.id.no_of_videos).text)
        }
    }

    private fun save(activity: Activity, name: String) {
        // Idling the main looper first runs all posted work, so the decor view has its size and
        // content before it is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The PNG is written at full quality under target, relative to the working directory.
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
