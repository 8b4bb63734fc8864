/*
 * Lets a user pick a top-up option from a server-loaded list, enter or choose a phone number, and
 * check the resulting transaction before moving on to payment. onCreate works out an analytics
 * source, then loads the options and the user's product history in parallel. Options come through
 * ProductOptionAdapter, and tapping one runs checkoutOption. That method checks login and input,
 * asks TransactionRepository to check a code built from the option and the number, and opens the
 * payment-method screen for a result. History only feeds an autocomplete dropdown on the input,
 * and the contact picker and that dropdown both fill the same field.
 */
package id.paprika.paprika

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.TextView
import id.paprika.paprika.adapter.query.AutoCompleteAdapter
import id.paprika.paprika.adapter.query.ProductOptionAdapter
import id.paprika.paprika.api.PaprikaApi
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter
import id.paprika.paprika.api.PaprikaSimpleCallback
import id.paprika.paprika.api.exception.ApiError
import id.paprika.paprika.api.model.AutoCompleteObject
import id.paprika.paprika.api.model.PaprikaObjectInterface
import id.paprika.paprika.api.model.ProductHistory
import id.paprika.paprika.api.model.ProductOption
import id.paprika.paprika.api.model.TransactionConfirmation
import id.paprika.paprika.api.model.result.Result
import id.paprika.paprika.api.repository.ProductRepository
import id.paprika.paprika.api.repository.TransactionRepository
import id.paprika.paprika.base.BaseActivity
import id.paprika.paprika.helper.TextFormatter
import id.paprika.paprika.service.Analytics
import kotlinx.android.synthetic.main.activity_product_gopay.*
import retrofit2.Call
import retrofit2.Response
import java.util.HashMap

class ProductGopayActivity : BaseActivity() {

    /**
     * The two request codes tell apart the contact picker and the payment-method screen when
     * results come back in onActivityResult.
     */
    private val contactRequestCode = 11
    private val resultRequestCode = 12

    /**
     * Replaced by a new adapter on every setupOptionAdapter call, including each retry from the
     * loading view's error state.
     */
    private var optionAdapter: ProductOptionAdapter? = null

    /**
     * Sent as the "Source" analytics property in initLayout. It stays null when there is neither a
     * "source" extra nor a matching deep link.
     */
    private var source: String? = null

    // Normalizes the phone numbers shown as auto-complete suggestions
    object PhoneNormalizer : AutoCompleteAdapter.TextTransformer {
        /**
         * Passed to AutoCompleteAdapter in showHistory so suggestion values go through the same
         * normalizePhone used when building the checkout code.
         */
        override fun transform(s: String): String = TextFormatter.normalizePhone(s)
    }

    @SuppressWarnings("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_gopay)

        setReturnToMainOnBack(true)

        setupToolbar()
        showDefaultToolbar()
        setToolbarTitle(getString(R.string.home_menu_gopay))
        showBackButton()

        val uri = intent.data

        if (intent.hasExtra("source")) {
            source = intent.getStringExtra("source")
        } else {
            if (uri != null && uri.scheme == "paprika" && uri.host == "gopay") {
                source = getString(R.string.track_property_product_source_deeplink)
            }
        }

        // Options and history are requested independently; a history failure never blocks the
        // option list.
        setupOptionAdapter()
        loadProductHistory()

        gopay_options.layoutManager = LinearLayoutManager(this)
        gopay_options.isNestedScrollingEnabled = false

        gopay_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Clears the inline error that checkoutOption sets for empty input as soon as the
                // user edits the field.
                gopay_input_layout.isErrorEnabled = false
            }
        })

        gopay_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard()
                }
                // Returning false leaves the Done action unconsumed, so the default handling still
                // runs after the keyboard is hidden.
                return false
            }
        })

        gopay_loading_view.setErrorClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Retry rebuilds the adapter from scratch rather than reloading the old one.
                setupOptionAdapter()
            }
        })

        gopay_open_contact.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val contactPickerIntent = Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
                // The picked phone row's URI comes back in onActivityResult under
                // contactRequestCode.
                startActivityForResult(contactPickerIntent, contactRequestCode)
            }
        })
    }

    private fun setupOptionAdapter() {
        // Puts the loading view back into its loading state before a fresh request, so an earlier
        // error or empty screen is not left showing.
        gopay_loading_view.reset()

        optionAdapter = ProductOptionAdapter(this, "gopay", null)

        optionAdapter!!.setCallback(object : ProductOptionAdapter.ProductOptionCallback {
            override fun showOptions(objects: List<ProductOption>?, adapter: ProductOptionAdapter?, message: String?) {
                // Only a non-null empty list shows the empty state. A null list takes the else
                // branch and reveals the options container like a non-empty one.
                if (objects != null && objects.isEmpty()) {
                    gopay_loading_view.showEmpty(
                            getString(R.string.empty_product_option_message),
                            null,
                            R.drawable.empty_product_option_icon)
                } else {
                    gopay_options_container.visibility = View.VISIBLE
                    gopay_loading_view.showContent()
                    showKeyboard(gopay_input)
                }
            }

            override fun showMessage(message: String?, adapter: ProductOptionAdapter?) {
                // The error is shown in the loading view, whose click listener set in onCreate
                // retries via setupOptionAdapter.
                gopay_loading_view.showError(message, 0)
            }
        })

        optionAdapter!!.setItemClickListener(object : PaprikaApiRecyclerAdapter.OnItemClickListener<PaprikaObjectInterface> {
            override fun onItemClick(poi: PaprikaObjectInterface) {
                // The cast assumes the adapter only yields ProductOption items; any other type
                // would throw ClassCastException here.
                val option = (poi as ProductOption)
                selectOption(option)
            }

            private fun selectOption(option: ProductOption) {
                checkoutOption(option)
            }
        })

        gopay_options.adapter = optionAdapter
        optionAdapter!!.loadObjects()
    }

    private fun checkoutOption(option: ProductOption) {
        // Checks run in order: no user opens the onboarding dialog, an empty number shows an
        // inline error, and only then is the server asked. A logged-out user with an empty field
        // sees only the onboarding dialog.
        if (currentUser == null) {
            showDialogWithOnboarding(
                    this,
                    getString(R.string.login_to_continue),
                    getString(R.string.track_property_onboarding_source_product_gopay))
        } else if (gopay_input.text.toString().isEmpty()) {
            gopay_input_layout.isErrorEnabled = true
            gopay_input_layout.error = getString(R.string.error_empty_input)
            showKeyboard(gopay_input_layout)
        } else {
            showMessageRes(R.string.loading)
            val optionName = option.code

            val customProperty = gopay_input.text.toString()

            // The number is normalized before being combined with the option code. The same ppCode
            // is sent to checkTransaction and handed on to the payment-method screen.
            val ppCode = TextFormatter.buildPpCode(optionName, TextFormatter.normalizePhone(customProperty))

            PaprikaApi.getProductTransactionRepository(TransactionRepository::class.java).checkTransaction(ppCode, null, null)
                    .enqueue(object : PaprikaSimpleCallback<TransactionConfirmation>() {
                        override fun onSuccess(
                                call: Call<Result<TransactionConfirmation>>,
                                response: Response<Result<TransactionConfirmation>>,
                                transactionConfirmationResult: Result<TransactionConfirmation>,
                                transactionConfirmation: TransactionConfirmation) {
                            // The payment screen is started for a result with resultRequestCode.
                            // Its OK result makes this activity finish in onActivityResult.
                            ProductPaymentMethodActivity.start(
                                    this@ProductGopayActivity,
                                    resultRequestCode,
                                    getString(R.string.track_property_show_payment_methods_source_gopay),
                                    ppCode,
                                    transactionConfirmation)
                        }

                        // An empty response only clears the loading message; no error is shown.
                        override fun onNoContent(call: Call<Result<TransactionConfirmation>>, response: Response<Result<TransactionConfirmation>>) {
                            hideLoading()
                        }

                        override fun onFailure(call: Call<Result<TransactionConfirmation>>, error: ApiError) {
                            hideLoading()
                            showApiError(error)
                        }

                        override fun onFailed(call: Call<Result<TransactionConfirmation>>, t: Throwable) {
                            hideLoading()
                            showThrowableError(t)
                        }
                    })
        }
    }

    private fun loadProductHistory() {
        val productRepository = PaprikaApi.getRepository(ProductRepository::class.java)
        // Every non-success callback below is empty, so on failure or no content the input simply
        // works without suggestions.
        productRepository.getProductHistory("wallet_gopay")
                .enqueue(object : PaprikaSimpleCallback<List<ProductHistory>>() {
                    override fun onSuccess(call: Call<Result<List<ProductHistory>>>, response: Response<Result<List<ProductHistory>>>, listResult: Result<List<ProductHistory>>, productHistories: List<ProductHistory>) {
                        showHistory(productHistories)
                    }

                    override fun onNoContent(call: Call<Result<List<ProductHistory>>>, response: Response<Result<List<ProductHistory>>>) {

                    }

                    override fun onFailure(call: Call<Result<List<ProductHistory>>>, error: ApiError) {

                    }

                    override fun onFailed(call: Call<Result<List<ProductHistory>>>, t: Throwable) {

                    }
                })
    }

    private fun showHistory(productHistories: List<ProductHistory>) {
        // The third argument is true and PhoneNormalizer is supplied as the text transformer.
        val autoCompleteAdapter = AutoCompleteAdapter(
                this,
                AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(productHistories),
                true,
                PhoneNormalizer
        )
        gopay_input.setAdapter<AutoCompleteAdapter>(autoCompleteAdapter)
        // A threshold of 0 lets the dropdown open even when the field is empty, showing the whole
        // history.
        gopay_input.threshold = 0
        gopay_input.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gopay_input.showDropDown()
            }
        })
        gopay_input.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Focus opens the dropdown only for a logged-in user, while a click on the field
                // opens it regardless.
                if (hasFocus && isLoggedIn) {
                    gopay_input.showDropDown()
                }
            }
        }
        gopay_input.onItemClickListener = object : AdapterView.OnItemClickListener {
            @SuppressWarnings("SetTextI18n")
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val autoCompleteObject = parent.getItemAtPosition(position) as AutoCompleteObject

                if (autoCompleteObject != null) {
                    // Converts the stored value to local phone format, the same conversion used
                    // for a picked contact. The cursor is moved to the end so typing continues
                    // after the number.
                    gopay_input.setText(TextFormatter.toLocalPhone(autoCompleteObject.value))
                    gopay_input.setSelection(gopay_input.text.length)
                }
            }
        }

        // If the field already has focus when history arrives, refiltering makes an open dropdown
        // reflect the new adapter.
        if (gopay_input.isFocused) {
            gopay_input.refilter()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the screen event is logged again each time the activity returns
        // to the foreground, including after the payment screen or contact picker.
        initLayout()
    }

    override fun initLayout() {
        val properties = HashMap<String, String?>()
        // A null source is still put in the map, so the key is always present.
        properties["Source"] = source

        Analytics.logEventWithProperties(getString(R.string.track_screen_product_gopay), properties, analyticsType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == contactRequestCode && resultCode == Activity.RESULT_OK) {
            try {
                val contactData = data?.data
                // Any failure here, such as missing result data, a null cursor or a missing
                // column, is caught and printed, and the input is left unchanged.
                val contacts = contentResolver.query(contactData!!, null, null, null, null)!!

                // use closes the cursor even if reading the number throws.
                contacts.use {
                    // Only the first row is read; the picker returns a single phone row.
                    contacts.moveToFirst()

                    val number = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    gopay_input.setText(TextFormatter.toLocalPhone(number))
                    gopay_input.setSelection(gopay_input.text.length)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == resultRequestCode && resultCode == Activity.RESULT_OK) {
            // Passes success on to whoever started this screen and closes it, so a completed
            // payment does not return here.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
