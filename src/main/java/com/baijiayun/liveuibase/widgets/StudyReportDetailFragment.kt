/*
 * Shows a study report web page in a fragment, with an optional toolbar, and passes the page's
 * requests for a blackboard image to a listener. newInstance puts the url and report number into
 * the arguments. The pad, toolbar and listener setters should be called before the view is built,
 * since init reads the two flags only once. init binds the layout, registers a JS bridge and loads
 * the url with app query fields appended. updateReportUrl swaps reports in place and clears
 * history so back navigation stays inside the new report.
 */
package com.baijiayun.liveuibase.widgets

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import com.baijiayun.livecore.utils.LPJsonUtils
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.databinding.FragmentLayoutWhiteStudyReportDetailBinding
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class StudyReportDetailFragment : BasePadFragment() {

    private var reportUrl: String? = null
    private var reportNumber: String? = null
    private var binding: FragmentLayoutWhiteStudyReportDetailBinding? = null

    private var isPad = false
    private var isShowToolBar = false
    private var showBlackboardImageListener: ShowBlackboardImageListener? = null
    /**
     * Set by updateReportUrl and reset by the next onPageFinished, so history is cleared once more
     * per swap after the new page finishes.
     */
    private var clearHistoryOnLoad = false

    /**
     * Passed with the JS bridge to enableJavaScript as its window name.
     */
    private val WINDOW_NAME = "bjlapp"

    companion object {
        private const val REPORT_URL = "report_url"
        private const val REPORT_NO = "report_no"

        fun newInstance(url: String?, reportNumber: String?) = StudyReportDetailFragment().apply {
            arguments = Bundle().apply {
                putString(REPORT_URL, url)
                putString(REPORT_NO, reportNumber)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_white_study_report_detail
    }

    override fun init(view: View) {
        reportUrl = arguments?.getString(REPORT_URL)
        reportNumber = arguments?.getString(REPORT_NO)
        binding = FragmentLayoutWhiteStudyReportDetailBinding.bind(view)
        binding?.apply {
            if (isShowToolBar) {
                toolbarBackIv.visibility = View.VISIBLE
                toolbarBackIv.setOnClickListener {
                    activity?.finish()
                }
                toolbarTitleTv.visibility = View.VISIBLE
                // On pad the title is only centered vertically; otherwise it is centered both
                // ways.
                toolbarTitleTv.gravity = if (isPad) Gravity.CENTER_VERTICAL else Gravity.CENTER

            } else {
                toolbarBackIv.visibility = View.GONE
                toolbarTitleTv.visibility = View.GONE
            }
        }
        binding?.detailWebView?.apply {
            // JS bridge: the page asks the app to show the blackboard image
            enableJavaScript(JSObj { content ->
                content?.let {
                    val parseJson = LPJsonUtils.toJsonObject(content)
                    // A missing field counts as 0, so only an explicit 1 calls the listener.
                    // reportNumber is read when the page calls, so after updateReportUrl the new
                    // number is passed.
                    val showBlackboardImage = parseJson.get("preview_blackboard_img")?.asInt ?: 0
                    if (showBlackboardImage == 1) {
                        showBlackboardImageListener?.requestImageAndShow(reportNumber)
                    }
                }
            }, WINDOW_NAME)
            enableCache()
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    if (clearHistoryOnLoad) {
                        clearHistoryOnLoad = false
                        view?.clearHistory()
                    }
                }
            }
            loadUrl(getAppendAppFieldUrl())
        }

    }

    override fun onDestroy() {
        // Runs before super, while binding still holds the web view.
        binding?.detailWebView?.destroy()
        super.onDestroy()
    }


    fun goBack() {
        binding?.detailWebView?.goBack()
    }

    fun canGoBack() : Boolean {
        // False while no view is bound, so callers fall back to their own back handling.
        return binding?.detailWebView?.canGoBack() ?: false
    }

    fun setIsPad(isPad: Boolean) {
        this.isPad = isPad
    }

    fun setIsShowToolbar(isShowToolBar: Boolean) {
        this.isShowToolBar = isShowToolBar
    }

    fun setShowImageListener(listener: ShowBlackboardImageListener) {
        this.showBlackboardImageListener = listener
    }

    fun updateReportUrl(url: String, reportNumber: String) {
        reportUrl = url
        this.reportNumber = reportNumber
        binding?.detailWebView?.apply {
            // History is cleared again once the new page has loaded, so that goBack and canGoBack
            // never lead back into the previous report.
            clearHistoryOnLoad = true
            clearHistory()
            loadUrl(getAppendAppFieldUrl())
        }
    }


    private fun getAppendAppFieldUrl(): String? {
        if (reportUrl == null) {
            return null
        }
        return StringBuilder(reportUrl!!).
        append("&").append("is_webview=1").
        append("&").append("argType=1").toString()
    }


    /**
     * Implemented by the host; receives the current report number, which may be null.
     */
    interface ShowBlackboardImageListener {
        fun requestImageAndShow(reportNumber: String?)
    }
}
