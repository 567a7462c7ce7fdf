/*
 * Performs the share itself once an action reaches the Invoked state. It loads the share data on a
 * background coroutine, then either shows a preview dialog or builds a share intent from a
 * rendered image or plain link, and starts it on the main thread. Missing data or a missing intent
 * produce a toast instead. The caller's callback receives the resulting action state when the work
 * ends.
 */
package com.pritelor.share.action.view

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.share.R
import com.pritelor.share.ShareComponent
import com.pritelor.share.action.data.ShareActionModel
import com.pritelor.share.action.domain.ShareConfig
import com.pritelor.share.feature.data.ShareDataFactory
import com.pritelor.share.feature.export.ShareExporter
import com.pritelor.share.feature.preview.SharePreviewDialogFragment
import com.pritelor.share.feature.render.ShareRenderer
import com.selbero.azimov.util.alert.AlertUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareActionTakeOverRender(
    private val context: Context,
    private val shareComponent: ShareComponent
) : ActionTakeOverRender<ShareActionModel> {

    /**
     * Config is read eagerly, while the factory, exporter and renderer are only created on the
     * first share.
     */
    private val config: ShareConfig = shareComponent.createShareConfig()

    private val dataFactory: ShareDataFactory by lazy { shareComponent.createShareDataFactory() }
    private val exporter: ShareExporter by lazy { shareComponent.createShareExporter() }
    private val renderer: ShareRenderer by lazy { shareComponent.createShareRenderer(context) }

    override fun shouldTakeOver(action: ShareActionModel): Boolean {
        return action.state == ShareActionModel.State.Invoked
    }

    override fun takeOver(activity: Activity, action: ShareActionModel, callback: (ShareActionModel) -> Unit) {
        // A new IO scope with its own Job is made per take-over and is cancelled at the end of the
        // launched block.
        val scope = CoroutineScope(Dispatchers.IO + Job())
        scope.launch {
            // Runs on the IO dispatcher, so data loading stays off the main thread.
            val data = dataFactory.getShareData(action.identifier)
            if (data == null) {
                withContext(Dispatchers.Main) {
                    AlertUtil.createToast().setMessageResource(R.string.share_data_unavailable).show()
                }
                // The action is reported as Empty after the toast, and the callback runs on the IO
                // thread.
                callback(action.copy(state = ShareActionModel.State.Empty))
            } else {
                // The preview dialog needs a FragmentActivity's fragment manager and requires both
                // the preview and image flags to be on.
                if (activity is FragmentActivity && config.isPreviewEnabled() && config.isImageWithTextEnabled()) {
                    withContext(Dispatchers.Main) {
                        SharePreviewDialogFragment.show(
                            activity.supportFragmentManager,
                            data
                        )
                    }
                } else {
                    // With images enabled, the rendered image is shared; otherwise the data's link
                    // is passed as the media.
                    val media = if (config.isImageWithTextEnabled()) renderer.render(data) else data.link
                    val intent = exporter.createIntent(data, media)
                    withContext(Dispatchers.Main) {
                        if (intent != null) {
                            activity.startActivity(intent)
                        } else {
                            AlertUtil.createToast().setMessageResource(R.string.share_unavailable).show()
                        }
                    }
                }
                // Reached for both preview and direct share, passing the action back with its
                // state unchanged.
                callback(action)
            }
            scope.cancel()
        }
    }
}
