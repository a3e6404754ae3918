/*
 * Empty activity; the welcome test expects it to be started when defaultToRead is set.
 */
package io.legado.app.ui.book.read

import androidx.appcompat.app.AppCompatActivity

class ReadBookActivity : AppCompatActivity()
