/*
 * Runs the device-testing screen. Receivers for network and earphone changes write into LiveData
 * on a shared ViewModel. Fragments watch that ViewModel, and this activity observes its test step
 * to swap the shown fragment. READ_PHONE_STATE must be granted before the prepare fragment
 * appears, and a denial closes the screen. The ViewModel must be assigned before either receiver
 * is registered, because both write to it. The give-up button and the Back key both open a confirm
 * dialog, and only its negative button ends the activity.
 */
package com.baijiayun.liveuibase.devicetesting

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseScreenActivity
import com.baijiayun.liveuibase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.devicetesting.fragment.DeviceTestingDialogFragment
import com.baijiayun.liveuibase.devicetesting.fragment.DeviceTestingFragment
import com.baijiayun.liveuibase.devicetesting.fragment.DeviceTestingPrepareFragment
import com.baijiayun.liveuibase.devicetesting.fragment.DeviceTestingResultFragment

/**
 * Lollipop is required because the window's statusBarColor is set in onCreate.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class DeviceTestingActivity : BaseScreenActivity() {


    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, DeviceTestingActivity::class.java)
            ContextCompat.startActivity(context, intent , null)
        }
    }

    /**
     * The lazy fragments are built once per activity instance, and the same instance is reused on
     * each replace.
     */
    private val prepareFragment by lazy { DeviceTestingPrepareFragment() }
    private val giveUpDialog by lazy { DeviceTestingDialogFragment() }
    private val testingFragment by lazy { DeviceTestingFragment() }
    private val testingResultFragment by lazy { DeviceTestingResultFragment() }
    /**
     * The receivers are created eagerly so that onDestroy unregisters the same objects that
     * onCreate registered.
     */
    private val netWorkStateReceiver = NetWorkStateReceiver()
    private val earphoneStateReceiver = EarphoneStateReceiver()


    /**
     * This is assigned in onCreate before registerReceiver, so a broadcast cannot reach a receiver
     * while it is still unset.
     */
    private lateinit var deviceTestingViewModel: DeviceTestingViewModel

    /**
     * Maps connectivity changes to NetState. A null Wi-Fi or mobile NetworkInfo counts as not
     * connected; if both are null, the result is None.
     */
    inner class NetWorkStateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val gpsNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (wifiNetworkInfo == null && gpsNetworkInfo == null) {
                deviceTestingViewModel.netState.value = DeviceTestingViewModel.NetState.None
                return
            }
            // This branch is reached only when both are non-null or only one is null. A null side
            // counts as not connected here.
            if (wifiNetworkInfo?.isConnected != true && gpsNetworkInfo?.isConnected != true) {//wifi no
                //gps no
                deviceTestingViewModel.netState.value = DeviceTestingViewModel.NetState.None
            } else {
                // Wi-Fi wins when both are connected. For example, Wi-Fi null with mobile
                // connected gives Mobile.
                if (wifiNetworkInfo?.isConnected == true) {
                    deviceTestingViewModel.netState.value = DeviceTestingViewModel.NetState.Wifi
                } else if (gpsNetworkInfo?.isConnected == true) {
                    deviceTestingViewModel.netState.value = DeviceTestingViewModel.NetState.Mobile
                }

            }
        }
    }

    /**
     * Maps headset broadcasts to a Boolean earphoneState. Other actions and intermediate states
     * leave the last value unchanged.
     */
    inner class EarphoneStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED == action) {
                val adapter = BluetoothAdapter.getDefaultAdapter()
                // The profile state is read from the adapter instead of the intent extras. Only
                // CONNECTED and DISCONNECTED change the value, so connecting and disconnecting are
                // ignored.
                val headSetState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                if (BluetoothProfile.STATE_CONNECTED == headSetState) {
                    deviceTestingViewModel.earphoneState.value = true

                }
                if (BluetoothProfile.STATE_DISCONNECTED == headSetState) {
                    deviceTestingViewModel.earphoneState.value = false
                }
            } else if (Intent.ACTION_HEADSET_PLUG == action) {
                // In the wired plug broadcast, a state of 0 means unplugged and 1 means plugged. A
                // missing extra or any other number is ignored.
                if (intent != null && intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        deviceTestingViewModel.earphoneState.value = false
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        deviceTestingViewModel.earphoneState.value = true
                    }
                }
            }
        }
    }


    override fun getLayoutId() = R.layout.bjy_base_activity_device_testing


    /**
     * The same lazy dialog is reused, and its texts and listener are set again before each show.
     * Negative finishes the activity, and positive only dismisses the dialog.
     */
    private fun showGiveUpDialog() {
        giveUpDialog.setTitle(getString(R.string.bjy_base_device_testing_quit_give_up))
        giveUpDialog.setContent(getString(R.string.bjy_base_device_testing_quit_tip))
        giveUpDialog.setNegativeButtonText(getString(R.string.bjy_base_device_testing_give_up))
        giveUpDialog.setPositiveButtonText(getString(R.string.bjy_base_device_testing_continue))
        giveUpDialog.setButtonClickedListener(object : DeviceTestingDialogFragment.OnButtonClickedListener {
            override fun onNegative() {
                finish()
            }

            override fun onPositive() {
                giveUpDialog.dismissAllowingStateLoss()
            }

        })
        giveUpDialog.show(supportFragmentManager, DeviceTestingDialogFragment::class.simpleName)
    }

    /**
     * super is never called, so Back only opens the dialog and cannot close the screen directly.
     */
    override fun onBackPressed() {
        showGiveUpDialog()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置statusBar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        with(window)
        {
            // The window only paints statusBarColor when this flag is set.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = resources.getColor(R.color.base_white)
        }
        // The factory lambda runs only when no DeviceTestingViewModel exists yet for this
        // activity. setContext is still called on every create.
        deviceTestingViewModel = ViewModelProvider(this, BaseViewModelFactory { DeviceTestingViewModel() })
                .get(DeviceTestingViewModel::class.java)
        deviceTestingViewModel.setContext(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(netWorkStateReceiver,intentFilter)
        val earphoneFilter = IntentFilter()
        earphoneFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        earphoneFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        registerReceiver(earphoneStateReceiver, earphoneFilter)
        // This seeds earphoneState from the ViewModel's own check, because the receiver only
        // reacts to broadcasts.
        deviceTestingViewModel.getEarphoneStatus(this)
        initAction()
        findViewById<TextView>(R.id.bjy_base_device_testing_give_up_tv).setOnClickListener { showGiveUpDialog() }
        // When the permission is already granted, the prepare fragment is added at once. Otherwise
        // it waits for the permission result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            addFragment(R.id.bjy_base_device_testing_fragment_container, prepareFragment, DeviceTestingPrepareFragment::class.simpleName)

        } else {
            // requestPermissions needs API 23, which is why onCreate carries RequiresApi(M).
            // Request code 0 links this call to onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both receivers were registered in onCreate, so each one is unregistered exactly once
        // here.
        unregisterReceiver(netWorkStateReceiver)
        unregisterReceiver(earphoneStateReceiver)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as after a cancelled prompt, falls through to finish just like a
        // denial.
        if (requestCode == 0 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addFragment(R.id.bjy_base_device_testing_fragment_container, prepareFragment, DeviceTestingPrepareFragment::class.simpleName)
        } else if (requestCode == 0) {
            finish()

        }

    }




    private fun initAction() {
        // The observer is tied to this activity's lifecycle. INVISIBLE at TestEnd hides the
        // give-up button but keeps its layout space. Steps other than Start and TestEnd leave the
        // container as it is.
        deviceTestingViewModel.getTestStepChange().observe(this){
            if (it==DeviceTestingViewModel.TestStep.TestEnd){
                findViewById<TextView>(R.id.bjy_base_device_testing_give_up_tv).visibility = View.INVISIBLE
            }else{
                findViewById<TextView>(R.id.bjy_base_device_testing_give_up_tv).visibility = View.VISIBLE
            }
            when(it){
                DeviceTestingViewModel.TestStep.Start -> {
                    replaceFragment(R.id.bjy_base_device_testing_fragment_container, testingFragment)
                }
                DeviceTestingViewModel.TestStep.TestEnd ->{
                    replaceFragment(R.id.bjy_base_device_testing_fragment_container, testingResultFragment)
                }
                else -> {

                }
            }
        }
    }



}
