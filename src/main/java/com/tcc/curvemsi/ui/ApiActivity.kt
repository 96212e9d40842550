/*
 * Base of every screen that works with the backend: it reads the chosen project from the launching
 * intent, checks the session before a screen loads, carries the project along to the next screen,
 * and runs backend calls off the main thread with their callbacks on it.
 */
package com.tcc.curvemsi.ui

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.button.MaterialButton
import com.tcc.curvemsi.data.ApiException
import com.tcc.curvemsi.data.Role
import com.tcc.curvemsi.data.Session
import java.io.IOException

open class ApiActivity : AppCompatActivity() {
    val projectId: Long get() = intent.getLongExtra("project_id", 0L)
    val apiPath: String get() = "/api/projects/$projectId"

    // False after sending the user on: to project selection, to sign-in, or to an access message.
    fun requireProject(): Boolean {
        val session = Session.current
        when {
            projectId <= 0 -> { startActivity(Intent(this, ProjectSelectionActivity::class.java)); finish() }
            session == null -> signIn()
            !session.allowsProject(projectId) || session.role == Role.STAFF ->
                state("Access denied. This account does not have permission for this project.", null)
            else -> return true
        }
        return false
    }

    fun requireAdmin(): Boolean {
        if (!requireProject()) return false
        if (Session.isAdmin) return true
        state("Access denied. Only an administrator can do this.", null)
        return false
    }

    fun projectIntent(screen: Class<*>): Intent = Intent(this, screen)
        .putExtra("project_id", projectId).putExtra("project_name", intent.getStringExtra("project_name"))

    fun navigate(screen: Class<*>, activityId: Long = 0L) {
        startActivity(projectIntent(screen).putExtra("activity_id", activityId))
    }

    fun logout() {
        Session.clear()
        startActivity(Intent(this, ProjectSelectionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    // Runs block off the main thread and one callback on it; busy shows a progress ring meanwhile.
    fun <T> request(busy: Boolean, block: () -> T, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        val content = findViewById<ViewGroup>(android.R.id.content)
        val progress = if (busy) ProgressBar(this).also { content.addView(it, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)) } else null
        Thread {
            val result = runCatching(block)
            runOnUiThread {
                progress?.let(content::removeView)
                result.fold(onSuccess, onError)
            }
        }.start()
    }

    fun <T> load(block: () -> T, onSuccess: (T) -> Unit) = request(true, block, onSuccess, ::showError)

    fun <T> mutate(block: () -> T, onSuccess: (T) -> Unit) = load(block, onSuccess)

    private fun showError(error: Throwable) {
        AlertDialog.Builder(this).setMessage(errorMessage(error)).setPositiveButton("OK", null).show()
    }

    fun errorMessage(error: Throwable): String = when (error) {
        is ApiException -> error.message.orEmpty()
        is IOException -> "Could not reach the server. Check your connection and try again."
        else -> "Something went wrong. Please try again."
    }

    // Shows message in place of the screen; retry, when given, brings the screen back and runs.
    fun state(message: String, retry: (() -> Unit)?) {
        val content = findViewById<ViewGroup>(android.R.id.content)
        val screen = (0 until content.childCount).map { content.getChildAt(it) }
        screen.forEach { it.visibility = View.GONE }
        val ui = ProjectScreenUi(this)
        val shown = ui.column().apply {
            gravity = Gravity.CENTER
            setPadding(ui.dp(24), ui.dp(24), ui.dp(24), ui.dp(24))
            addView(ui.text(message, 16f, ui.muted).apply { gravity = Gravity.CENTER })
        }
        if (retry != null) shown.addView(MaterialButton(this).apply {
            text = "Retry"
            setOnClickListener { content.removeView(shown); screen.forEach { it.visibility = View.VISIBLE }; retry() }
        })
        content.addView(shown)
    }

    // Pads view by the system bars, so edge-to-edge content stays clear of them.
    fun insets(view: View, bottom: Boolean = true) {
        val left = view.paddingLeft; val top = view.paddingTop; val right = view.paddingRight; val bottomPadding = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { target, windowInsets ->
            val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            target.setPadding(left + bars.left, top + bars.top, right + bars.right, bottomPadding + if (bottom) bars.bottom else 0)
            windowInsets
        }
    }
}

// Sends the user to sign in for the same project. An extension, since LoginActivity has its own
// private signIn, which it calls in its place.
fun ApiActivity.signIn() {
    startActivity(projectIntent(LoginActivity::class.java)); finish()
}
