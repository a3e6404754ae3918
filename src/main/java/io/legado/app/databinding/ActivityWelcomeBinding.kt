/*
 * Inflates activity_welcome without a parent and binds its FrameLayout root and three views by id,
 * so the welcome screen and its tests can reach them.
 */
package io.legado.app.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding
import io.legado.app.R

/** Written by hand as view binding would generate it. */
class ActivityWelcomeBinding private constructor(
    private val rootView: FrameLayout,
    val ivBook: ImageView,
    val spreadlayout: FrameLayout,
    val rlBottom: RelativeLayout
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityWelcomeBinding {
            val root = inflater.inflate(R.layout.activity_welcome, null, false) as FrameLayout
            // Each !! makes inflate throw at once if the layout lacks that id, rather than at
            // first use.
            return ActivityWelcomeBinding(root, root.findViewById(R.id.iv_book)!!,
                root.findViewById(R.id.spreadlayout)!!, root.findViewById(R.id.rl_bottom)!!)
        }
    }
}
