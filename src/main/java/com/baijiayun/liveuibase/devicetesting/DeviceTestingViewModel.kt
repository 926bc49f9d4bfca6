/*
 * Runs device checks for a testing flow: it measures download and upload throughput against a
 * fixed server, detects whether wired or Bluetooth earphones are connected, and tracks the current
 * test step, publishing each through LiveData. setContext must be called before either speed test,
 * because it creates the LPWebServer both tests use; the field is lateinit and would throw if read
 * first. Both tests turn elapsed wall-clock time and a size in MiB into Mbit/s through getSpeed.
 * On error they post 0. Public result flags at the end default to true.
 */
package com.baijiayun.liveuibase.devicetesting

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.MutableLiveData
import com.baijiayun.livecore.network.LPWebServer
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseViewModel
import com.uber.autodispose.autoDispose
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okio.buffer
import okio.sink
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

class DeviceTestingViewModel : BaseViewModel() {

    private var context: Context? = null

    /**
     * webserver使用的服务器地址
     */
    private val baseUrl = "http://www.speedtest.example"

    private lateinit var webServer: LPWebServer

    /**
     * 上传速度
     */
    val uploadSpeed: MutableLiveData<Float> by lazy { MutableLiveData<Float>() }

    /**
     * 下载速度
     */
    val downloadSpeed: MutableLiveData<Float> by lazy { MutableLiveData<Float>() }


    enum class TestStep {
        Start,
        TestCamera,
        TestSpeaker,
        TestMic,
        TestEnd
    }


    private val testStep: MutableLiveData<TestStep> by lazy { MutableLiveData<TestStep>() }

    enum class NetState {
        None,
        Wifi,
        Mobile
    }

    val netState: MutableLiveData<NetState> by lazy { MutableLiveData<NetState>() }

    val netIp: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val earphoneState: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    private fun getSpeed(startTime: Long, endTime: Long, netSize: Int): Float {
        // Floating-point arithmetic: 25 MiB over 10 s gives 8*25*1048576 = 209715200, /10 =
        // 20971520, /1000000 = 20.97152, so 20.97 Mbit/s after rounding to two decimals. Spans
        // under 1 s count as 1 s.
        val value = BigDecimal(8.0 * netSize * 1024 * 1024 / ((endTime - startTime) / 1000.0).coerceAtLeast(1.0) / 1000000)
        return value.setScale(2, RoundingMode.HALF_UP).toFloat()
    }

    /**
     * 下载测速
     */
    fun downloadTest(filePath: String) {
        //测速25M
        val file = File(filePath)
        // Removes any earlier download so the request writes into an empty file.
        if (file.exists())
            file.delete()
        val speedUrl = baseUrl + "/appapi/detection/download?size=${25 * 1024 * 1024}"
        // The clock starts before subscribing, so connection setup counts toward the measured
        // time.
        val startTime = System.currentTimeMillis()

        webServer.downloadFile(speedUrl, file)
                .autoDispose(this)
                .subscribe({
                    // The stream can emit several progress items, and only the completed one is
                    // timed. The 25 passed to getSpeed must match the size requested in the URL.
                    if (it.isComplete) {
                        val endTime = System.currentTimeMillis()
                        downloadSpeed.postValue(getSpeed(startTime, endTime, 25))
                    }
                }, {
                    // On failure the observers still receive a result, 0, instead of waiting
                    // forever.
                    downloadSpeed.postValue(0f)
                })
    }

    fun getEarphoneStatus(context: Context) {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).apply {
            // A wired headset settles the answer at once, so the Bluetooth checks are skipped.
            if (isWiredHeadsetOn) {
                earphoneState.setValue(true)
                return
            }
        }

        // The default adapter is null on devices without Bluetooth, and then the result falls
        // through to false.
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            val bluetoothHeadset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);

            val bluetoothA2DP = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);

            val bluetoothHealth = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);

            // -1 means no profile is connected. Headset is checked first, then A2DP, then health,
            // and the first connected one is taken.
            var status = -1
            if (bluetoothHeadset == BluetoothAdapter.STATE_CONNECTED) {
                status = bluetoothHeadset
            } else if (bluetoothA2DP == BluetoothAdapter.STATE_CONNECTED) {
                status = bluetoothA2DP
            } else if (bluetoothHealth == BluetoothAdapter.STATE_CONNECTED) {
                status = bluetoothHealth
            }
            if (status != -1) {
                // setValue is used here instead of postValue, so this method must run on the main
                // thread.
                earphoneState.value = true
                return
            }
        }
        earphoneState.value = false
    }

    /**
     * 设置上下文
     */
    fun setContext(context: Context) {
        this.context = context
        // Each call builds a new server bound to the fixed base URL.
        webServer = LPWebServer(context, baseUrl)
    }

    fun setTestStep(step: TestStep) {
        testStep.value = step
    }

    /**
     * Returns the mutable LiveData itself, so callers can observe it and also set values on it.
     */
    fun getTestStepChange(): MutableLiveData<TestStep> {
        return testStep
    }

    /**
     * 上传测速
     */
    fun uploadNetTest(filePath: String) {
        //10 M
        var startTime = System.currentTimeMillis()
        // Emits the file once. A 10 MiB file of zeros is written only when the file is missing,
        // and an existing file is used as it stands.
        Observable.create(ObservableOnSubscribe<File> { emitter ->
            val file = File(filePath)
            if (!file.exists()) {
                val bufferedSink = file.sink().buffer()
                val zeroSet = ByteArray(1024 * 8)
                // 10*1024*1024 / 8192 = 1280 iterations, each writing an 8 KiB zero block, for 10
                // MiB in total.
                for (i in 0 until 10 * 1024 * 1024 step 1024 * 8) {//10M
                    bufferedSink.write(zeroSet)
                }
                bufferedSink.close()
            }
            emitter.onNext(file)
        })
                .flatMap { file: File ->
                    startTime = System.currentTimeMillis()
                    // The start time is reset just before the upload, so time spent creating the
                    // file is not measured.
                    webServer.testUploadNetSpeed(file)
                }
                .autoDispose(this)
                .subscribe({
                    val endTime = System.currentTimeMillis()
                    uploadSpeed.postValue(getSpeed(startTime, endTime, 10))
                    // The value the upload call emits is published as the network IP.
                    netIp.postValue(it)
                }, {
                    uploadSpeed.postValue(0f)
                    // If setContext was never called, context is null and null is posted.
                    netIp.postValue(context?.getString(R.string.bjy_base_device_testing_ip_unknown))
                })

    }

    /**
     * Plain string, empty by default, not touched by any method in this class.
     */
    var netType: String = "" //使用网络
    var isRepeatCheck: Boolean = false //是否重复检测

    /**
     * These four result flags start as true and are only changed by code outside this class.
     */
    var netResult = true //网络检测结果
    var cameraResult = true //摄像机检测结果
    var speakerResult = true //扬声器检测结果
    var micResult = true //麦克风检测结果


}
