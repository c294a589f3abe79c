/*
 * Builds the popup action menus and rename dialog shown for a media file, and formats file sizes
 * and playback durations for display. Both menu builders fill a list of single-key maps, bind each
 * "item_title" to the item_text view through a SimpleAdapter, and return a popup anchored to the
 * given view. The caller must still show the popup and handle clicks by position. The companion
 * functions are stateless and need no instance.
 */
package max.player.videoplayerss.Max_Player_helperClasses

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.SimpleAdapter
import max.player.videoplayerss.R
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.log10
import kotlin.math.pow

class Max_Player_FileDataHelper {
    fun createFileSelectionOptions(context: Context, anchor: View): ListPopupWindow {
        val listPopupWindow = ListPopupWindow(context)
        val menuItems = ArrayList<HashMap<String, String>>()

        // The list was just created, so this branch always runs and the menu always holds these
        // three rows, at positions 0 to 2.
        if (menuItems.isEmpty()) {
            menuItems.clear()
            var listItem: HashMap<String, String> = HashMap()
            listItem["item_title"] = "Properties"
            menuItems.add(listItem)

            listItem = HashMap()
            listItem["item_title"] = "Rename"
            menuItems.add(listItem)

            listItem = HashMap()
            listItem["item_title"] = "Delete"
            menuItems.add(listItem)
        }

        // Each map's "item_title" value is written into the item_text view of every row.
        val listItemAdapter = SimpleAdapter(
            context, menuItems,
            R.layout.max_palyer_media_menu_item, arrayOf("item_title"), intArrayOf(
                R.id.item_text
            )
        )
        listPopupWindow.anchorView = anchor
        listPopupWindow.setAdapter(listItemAdapter)
        // 130 dp is converted to pixels, and adding 0.5f rounds to the nearest pixel; at density
        // 2.0 this gives 260.5, which becomes 260.
        listPopupWindow.width =
            (130 * context.applicationContext.resources.displayMetrics.density + 0.5f).toInt()
        // This aligns the popup's right edge with the anchor's right edge; a 300 px anchor and a
        // 260 px popup give an offset of 40.
        listPopupWindow.horizontalOffset = anchor.width - listPopupWindow.width
        return listPopupWindow
    }

    /**
     * Same as the menu above, with "Copy to" and "Move to" added at positions 3 and 4.
     */
    fun createFileSelectionOptionsforVideo(context: Context, anchor: View): ListPopupWindow {
        val listPopupWindow = ListPopupWindow(context)
        val menuItems = ArrayList<HashMap<String, String>>()

        if (menuItems.isEmpty()) {
            menuItems.clear()
            var listItem: HashMap<String, String> = HashMap()
            listItem["item_title"] = "Properties"
            menuItems.add(listItem)

            listItem = HashMap()
            listItem["item_title"] = "Rename"
            menuItems.add(listItem)

            listItem = HashMap()
            listItem["item_title"] = "Delete"
            menuItems.add(listItem)

            listItem = HashMap()
            listItem["item_title"] = "Copy to"
            menuItems.add(listItem)

            listItem = HashMap()
            listItem["item_title"] = "Move to"
            menuItems.add(listItem)
        }

        val listItemAdapter = SimpleAdapter(
            context, menuItems,
            R.layout.max_palyer_media_menu_item, arrayOf("item_title"), intArrayOf(
                R.id.item_text
            )
        )
        listPopupWindow.anchorView = anchor
        listPopupWindow.setAdapter(listItemAdapter)
        listPopupWindow.width =
            (130 * context.applicationContext.resources.displayMetrics.density + 0.5f).toInt()
        listPopupWindow.horizontalOffset = anchor.width - listPopupWindow.width
        return listPopupWindow
    }

    /**
     * The caller's EditText is reused, so the caller reads the new name from it after the dialog
     * closes.
     */
    fun createRenameDialog(context: Context, currentFileName: String, input: EditText) : AlertDialog {
        val alert = AlertDialog.Builder(context)
        alert.setTitle("Rename file")

        input.setText(currentFileName)
        alert.setView(input)

        // With null listeners, both buttons only dismiss the dialog; the caller must attach any
        // rename handling to the returned dialog.
        alert.setPositiveButton("Ok", null)
        alert.setNegativeButton("Cancel", null)
        return alert.create()
    }

    companion object {
        fun getFileSize(size: Long): String {
            if (size <= 0) return "0"
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            // This is the power of 1024 below size; 1,500,000 gives 2, so it is shown as 1,500,000
            // / 1,048,576 = "1.4 MB".
            val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
            return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
        }

        /**
         * Duration is in milliseconds; 3,725,000 gives "01:02:05" and 125,000 gives "02:05".
         */
        fun getFileDurationFormated(duration: Int): String {
            var seconds = duration % 3600000 % 60000 / 1000
            val minutes = duration % 3600000 / 60000
            val hours = duration / 3600000

            var durationFormated = "%02d:%02d"
            if (hours > 0) {
                durationFormated = "%02d:%02d:%02d"
                return java.lang.String.format(
                    durationFormated,
                    hours,
                    minutes,
                    seconds
                )
            }
            return java.lang.String.format(durationFormated, minutes, seconds)
        }
    }
}
