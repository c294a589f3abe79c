/*
 * Shows a list of media folders, one row per folder with its name and a count, and offers
 * properties, rename and delete from a menu on each row. Folders and their files sit in two
 * parallel lists that share the same index, so every delete and rename reads mediaFiles[position]
 * together with mediaFolders[position] and must keep both lists aligned. Rename and delete first
 * call isStoragePermissionGranted, which on API 23 and later may ask for the permission and skip
 * the action. A SparseBooleanArray holds the positions a caller has marked as selected, and every
 * change to it redraws the list.
 */
package max.player.videoplayerss.Max_Player_view_controllers

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.annotation.LayoutRes
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import java.io.File
import java.util.ArrayList

import max.player.videoplayerss.Max_Player_activities.Max_Player_FolderListActivity
import max.player.videoplayerss.Max_Player_data.Max_Player_MediaFile
import max.player.videoplayerss.Max_Player_data.Max_Player_MediaFolder
import max.player.videoplayerss.Max_Player_dialogs.Max_Player_MediaFolderPropertiesDialog
import max.player.videoplayerss.Max_Player_helperClasses.Max_Player_FileDataHelper
import max.player.videoplayerss.R

/**
 * Takes an Activity rather than a plain Context because the permission request and the cast to
 * Max_Player_FolderListActivity both need one. The folder list passed in is the same list object
 * the base ArrayAdapter draws from.
 */
class Max_Player_FolderAdapter(
    context: Activity,
    @LayoutRes resource: Int,
    objects: ArrayList<Max_Player_MediaFolder>,
    type: String,
    mediaFiles: ArrayList<ArrayList<Max_Player_MediaFile>>
) : ArrayAdapter<Max_Player_MediaFolder>(context, resource, objects) {

    /**
     * Same list object as the adapter's backing list, so a removeAt here also shrinks what getItem
     * and getCount return once notifyDataSetChanged runs.
     */
    internal lateinit var mediaFolders: ArrayList<Max_Player_MediaFolder>
    /**
     * Starts as "video", but init replaces it with type, so after construction it always equals
     * type. It supplies the wording of the delete toast and the confirm message.
     */
    internal var folderType = "video"
    /**
     * Holds only selected positions, each mapped to true. Deselecting removes the key instead of
     * storing false, so size() gives the number of selected rows.
     */
    private var mSelectedItemsIds: SparseBooleanArray? = SparseBooleanArray()
    /**
     * Singular noun printed after each folder's file count, such as "video".
     */
    internal lateinit var type: String
    internal lateinit var context: Activity
    /**
     * Parallel to mediaFolders: mediaFiles[i] holds the files of folder i, so both lists must gain
     * or lose entries at the same index.
     */
    internal lateinit var mediaFiles: ArrayList<ArrayList<Max_Player_MediaFile>>

    /**
     * Copies the constructor parameters into the lateinit fields. Every other member reads these
     * fields, and init fills them during construction, before any getView call.
     */
    init {
        this.type = type
        folderType = type
        this.context = context
        this.mediaFiles = mediaFiles
        mediaFolders = objects
    }

    /**
     * Inflates a new row on every call and ignores convertView, so no row is recycled. The holder
     * built here lasts only as long as this row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val rowView = inflater.inflate(R.layout.max_palyer_folder_list_item, parent, false)
        val holder = ViewHolder(rowView)
        // getItem reads the same list as mediaFolders, so the row text and the menu actions refer
        // to the same folder object.
        val currentFolder = getItem(position)!!
        holder.folderName.text = currentFolder.displayName
        // Only counts above 1 get the "s": a count of 1 gives "1 video", 3 gives "3 videos" and 0
        // gives "0 video".
        var videoString = " $type"
        if (currentFolder.numberOfMediaFiles > 1)
            videoString += "s"
        holder.videos.text = "${currentFolder.numberOfMediaFiles}$videoString"
        holder.folder_menu.setOnClickListener(object : View.OnClickListener {


            // position is captured when the row is drawn, and the folder is looked up again from
            // mediaFolders when the menu is clicked.
            override fun onClick(v: View) {
                val mediaFolder: Max_Player_MediaFolder = mediaFolders.get(position)

                //creating a popup menu
                val popup = PopupMenu(context, holder.folder_menu)
                //inflating menu from xml resource
                popup.menuInflater.inflate(R.menu.custom_popup, popup.menu)
                //adding click listener
                popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem?): Boolean {
                        // Rename and delete run only when the permission is already granted. When
                        // it is missing, the first tap only asks for it, and the user must pick
                        // the item again after granting.
                        when (item!!.itemId) {
                            R.id.property -> showProperties(rowView, mediaFolder, position)
                            R.id.rename ->
                                if (isStoragePermissionGranted()) {
                                    Log.e("yesdelete","yes")

                                    rename_folder(mediaFolder, position)
                                }
                            R.id.delete -> if (isStoragePermissionGranted()) {

                                delete_folder(mediaFolder, position)

                            }
                        }
                        // Returns true for every item, so the click counts as handled even when
                        // the permission check stopped the action.
                        return true
                    }

                })
                //displaying the popup
                popup.show()
            }
        })

        return rowView
    }

    /**
     * Flips one position: an absent key becomes selected, and a selected one becomes unselected.
     */
    fun toggleSelection(position: Int) {
        selectView(position, !mSelectedItemsIds!!.get(position));
    }

    /**
     * Each call redraws the whole list, including calls that leave the selection unchanged.
     */
    fun selectView(position: Int, value: Boolean) {
        if(value) mSelectedItemsIds!!.put(position, value);
        else mSelectedItemsIds!!.delete(position);


        notifyDataSetChanged();
    }

    /**
     * Returns the live array, not a copy. Because removeSelection swaps in a new array, a caller
     * that kept the old reference still sees the old keys.
     */
    fun getSelectedIds(): SparseBooleanArray? {
        return mSelectedItemsIds;
    }

    // Remove selection after unchecked
    fun removeSelection() {
        // Replaces the array rather than clearing it, so any array already handed out by
        // getSelectedIds keeps its entries.
        mSelectedItemsIds = SparseBooleanArray();
        notifyDataSetChanged();
    }
    companion object {

        /**
         * Looks up the row's four child views once by id. Each view must exist in the row layout
         * with the expected type, or the non-null cast fails.
         */
        class ViewHolder(view: View) {
            var folderName: TextView
            var videos: TextView
            var folder_menu: ImageView
            var main_folder: RelativeLayout?
            
            init {
                folderName = view.findViewById(R.id.folder_name) as TextView
                videos = view.findViewById(R.id.no_of_videos) as TextView
                folder_menu = view.findViewById(R.id.folder_menu) as ImageView
                main_folder = view.findViewById(R.id.main_folder) as RelativeLayout

            }
        }
    }
    /**
     * Alternative to the row's PopupMenu. The helper's popup lists options whose indexes 0, 1 and
     * 2 map to properties, rename and delete. Any other index does nothing, but the popup is still
     * dismissed.
     */
    fun showCustomPopUpMenu(anchor: View, position: Int) {
        val fileDataHelper = Max_Player_FileDataHelper()
        val popupWindow = fileDataHelper.createFileSelectionOptions(context, anchor)
        val mediaFolder: Max_Player_MediaFolder = mediaFolders.get(position)

        popupWindow.setOnItemClickListener { parent, view, options, id ->
            when (options) {
                0 -> showProperties(view, mediaFolder, position)
                1 -> if (isStoragePermissionGranted()) {
                    Log.e("yesdelete","yes")
                    rename_folder(mediaFolder, position)
                    }

                2 -> if (isStoragePermissionGranted()) {

                    delete_folder(mediaFolder, position)

                    }
            }
            popupWindow.dismiss()
        }
        popupWindow.show()
    }

    fun showProperties(anchor: View, mediaFolder: Max_Player_MediaFolder, position: Int) {
        Max_Player_MediaFolderPropertiesDialog(context, mediaFolder)
    }

    /**
     * Returns true when writing to external storage is allowed right now. Below API 23 this is
     * always the case. On 23 and later, a missing grant sends a request with code 1 and returns
     * false at once, without waiting for the user's answer.
     */
    fun isStoragePermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                true
            } else {
                ActivityCompat.requestPermissions(
                    context, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 1
                )
                false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true
        }
    }


        /**
         * Shows a custom confirm dialog. Confirming removes the folder's files through the media
         * store's files URI, which holds video and audio alike, then drops the row only if
         * something was deleted.
         */
        fun delete_folder(mediaFolder: Max_Player_MediaFolder, position: Int) {

            // A plain Dialog with a custom layout. Its delete and cancel buttons must carry the
            // ids looked up below.
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.delete_alert)
            val delete = dialog.findViewById(R.id.delete) as Button
            val cancel = dialog.findViewById(R.id.cancel) as Button

            delete.setOnClickListener {
                var deleted = 0
                // deleted adds up the rows of every file, so the row is removed when any path
                // matched a media store entry. An empty file list leaves it at 0 and keeps the row.
                for (mediaFile in mediaFiles[position]) {
                    deleted += context.contentResolver.delete(
                        MediaStore.Files.getContentUri("external"),
                        "_data=?",
                        arrayOf(mediaFile.path!!)
                    )
                }
                // Both lists lose the entry at position together, which keeps them parallel. If
                // nothing was deleted, the row stays and only the dialog closes.
                if (deleted > 0) {
                    // The removed file list is kept so that the activity's own list can drop the
                    // matching entry.
                    val files = mediaFiles.removeAt(position)
                    mediaFolders.removeAt(position)
                    // While a search filters the rows, these lists are the activity's filtered
                    // copies, so its full lists lose the folder too.
                    (context as? Max_Player_FolderListActivity)?.let {
                        it.mediaFiles.remove(files)
                        it.mediaFolders!!.remove(mediaFolder)
                    }
                    notifyDataSetChanged()
                    Toast.makeText(
                        context,
                        "Deleted All " + folderType + " in: " + mediaFolder.displayName,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Closes on both outcomes, so a delete that matched no media store row shows no
                // message.
                dialog.dismiss()

            }



            cancel.setOnClickListener { dialog.dismiss() }

            dialog.window!!.setBackgroundDrawable(context.getDrawable(R.color.transparent))
            dialog.show()
        }
    fun rename_folder(mediaFolder: Max_Player_MediaFolder, position: Int)
    {
        // Splits off the parent directory. For "/storage/emulated/0/Movies", i points at the last
        // slash and processedPath becomes "/storage/emulated/0". The path must contain a slash,
        // because an i of -1 makes substring throw.
        val mPath = mediaFolder.path!!
        val i = mPath.lastIndexOf("/")
        val processedPath = mPath.substring(0, i)



        val dialog = Dialog(context)
        dialog.setContentView(R.layout.rename_alert)
        val cancel = dialog.findViewById(R.id.cancel1) as Button
        val rename = dialog.findViewById(R.id.rename) as Button
        val editText = dialog.findViewById(R.id.rename_file) as EditText
        editText.setText(mediaFolder.displayName)
        // Puts the cursor after the current name, so typing adds to it.
        editText.setSelection(editText.text.length)

        rename.setOnClickListener { v ->

            val enteredText = editText.text.toString().trim { it <= ' ' }
            var dismiss = true
            // The source is rebuilt from the parent path and displayName, not from
            // mediaFolder.path, so the last segment of the path must equal displayName.
            val from = File(processedPath, mediaFolder.displayName)
            from.setWritable(true)
            val to = File(processedPath, enteredText)
            Log.e("ffffrom",from.toString())
            Log.e("tooofr",to.toString())

            // Each error path sets dismiss to false, which keeps the dialog open with the error
            // shown. An unchanged name skips every step and just closes the dialog.
            if (enteredText.isEmpty()) {
                editText.error = "Invalid input"
                dismiss = false
            } else {
                if (enteredText != mediaFolder.displayName) {
                    if (to.exists()) {
                        editText.error = "File name already exists"
                        dismiss = false
                    } else {
                        // renameTo reports failure by returning false, not by throwing. That case
                        // is shown as "Invalid format".
                        if (from.renameTo(to)) {
                            System.gc()
                            // Scan requests go out for both the old and the new folder path. The
                            // model objects are then updated by hand, without waiting for any
                            // scan.
                            context.sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(from)
                                )
                            )
                            context.sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(to)
                                )
                            )
                            // Updates the folder model in place. It is the same object held in
                            // mediaFolders, so the row shows the new name after
                            // notifyDataSetChanged.
                            mediaFolder.path =
                                processedPath + "/" + enteredText
                            Log.e("mediapthhd", processedPath)
                            Log.e("mediapthhf", enteredText)
                            Log.e("mediapthh", "$processedPath/$enteredText")
                            mediaFolder.displayName =
                                enteredText
                            // Each file is scanned at its old path before that path is
                            // overwritten, then scanned again at its new one. Reversing the order
                            // would lose the old path. For a file named a.mp4, the new path
                            // becomes processedPath/enteredText/a.mp4, and folderPath and
                            // folderName follow the folder.
                            for (mediaFile in mediaFiles[position]) {
                                Log.e("janamediapathbfore", Uri.parse(mediaFile.path).toString())
                                context.sendBroadcast(
                                    Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(File(mediaFile.path))
                                    )
                                )
                                MediaScannerConnection.scanFile(
                                    context,
                                    arrayOf(mediaFile.path.toString()),
                                    null
                                ) { _, _ -> }



                                Log.e("janamediapathafter", mediaFile.path)
                                mediaFile.path = mediaFolder.path + "/" + mediaFile.fileName


                                Log.e("mediapathh", mediaFolder.path + "/" + mediaFile.fileName)
                                mediaFile.folderPath = mediaFolder.path!!
                                Log.e("mediapathh1", mediaFolder.path)
                                mediaFile.folderName = enteredText
                                Log.e("mediapathh1", enteredText)
                                MediaScannerConnection.scanFile(
                                    context,
                                    arrayOf(mediaFile.path.toString()),
                                    null
                                ) { _, _ -> }
                                context.sendBroadcast(
                                    Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(File(mediaFile.path))
                                    )
                                )
                                // Redraws once per file, and once more after the loop, so an empty
                                // folder still gets a redraw.
                                notifyDataSetChanged()


                            }
                            notifyDataSetChanged()
                            Toast.makeText(context, "Renamed folder to: $enteredText", Toast.LENGTH_SHORT).show()
                        } else {
                            editText.error = "Invalid format"
                            dismiss = false
                        }
                    }
                }
            }
            if (dismiss) {
                dialog.dismiss()
            }

        }



        cancel.setOnClickListener { dialog.dismiss() }

        dialog.window!!.setBackgroundDrawable(context.getDrawable(R.color.transparent))
        dialog.show()
    }

        /**
         * Runs the same rename steps as rename_folder, but on the helper's AlertDialog. The
         * positive button's listener is attached after show() because getButton returns the button
         * only once the dialog exists. Setting the listener directly replaces the default
         * auto-dismiss, so the dialog closes only through the dismiss call below.
         */
        private fun renameDialog(mediaFolder: Max_Player_MediaFolder, position: Int) {
            val editText = EditText(context)
            val mPath = mediaFolder.path!!
            val i = mPath.lastIndexOf("/")
            val processedPath = mPath.substring(0, i)


            val fileDataHelper = Max_Player_FileDataHelper()
            val dialog = fileDataHelper.createRenameDialog(context, mediaFolder.displayName!!, editText)
            dialog.show()

            editText.setSelection(editText.text.length)

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v ->

                val enteredText = editText.text.toString().trim { it <= ' ' }
                var dismiss = true
                val from = File(processedPath, mediaFolder.displayName)
                from.setWritable(true)
                val to = File(processedPath, enteredText)
                Log.e("ffffrom",from.toString())
                Log.e("tooofr",to.toString())

                if (enteredText.isEmpty()) {
                    editText.error = "Invalid input"
                    dismiss = false
                } else {
                    if (enteredText != mediaFolder.displayName) {
                        if (to.exists()) {
                            editText.error = "File name already exists"
                            dismiss = false
                        } else {
                            // On success, the steps match rename_folder: scan both folder paths,
                            // update the folder model, then rescan and rewrite each file path.
                            if (from.renameTo(to)) {
                                context.sendBroadcast(
                                    Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(from)
                                    )
                                )
                                context.sendBroadcast(
                                    Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(to)
                                    )
                                )
                                mediaFolder.path =
                                    processedPath + "/" + enteredText
                                Log.e("mediapthhd", processedPath)
                                Log.e("mediapthhf", enteredText)
                                Log.e("mediapthh", "$processedPath/$enteredText")
                                mediaFolder.displayName =
                                    enteredText
                                for (mediaFile in mediaFiles[position]) {
                                    Log.e("janamediapathbfore", Uri.parse(mediaFile.path).toString())
                                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(mediaFile.path))))
                                    MediaScannerConnection.scanFile(
                                        context,
                                        arrayOf(mediaFile.path.toString()),
                                        null
                                    ) { _, _ -> }




                                    Log.e("janamediapathafter", mediaFile.path)
                                    mediaFile.path = mediaFolder.path + "/" + mediaFile.fileName


                                    Log.e("mediapathh", mediaFolder.path + "/" + mediaFile.fileName)
                                    mediaFile.folderPath = mediaFolder.path!!
                                    Log.e("mediapathh1", mediaFolder.path)
                                    mediaFile.folderName = enteredText
                                    Log.e("mediapathh1", enteredText)
                                    MediaScannerConnection.scanFile(
                                        context,
                                        arrayOf(mediaFile.path.toString()),
                                        null
                                    ) { _, _ -> }
                                    context.sendBroadcast(
                                        Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(File(mediaFile.path))
                                        )
                                    )

                                    Log.e("janamediapath1", mediaFolder.path)

                                }
                                notifyDataSetChanged()
                                Toast.makeText(context, "Renamed folder to: $enteredText", Toast.LENGTH_SHORT).show()
                            } else {
                                editText.error = "Invalid format"
                                dismiss = false
                            }
                        }
                    }
                }
                if (dismiss) {
                   dialog.dismiss()
                }

            }
        }

        /**
         * Builds the confirm dialog but does not show it, so the caller must call show() on the
         * result.
         */
        private fun confirmDelete(mediaFolder: Max_Player_MediaFolder, position: Int): android.support.v7.app.AlertDialog {
        val msg = "Do you want to delete all " + folderType + " in this folder?\n " + mediaFolder.displayName
        return android.support.v7.app.AlertDialog.Builder(context)
            .setTitle("Delete")
            .setMessage(msg)
            .setPositiveButton("Delete", object :DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    var deleted = 0
                    // MediaStore.Video.Media.DATA is the "_data" column, so this matches the same
                    // rows as delete_folder, and deleted adds up the rows the same way.
                    for (mediaFile in mediaFiles[position]) {
                        deleted += context.contentResolver.delete(MediaStore.Files.getContentUri("external"),
                            MediaStore.Video.Media.DATA + "=?", arrayOf(mediaFile.path!!)
                        )
                    }
                    // Drops the entries at position from both adapter lists. The toast appears
                    // only when at least one media store row was deleted.
                    if (deleted > 0) {
                        mediaFiles.removeAt(position)
                        mediaFolders.removeAt(position)
                        notifyDataSetChanged()
                        Toast.makeText(context, "Deleted All " + folderType + " in: " + mediaFolder.displayName, Toast.LENGTH_SHORT).show()
                    }
                    dialog.dismiss()
                }
            })
            .setNegativeButton("cancel") { dialog, _ -> dialog.dismiss() }
            .create()
    }
    fun popupmenu_dialogg()
    {

    }


}
