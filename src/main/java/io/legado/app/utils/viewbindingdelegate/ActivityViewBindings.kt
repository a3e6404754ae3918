/*
 * Lazily inflates a binding on first read; mode NONE takes no lock, so read it only on the main
 * thread.
 */
package io.legado.app.utils.viewbindingdelegate

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> AppCompatActivity.viewBindingActivity(inflate: (LayoutInflater) -> T) =
    lazy(LazyThreadSafetyMode.NONE) { inflate(layoutInflater) }
