/*
 * A fragment base for the room's panels: onCreateView inflates getLayoutId(), and onViewCreated
 * calls init with the view and then observeActions, so observers see the views that init set up.
 * Every panel of one activity gets the same RouterViewModel, scoped to that activity.
 */
package com.baijiayun.liveuibase.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveuibase.viewmodel.RouterViewModel

/**
 * A panel of the room's screen: it shows getLayoutId() and reaches the room through the
 * activity's RouterViewModel. init runs once the view exists, then observeActions.
 */
abstract class BasePadFragment : Fragment() {

    /**
     * Set in onAttach; reading it before attach throws.
     */
    protected lateinit var contextReference: Context

    protected val routerViewModel: RouterViewModel by lazy {
        // Built on first use, which needs the fragment attached, or requireActivity throws.
        ViewModelProvider(requireActivity()).get(RouterViewModel::class.java)
    }

    abstract fun getLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        contextReference = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        observeActions()
    }

    open fun init(view: View) {
    }

    open fun observeActions() {
    }

    protected fun showToastMessage(message: String?) {
        if (!message.isNullOrEmpty()) {
            Toast.makeText(contextReference, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the dialog unless it is already added.
     */
    protected fun showDialogFragment(dialogFragment: DialogFragment) {
        if (dialogFragment.isAdded) {
            return
        }
        // The tag is the dialog's simple class name; the isAdded check above keeps the same
        // instance from being added twice.
        dialogFragment.show(childFragmentManager, dialogFragment.javaClass.simpleName)
    }
}
