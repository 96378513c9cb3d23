/*
 * Launches MainActivity with the optional start property as its extra. It waits for the UI to
 * settle, prints every text in the semantics tree depth-first, and renders the window's decor view
 * into a PNG.
 */
package com.dravefen.placereminders

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way Android does (PlaceRemindersApp, then MainActivity), prints the texts on
 * its screen and writes a picture of it to target/start.png. Not part of the test run:
 * `mvn -q test -Dtest=StartApp [-Dstart=setup|status|home|edit|onboarding]`.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Without -Dstart the property is null and launchMain adds no extra, so the default start
        // screen opens.
        val scenario = launchMain(System.getProperty("start"))
        compose.waitForIdle()
        // The idle wait, one-second sleep and second idle wait give work posted after the first
        // idle time to finish before texts and pixels are read.
        Thread.sleep(1_000)
        compose.waitForIdle()
        // The unmerged tree keeps each Text as its own node, so texts merged into a parent are
        // still printed separately.
        printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality argument of 100 has no effect.
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Picture: target/start.png")
    }

    /**
     * Pre-order walk: a node's plain texts print as they are, then its editable text in brackets,
     * then each child in order.
     */
    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[${it.text}]") }
        node.children.forEach { printTexts(it) }
    }
}
