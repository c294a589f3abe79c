package max.player.videoplayerss.Max_Player_activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ListView

import java.io.File

import max.player.videoplayerss.Max_Player_data.Max_Player_MediaFile
import max.player.videoplayerss.Max_Player_view_controllers.Max_Player_VideoListAdapter
import max.player.videoplayerss.R

/**
 * The files of one folder, as the folder screen hands them on in FOLDER_ITEMS.
 */
class Max_Player_VideoListActivity : AppCompatActivity() {

    internal lateinit var videoListView: ListView
    internal lateinit var videoListAdapter: Max_Player_VideoListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_max_palyer_video_list)
        title = intent.getStringExtra("FOLDER_NAME")

        @Suppress("UNCHECKED_CAST")
        val videoList = intent.getSerializableExtra("FOLDER_ITEMS") as ArrayList<Max_Player_MediaFile>
        videoListView = findViewById(R.id.videoListView)
        videoListAdapter = Max_Player_VideoListAdapter(this, R.layout.max_palyer_video_list_item, videoList)
        videoListView.adapter = videoListAdapter
    }

    /**
     * The adapter calls this with the size text of each row it binds.
     */
    fun riddhi(size: String) {
        Log.e("riddhi", size)
    }

    /**
     * The adapter keeps the source and name; the folder chooser answers with request code 101.
     */
    fun copyto(sourceLocation: File, fileName: String) {
        Log.e("copyto", "$sourceLocation $fileName")
        startActivityForResult(Intent(this, Max_Player_FolderChooserActivity::class.java), 101)
    }

    fun moveto(sourceLocation: File, fileName: String) {
        Log.e("moveto", "$sourceLocation $fileName")
        startActivityForResult(Intent(this, Max_Player_FolderChooserActivity::class.java), 102)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A chooser that was left with back answers with no data, and nothing is copied or moved.
        if (data != null) {
            videoListAdapter.onActivityResult(requestCode, resultCode, data)
        }
    }
}
