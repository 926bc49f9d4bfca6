/*
 * Base activity that, in onCreate, optionally locks screen orientation by device type and then
 * inflates the layout the subclass supplies through getLayoutId. It also wraps common fragment
 * transactions and centered toasts. Each fragment helper opens its own transaction on
 * supportFragmentManager and commits it with commitAllowingStateLoss, except switchFragment, which
 * uses commit(). Subclasses return false from isDefaultOrientation to keep whatever orientation
 * the manifest or system gives.
 */
package com.baijiayun.liveuibase.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.baijiayun.livecore.utils.ToastCompat
import com.baijiayun.liveuibase.utils.DisplayUtils

abstract class BaseScreenActivity : AppCompatActivity() {

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * @return true 按设备类型指定屏幕方向（平板横屏，手机竖屏），false 不指定屏幕方向
     */
    open fun isDefaultOrientation(): Boolean {
        return true
    }

    private fun initScreenOrientation() {
        // DisplayUtils.isPad decides the branch: a tablet gets landscape and a phone gets
        // portrait.
        requestedOrientation = if (DisplayUtils.isPad(this)) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * saveInstance is accepted but never read. A null tag selects the untagged add. A null
     * fragment throws at the !! instead of being skipped. commitAllowingStateLoss lets the commit
     * go through after onSaveInstanceState, but the change may then be lost on restore.
     */
    protected fun addFragment(@IdRes containerViewId: Int, fragment: Fragment?, saveInstance: Boolean, tag: String?) {
        supportFragmentManager.beginTransaction().run {
            if (tag == null) {
                add(containerViewId, fragment!!)
            } else {
                add(containerViewId, fragment!!, tag)
            }
            commitAllowingStateLoss()
        }
    }

    protected fun addFragment(@IdRes containerViewId: Int, fragment: Fragment?, saveInstance: Boolean) {
        addFragment(containerViewId, fragment, saveInstance, null)
    }

    protected fun addFragment(@IdRes containerViewId: Int, fragment: Fragment?, tag: String?) {
        addFragment(containerViewId, fragment, false, tag)
    }

    protected fun addFragment(@IdRes containerViewId: Int, fragment: Fragment?) {
        addFragment(containerViewId, fragment, false)
    }

    protected fun replaceFragment(@IdRes containerViewId: Int, fragment: Fragment?) {
        supportFragmentManager.beginTransaction().run {
            replace(containerViewId, fragment!!)
            commitAllowingStateLoss()
        }
    }

    /**
     * A null fragment is ignored, and no transaction is opened for it.
     */
    protected fun removeFragment(fragment: Fragment?) {
        fragment?.run {
            supportFragmentManager.beginTransaction().run {
                remove(fragment)
                commitAllowingStateLoss()
            }
        }
    }

    protected fun showFragment(fragment: Fragment?) {
        supportFragmentManager.beginTransaction().run {
            show(fragment!!)
            commitAllowingStateLoss()
        }
    }

    /**
     * A fragment that is not added returns early, so hide is only issued for fragments the manager
     * holds.
     */
    protected fun hideFragment(fragment: Fragment) {
        if (!fragment.isAdded) {
            return
        }
        supportFragmentManager.beginTransaction().run {
            hide(fragment)
            commitAllowingStateLoss()
        }
    }

    /**
     * Each fragment is removed in its own transaction rather than in one batch, and null entries
     * in the list are skipped.
     */
    protected fun removeAllFragment() {
        val fragments = supportFragmentManager.fragments
        fragments.forEach {
            it?.run {
                supportFragmentManager.beginTransaction().run {
                    remove(it)
                    commitAllowingStateLoss()
                }
            }
        }
    }

    protected fun findFragment(@IdRes containerViewId: Int): Fragment? {
        return supportFragmentManager.findFragmentById(containerViewId)
    }

    /**
     * If `to` has never been added, it is added into containerViewId; otherwise its existing
     * instance is just shown. This helper uses commit(), which throws IllegalStateException when
     * called after state has been saved.
     */
    protected fun switchFragment(from: Fragment, to: Fragment, @IdRes containerViewId: Int) {
        supportFragmentManager.beginTransaction().run {
            if (!to.isAdded) {
                hide(from).add(containerViewId, to).commit()
            } else {
                hide(from).show(to).commit()
            }
        }
    }

    /**
     * Null or empty text is dropped. runOnUiThread lets callers on background threads use this.
     * The finishing and destroyed checks stop a toast from being shown on a dying activity.
     */
    protected fun showToastMessage(msg: String?) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                ToastCompat.showToastCenter(this, msg, Toast.LENGTH_SHORT)
            }
        }
    }

    protected fun showToastMessage(@StringRes functionName: Int) {
        showToastMessage(resources.getString(functionName))
    }

    /**
     * Orientation is requested before setContentView, so the first layout pass already uses the
     * locked orientation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isDefaultOrientation()) {
            initScreenOrientation()
        }
        setContentView(getLayoutId())
    }
}
