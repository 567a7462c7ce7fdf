/*
 * Shows a bottom sheet that reads ShareData from its arguments, renders it into share content off
 * the main thread and has the exporter turn that content into a share intent. The view then either
 * previews a bitmap behind a share button or starts the intent at once. A missing argument, null
 * content or null intent stops the flow with an error toast.
 */
package com.pritelor.share.feature.preview

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.coroutineScope
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.share.R
import com.pritelor.share.ShareComponent
import com.pritelor.share.feature.data.ShareData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selbero.azimov.util.alert.AlertUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SharePreviewDialogFragment: BottomSheetDialogFragment() {
    companion object {
        /**
         * Show the share preview dialog with the specified [shareData].
         *
         * @param fragmentManager the fragment manager to show the dialog
         * @param shareData the share data to preview
         */
        fun show(fragmentManager: FragmentManager, shareData: ShareData) {
            SharePreviewDialogFragment().apply {
                arguments = Bundle().apply {
                    // This key must match the one read back in onViewCreated, or the dialog finds
                    // no data and only shows the error toast.
                    putParcelable("share_data", shareData)
                }
            }.show(fragmentManager, "share_data_preview")
        }
    }

    /**
     * Lazy, so the component is looked up on first use inside the coroutine rather than at
     * construction.
     */
    private val exporter by lazy {
        Product.getInstance().getAppComponent(ShareComponent::class)
            .createShareExporter()
    }

    /**
     * Lazy because requireContext throws until the fragment is attached; its first access happens
     * during onViewCreated's coroutine.
     */
    private val renderer by lazy {
        Product.getInstance().getAppComponent(ShareComponent::class)
            .createShareRenderer(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_share_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rendering and exporting run on the IO dispatcher; the lifecycle scope cancels this work
        // when the fragment's lifecycle is destroyed.
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            val shareData = arguments?.getParcelable<ShareData>("share_data")
            if (shareData == null) {
                showErrorAlert(view)
                return@launch
            }

            val content = renderer.render(shareData)
            if (content == null) {
                showErrorAlert(view)
                return@launch
            }

            val intent = exporter.createIntent(shareData, content)
            if (intent == null) {
                showErrorAlert(view)
                return@launch
            }

            // Views and startActivity are touched only after switching back to the main thread.
            withContext(Dispatchers.Main) {
                // a bitmap is previewed before sharing, other content is shared right away
                if (content is Bitmap) {
                    // Reads the fragment's current view, which is null if it was destroyed
                    // meanwhile, so nothing is bound then.
                    this@SharePreviewDialogFragment.view?.apply {
                        findViewById<ImageView>(R.id.share_preview_image)?.setImageBitmap(content)
                        findViewById<Button>(R.id.share_preview_button)?.setOnClickListener {
                            startActivity(intent)
                            dismiss()
                        }
                    }
                } else {
                    startActivity(intent)
                    dismiss()
                }
            }
        }
    }

    private fun showErrorAlert(view: View) {
        // Posting moves the toast onto the main thread, since every caller runs on the IO
        // dispatcher.
        view.post {
            AlertUtil.createToastForContext(view.context)
                .setMessageResource(R.string.share_error)
                .show()
        }
    }
}
