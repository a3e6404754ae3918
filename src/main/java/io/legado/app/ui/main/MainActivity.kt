/*
 * Empty activity that the welcome tests expect the splash to open.
 */
package io.legado.app.ui.main

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
