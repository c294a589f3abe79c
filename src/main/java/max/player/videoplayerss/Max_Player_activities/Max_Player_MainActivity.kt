package max.player.videoplayerss.Max_Player_activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.Button

import max.player.videoplayerss.R

/**
 * The launcher: Videos and Audio open the folder screen with MEDIA_TYPE "video" or "audio".
 */
class Max_Player_MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_max_palyer_main)
        findViewById<Button>(R.id.videos).setOnClickListener { openFolders("video") }
        findViewById<Button>(R.id.audio).setOnClickListener { openFolders("audio") }

        // The folder screens read and change the media on storage, so access is asked for at start.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }

    private fun openFolders(type: String) {
        val intent = Intent(this, Max_Player_FolderListActivity::class.java)
        intent.putExtra("MEDIA_TYPE", type)
        startActivity(intent)
    }
}
