/*
 * Displays a QR code for the URL passed in the "url" argument, with a close button, in a
 * fixed-size centered window. The bitmap is built off the main thread and set on the image view on
 * the main thread; the subscription is held so onDestroyView can dispose it before a late result
 * reaches a destroyed view.
 */
package com.baijiayun.groupclassui.dialog

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseDialogFragment
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.zxing.ZxingUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class QRcodeDialog : BaseDialogFragment() {

    /**
     * Holds the QR generation subscription; null until onViewCreated starts one, and disposed in
     * onDestroyView.
     */
    private var qrCodeDispose: Disposable? = null


    override fun getLayout() = R.layout.bjy_group_qrcode_dialog

    override fun initView(view: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        LPRxUtils.dispose(qrCodeDispose)
    }

    override fun onStart() {
        super.onStart()

        // Taps outside the window do not close the dialog; the close icon does.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(
                DrawableBuilder().rectangle()
                    .solidColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(context!!, R.attr.base_theme_window_bg_color)
                    )
                    .cornerRadius(DisplayUtils.dip2px(context!!, 4f))
                    .build()
            )
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundleUrl = arguments?.getString("url")
        // Without a url argument no code is generated and the image stays empty, but the close
        // button still works.
        bundleUrl?.let { url ->
            val qrcodeSize = view.resources.getDimensionPixelSize(R.dimen.bjy_base_ascamera_qrcode_size)
            // Emits at most one bitmap: if generateQRCodeBitmap returns null nothing is emitted
            // and the image view is left unchanged.
            qrCodeDispose = Observable.create<Bitmap> {
                ZxingUtils.generateQRCodeBitmap(url, qrcodeSize, qrcodeSize)?.let { btmp ->
                    it.onNext(btmp)
                }

            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                requireView().findViewById<AppCompatImageView>(R.id.ivQRcode).setImageBitmap(it)
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        // imageTintList on views needs API 21, so older devices keep the icon's own colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<AppCompatImageView>(R.id.ivClose)
                .imageTintList = ColorStateList.valueOf(
                ThemeDataUtil.getColorFromThemeConfigByAttrId(
                    context,
                    R.attr.base_theme_bottom_menu_text_color
                )
            )
        }
    }

    override fun setWindowParams(attrs: WindowManager.LayoutParams) {
        super.setWindowParams(attrs)
        // Size comes from fixed dimension resources rather than the screen size.
        attrs.width =
            resources.getDimensionPixelSize(R.dimen.bjy_base_zxing_qrcode_container_width)
        attrs.height =
            resources.getDimensionPixelSize(R.dimen.bjy_base_zxing_qrcode_container_height)
        attrs.gravity = Gravity.CENTER
    }
}
