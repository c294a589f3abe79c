/*
 * Walks every directory under external storage, the root included and parents before children,
 * into a list of absolute paths shown one per row. A tap returns the tapped path as RESULT_OK in
 * FVP_data and closes the screen.
 */
package max.player.videoplayerss.Max_Player_activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.widget.ArrayAdapter
import android.widget.ListView

/**
 * Lists the folders under external storage. A tap answers RESULT_OK with the folder's path in
 * FVP_data.
 */
class Max_Player_FolderChooserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Choose folder"
        // The walk runs in onCreate on the main thread, so it takes longer the more directories
        // there are. The adapter shows this same list, so a row index is also the index of its
        // path.
        val folders = Environment.getExternalStorageDirectory().walk()
            .filter { it.isDirectory }.map { it.absolutePath }.toList()
        val folderListView = ListView(this)
        folderListView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, folders)
        folderListView.setOnItemClickListener { _, _, index, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("FVP_data", folders[index]))
            finish()
        }
        setContentView(folderListView)
    }
}
