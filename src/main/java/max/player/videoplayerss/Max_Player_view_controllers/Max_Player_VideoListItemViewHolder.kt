/*
 * Caches the title, size, duration, thumbnail and menu views of one video list row, found once
 * from the row view, along with the row's position.
 */
package max.player.videoplayerss.Max_Player_view_controllers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import max.player.videoplayerss.R

/**
 * Each lookup runs once, at construction; the row layout must hold every id below, or the cast
 * fails.
 */
class Max_Player_VideoListItemViewHolder (convertView: View, position: Int) {
    internal var txtTitle: TextView
    internal var txtSize: TextView
    internal var thumbImage: RoundedImageView
    internal var txtduration: TextView
    internal var menu_video: ImageView
    internal var position: Int

    init {
        // Stored as passed in; nothing here updates it when the row is reused.
        this.position = position
        txtTitle = convertView.findViewById<View>(R.id.txtTitle) as TextView
        txtSize = convertView.findViewById<View>(R.id.txtSize) as TextView
        txtduration = convertView.findViewById<View>(R.id.txtduration) as TextView
        // The view with id imgIcon must be declared as a RoundedImageView, or this cast throws
        // ClassCastException.
        thumbImage = convertView.findViewById<View>(R.id.imgIcon) as RoundedImageView
        menu_video = convertView.findViewById<View>(R.id.menu_video) as ImageView
    }
}
