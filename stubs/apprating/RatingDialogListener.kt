// Stand-in for the rating dialog library (see AppRatingDialog.kt).
package com.stepstone.apprating.listener

interface RatingDialogListener {
    fun onPositiveButtonClicked(rate: Int, comment: String)

    fun onNegativeButtonClicked()

    fun onNeutralButtonClicked()
}
