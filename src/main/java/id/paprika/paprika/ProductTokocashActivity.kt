/*
 * Lets the user enter a phone number by typing it, picking a contact or choosing from past
 * purchase history, then pick a "tokocash" product option to buy. onCreate records where the
 * screen was opened from and starts two independent loads: product options into the options list,
 * and purchase history turned into autocomplete suggestions on the input. Tapping an option runs
 * checkout, which needs a logged-in user and non-empty input, asks the server to check a
 * transaction code built from the option and phone, and opens the payment method screen. An OK
 * result from that screen finishes this one; an OK contact pick fills the input.
 */
package id.paprika.paprika

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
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

class ProductTokocashActivity : BaseActivity() {
    /**
     * Stateless object handed to every autocomplete adapter built here, so suggestion values pass
     * through TextFormatter.normalizePhone before the adapter uses them.
     */
    private object Transformer : AutoCompleteAdapter.TextTransformer {
        override fun transform(value: String): String {
            return TextFormatter.normalizePhone(value)
        }

    }

    /**
     * Replaced by a fresh adapter on every loadProductOptions call, including each retry from the
     * error view.
     */
    private lateinit var optionAdapter: ProductOptionAdapter

    // Request codes for the contact picker and the payment method screen
    private val contactRequestCode = 11
    private val paymentRequestCode = 12

    /**
     * Stays null when neither the extra nor a matching deep link is present; it is still sent to
     * analytics as a null "Source".
     */
    private var source: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_gopay)
        setReturnToMainOnBack(true)
        setupToolbar()
        showDefaultToolbar()
        setToolbarTitle(getString(R.string.toolbar_tokocash))
        showBackButton()

        val data = intent.data

        if (intent.hasExtra("source")) {
            source = intent.getStringExtra("source")
        } else if (data != null && data.scheme == "paprika" && data.host == "tokocash") {
            source = getString(R.string.track_property_product_source_deeplink)
        }

        // The two loads do not depend on each other; a failed history load leaves the input
        // without suggestions but does not block the options.
        loadProductOptions()
        loadProductHistory()


        gopay_options.layoutManager = LinearLayoutManager(this)
        // The options list does not scroll on its own and moves with its parent.
        gopay_options.isNestedScrollingEnabled = false

        gopay_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Clears the error that checkout sets on empty input as soon as the user edits the
                // field.
                gopay_input_layout.setErrorEnabled(false)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        gopay_input.setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard()
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs after the keyboard is hidden.
            false
        }

        // Retry reloads only the product options; the history is not requested again.
        gopay_loading_view.setErrorClickListener {
            loadProductOptions()
        }

        gopay_open_contact.setOnClickListener {
            // Picking from the phone content URI returns a URI for one phone row, which
            // onActivityResult reads under contactRequestCode.
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
            startActivityForResult(intent, contactRequestCode)
        }
    }

    private fun loadProductOptions() {
        gopay_loading_view.reset()

        optionAdapter = ProductOptionAdapter(this, "tokocash", null)
        optionAdapter.setCallback(object : ProductOptionAdapter.ProductOptionCallback {

            override fun showOptions(options: List<ProductOption>?, adapter: ProductOptionAdapter, title: String?) {
                // A null list is treated like a non-empty one and shows the content; only an empty
                // list shows the empty state.
                if (options != null && options.isEmpty()) {
                    gopay_loading_view.showEmpty(getString(R.string.empty_product_option_message), null, R.drawable.empty_product_option_icon)
                } else {
                    gopay_options_container.visibility = View.VISIBLE
                    gopay_loading_view.showContent()

                    showKeyboard(gopay_input)
                }
            }

            override fun showMessage(message: String?, adapter: ProductOptionAdapter) {
                // The loading view's error click listener set in onCreate turns this error into a
                // retry.
                gopay_loading_view.showError(message, 0)
            }
        })

        optionAdapter.setItemClickListener(object : PaprikaApiRecyclerAdapter.OnItemClickListener<PaprikaObjectInterface> {
            override fun onItemClick(paprikaObjectInterface: PaprikaObjectInterface) {
                // The cast below assumes every item the adapter reports is a ProductOption; any
                // other type throws ClassCastException.
                fun selectOption(option: ProductOption) {
                    checkout(option)
                }

                selectOption(paprikaObjectInterface as ProductOption)
            }
        })

        gopay_options.adapter = optionAdapter
        optionAdapter.loadObjects()
    }

    private fun checkout(option: ProductOption) {
        // Guests get the onboarding dialog and nothing else; the input is not validated in that
        // case.
        if (currentUser == null) {
            showDialogWithOnboarding(this, getString(R.string.login_to_continue), getString(R.string.track_property_onboarding_source_product_tokocash))
            return
        }

        val phone = gopay_input.text.toString()

        // Only an empty field is rejected here; the raw text is checked, while the normalized
        // value is what reaches the server.
        if (phone.length == 0) {
            gopay_input_layout.setErrorEnabled(true)
            gopay_input_layout.error = getString(R.string.error_empty_input)

            showKeyboard(gopay_input_layout)
        } else {
            showMessageRes(R.string.loading)

            val productCode = option.code
            val inputCode = TextFormatter.normalizePhone(gopay_input.text.toString())
            // The same transaction code is both checked on the server and passed to the payment
            // screen, so both refer to one option and phone pair.
            val transactionCode = TextFormatter.buildPpCode(productCode, inputCode)

            PaprikaApi.getProductTransactionRepository(TransactionRepository::class.java).checkTransaction(transactionCode, null, null).enqueue(object : PaprikaSimpleCallback<TransactionConfirmation>() {
                override fun onSuccess(call: Call<Result<TransactionConfirmation>>?, response: Response<Result<TransactionConfirmation>>?, result: Result<TransactionConfirmation>?, transactionConfirmation: TransactionConfirmation?) {
                    // The !! throws if a success arrives without a body.
                    onTransactionConfirmed(transactionConfirmation!!)
                }

                override fun onNoContent(call: Call<Result<TransactionConfirmation>>?, response: Response<Result<TransactionConfirmation>>?) {
                    // No-content only hides the loading message; no error is shown and the user
                    // stays on this screen.
                    hideLoading()
                }

                override fun onFailure(call: Call<Result<TransactionConfirmation>>?, error: ApiError) {
                    hideLoading()
                    showApiError(error)
                }

                override fun onFailed(call: Call<Result<TransactionConfirmation>>?, t: Throwable) {
                    hideLoading()
                    showThrowableError(t)
                }

                private fun onTransactionConfirmed(transactionConfirmation: TransactionConfirmation) {
                    // Started for result with paymentRequestCode, so an OK reply lands in
                    // onActivityResult and closes this screen.
                    ProductPaymentMethodActivity.start(this@ProductTokocashActivity, paymentRequestCode, getString(R.string.track_property_show_payment_methods_source_tokocash), transactionCode, transactionConfirmation)
                }
            })
        }
    }

    private fun loadProductHistory() {
        val productRepository = PaprikaApi.getRepository(ProductRepository::class.java)
        // Only success is acted on; no-content, API errors and network failures are ignored and no
        // suggestions appear.
        productRepository.getProductHistory("wallet_tokocash").enqueue(object : PaprikaSimpleCallback<List<ProductHistory>>() {
            override fun onSuccess(call: Call<Result<List<ProductHistory>>>?, response: Response<Result<List<ProductHistory>>>?, listResult: Result<List<ProductHistory>>?, productHistories: List<ProductHistory>?) {
                onHistoryLoaded(productHistories!!)
            }

            override fun onNoContent(call: Call<Result<List<ProductHistory>>>?, response: Response<Result<List<ProductHistory>>>?) {

            }

            override fun onFailure(call: Call<Result<List<ProductHistory>>>?, error: ApiError) {

            }

            override fun onFailed(call: Call<Result<List<ProductHistory>>>?, t: Throwable) {

            }

            fun onHistoryLoaded(productHistories: List<ProductHistory>) {
                setupHistoryAutoComplete(productHistories)
            }

        })
    }

    private fun setupHistoryAutoComplete(list: List<ProductHistory>) {
        val autoCompleteAdapter = AutoCompleteAdapter(this@ProductTokocashActivity, AutoCompleteObject.convertTransactionHistoryToAutoCompleteObject(list), true, Transformer)
        gopay_input.setAdapter(autoCompleteAdapter)
        // The click and focus listeners below open the suggestion list explicitly instead of
        // waiting for typed characters.
        gopay_input.threshold = 0

        gopay_input.setOnClickListener {
            gopay_input.showDropDown()
        }

        // Focus opens the list only for a logged-in user, while a click on the field opens it
        // regardless.
        gopay_input.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus && isLoggedIn) {
                gopay_input.showDropDown()
            }
        }

        gopay_input.setOnItemClickListener { adapterView, _, position, _ ->
            val autoCompleteObject = adapterView.getItemAtPosition(position) as AutoCompleteObject
            if (autoCompleteObject != null) {
                // Stored values are shown in local phone format, the same conversion used for
                // picked contacts.
                gopay_input.setText(TextFormatter.toLocalPhone(autoCompleteObject.value))
                gopay_input.setSelection(gopay_input.text.length)
            }
        }

        // If history arrives after the field already has focus, the focus listener has already
        // fired, so the list is refiltered with the new adapter.
        if (gopay_input.isFocused) {
            gopay_input.refilter()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the contact picker or the payment screen logs
        // the screen event again.
        initLayout()
    }

    override fun initLayout() {
        val properties = HashMap<String, String?>()
        properties.put("Source", source)

        Analytics.logEventWithProperties(getString(R.string.track_screen_product_tokocash), properties, analyticsType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == contactRequestCode && resultCode == Activity.RESULT_OK) {
            try {
                val contactUri = data?.data
                // Any failure in reading the picked row, such as a null URI, a null cursor or a
                // missing column, is caught below, and the input is left unchanged.
                val c = contentResolver.query(contactUri!!, null, null, null, null)
                val phone = c!!.use {
                    // The result of moveToFirst is ignored; an empty cursor makes getString throw,
                    // which the catch absorbs.
                    c.moveToFirst()
                    c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                }
                gopay_input.setText(TextFormatter.toLocalPhone(phone))
                gopay_input.setSelection(gopay_input.text.length)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (requestCode == paymentRequestCode && resultCode == Activity.RESULT_OK) {
            // Passes the payment screen's OK result back to whoever opened this screen before
            // closing it.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
