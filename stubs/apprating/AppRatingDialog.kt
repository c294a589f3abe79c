// Stand-in for the rating dialog library com.stepstone.apprating, which no registry here serves: a
// dialog with the title, the description, the stars with the note under them and the comment box,
// in the colours and window animation it is given. Its buttons call the host activity, which must
// be a RatingDialogListener.
package com.stepstone.apprating

import android.app.Activity
import android.app.AlertDialog
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.stepstone.apprating.listener.RatingDialogListener

class AppRatingDialog private constructor(private val activity: Activity, private val data: Builder) {

    fun show() {
        val listener = activity as RatingDialogListener
        val colour = { id: Int -> ContextCompat.getColor(activity, id) }
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 32, 48, 0)

        val title = TextView(activity)
        title.text = data.title
        title.textSize = 20f
        title.setTextColor(colour(data.titleTextColor))
        val description = TextView(activity)
        description.text = data.description
        description.setTextColor(colour(data.descriptionTextColor))
        val note = TextView(activity)
        note.setTextColor(colour(data.noteDescriptionTextColor))
        val stars = RatingBar(activity)
        stars.numStars = 5
        stars.stepSize = 1f
        stars.progressTintList = ColorStateList.valueOf(colour(data.starColor))
        // The note under the stars names the chosen rating: 1 star is the first note.
        stars.setOnRatingBarChangeListener { _, rating, _ ->
            note.text = data.noteDescriptions.getOrElse(rating.toInt() - 1) { "" }
        }
        stars.rating = data.defaultRating.toFloat()
        val comment = EditText(activity)
        comment.hint = data.hint
        comment.setHintTextColor(colour(data.hintTextColor))
        comment.setTextColor(colour(data.commentTextColor))
        comment.setBackgroundColor(colour(data.commentBackgroundColor))

        layout.addView(title)
        layout.addView(description)
        layout.addView(stars, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        layout.addView(note)
        layout.addView(comment)

        // Only a positive and a negative button are built here, so onNeutralButtonClicked is never
        // called. The library also offers a third, neutral button, which is set through
        // setNeutralButtonText.
        val dialog = AlertDialog.Builder(activity)
            .setView(layout)
            .setPositiveButton(data.positiveButtonText) { _, _ ->
                listener.onPositiveButtonClicked(stars.rating.toInt(), comment.text.toString())
            }
            .setNegativeButton(data.negativeButtonText) { _, _ -> listener.onNegativeButtonClicked() }
            .create()
        dialog.window?.setWindowAnimations(data.windowAnimation)
        dialog.show()
    }

    class Builder {
        internal var positiveButtonText = ""
        internal var negativeButtonText = ""
        internal var noteDescriptions: List<String> = emptyList()
        internal var defaultRating = 0
        internal var title = ""
        internal var description = ""
        internal var starColor = 0
        internal var noteDescriptionTextColor = 0
        internal var titleTextColor = 0
        internal var descriptionTextColor = 0
        internal var commentTextColor = 0
        internal var commentBackgroundColor = 0
        internal var windowAnimation = 0
        internal var hint = ""
        internal var hintTextColor = 0

        fun setPositiveButtonText(text: String) = apply { positiveButtonText = text }
        fun setNegativeButtonText(text: String) = apply { negativeButtonText = text }
        fun setNoteDescriptions(notes: List<String>) = apply { noteDescriptions = notes }
        fun setDefaultRating(rating: Int) = apply { defaultRating = rating }
        fun setTitle(text: String) = apply { title = text }
        fun setDescription(text: String) = apply { description = text }
        fun setStarColor(colorRes: Int) = apply { starColor = colorRes }
        fun setNoteDescriptionTextColor(colorRes: Int) = apply { noteDescriptionTextColor = colorRes }
        fun setTitleTextColor(colorRes: Int) = apply { titleTextColor = colorRes }
        fun setDescriptionTextColor(colorRes: Int) = apply { descriptionTextColor = colorRes }
        fun setCommentTextColor(colorRes: Int) = apply { commentTextColor = colorRes }
        fun setCommentBackgroundColor(colorRes: Int) = apply { commentBackgroundColor = colorRes }
        fun setWindowAnimation(styleRes: Int) = apply { windowAnimation = styleRes }
        fun setHint(text: String) = apply { hint = text }
        fun setHintTextColor(colorRes: Int) = apply { hintTextColor = colorRes }

        fun create(activity: Activity) = AppRatingDialog(activity, this)
    }
}
