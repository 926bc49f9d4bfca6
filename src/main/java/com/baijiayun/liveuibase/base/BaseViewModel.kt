/*
 * ViewModel base that is also an AutoDispose lifecycle scope provider. A BehaviorSubject starts at
 * CREATED and moves to CLEARED in onCleared, so streams bound to this scope end when the ViewModel
 * is cleared. Subscriptions made through DisposingObserver are collected in compositeDisposable,
 * which onCleared disposes after emitting CLEARED. showToastMessage is a LiveData that carries Int
 * values to observers.
 */
package com.baijiayun.liveuibase.base

import androidx.annotation.CallSuper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction
import com.uber.autodispose.lifecycle.LifecycleEndedException
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import com.uber.autodispose.lifecycle.LifecycleScopes
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

abstract class BaseViewModel : ViewModel(), LifecycleScopeProvider<BaseViewModel.ViewModelEvent> {

    /**
     * The class is inner so it can reach compositeDisposable. Overrides of onSubscribe must call
     * super; otherwise the Disposable is not tracked and is not disposed on clear.
     */
    abstract inner class DisposingObserver<T> : Observer<T> {
        override fun onComplete() {}
        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        @CallSuper
        override fun onSubscribe(d: Disposable) {
            compositeDisposable.add(d)
        }
    }

    enum class ViewModelEvent {
        CREATED, CLEARED
    }

    companion object {
        /**
         * A binding made while CREATED ends at CLEARED. Binding after CLEARED throws
         * LifecycleEndedException instead of subscribing.
         */
        private val CORRESPONDING_EVENTS: CorrespondingEventsFunction<ViewModelEvent> =
            CorrespondingEventsFunction { event ->
                return@CorrespondingEventsFunction when (event) {
                    ViewModelEvent.CREATED -> ViewModelEvent.CLEARED
                    else -> throw LifecycleEndedException("Cannot bind to ViewModel lifecycle after onCleared.")
                }
            }
    }

    /**
     * The default value keeps peekLifecycle non-null from construction on. lifecycle() exposes the
     * subject through hide(), so callers cannot push events into it.
     */
    private val lifecycleEvents: BehaviorSubject<ViewModelEvent> = BehaviorSubject.createDefault(
        ViewModelEvent.CREATED
    )
    protected val compositeDisposable = CompositeDisposable()
    val showToastMessage = MutableLiveData<Int>()

    override fun correspondingEvents(): CorrespondingEventsFunction<ViewModelEvent> {
        return CORRESPONDING_EVENTS
    }

    override fun lifecycle(): Observable<ViewModelEvent> {
        return lifecycleEvents.hide()
    }

    /**
     * CLEARED is emitted first so that AutoDispose-scoped streams end, and only then is the
     * composite disposed.
     */
    override fun onCleared() {
        lifecycleEvents.onNext(ViewModelEvent.CLEARED)
        super.onCleared()
        compositeDisposable.dispose()
    }

    override fun peekLifecycle(): ViewModelEvent? {
        return lifecycleEvents.value
    }

    override fun requestScope(): CompletableSource {
        return LifecycleScopes.resolveScopeFromLifecycle(this)
    }

    open fun subscribe() {
    }
}
