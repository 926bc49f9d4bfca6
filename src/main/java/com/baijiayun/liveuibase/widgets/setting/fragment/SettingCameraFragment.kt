package com.baijiayun.liveuibase.widgets.setting.fragment

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.baijiayun.livecore.context.LPConstants.LPMediaType
import com.baijiayun.livecore.context.LPConstants.LPResolutionType
import com.baijiayun.livecore.context.LPConstants.LPResolutionType.HIGH
import com.baijiayun.livecore.context.LPConstants.LPResolutionType.LOW
import com.baijiayun.livecore.context.LPConstants.LPResolutionType._1080
import com.baijiayun.livecore.context.LPConstants.LPResolutionType._360
import com.baijiayun.livecore.context.LPConstants.LPResolutionType._540
import com.baijiayun.livecore.context.LPConstants.LPResolutionType._720
import com.baijiayun.livecore.context.LPConstants.LPUserType
import com.baijiayun.livecore.wrapper.LPRecorder
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.RxUtils
import com.baijiayun.liveuibase.utils.enableVideoPreviewBeforeClass
import com.baijiayun.liveuibase.widgets.SettingSwitch
import com.baijiayun.liveuibase.widgets.setting.BaseSettingFragment
import com.baijiayun.liveuibase.widgets.switchCompat.MultiSwitchCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SettingCameraFragment : BaseSettingFragment() {

  private var subscriptionOfCamera: Disposable? = null

  override fun init(savedInstanceState: Bundle?) {
    initCameraContainer()
  }

  private fun initCameraContainer() {
    `$`.clearRefCache()
    if (null == routerViewModel) {
      return
    }
    val isPreviewBeforeClass = routerViewModel.enableVideoPreviewBeforeClass()
    if (isPreviewBeforeClass) {
      setCameraEnable(true)
      showCamera(routerViewModel.shouldAttachVideoValue)
      showWhichCamera(cameraOrientation)
      showCameraSwitchStatus(routerViewModel.shouldAttachVideoValue)
      setDefinitionEnable(routerViewModel.shouldAttachVideoValue)
      routerViewModel.shouldAttachVideo.observe(this) { isOn ->
        setDefinitionEnable(isOn)
        setWhichCameraEnable(isOn)
      }
    } else {
      if (isClassStart && !routerViewModel.liveRoom.isBroadcasting) {
        setCameraEnable(true)
        setDefinitionEnable(true)
        setWhichCameraEnable(true)
      } else {
        setCameraEnable(false)
        setDefinitionEnable(false)
        setWhichCameraEnable(false)
      }
      if (!isTeacherOrAssistant) {
        showStudentsHandsUp(isStudentSpeakApply && !routerViewModel.liveRoom.isBroadcasting) // 是否为学生上台
        `$`.id(R.id.bjy_base_setting_camera_quality_switch).enable(isVideoAttached && isStudentSpeakApply && !routerViewModel.liveRoom.isBroadcasting)
        `$`.id(R.id.bjy_base_setting_camera_orientation_switch).enable(isVideoAttached && isStudentSpeakApply && !routerViewModel.liveRoom.isBroadcasting)
      }
      showCamera(isVideoAttached)
      showWhichCamera(cameraOrientation)
      showCameraSwitchStatus(isVideoAttached)
      setDefinitionEnable(if (isVideoAttached && !routerViewModel.liveRoom.speakQueueVM.isReplacedUser) true else false)
      subscriptionOfCamera = routerViewModel.liveRoom.recorder.observableOfCameraOn.observeOn(AndroidSchedulers.mainThread()).subscribe { isOpen: Boolean ->
        setDefinitionEnable(isOpen && !routerViewModel.liveRoom.speakQueueVM.isReplacedUser)
        setWhichCameraEnable(isOpen && !routerViewModel.liveRoom.speakQueueVM.isReplacedUser)
        showCamera(isOpen)
      }
    }
    `$`.id(R.id.bjy_base_setting_camera_open_switch).setOnCheckedChangeListener { button: CompoundButton?, index: Int ->
      if (routerViewModel.enableVideoPreviewBeforeClass()) {
        //开课前直接操作
        routerViewModel.shouldAttachVideo.value = index == 0
      } else {
        changeCamera()
      }
      button?.isEnabled = false
      button?.postDelayed({ button.isEnabled = true }, 2000)
    }

    val videoDefinitionSwitch: SettingSwitch = `$`.id(R.id.bjy_base_setting_camera_quality_switch).view()
    val resolutionTypes = getResolutionList(maxVideoDefinition)
    videoDefinitionSwitch.setSubOptionList(getShowResolutionList(maxVideoDefinition))
    videoDefinitionSwitch.setCheckedPosition(resolutionTypes.indexOf(videoDefinition))
    videoDefinitionSwitch.setOnCheckedChangeListener(MultiSwitchCompat.OnCheckedChangeListener { _: CompoundButton?, index: Int ->
      setCaptureVideoDefinition(resolutionTypes[index])?.let { showToastMessage(it.message) }
    })
    `$`.id(R.id.bjy_base_setting_camera_orientation_switch).setOnCheckedChangeListener { _: CompoundButton?, index: Int ->
      switchCamera(index == 0)
    }
  }

  private fun getShowResolutionList(resolutionType: LPResolutionType): List<String> {
    var list = when (resolutionType) {
      _360 -> listOf(getString(R.string.bjy_base_setting_definition_low))
      HIGH -> listOf(
        getString(R.string.bjy_base_setting_definition_low),
        getString(R.string.bjy_base_setting_definition_high)
      )
      _540 -> listOf(
        getString(R.string.bjy_base_setting_definition_low),
        getString(R.string.bjy_base_setting_definition_high),
        getString(R.string.bjy_base_setting_definition_super_high)
      )
      _720 -> listOf(
        getString(R.string.bjy_base_setting_definition_low),
        getString(R.string.bjy_base_setting_definition_high),
        getString(R.string.bjy_base_setting_definition_super_high),
        getString(R.string.bjy_base_setting_definition_720)
      )

      _1080 -> listOf(
        getString(R.string.bjy_base_setting_definition_low),
        getString(R.string.bjy_base_setting_definition_high),
        getString(R.string.bjy_base_setting_definition_super_high),
        getString(R.string.bjy_base_setting_definition_720),
        getString(R.string.bjy_base_setting_definition_1080)
      )

      LOW -> listOf(getString(R.string.bjy_base_setting_definition_low))
      else -> listOf(getString(R.string.bjy_base_setting_definition_low))
    }
    if (!routerViewModel.liveRoom.partnerConfig.support720p) {
      list = list.filter { it != getString(R.string.bjy_base_setting_definition_720) && it != getString(R.string.bjy_base_setting_definition_1080) }
    }
    if (!routerViewModel.liveRoom.partnerConfig.support1080p) {
      list = list.filter { it != getString(R.string.bjy_base_setting_definition_1080) }
    }
    return list
  }

  private fun getResolutionList(resolutionType: LPResolutionType): List<LPResolutionType?> {
    var list = when (resolutionType) {
      _360 -> listOf(LOW)
      HIGH -> listOf(LOW, HIGH)
      _540 -> listOf(LOW, HIGH, _540)
      _720 -> listOf(
        LOW, HIGH, _540, _720
      )
      _1080 -> listOf(
        LOW, HIGH, _540, _720, _1080
      )
      LOW -> listOf(LOW)
      else -> listOf(LOW)
    }
    if (!routerViewModel.liveRoom.partnerConfig.support720p) {
      list = list.filter { it != _720 && it != _1080 }
    }
    if (!routerViewModel.liveRoom.partnerConfig.support1080p) {
      list = list.filter { it != _1080 }
    }
    return list
  }

  private val maxVideoDefinition: LPResolutionType
    get() {
      return routerViewModel.liveRoom.recorder.maxVideoDefinition
    }
  private val cameraOrientation: Boolean
    get() {
      return routerViewModel.liveRoom.recorder.cameraOrientation
    }

  fun hideCameraSwitch() {
    `$`.id(R.id.bjy_base_setting_camera_open_switch).visibility(View.GONE)
    `$`.id(R.id.bjy_base_setting_camera_open_text).visibility(View.GONE)
  }

  private fun showStudentsHandsUp(isSpeaking: Boolean) {
    setCameraEnable(isSpeaking)
  }

  private fun setCameraEnable(isSpeaking: Boolean) {
    `$`.id(R.id.bjy_base_setting_camera_open_switch).enable(isSpeaking)
  }

  private fun showCamera(open: Boolean) {
    var switchCompat: SettingSwitch = `$`.id(R.id.bjy_base_setting_camera_open_switch).view()
    switchCompat.setCheckedStatus(open)
  }

  private fun setWhichCameraEnable(enable: Boolean) {
    `$`.id(R.id.bjy_base_setting_camera_orientation_switch).enable(enable)
  }

  private fun showWhichCamera(open: Boolean) {
    var switchCompat: SettingSwitch = `$`.id(R.id.bjy_base_setting_camera_orientation_switch).view()
    switchCompat.setCheckedStatus(open)
  }

  private fun showCameraSwitchStatus(open: Boolean) {
    setCameraAboutEnable(open)
  }

  private fun setCameraAboutEnable(enable: Boolean) {
    val realEnable = enable && !isReplaceCamera
    setWhichCameraEnable(realEnable)
  }

  private fun setDefinitionEnable(enable: Boolean) {
    `$`.id(R.id.bjy_base_setting_camera_quality_switch).enable(enable)
  }

  private fun changeCamera() {
    val liveRoom = routerViewModel.liveRoom
    val recorder = liveRoom.recorder
    if (liveRoom.roomMediaType == LPMediaType.Audio) {
      return
    }
    when (liveRoom.currentUser.type) {
      LPUserType.Teacher, LPUserType.Assistant -> {
        recorder.publish()
        if (recorder.isVideoAttached) {
          //如果现在已经打开了摄像头
          showCameraSwitchStatus(!recorder.isVideoAttached)
          detachLocalVideo()
        } else {
          showCameraSwitchStatus(!recorder.isVideoAttached)
          attachLocalVideo()
        }
      }

      LPUserType.Student -> {
        if (recorder.isVideoAttached) {
          detachLocalVideo()
        } else {
          attachLocalVideo()
        }
        showCameraSwitchStatus(recorder.isVideoAttached)
      }

      else -> return
    }
  }


  private fun switchCamera(isFront: Boolean) {
    val recorder = routerViewModel.liveRoom.recorder
    if (recorder != null) {
      if (isFront == recorder.cameraOrientation) {
        return
      }
      recorder.switchCamera()
      showWhichCamera(recorder.cameraOrientation)
    }
  }

  private fun detachLocalVideo() {
    routerViewModel.actionAttachLocalVideo.value = false
  }

  private fun attachLocalVideo() {
    routerViewModel.actionAttachLocalVideo.value = true
  }


  override fun getLayoutId(): Int {
    return R.layout.bjy_base_layout_setting_camera
  }

  override fun dispose() {
    RxUtils.dispose(subscriptionOfCamera)
  }

}
