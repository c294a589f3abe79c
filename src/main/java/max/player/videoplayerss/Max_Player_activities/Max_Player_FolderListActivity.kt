/*
 * Lists the device's video or audio folders by querying MediaStore, grouping each returned file
 * under its parent directory and showing the groups through a folder adapter. Two lists carry the
 * state and share indices: mediaFolders and mediaFiles. Every sort, delete, rename and search
 * filter has to keep entry i of one matched to entry i of the other. initListView rebuilds both
 * lists from a fresh query on create, on resume, on swipe-to-refresh and from the refresh menu
 * item. A tap opens the folder's files in the next screen, and a long press offers properties,
 * rename and delete. Back shows a rating dialog, and banner, interstitial and rewarded ads load
 * only when a network is connected.
 */
package max.player.videoplayerss.Max_Player_activities

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.stepstone.apprating.AppRatingDialog
import com.stepstone.apprating.listener.RatingDialogListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.IUnityServicesListener
import com.unity3d.services.UnityServices
import com.unity3d.services.monetization.UnityMonetization
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent
import com.unity3d.services.monetization.placementcontent.core.PlacementContent

import io.fabric.sdk.android.Fabric

import java.io.File
import java.util.Arrays
import java.util.Collections

import max.player.videoplayerss.Max_Player_data.Max_Player_MediaFile
import max.player.videoplayerss.Max_Player_data.Max_Player_MediaFolder
import max.player.videoplayerss.Max_Player_dialogs.Max_Player_MediaFolderPropertiesDialog
import max.player.videoplayerss.Max_Player_helperClasses.Max_Player_FileDataHelper
import max.player.videoplayerss.Max_Player_view_controllers.Max_Player_FolderAdapter
import max.player.videoplayerss.R

/**
 * Implements the rating-dialog callbacks for the dialog built in onBackPressed, and the show
 * listener passed to the rewarded ad in onCreate.
 */
class Max_Player_FolderListActivity : AppCompatActivity(), RatingDialogListener, IUnityServicesListener, IShowAdListener {
    override fun onUnityServicesError(error: UnityServices.UnityServicesError?, message: String?) {
        TODO("not implemented")
    }

    override fun onAdStarted(placementId: String?) {
        TODO("not implemented")
    }

    override fun onAdFinished(placementId: String?, finishState: UnityAds.FinishState?) {
        TODO("not implemented")
    }

    internal var activity: Activity? = null
    internal lateinit var myToolbar: Toolbar
    /**
     * One entry per distinct parent directory, in the order the cursor first meets it. It is null
     * until setMediaFolderData first runs, and the !! reads elsewhere depend on that run.
     */
    internal var mediaFolders: ArrayList<Max_Player_MediaFolder>? = null
    /**
     * Parallel to mediaFolders: mediaFiles[i] holds the file entries whose folderPath equals
     * mediaFolders[i].path.
     */
    internal var mediaFiles = ArrayList<ArrayList<Max_Player_MediaFile>>()
    internal lateinit var folderListView: ListView
    /**
     * Replaced on every rebuild and on every search keystroke, so after a search it holds the
     * filtered lists rather than the two fields above.
     */
    internal lateinit var folderAdapter: Max_Player_FolderAdapter
    /**
     * Result of the latest managedQuery, walked row by row in setMediaFolderData.
     */
    private var mediaCursor: Cursor? = null
    /**
     * Taken from the MEDIA_TYPE extra. Any value containing "video" selects the video query and
     * columns; every other value selects the audio ones.
     */
    internal lateinit var folderType: String
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    internal var snowDensity = 0
    /**
     * First visible row, saved before a delete or rename so the rebuilt list can scroll back to
     * it.
     */
    internal var resumePosition = 0
    private var selectall: LinearLayout? = null
    private var rename: LinearLayout? = null
    private var checkedCount = 0
    internal var filename: String? = null
    internal var getBundle: Bundle? = null
    private var mAdView: AdView? = null
    private var interstitial: InterstitialAd? = null
    lateinit var ban: LinearLayout
    /**
     * Row count of the latest cursor. setMediaFolderData walks the cursor only when this is above
     * zero.
     */
    internal var count: Int = 0
    lateinit var btn: Button
    var folder_ad_button: ImageView? = null
    lateinit var placementContent: PlacementContent
    lateinit var showAdPlacementContent: ShowAdPlacementContent
    private var currentPosition: Int=0
    private var longClickToolbar:LinearLayout?=null
    private val unityGameID = "YOUR_UNITY_GAME_ID"
    /**
     * Placement that the ad button checks with isReady and then fetches.
     */
    private val rewardedPlacementId = "video"


    /**
     * Sets up views, ads and crash reporting, reads MEDIA_TYPE from the launch extras and fills
     * the list. The extras bundle must be present, since getBundle!! throws otherwise; a bundle
     * without MEDIA_TYPE falls back to "video".
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_max_palyer_folder_list)
        folder_ad_button=findViewById<ImageView>(R.id.folder_ad_button)
        Fabric.with(this, Crashlytics())
        Fabric.with(Fabric.Builder(this)
            .kits(Crashlytics())
            .debuggable(true)
            .build())
        // Must run before initListView, which sets a title on the lateinit toolbar.
        setUpActionBar()


        // The rewarded-ad button appears only if a network is connected at creation time. On a
        // click, the ad is shown only when the placement is ready and its content type equals
        // SHOW_AD ignoring case; if the placement is not ready, a toast reports it.
        if (isNetwork()){
            folder_ad_button!!.visibility= View.VISIBLE
            folder_ad_button!!.setOnClickListener {
                if(UnityMonetization.isReady(rewardedPlacementId))
                {
                    placementContent = UnityMonetization.getPlacementContent(rewardedPlacementId)
                    if(placementContent.type.equals("SHOW_AD",ignoreCase = true)) {
                        showAdPlacementContent = placementContent as ShowAdPlacementContent
                        // Passing this activity as the listener routes the ad's start and finish
                        // callbacks to the overrides above.
                        showAdPlacementContent.show(this,this)

                    }
                }else {
                    Toast.makeText(this,"Placementnot ready ",Toast.LENGTH_SHORT).show()
                    Log.e("floatingggg", "yes")
                }
            }
        }
        else{
            folder_ad_button!!.visibility=View.GONE
        }


        ban=findViewById(R.id.ban)
        // The banner is requested only when connected. Otherwise its container is hidden so no
        // empty strip remains.
        if (isNetwork()) {

            mAdView = findViewById(R.id.adView)
            val adRequest = AdRequest.Builder().build()
            mAdView!!.loadAd(adRequest)
        }else{

            ban.visibility=View.GONE
        }

        val sharedPreferences = getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE)
        snowDensity = sharedPreferences.getInt("SNOW_DENSITY", 0)


        getBundle = intent.extras
        folderType = getBundle!!.getString("MEDIA_TYPE", "video")

        folderListView = findViewById(R.id.folderListView)
        folderListView.setTextFilterEnabled(true)
        selectall = findViewById(R.id.selectall)
        rename = findViewById(R.id.rename)



        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)

        // A pull rebuilds both lists from a new query, and initListView then clears the spinner.
        swipeRefreshLayout!!.setOnRefreshListener { initListView() }
        // onResume runs initListView again, so changes made in other screens show up when the user
        // returns.
        initListView()
        // The long-press listener is set once here. The tap listener is attached in
        // setMediaFolderData, and only when folders exist.
        folderListView.setOnItemLongClickListener(onItemLongClickListener)
    }

    override fun onResume() {
        super.onResume()
        initListView()
    }


    /**
     * On API 23 and above, opens the system screen for the write-settings permission with request
     * code 200 when canWrite is false. Below API 23 it does nothing.
     */
    fun settingPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(applicationContext)) {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + packageName))
                startActivityForResult(intent, 200)
            }
        }
    }


    /**
     * Replaces the default back action: the activity is not finished here. Of the dialog's
     * buttons, only the negative one calls finish. The five notes map to the five stars, and two
     * stars are preselected.
     */
    override fun onBackPressed() {
        AppRatingDialog.Builder()
            .setPositiveButtonText("SEND COMMENT")
            .setNegativeButtonText("CANCEL")
            .setNoteDescriptions(
                Arrays.asList(
                    "Very Bad",
                    "Not good",
                    "Quite ok",
                    "Very Good",
                    "Excellent !!!"
                )
            )
            .setDefaultRating(2)
            .setTitle("Did you like the app?")
            .setDescription("Let us know what you think")
            .setStarColor(R.color.titleTextColor)
            .setNoteDescriptionTextColor(R.color.titleTextColor)
            .setTitleTextColor(R.color.titleTextColor)
            .setDescriptionTextColor(R.color.descriptionTextColor)
            .setCommentTextColor(R.color.commentTextColor)
            .setCommentBackgroundColor(R.color.commentBackground)
            .setWindowAnimation(R.style.MyDialogSlideHorizontalAnimation)
            .setHint("Please write your comment here ...")
            .setHintTextColor(R.color.hintTextColor)
            .create(this)
            .show()
    }

    /**
     * Opens this package's store page with ACTION_VIEW. The rating and comment are not sent
     * anywhere by this method. Any exception, such as having no app to handle the intent, is
     * swallowed, and the activity stays open.
     */
    override fun onPositiveButtonClicked(rate: Int, comment: String) {
        try {

            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
            startActivity(intent)

        } catch (e: Exception) {

        }

    }

    /**
     * Cancel in the rating dialog is the path that leaves this screen.
     */
    override fun onNegativeButtonClicked() {
        try {
            finish()
        } catch (e: Exception) {

        }

    }

    override fun onNeutralButtonClicked() {

    }


    /**
     * index must be a position in mediaFolders, not in a filtered adapter; the long-press listener
     * converts it. Option 0 shows properties, 1 renames and 2 deletes. Rename and delete go ahead
     * only if storage permission is already granted; otherwise a request is issued and the user
     * has to choose again. The popup closes after any choice.
     */
    fun showCustomPopUpMenu(anchor: View, index: Int) {
        try {
            val helper = Max_Player_FileDataHelper()
            val popupWindow = helper.createFileSelectionOptions(this, anchor)
            // The folder is resolved before the popup shows, so a choice acts on the row that was
            // long-pressed.
            val folder = mediaFolders!![index]
            popupWindow.setOnItemClickListener { adapterView, view, which, l ->
                when (which) {
                    0 -> {
                        try {
                            showProperties(folder)
                        } catch (e: Exception) {

                        }

                    }

                    1 -> {
                        try {
                            if (isStoragePermissionGranted()) {
                                renameDialog(folder, index)
                            }
                        } catch (e: Exception) {

                        }

                    }

                    2 -> {
                        try {
                            Toast.makeText(
                                this@Max_Player_FolderListActivity,
                                "Delete: ${folder.displayName}", Toast.LENGTH_SHORT
                            ).show()
                            if (isStoragePermissionGranted()) {
                                confirmDelete(folder, index).show()
                            }
                        } catch (e: Exception) {

                        }

                    }
                }
                popupWindow.dismiss()
            }
            popupWindow.show()
        } catch (e: Exception) {

        }

    }

    /**
     * Deletes each of the folder's files from the MediaStore Files table, one call per path, and
     * adds up the rows removed. The folder leaves the lists only if that total is above zero. For
     * example, if 2 of 3 rows are deleted, fileDeleted is 2 and the whole folder entry is removed.
     */
    private fun confirmDelete(folder: Max_Player_MediaFolder, index: Int): AlertDialog {
        return AlertDialog.Builder(this)
            .setTitle("Delete")
            .setMessage(
                "Do you want to delete all $folderType in this folder?\n " +
                        folder.displayName
            )
            .setPositiveButton("Delete", DialogInterface.OnClickListener { dialogInterface, i ->
                resumePosition = folderListView.firstVisiblePosition
                var fileDeleted = 0
                for (file in mediaFiles[index]) {
                    // _data is matched against the exact file path, which is passed as a bound
                    // argument rather than joined into the selection text.
                    val selection = "_data=?"
                    val selectionArgs = arrayOf(file.path!!)
                    fileDeleted += this@Max_Player_FolderListActivity.contentResolver.delete(
                        MediaStore.Files.getContentUri("external"),
                        selection,
                        selectionArgs
                    )
                }
                // When no row was deleted, the lists stay as they are and no toast appears.
                if (fileDeleted > 0) {
                    // The entry is removed from both lists at the same index to keep files and
                    // folders aligned. While a search filters the rows, the adapter holds lists of
                    // its own, so they lose the folder too.
                    folderAdapter.mediaFiles.remove(mediaFiles.removeAt(index))
                    // mediaFolders is updated by index, but the adapter's list is updated by
                    // object, because a filtered list can hold the folder at a different index.
                    mediaFolders!!.removeAt(index)
                    folderAdapter.mediaFolders.remove(folder)
                    folderAdapter.notifyDataSetChanged()
                    Toast.makeText(
                        this@Max_Player_FolderListActivity,
                        "Deleted All " + folderType + " in: " + folder.displayName,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                dialogInterface.dismiss()
            })
            .setNegativeButton("cancel", DialogInterface.OnClickListener { dialog, which ->
                try {
                    dialog.dismiss()
                } catch (e: Exception) {

                }
            })
            .create()
    }


    fun showProperties(mediaFolder: Max_Player_MediaFolder) {
        Max_Player_MediaFolderPropertiesDialog(this, mediaFolder)
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it sends request code 1
     * and returns false at once, without waiting for the user's answer.
     */
    fun isStoragePermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            } else {

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
                return false
            }
        } else {
            // Runtime permissions exist only from API 23 on
            return true
        }

    }

    /**
     * Renames the folder on disk, then updates the in-memory folder and file entries without a new
     * query. path is the parent directory: for a folder path "/sdcard/Movies", substring up to the
     * last "/" gives "/sdcard".
     */
    private fun renameDialog(folder: Max_Player_MediaFolder, index: Int) {

        val editText = EditText(this)
        val path = folder.path!!.substring(0, folder.path!!.lastIndexOf("/"))
        val dialog = Max_Player_FileDataHelper().createRenameDialog(this, folder.displayName!!, editText)
        dialog.show()
        // Puts the cursor after whatever text the dialog placed in the field.
        editText.setSelection(editText.text.length)
        // The positive button's listener is replaced after show(), since AlertDialog.getButton
        // returns null before the dialog is shown. Doing it this way also lets a failed check keep
        // the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(View.OnClickListener {
            // The trim with <= ' ' strips leading and trailing spaces and control characters.
            val fname = editText.text.toString().trim { it <= ' ' }
            val initialFolder = File(path, folder.displayName)
            initialFolder.setWritable(true)
            val finalFolder = File(path, fname)

            var dismissDialog = true

            // Outcomes: an empty name shows an error; an unchanged name just closes the dialog; an
            // existing target shows an error; a failed renameTo shows "Invalid format"; only a
            // successful renameTo changes any state.
            if (fname.length == 0) {
                editText.error = "Invalid input"
                dismissDialog = false
            } else if (fname != folder.displayName) {
                if (finalFolder.exists()) {
                    editText.error = "File name already exists"
                    dismissDialog = false
                } else if (initialFolder.renameTo(finalFolder)) {
                    resumePosition = folderListView.firstVisiblePosition
                    // Both the old and the new folder paths are sent to the media scanner, so the
                    // store can drop the old location and index the new one.
                    this@Max_Player_FolderListActivity.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(initialFolder)
                        )
                    )
                    this@Max_Player_FolderListActivity.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(finalFolder)
                        )
                    )
                    // With parent "/sdcard" and fname "Clips", folder.path becomes
                    // "/sdcard/Clips".
                    folder.path = path + "/" + fname
                    Log.e("folderinfolder", fname)
                    folder.displayName = fname
                    // For each file, the old path is broadcast before the entry's path is
                    // overwritten, and the new path is broadcast after. Reversing that order would
                    // scan only the new location.
                    for (file in mediaFiles[index]) {
                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(File(file.path))
                            )
                        )
                        file.path = folder.path + "/" + file.fileName
                        file.folderPath = folder.path!!
                        file.folderName = fname

                        this@Max_Player_FolderListActivity.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(File(file.path))
                            )
                        )

                    }
                    // Only the in-memory entries changed, so notifying the adapter is enough for
                    // the list to show the new name.
                    folderAdapter.notifyDataSetChanged()
                    Toast.makeText(
                        this@Max_Player_FolderListActivity,
                        "Renamed folder to: $fname",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    editText.error = "Invalid format"
                    dismissDialog = false
                }
            }
            if (dismissDialog)
                dialog.dismiss()
        })

    }



    /**
     * Builds a new interstitial on each call, and each row tap makes a call. The ad shows from
     * onAdLoaded, whenever the load completes.
     */
    fun setAdMobInterstitial() {
        interstitial = InterstitialAd(this)
        interstitial!!.adUnitId = resources.getString(R.string.full)

        val adRequest = AdRequest.Builder().build()
        interstitial!!.loadAd(adRequest)

        interstitial!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Display the ad when it is loaded
                super.onAdLoaded()
                interstitial!!.show()
            }
        }


    }


    /**
     * Adds the search action. Each change of text rebuilds the adapter from the folders whose
     * names match.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.folders_menu, menu)
        val searchItem: MenuItem
        searchItem = menu.findItem(R.id.listsearch1)
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView.setIconifiedByDefault(true)
        // The SearchView's icons and text colours are restyled through the support library's
        // internal view ids.
        val searchButton = searchView.findViewById<ImageView>(R.id.search_button)
        searchButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fvp_ic_search_black_24dp))
        val searchClose = searchView.findViewById<ImageView>(R.id.search_close_btn)
        searchClose.setImageResource(R.drawable.fvp_ic_close)
        val searchText = searchView.findViewById<EditText>(R.id.search_src_text)
        searchText.setTextColor(Color.BLACK)
        searchText.setHintTextColor(Color.BLACK)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens while typing.
                return false
            }

            // Builds filtered copies that keep the two lists parallel, using a case-insensitive
            // substring test on displayName. With folders "Camera", "Movies" and "Music", the
            // query "mo" keeps only "Movies" and "MU" keeps only "Music". An empty query keeps
            // every folder, since contains("") is true.
            override fun onQueryTextChange(newText: String): Boolean {
                val mediafolder=ArrayList<Max_Player_MediaFolder>()
                val mediafile=ArrayList<ArrayList<Max_Player_MediaFile>>()
                for (index in mediaFolders!!.indices){
                    val text=mediaFolders!![index].displayName!!.toLowerCase()
                    Log.e("newtext1",text)
                    if (text.contains(newText.toLowerCase())){
                        Log.e("newtext",newText)
                        mediafolder.add(mediaFolders!![index])
                        mediafile.add(mediaFiles[index])
                        Log.e("mediafolder",mediafolder.toString())
                    }

                }
                // A query that matches nothing gets an empty adapter, so no earlier row stays.
                folderAdapter = Max_Player_FolderAdapter(
                    this@Max_Player_FolderListActivity,
                    R.layout.max_palyer_folder_list_item, mediafolder, folderType, mediafile
                )


                // Taps read from folderAdapter, so on a filtered list they open the matching
                // filtered folder.
                folderListView.adapter = folderAdapter
                return true
            }
        })
        return true
    }

    /**
     * Handles refresh, name ascending, name descending and size ascending. Each sort marks its
     * menu item checked, and exceptions from these handlers are swallowed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.listrefresh) {

            try {
                initListView()
            } catch (e: Exception) {

            }

            return true
        } else if (id == R.id.menu_name) {

            try {
                sortByName()
                item.isCheckable = true
                item.isChecked = true
            } catch (e: Exception) {

            }

            return true
        } else if (id == R.id.menu_desc) {

            try {
                sortByNameDescending()
                item.isCheckable = true
                item.isChecked = true
            } catch (e: Exception) {

            }

            return true
        } else if (id == R.id.menu_size) {

            try {
                sortBySize()
                item.isCheckable = true
                item.isChecked = true
            } catch (e: Exception) {

            }

            return true
        }

        return super.onOptionsItemSelected(item)
    }


    fun setUpActionBar() {
        // Set up the action bar
        myToolbar = findViewById(R.id.my_toolbar)
        setSupportActionBar(myToolbar)
        myToolbar.setTitleMargin(100, 0, 0, 0)
        myToolbar.setPaddingRelative(0, 0, 0, 0)
    }

    /**
     * True only when there is an active network that is both available and connected. A null
     * active network gives false.
     */
    fun isNetwork(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo.isAvailable && connectivityManager.activeNetworkInfo.isConnected) {
            true
        } else false
    }
    /**
     * The row index is read in the shown adapter's folders and files, which stay parallel also
     * while a search filters them. The folder's file list goes to the next screen as a
     * Serializable extra, with request code 1002.
     */
    private val onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, index, l ->
        try {
            val folder = folderAdapter.mediaFolders[index]
            val intent = Intent(
                this@Max_Player_FolderListActivity,
                Max_Player_VideoListActivity::class.java
            )
            // The interstitial is requested before the next screen starts, so it may appear over
            // that screen once it loads.
            setAdMobInterstitial()
            Log.e("foldername",folder.displayName)
            intent.putExtra("FOLDER_NAME", folder.displayName)
            intent.putExtra("FOLDER_PATH", folder.path)
            Log.e("folderpath",folder.path)
            intent.putExtra("FOLDER_ITEMS", folderAdapter.mediaFiles[index])
            Log.e("folderitem",folderAdapter.mediaFiles[index].toString())
            startActivityForResult(intent, 1002)

        } catch (e: Exception) {
            Log.e("catchhh", e.toString())
        }
    }

    /**
     * Returning true consumes the long press, so no tap event follows it.
     */
    private val onItemLongClickListener =
        AdapterView.OnItemLongClickListener { adapterView, view, pos, id ->
            try {
                // A filtered row's position is turned into the folder's index in mediaFolders.
                showCustomPopUpMenu(view, mediaFolders!!.indexOf(folderAdapter.mediaFolders[pos]))

            } catch (e: Exception) {
            }

            true
        }

    /**
     * Sets the title and runs the query that matches folderType. The rebuild runs synchronously,
     * so the refresh spinner can be cleared right after it.
     */
    fun initListView() {
        if (folderType.contains("video")) {
            myToolbar.title = "Video Folders"

            init_phone_video_grid()
        } else {
            myToolbar.title = "Audio Folders"


            init_phone_music_grid()
        }
        swipeRefreshLayout!!.isRefreshing = false
    }

    /**
     * Queries every external video row, with no selection or sort order, so rows come back in
     * provider order. managedQuery ties the cursor's lifecycle to the activity. count is stored
     * before grouping reads it.
     */
    private fun init_phone_video_grid() {
        var uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        System.gc()
        val projection = arrayOf(
            MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DURATION
        )

        mediaCursor = managedQuery(uri, projection, null, null, null)
        count = mediaCursor!!.count
        setMediaFolderData()
    }

    private fun init_phone_music_grid() {
        var uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        System.gc()
        // The Video column constants name the same column strings that setMediaFolderData reads
        // back through AudioColumns: _id, _data, _display_name, _size and duration.
        val projection = arrayOf(
            MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DURATION
        )

        mediaCursor = managedQuery(uri, projection, null, null, null)
        count = mediaCursor!!.count
        setMediaFolderData()
    }

    // Groups the queried media files by their parent folder
    private fun setMediaFolderData() {
        try{
        // Both lists start fresh, so a rebuild never appends to old data. If the cursor is empty,
        // the empty message shows instead.
        mediaFiles= ArrayList()
        mediaFolders= ArrayList()
        Log.e("yes_null", mediaCursor.toString())

        if (mediaCursor != null && count > 0) {
            var folderCount = 0
            while (mediaCursor!!.moveToNext()) {
                val mediaFolder = Max_Player_MediaFolder()
                val mediaFile = Max_Player_MediaFile()
                val filePath: String
                val fileName: String
                if (folderType.contains("video")) {
                    Log.e("yes_null", "yes_video")

                    filePath = mediaCursor!!.getString(mediaCursor!!.getColumnIndex(MediaStore.Video.VideoColumns.DATA))
                    fileName = mediaCursor!!.getString(mediaCursor!!.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME))
                    mediaFile.id = mediaCursor!!.getInt(mediaCursor!!.getColumnIndex(MediaStore.Video.VideoColumns._ID))
                    mediaFile.size = mediaCursor!!.getLong(mediaCursor!!.getColumnIndex(MediaStore.Video.VideoColumns.SIZE))
                    mediaFile.duration =
                            mediaCursor!!.getInt(mediaCursor!!.getColumnIndex(MediaStore.Video.VideoColumns.DURATION))
                } else {
                    filePath =
                            mediaCursor!!.getString(mediaCursor!!.getColumnIndex(MediaStore.Audio.AudioColumns.DATA))
                    fileName =
                            mediaCursor!!.getString(mediaCursor!!.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME))
                    mediaFile.id =
                            mediaCursor!!.getInt(mediaCursor!!.getColumnIndex(MediaStore.Audio.AudioColumns._ID))
                    mediaFile.size = mediaCursor!!.getLong(mediaCursor!!.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE))
                    mediaFile.duration =
                            mediaCursor!!.getInt(mediaCursor!!.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION))
                }

                mediaFile.fileName = fileName
                mediaFile.path = filePath


                // For filePath "/sdcard/Movies/a.mp4" and fileName "a.mp4", the folder path is
                // "/sdcard/Movies" and the display name is "Movies".
                mediaFolder.path = filePath.replace("/" + fileName, "")
                mediaFile.folderPath = mediaFolder.path!!
                mediaFolder.displayName = mediaFolder.path!!.substring(mediaFolder.path!!.lastIndexOf("/") + 1)
                mediaFile.folderName = mediaFolder.displayName!!

                var index = 0
                var folderExists = false

                // A linear search by path. On a match, index is that folder's position in
                // mediaFolders.
                for (folder in mediaFolders!!) {
                    if (folder.path == mediaFolder.path) {
                        folderExists = true
                        break
                    }
                    index++
                }

                if (folderExists) {
                    // A folder already seen adds this file's count, size and duration to its
                    // totals.
                    mediaFolders!![index].numberOfMediaFiles = mediaFolders!![index].numberOfMediaFiles + 1
                    mediaFolders!![index].mediaSize = mediaFolders!![index].mediaSize + mediaFile.size
                    mediaFolders!![index].mediaDuration =
                            mediaFolders!![index].mediaDuration + mediaFile.duration
                    mediaFiles[index].add(mediaFile)
                } else {
                    // A new folder adds a new file list, so both lists grow together. folderCount
                    // equals their size before this row, which makes mediaFiles[folderCount++] the
                    // list just added.
                    mediaFiles.add(ArrayList())
                    mediaFiles[folderCount++].add(mediaFile)

                    mediaFolder.mediaSize = mediaFolder.mediaSize + mediaFile.size
                    mediaFolder.mediaDuration = mediaFolder.mediaDuration + mediaFile.duration
                    mediaFolders!!.add(mediaFolder)
                }
            }
        }
        if (mediaFolders != null && mediaFolders!!.size > 0) {
            findViewById<View>(R.id.empty_message).visibility = View.GONE
            folderListView.visibility = View.VISIBLE
            folderAdapter = Max_Player_FolderAdapter(this, R.layout.max_palyer_folder_list_item, mediaFolders!!, folderType, mediaFiles)
            folderListView.adapter = folderAdapter


            // Scrolls back only to a saved row from 1 to size-1. Row 0 needs no scroll, and a row
            // past the end no longer exists.
            if (resumePosition > 0 && resumePosition < mediaFolders!!.size) {
                folderListView.setSelection(resumePosition)
            }
            folderListView.onItemClickListener = onItemClickListener

        } else {
            folderListView.visibility = View.GONE
            findViewById<View>(R.id.empty_message).visibility = View.VISIBLE
        }
        }
        catch (e:Exception){
            // An exception during grouping is logged, and the lists keep whatever they held when
            // it was thrown.
            Log.e("runtimevideo",e.toString())

        }

    }



    /**
     * Sorts the folders by name, A to Z, ignoring case. It then reorders mediaFiles to match and
     * notifies the adapter.
     */
    private fun sortByName() {
        try {
            Collections.sort(mediaFolders!!, Comparator<Max_Player_MediaFolder> (function = { folder, folder1 ->
                folder.displayName!!.compareTo(
                    folder1.displayName!!, ignoreCase = true
                )
            }))
            sortMediaFilesAsFolders()
            folderAdapter.notifyDataSetChanged()

        } catch (e: Exception) {

            Log.e("textchnge", e.toString())
        }

    }

    private fun sortByNameDescending() {
        try {
            // The lambda's parameters are swapped, so the same comparison gives Z to A.
            Collections.sort(mediaFolders!!, Comparator<Max_Player_MediaFolder> (function = { folder1, folder -> folder.displayName!!.compareTo(folder1.displayName!!, ignoreCase = true) }))
            sortMediaFilesAsFolders()
            folderAdapter.notifyDataSetChanged()
        } catch (e: Exception) {

            Log.e("sorting", e.toString())
        }

    }

    private fun sortBySize() {

        // Sorts in ascending order of each folder's total mediaSize, in bytes as summed from the
        // cursor's SIZE column.
        Collections.sort(mediaFolders!!, object : Comparator<Max_Player_MediaFolder> {
            override fun compare(mediaFolder: Max_Player_MediaFolder, t1: Max_Player_MediaFolder): Int {
                Log.e("foldersizee", mediaFolder.mediaSize.toString())
                Log.e("foldersizee1", t1.mediaSize.toString())
                return if (mediaFolder.mediaSize < t1.mediaSize) {
                    -1
                } else if (mediaFolder.mediaSize == t1.mediaSize) {
                    0
                } else {
                    1
                }
            }

        })
           sortMediaFilesAsFolders()
           folderAdapter.notifyDataSetChanged()
    }

    // mediaFiles[i] must stay the files of mediaFolders[i], so it follows every sort of the folders.
    private fun sortMediaFilesAsFolders() {
        // Each file list's key is the position of the folder whose path equals the folderPath of
        // its first file. If the folders sort to [B, A], A's files get key 1 and B's files key 0,
        // so mediaFiles becomes [B's files, A's files].
        mediaFiles.sortBy { files -> mediaFolders!!.indexOfFirst { it.path == files[0].folderPath } }
    }

}
