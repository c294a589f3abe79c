/*
 * Shows one list row per Max_Player_MediaFile and runs the per-file actions offered from each row:
 * properties, rename, delete, copy and move. getView binds a row and wires two menus. One is a
 * PopupMenu on the row's menu button; the other is a long-press popup from
 * Max_Player_FileDataHelper whose items are chosen by position 0 to 4. Copy and move take two
 * steps: the long-press handler stores sourceLocation, fileNameCopy, videoMoveFile and
 * videoMoveFilePosition and passes the file to the activity, and onActivityResult later reads
 * those fields to finish. Deletes remove the MediaStore row matching the file path, then the list
 * entry, and refresh the view.
 */
package max.player.videoplayerss.Max_Player_view_controllers

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.annotation.LayoutRes
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast

import com.bumptech.glide.Glide

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import max.player.videoplayerss.Max_Player_activities.Max_Player_VideoListActivity
import max.player.videoplayerss.Max_Player_data.Max_Player_MediaFile
import max.player.videoplayerss.Max_Player_data.Max_Player_PropertiesModel
import max.player.videoplayerss.Max_Player_dialogs.Max_Player_MediaFilePropertiesDialog
import max.player.videoplayerss.Max_Player_helperClasses.Max_Player_FileDataHelper
import max.player.videoplayerss.R

/**
 * The context must be a Max_Player_VideoListActivity, because getView and showCustomPopUpMenu cast
 * it to that type. objects is the same list the ArrayAdapter reads, so
 * videoList.removeAt changes what the adapter shows.
 */
class Max_Player_VideoListAdapter(context:Activity,@LayoutRes resource: Int,objects: ArrayList<Max_Player_MediaFile>) : ArrayAdapter<Max_Player_MediaFile>(context, resource, objects) {

    /**
     * Kept as Activity rather than Context so it can be cast to Max_Player_VideoListActivity and
     * passed to ActivityCompat.requestPermissions.
     */
    private val context : Activity
    /**
     * Rename writes fileName and path back into the entry at the row position, so the next bind of
     * that row shows the new name.
     */
    internal var videoList : ArrayList<Max_Player_MediaFile> = objects
    lateinit var mInflater:LayoutInflater
    companion object {
        /**
         * Shared by every adapter instance. getView appends one formatted size each time a row is
         * bound, so a row that scrolls back into view adds another entry.
         */
        internal var sizelist : ArrayList<String> = ArrayList()
    }

    /**
     * Set together with sourceLocation by options 3 and 4 of the long-press popup and read by
     * onActivityResult; both stay null until one of those options has been chosen.
     */
    private var fileNameCopy: String? = null
    private var sourceLocation: File? = null
    /**
     * Set by both menus before any option runs. Move (code 102) uses them to drop the moved file's
     * MediaStore row and list entry, so the position must still point at the same file when the
     * result arrives.
     */
    private var videoMoveFile: Max_Player_MediaFile? = null
    private var videoMoveFilePosition: Int = 0


    init {
        this.context = context
        // Used by getView to inflate new rows when no recycled view is passed in.
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }


    /**
     * Code 101 copies the source into the chosen folder and keeps it. Code 102 copies the bytes
     * and then removes the old media entry. Both need the "FVP_data" extra and a previously set
     * sourceLocation; otherwise the !! calls throw.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val extras = data.extras
            //The folder path
            val folderPath = extras!!.getString("FVP_data")!!
            //add filename to path
            val newPath = File(folderPath).toString() + "/" + fileNameCopy
            val newFilePath = File(newPath)

            // copyTo throws when the source is missing or the target exists, and the copy fails.
            if (runCatching { sourceLocation!!.copyTo(newFilePath) }.isSuccess) {
                Toast.makeText(context, "Copy file successful.", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Copy file failed.", Toast.LENGTH_SHORT).show()
            }

        }
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            val extras = data.extras
            //The folder path
            val folderPath = extras!!.getString("FVP_data")!!
            //add filename to path
            val newPath = File(folderPath).toString() + "/" + fileNameCopy
            val newFilePath = File(newPath)

            if (sourceLocation!!.exists() && newFilePath.exists()) {
                // A file by that name, or the source itself in its own folder, is not overwritten.
                Toast.makeText(context, "Move file failed.", Toast.LENGTH_SHORT).show()
            } else if (sourceLocation!!.exists()) {
                try {
                    // If the target folder cannot be written, FileOutputStream throws
                    // FileNotFoundException, which is caught below; no partial target exists in
                    // that case.
                    val `in`: InputStream = FileInputStream(sourceLocation)
                    val out = FileOutputStream(newFilePath)

                    // Both streams are closed also when a read or write throws.
                    try {
                        // Copy the bits from InputStream to OutputStream
                        val buf = ByteArray(1024)
                        // read returns -1 at end of stream, which ends the loop. A 2500-byte file
                        // is written as 1024, 1024 and 452 bytes.
                        var len = `in`.read(buf)
                        while (len > 0) {
                            out.write(buf, 0, len)
                            len = `in`.read(buf)
                        }
                    } finally {
                        `in`.close()
                        out.close()
                    }

                    // Reached only when the whole copy finished without throwing, so a failed copy
                    // leaves the source and its list entry in place.
                    deleteoldfile(videoMoveFile!!, videoMoveFilePosition)
                    Toast.makeText(context, "Move file successful.", Toast.LENGTH_SHORT).show()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    Toast.makeText(context, "Move file failed.", Toast.LENGTH_SHORT).show()
                } catch (e: IOException) {
                    e.printStackTrace()
                    // A read or write failed after the target was opened, so the part copied so
                    // far is removed; the source stays.
                    newFilePath.delete()
                    Toast.makeText(context, "Move file failed.", Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(context, "Move file failed. Source file missing.", Toast.LENGTH_SHORT).show()

            }

        }
    }

    /**
     * Deletes the MediaStore rows whose DATA column equals the file path exactly. The list entry
     * is removed only when at least one row was deleted; on zero rows the list and view stay
     * unchanged.
     */
    fun deleteoldfile(videoFile: Max_Player_MediaFile, position: Int) {
        val contentResolver = context.getContentResolver()
        val uri = MediaStore.Files.getContentUri("external")

        val rowsDeleted = contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", arrayOf<String>(videoFile.path!!))

        if (rowsDeleted > 0) {
            videoList.removeAt(position)
            notifyDataSetChanged()
        }
    }


    /**
     * Row binding with view recycling: the holder is created once per inflated view and reused
     * afterwards.
     */
    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var convertView = v
        val viewHolder: Max_Player_VideoListItemViewHolder

        // A fresh view gets a new holder stored in its tag. A recycled view reuses its holder and
        // only has its position updated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.max_palyer_video_list_item, parent, false)
            viewHolder = Max_Player_VideoListItemViewHolder(convertView, position)
            convertView!!.setTag(viewHolder)
        } else {
            viewHolder = convertView.tag as Max_Player_VideoListItemViewHolder
            viewHolder.position = position
        }
        // bindata with index
        val mediaFile = getItem(position)
        Log.e("positionfile",mediaFile.toString())
        // A null item is logged and then ends binding with a NullPointerException.
        mediaFile ?: throw NullPointerException()

        // Glide is asked to load the file path into the row image only when the entry has no
        // bitmap; otherwise no image is loaded here.
        if (mediaFile.thumbnailBitmap == null) {
            Log.e("videopath",mediaFile.path)
            Glide.with(context).load(mediaFile.path).into(viewHolder.thumbImage)
        }

        viewHolder.txtTitle.text = mediaFile.fileName
        // Selecting the title is what lets a marquee scroll, if the row layout sets one.
        viewHolder.txtTitle.isSelected = true
        viewHolder.txtSize.text = " Size: " + Max_Player_FileDataHelper.getFileSize(mediaFile.size)
        sizelist.add(Max_Player_FileDataHelper.getFileSize(mediaFile.size))
         (context as Max_Player_VideoListActivity).riddhi(Max_Player_FileDataHelper.getFileSize(mediaFile.size))
        Log.e("foldersize",Max_Player_FileDataHelper.getFileSize(mediaFile.size))
        viewHolder.txtduration.text= Max_Player_FileDataHelper.getFileDurationFormated(mediaFile.duration)
        // A long press on the row opens the popup that also offers Copy to and Move to.
        convertView!!.setOnLongClickListener { showCustomPopUpMenu(it, position); true }
        // The listener captures this bind's position, so a recycled row gets a new listener with
        // its new position.
        viewHolder.menu_video.setOnClickListener(View.OnClickListener {

            // Recorded here as well so that both menus leave the same move state behind.
            val file = videoList.get(position)
            videoMoveFile = file
            videoMoveFilePosition = position

            val popup = PopupMenu(context, viewHolder.menu_video)
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.custom_popupmenu_video, popup.getMenu())

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {

                    // item is assumed non-null. Ids other than the three below do nothing, but the
                    // click is still reported as handled.
                    when(item!!.itemId){

                        R.id.property1 -> {
                            // convertView serves only as the anchor argument; the dialog content
                            // comes from file.
                            showProperties(convertView!!, file, position)
                        }

                        R.id.rename1 -> {
                            // Without the permission, a request is started and the rename is
                            // dropped; the user must pick the option again after granting.
                            if (isStoragePermissionGranted()) {
                                Log.e("renameyes","yes")
                                rename_video(file,position)
                            }
                        }

                        R.id.delete1 -> {
                            if (isStoragePermissionGranted()) {
                                delete_video(file, position)
                            }
                        }
                    }
                    return true
                }
            })

            //showing popup menu
            popup.show()
        })
        return convertView!!
    }

    /**
     * pos is the index of the tapped item in the helper's popup list: 0 properties, 1 rename, 2
     * delete, 3 copy to, 4 move to.
     */
    private fun showCustomPopUpMenu(anchor: View, position: Int) {
        Log.e("sizelist", sizelist.toString())
        val popup = Max_Player_FileDataHelper()
                .createFileSelectionOptionsforVideo(context, anchor)
        // Stored for a later move result, just as the menu-button handler does.
        val file = videoList[position]
        videoMoveFile = file
        videoMoveFilePosition = position

        val activity = context as Max_Player_VideoListActivity

        // register menu item selection event
        popup.setOnItemClickListener({ parent, view, pos, id ->
            when (pos) {

                0 -> showProperties(view,file,position)
                1 -> if (isStoragePermissionGranted()) {
                    Log.e("renameyes","yes")
                    rename_video(file,position)
                }

                2 -> if (isStoragePermissionGranted()) {
                    delete_video(file, position)
                }

                3 -> {
                    // Both fields must be set before handing off, since onActivityResult builds
                    // the target path and copies from them after the activity returns.
                    sourceLocation = File(videoList[position].path)
                    fileNameCopy = videoList[position].fileName
                    activity.copyto(sourceLocation!!,fileNameCopy!!)
                }

                4 -> {
                    sourceLocation = File(videoList[position].path)
                    fileNameCopy = videoList[position].fileName
                    // Same hand-off as copy; the move is completed by onActivityResult with code
                    // 102.
                    activity.moveto(sourceLocation!!,fileNameCopy!!)
                }
            }

            // The popup closes after every choice, including a position that matches no branch.
            popup.dismiss()
        })

        // show the popup menu
        popup.show()

    }

    /**
     * Asks for confirmation in a custom delete_alert dialog. The buttons are looked up by id and
     * the !! calls throw if the layout lacks them.
     */
    fun delete_video(videoFile: Max_Player_MediaFile, position: Int){
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.delete_alert)

        val cancel = dialog.findViewById<Button>(R.id.cancel)
        val delete = dialog.findViewById<Button>(R.id.delete)

        delete!!.setOnClickListener {
            //delete video
            val contentResolver = context.getContentResolver()
            val uri = MediaStore.Files.getContentUri("external")

            val rowsDeleted = contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", arrayOf<String>(videoFile.path!!))

            // When no MediaStore row matched, the list stays as it is and no toast is shown, but
            // the dialog still closes.
            if (rowsDeleted > 0) {
                //remove file from collection
                videoList.removeAt(position)
                notifyDataSetChanged()
                Toast.makeText(context, "Deleted: " + videoFile.fileName, Toast.LENGTH_SHORT).show()

            }

            dialog.dismiss()
        }

        cancel!!.setOnClickListener { dialog.dismiss() }

        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialog.getWindow()!!.setBackgroundDrawable(context.getDrawable(R.color.transparent))
        dialog.show()

    }


    /**
     * setDataSource throws for a path it cannot open; the resolution is then left empty. The
     * retriever is released before the dialog is built.
     */
    fun showProperties(anchor: View, videoFile: Max_Player_MediaFile, position: Int){
        Log.e("propertyyy","yes")
        val propertiesModel = Max_Player_PropertiesModel()
        // Create media metadata retriever
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoFile.path)
            // Add resolution to model
            propertiesModel.resolution = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) +
                    " x " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }

        // fileName and path must be non-null here, or the !! calls throw before any dialog is
        // created.
        propertiesModel.fileName=videoFile.fileName!!
        propertiesModel.location=videoFile.path!!
        propertiesModel.duration= Max_Player_FileDataHelper.getFileDurationFormated(videoFile.duration)
        propertiesModel.size= Max_Player_FileDataHelper.getFileSize(videoFile.size)
        Max_Player_MediaFilePropertiesDialog(context,propertiesModel)
    }


     /**
      * On API 23 and later this returns true only if the permission is already granted. Otherwise
      * it starts a request with code 1, whose answer goes to the activity, and returns false at
      * once.
      */
     fun isStoragePermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                 return true
            } else {
                ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                return false
            }
        } else {
            // Permission is automatically granted on sdk<23 upon installation
            return true
        }
    }

    fun rename_video(videoFile: Max_Player_MediaFile, position: Int){
        val dialog = Dialog(context)
        // Splits the name at the last dot: "clip.v2.mp4" gives "clip.v2". The fileName must
        // contain a dot, or substring gets -1 and throws.
        val oldName = videoFile.fileName!!.substring(0, videoFile.fileName!!.lastIndexOf('.'))
        dialog.setContentView(R.layout.rename_alert)
        val cancel = dialog.findViewById<Button>(R.id.cancel1)
        val rename = dialog.findViewById<Button>(R.id.rename)
        val rename_field = dialog.findViewById<EditText>(R.id.rename_file)!!

        rename_field.setText(oldName)
        rename_field.setSelection(rename_field.getText().length)
        rename!!.setOnClickListener {
            var riddhi=true
            // Drops leading and trailing characters up to and including space, so an input of only
            // blanks counts as empty.
            val newName = rename_field.getText().toString().trim { it <= ' ' }
            val oldFile = File(videoFile.folderPath, videoFile.fileName)
            oldFile.setWritable(true)
            // Only the first occurrence of oldName is replaced, and oldName is the prefix, so
            // "clip.mp4" renamed to "trip" becomes "trip.mp4" and keeps its extension.
            val newFile = File(videoFile.folderPath, videoFile.fileName!!.replaceFirst(oldName, newName))
            // Checks run in this order: empty input, unchanged name (close without touching the
            // file), existing target, then the actual rename.
            if (newName == "") {
                //show error
                rename_field.setError("Invalid input")
                riddhi=false
            } else if (newName == oldName) {
                // no change - just close the dialog
            } else if (newFile.exists()) {
                // another file by this name exists - show error
                rename_field.setError("File name already exists")
                 riddhi=false
            } else {
                // proceed with rename
                if (oldFile.renameTo(newFile)) {
                    // The entry at position is updated rather than videoFile itself; both are the
                    // same object when the list has not changed since the menu was opened.
                    videoList.get(position).fileName = videoFile.fileName!!.replaceFirst(oldName, newName)
                    videoList.get(position).path = newFile.path
                    // Both paths are sent to the media scanner so that its records for the old
                    // name and the new file are refreshed.
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile)))
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)))
                    notifyDataSetChanged()
                    Toast.makeText(context, "Renamed file to: " + newName, Toast.LENGTH_SHORT).show()
                } else {
                    rename_field.setError("Invalid format")
                    riddhi=false
                }
            }
            // On any error the dialog stays open so the user can correct the name next to the
            // shown error.
            if (riddhi==true)
            dialog.dismiss()
        }

        cancel!!.setOnClickListener { dialog.dismiss() }

        dialog.getWindow()!!.setBackgroundDrawable(context.getDrawable(R.color.transparent))
        dialog.show()

    }
    /**
     * AlertDialog variant of rename_video with the same checks, built by Max_Player_FileDataHelper
     * around renameField.
     */
    private fun renameDialog(videoFile: Max_Player_MediaFile, position: Int) {

        Log.e("riddhi","borda0")
        val oldName: String
        // create edittext view for rename dialog
        val renameField = EditText(context)
        // split filename and extension so that only name can be renamed
        oldName = videoFile.fileName!!.substring(0, videoFile.fileName!!.lastIndexOf('.'))
        val renameDialog = Max_Player_FileDataHelper()
                .createRenameDialog(context, oldName, renameField)
        // move cursor to end of current name
        renameField.setSelection(renameField.text.length)
        // show the dialog
        renameDialog.show()

        // The positive button's listener is replaced after show(), because getButton returns the
        // button only once the dialog is shown. The replacement also stops the dialog from closing
        // on every press, so it closes only when the input succeeds or is unchanged.
        renameDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(View.OnClickListener {
                    val newName = renameField.text.toString().trim { it <= ' ' }
                    val oldFile = File(videoFile.folderPath, videoFile.fileName)
                    oldFile.setWritable(true)
                    val newFile = File(videoFile.folderPath, videoFile.fileName!!.replaceFirst(oldName, newName))
                    var riddhi = true
                    if (newName == "") {
                        //show error
                        renameField.setError("Invalid input")
                        riddhi=false
                    } else if (newName == oldName) {
                        // no change - just close the dialog
                    } else if (newFile.exists()) {
                        // another file by this name exists - show error
                        renameField.setError("File name already exists")
                        riddhi=false
                    } else {
                        // proceed with rename
                        if (oldFile.renameTo(newFile)) {
                            videoList.get(position).fileName = videoFile.fileName!!.replaceFirst(oldName, newName)
                            videoList.get(position).path = newFile.path
                            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile)))
                            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)))
                            notifyDataSetChanged()
                            Toast.makeText(context, "Renamed file to: " + newName, Toast.LENGTH_SHORT).show()
                        } else {
                            renameField.setError("Invalid format")
                            riddhi=false
                            }
                    }
                    if (riddhi==true)
                    renameDialog.dismiss()
                })
    }

    /**
     * Builds the confirmation dialog without showing it; the caller must call show(). The Delete
     * branch matches delete_video: the list entry is removed only when a MediaStore row was
     * deleted.
     */
    private fun confirmDelete(videoFile: Max_Player_MediaFile, position: Int): AlertDialog {
        Log.e("deletedialo","yes")
        return AlertDialog.Builder(context)
            .setTitle("Delete")
            .setMessage("Do you want to delete following video?\n " + videoFile.fileName)
            .setPositiveButton("Delete", DialogInterface.OnClickListener { di, i ->
                //delete video
                val contentResolver = context.getContentResolver()
                val uri = MediaStore.Files.getContentUri("external")

                val rowsDeleted = contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", arrayOf<String>(videoFile.path!!))

                if (rowsDeleted > 0) {
                    //remove file from collection
                    videoList.removeAt(position)
                    notifyDataSetChanged()
                    Toast.makeText(context, "Deleted: " + videoFile.fileName, Toast.LENGTH_SHORT).show()

                }

                di.dismiss()
            })
            .setNegativeButton("cancel", DialogInterface.OnClickListener { di, i -> di.dismiss() })
            .create()

    }


}
