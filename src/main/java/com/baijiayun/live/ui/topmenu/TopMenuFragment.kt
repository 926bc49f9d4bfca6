/*
 * Fills the room's title bar and keeps it current. init sets the title, shows whether the class
 * has started, and wires the eye-care switch. It also wires the teacher's toolbox and the
 * settings, device test and study report entries. observeActions updates the class status text
 * from the room's class start and end events until ON_DESTROY. The study report entry asks for the
 * report list, shows the report numbers in a dialog, and opens the chosen report's detail fragment
 * over the activity content.
 */
package com.baijiayun.live.ui.topmenu

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.baijiayun.live.ui.LiveRoomTripleActivity
import com.baijiayun.live.ui.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.devicetesting.DeviceTestingActivity
import com.baijiayun.liveuibase.widgets.StudyReportDetailFragment
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The room's title bar: its title, whether the class is on, the eye-care switch and the room's
 * other entries.
 */
class TopMenuFragment : BasePadFragment() {

    /**
     * Set in init before its first use; observeActions updates it afterwards.
     */
    private lateinit var classStatusTv: TextView

    override fun getLayoutId() = R.layout.live_fragment_top_menu

    override fun init(view: View) {
        val liveRoom = routerViewModel.liveRoom
        view.findViewById<TextView>(R.id.live_top_menu_title).text = liveRoom.roomInfo.title
        classStatusTv = view.findViewById(R.id.live_top_menu_class_status)
        // The initial state comes from the room; later changes arrive through observeActions.
        showClassStatus(liveRoom.isClassStarted)
        view.findViewById<View>(R.id.live_top_menu_eye_care).setOnClickListener {
            // Comparing with true treats null as off, so the first tap turns eye care on: null
            // becomes true, true becomes false, and false becomes true.
            routerViewModel.isShowEyeCare.value = routerViewModel.isShowEyeCare.value != true
        }
        // the teacher's tools: for teachers and assistants only
        view.findViewById<View>(R.id.live_top_menu_toolbox).apply {
            visibility = if (liveRoom.isTeacherOrAssistant) View.VISIBLE else View.GONE
            // The host activity is cast to LiveRoomTripleActivity; any other host would throw
            // ClassCastException on click.
            setOnClickListener { (activity as LiveRoomTripleActivity).showTeacherTools(it) }
        }
        initEntries(view)
    }

    /**
     * The settings, the device test and the study reports.
     */
    private fun initEntries(view: View) {
        // Each tap builds and shows a new settings dialog.
        view.findViewById<View>(R.id.live_top_menu_setting).setOnClickListener { showDialogFragment(SettingDialogFragment()) }
        view.findViewById<View>(R.id.live_top_menu_device_test).setOnClickListener { DeviceTestingActivity.launch(contextReference) }
        // Each tap sends a new request; the chosen index picks the report's URL and number from
        // the same list the dialog shows.
        view.findViewById<View>(R.id.live_top_menu_study_report).setOnClickListener {
            // Disposed at ON_DESTROY, so a reply arriving later shows nothing; a failure shows its
            // message as a toast.
            routerViewModel.liveRoom.requestStudyReportList()
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe({ reports ->
                    AlertDialog.Builder(contextReference).setTitle(R.string.bjy_base_study_report_title)
                        .setItems(reports.map { it.reportNumber }.toTypedArray()) { _, which ->
                            parentFragmentManager.beginTransaction().add(android.R.id.content,
                                StudyReportDetailFragment.newInstance(reports[which].reportUrl, reports[which].reportNumber))
                                .addToBackStack(null).commitAllowingStateLoss()
                        }.show()
                }, { showToastMessage(it.message) })
        }
    }

    override fun observeActions() {
        // Every start event sets the started text, so repeated events are harmless.
        routerViewModel.liveRoom.observableOfClassStart
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe { showClassStatus(true) }
        routerViewModel.liveRoom.observableOfClassEnd
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe { showClassStatus(false) }
    }

    private fun showClassStatus(started: Boolean) {
        // One text view shows both states, switched by string resource.
        classStatusTv.setText(if (started) R.string.live_class_started else R.string.live_class_not_started)
    }

    companion object {
        fun newInstance() = TopMenuFragment()
    }
}
