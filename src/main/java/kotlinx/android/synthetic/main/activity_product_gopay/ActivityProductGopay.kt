// Generated-code stand-in: the view properties of layout activity_product_gopay, looked up by id.
package kotlinx.android.synthetic.main.activity_product_gopay

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import id.paprika.paprika.R
import id.paprika.paprika.view.CustomAutoCompleteTextView
import id.paprika.paprika.view.LoadingView
import id.paprika.paprika.view.PaprikaTextInputLayout

/**
 * Every read repeats findViewById on the activity, so these work only once a content view holding
 * these ids is set; code that touches one view often may keep its own reference.
 */
val Activity.gopay_input: CustomAutoCompleteTextView get() = findViewById<CustomAutoCompleteTextView>(R.id.gopay_input)
val Activity.gopay_input_layout: PaprikaTextInputLayout get() = findViewById<PaprikaTextInputLayout>(R.id.gopay_input_layout)
val Activity.gopay_loading_view: LoadingView get() = findViewById<LoadingView>(R.id.gopay_loading_view)
val Activity.gopay_open_contact: View get() = findViewById<View>(R.id.gopay_open_contact)
/**
 * The declared types, such as RecyclerView here, have to match the views the layout gives these
 * ids.
 */
val Activity.gopay_options: RecyclerView get() = findViewById<RecyclerView>(R.id.gopay_options)
val Activity.gopay_options_container: LinearLayout get() = findViewById<LinearLayout>(R.id.gopay_options_container)
