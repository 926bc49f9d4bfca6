/*
 * Extension helpers that fetch ViewModels. When a creator lambda is given, it is wrapped in
 * BaseViewModelFactory; otherwise ViewModelProvider's default factory is used. If an instance
 * already exists in the store, that instance is returned and the creator is not called.
 */
@file:JvmName("BaseViewModelFactoryKt")

package com.baijiayun.liveuibase.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveuibase.viewmodel.RouterViewModel

inline fun <reified T : ViewModel> FragmentActivity.getViewModel(noinline creator: (() -> T)? = null): T =
    creator?.run {
        ViewModelProvider(this@getViewModel, BaseViewModelFactory(this)).get(T::class.java)
    } ?: ViewModelProvider(this).get(T::class.java)

inline fun <reified T : ViewModel> Fragment.getViewModel(noinline creator: (() -> T)? = null): T =
    creator?.run {
        ViewModelProvider(this@getViewModel, BaseViewModelFactory(this)).get(T::class.java)
    } ?: ViewModelProvider(this).get(T::class.java)

/**
 * The ViewModel is scoped to the host activity, so fragments of one activity share it. activity!!
 * throws when the fragment is detached.
 */
inline fun <reified T : ViewModel> Fragment.getActivityViewModel(noinline creator: (() -> T)? = null): T =
    creator?.run {
        ViewModelProvider(activity!!, BaseViewModelFactory(this)).get(T::class.java)
    } ?: ViewModelProvider(activity!!).get(T::class.java)

/**
 * Returns null when the dialog has no activity; otherwise it returns the activity's
 * RouterViewModel from the default factory.
 */
internal fun BaseDialogFragment.getRouterViewModel(): RouterViewModel? = activity?.run {
    ViewModelProvider(this).get(RouterViewModel::class.java)
}
