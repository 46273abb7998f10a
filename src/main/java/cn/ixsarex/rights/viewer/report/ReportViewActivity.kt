/*
 * Lets the user report a link by picking one reason from a fixed list, optionally adding a note,
 * phone number and email, and sending it through ReportViewModel. onCreate wires the list, text
 * watchers, observers and click handling; tapping a reason updates the single selection in mList
 * and re-checks whether the submit button may be used. The button is enabled only while a reason
 * is selected and the phone or email field has text. On submit, non-empty contact fields are
 * checked against patterns, a query map is built and posted, and the LiveData observers close the
 * wait dialog, show the result, and finish the screen on success.
 */
package cn.ixsarex.rights.viewer.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.sdk.models.ReportBean
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.emptystate.EmptyStateView
import cn.ixsarex.rights.ui.recyclerview.EmptyStateRecyclerView
import cn.ixsarex.rights.viewer.report.view.ReportItemView
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import cn.ixsarex.view.CustomScrollView
import com.taldavo.tsa.R
import io.reactivex.disposables.CompositeDisposable
import java.util.regex.Pattern

class ReportViewActivity : BaseActivity(), ScrollableToTop, NoDoubleClick {

    companion object {

        /**
         * Opens the report screen for the given link, which onCreate reads back under REPORT_URL
         * and shows in tv_report_url.
         */
        @JvmStatic
        fun startActivity(context: Context, url: String) {
            val intent = Intent(context, ReportViewActivity::class.java)
            intent.putExtra(REPORT_URL, url)
            context.startActivity(intent)
        }

        private val CLASS_NAME = ReportViewActivity::class.java.simpleName
        /**
         * The extra key is built from the simple class name, so it reads "ReportViewActivity.URL".
         */
        private val REPORT_URL = "$CLASS_NAME.URL"
    }

    val reportViewModel by viewModels<ReportViewModel>()
    var doubleClickListener: NoDoubleClickListener? = null
    /**
     * True while one reason in mList is selected; checkBtnClick reads it to decide whether the
     * submit button is usable.
     */
    var isCheck = false
    lateinit var queryMap: RestQueryMap
    lateinit var reportViewAdapter: ReportViewAdapter
    /**
     * Holds the reason rows shown by reportViewAdapter; each row's isClick flag marks the current
     * selection.
     */
    var mList = ArrayList<ReportBean>()
    private val compositeDisposable = CompositeDisposable()

    var url = ""
    /**
     * Content of the last selected reason, sent as "reason". Deselecting clears isCheck but leaves
     * this text in place.
     */
    var reportText = ""

    /**
     * Empty state view model to be displayed to the user.
     */
    private val EMPTY_STATE = EmptyStateBuilder()
            .iconResId(R.mipmap.img_nodata)
            .messageId(R.string.temporarily_no_data)
            .build()
    private val reportItemViewListener =
        object : ReportItemView.ReportItemViewListener {


            // Keeps at most one reason selected, matching rows by content text. Tapping the
            // selected row clears it; tapping another row selects it and clears all others.
            // reportBean.isClick is read before the matching row's flag is written, so it is the
            // state before the tap.
            override fun onItemClick(reportBean: ReportBean) {
                for (i in 0 until mList.size) {
                    if (mList.get(i).content.equals(reportBean.content)) {
                        if (reportBean.isClick) {
                            mList.get(i).isClick = false
                            isCheck = false
                        } else {
                            mList.get(i).isClick = true
                            reportText = reportBean.content!!
                            isCheck = true
                        }
                    } else {
                        mList.get(i).isClick = false
                    }
                }
                // Selection changes can enable or disable submit, so the button is re-checked
                // before the list is redrawn.
                checkBtnClick()
                reportViewAdapter?.notifyData()
            }
        }

    /**
     * Enables the submit button only when a reason is chosen and at least one contact field has
     * text. For example, with a reason selected, an empty email and phone "123", the email check
     * fails, the phone check passes and the method returns early with the button enabled. Any
     * other case falls through to the default disabled look.
     */
    private fun checkBtnClick() {
        if (isCheck) {
            var ed_report_email = findViewById<EditText>(R.id.ed_report_email)
            if (!TextUtils.isEmpty(ed_report_email.text)) {
                findViewById<Button>(R.id.btn_report)?.isClickable = true
                findViewById<Button>(R.id.btn_report)?.setBackgroundResource(R.drawable.btn_blue_pressed_shape)
                return
            }
            ed_report_email = findViewById<EditText>(R.id.ed_report_phone)
            if (!TextUtils.isEmpty(ed_report_email.text)) {
                findViewById<Button>(R.id.btn_report)?.isClickable = true
                findViewById<Button>(R.id.btn_report)?.setBackgroundResource(R.drawable.btn_blue_pressed_shape)
                return
            }
        }
        checkBtnDefaultClick()

    }

    /**
     * Makes the submit button unclickable and gives it the btn_blue1_shape background.
     */
    private fun checkBtnDefaultClick() {
        findViewById<Button>(R.id.btn_report)?.isClickable = false
        findViewById<Button>(R.id.btn_report)?.setBackgroundResource(R.drawable.btn_blue1_shape)
    }

    /**
     * Re-checks the submit button after every edit to the phone field, so clearing it can disable
     * submit again.
     */
    private val phoneWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            checkBtnClick()
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * Same re-check for the email field; either contact field can enable submit.
     */
    private val emailWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            checkBtnClick()
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * Fills the list with eleven unselected reasons, ids "0" to "10", in string resource order,
     * then binds it. Clearing first avoids duplicate rows if this runs again.
     */
    private fun setData() {
        mList.clear()
        mList.add(
            0,
            ReportBean("0", false, resources.getString(R.string.report_reason_one))
        )
        mList.add(
            1,
            ReportBean("1", false, resources.getString(R.string.report_reason_two))
        )
        mList.add(
            2,
            ReportBean("2", false, resources.getString(R.string.report_reason_three))
        )
        mList.add(
            3,
            ReportBean("3", false, resources.getString(R.string.report_reason_four))
        )
        mList.add(
            4,
            ReportBean("4", false, resources.getString(R.string.report_reason_five))
        )
        mList.add(
            5,
            ReportBean("5", false, resources.getString(R.string.report_reason_six))
        )
        mList.add(
            6,
            ReportBean("6", false, resources.getString(R.string.report_reason_seven))
        )
        mList.add(
            7,
            ReportBean("7", false, resources.getString(R.string.report_reason_eight))
        )
        mList.add(
            8,
            ReportBean("8", false, resources.getString(R.string.report_reason_nine))
        )
        mList.add(
            9,
            ReportBean("9", false, resources.getString(R.string.report_reason_ten))
        )
        mList.add(
            10,
            ReportBean("10", false, resources.getString(R.string.report_reason_eleven))
        )

        // Binding happens after all rows are added, so the adapter receives the full list at once.
        reportViewAdapter.bind(mList)

    }

    /**
     * Connects the submit button to the double-click guard and makes the note field and scroll
     * view work together.
     */
    private fun setListeners() {
        doubleClickListener = NoDoubleClickListener(this)
        findViewById<Button>(R.id.btn_report)?.setOnClickListener(doubleClickListener)
        // setOnClickListener makes the view clickable, so the button is turned off again
        // afterwards until a reason and a contact are entered.
        findViewById<Button>(R.id.btn_report).isClickable = false
        findViewById<EditText>(R.id.note_edit_view).setOnTouchListener(object :
            View.OnTouchListener {
            // Stops the outer scroll view from scrolling while the note field is touched.
            // Returning false leaves the touch for the EditText to handle normally.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                findViewById<CustomScrollView>(R.id.scrollView).setScrollable(false);
                return false;
            }

        })

        findViewById<EditText>(R.id.note_edit_view).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    // Scrolling stays off while the note has focus and comes back when it loses
                    // focus.
                    findViewById<CustomScrollView>(R.id.scrollView).setScrollable(!hasFocus)
                }
            }

    }



    /**
     * Both observers close the wait dialog that onMultiClick opened before posting the report.
     */
    private fun setObservers() {
        reportViewModel.reportUrlLiveData.observe(this, object : Observer<ApiResponse<String>> {
            override fun onChanged(response: ApiResponse<String>) {
                dismissWaitDialog()
                // Success shows a toast and closes the screen. Error shows response.data as the
                // message. Any other status does nothing apart from closing the dialog.
                when (response.status) {
                    ApiResponse.Status.SUCCESS -> {
                        ToastUtil.makeLongText(
                            this@ReportViewActivity, resources.getString(
                                R.string.report_success
                            )
                        )
                        finish()
                    }

                    ApiResponse.Status.ERROR -> {
                        ToastUtil.makeLongText(this@ReportViewActivity, response.data)
                    }
                }
            }

        })
        reportViewModel.reportUrlErrorLiveData.observe(this, object : Observer<String> {
            override fun onChanged(data: String?) {
                dismissWaitDialog()
                // A null or empty error falls back to a fixed message; otherwise the given text is
                // shown.
                if (TextUtils.isEmpty(data)) {
                    ToastUtil.makeLongText(this@ReportViewActivity, "网络异常,请检查网络后再次重试!")

                } else {
                    ToastUtil.makeLongText(this@ReportViewActivity, data)
                }

            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_view)
        setTitlename(resources.getString(R.string.report))
        setTitleLeftimg(R.mipmap.back)
        // If the extra is missing, toString on the null value yields the text "null", which is
        // then shown and sent as the link.
        url = intent.getStringExtra(REPORT_URL).toString()
        findViewById<TextView>(R.id.tv_report_url).text = url
        // Pull-to-refresh is turned off because the list is fixed and built locally.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isEnabled = false
        reportViewAdapter = ReportViewAdapter(reportItemViewListener)
        // The empty state view shows the no-data icon and message only when the list has no rows.
        findViewById<EmptyStateRecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = reportViewAdapter
            setEmptyStateView(this@ReportViewActivity.findViewById<EmptyStateView>(R.id.empty_state_view))
            setEmptyState(EMPTY_STATE)
        }
        // setData needs reportViewAdapter, so it runs after the adapter is created.
        setData()
        // Caps the note at 200 characters, matching the "/200" counter below.
        val filter = InputFilter.LengthFilter(200)
        val editFliter = arrayOfNulls<InputFilter>(1)
        editFliter[0] = filter
        findViewById<EditText>(R.id.note_edit_view).filters = editFliter
        val editView = findViewById<EditText>(R.id.note_edit_view)
        editView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }


            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                val textView = findViewById<TextView>(R.id.char_count_text_view)
                // Shows the current length against the cap; typing 15 characters gives "15/200".
                textView.text = s?.length.toString().plus("/200")
            }
        })
        findViewById<EditText>(R.id.ed_report_phone).addTextChangedListener(phoneWatcher)
        findViewById<EditText>(R.id.ed_report_email).addTextChangedListener(emailWatcher)
        setObservers()
        // setListeners runs last, so the button is disabled before any watcher or tap can enable
        // it.
        setListeners()

    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /**
     * Handles submit clicks that pass the double-click guard.
     */
    override fun onMultiClick(v: View?) {
        when (v?.getId()) {
            R.id.btn_report -> {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.ed_report_phone).text)) {
                    // The phone pattern comes from SPUtils under "PHONETYPE", defaulting to "1"
                    // followed by exactly ten more digits. Spaces are removed before matching, so
                    // "138 0000 0000" passes.
                    val phone: String = SPUtils.get(this, "PHONETYPE", "^(1)\\d{10}$") as String
                    if (!Pattern.matches(
                            phone,
                            Tools.Deletespace(findViewById<EditText>(R.id.ed_report_phone).text.toString())
                        )
                    ) {
                        ToastUtil.ShowDialog(this, "请输入正确手机号!")
                        // An invalid phone shows a dialog and stops; nothing is sent.
                        return
                    }

                }
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.ed_report_email).text)) {
                    // The email pattern comes from SPUtils under "EMIALTYPE", with a default used
                    // when nothing is stored. The field is checked only when it has text.
                    val email: String = SPUtils.get(
                        this,
                        "EMIALTYPE",
                        "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$"
                    ) as String
                    if (!Pattern.matches(
                            email,
                            Tools.Deletespace(findViewById<EditText>(R.id.ed_report_email).text.toString())
                        )
                    ) {
                        ToastUtil.ShowDialog(this, "请输入正确的邮箱!")
                        return
                    }
                }
                // The wait dialog opens only after validation passes; the observers in
                // setObservers close it.
                showWaitDialog(this, "网络请求中")
                // The link and chosen reason are always sent. The note, phone and email are added
                // only when they have text, and phone and email are sent as typed, spaces
                // included.
                queryMap = RestQueryMap("link", url, "reason", reportText)
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.note_edit_view).text)) {
                    queryMap.put(
                        "reasonDetail",
                        findViewById<EditText>(R.id.note_edit_view).text.toString()
                    )
                }
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.ed_report_phone).text))
                    queryMap.put(
                        "phone",
                        findViewById<EditText>(R.id.ed_report_phone).text.toString()
                    )
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.ed_report_email).text))
                    queryMap.put(
                        "email",
                        findViewById<EditText>(R.id.ed_report_email).text.toString()
                    )
                reportViewModel.postReportUrl(queryMap)

            }
        }
    }

    override fun scrollToTop() {
        // Moves the reason list back to its first row.
        findViewById<EmptyStateRecyclerView>(R.id.recycler_view).layoutManager?.scrollToPosition(0)
    }


}
