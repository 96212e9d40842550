/*
 * Runs the sign-in screen for a chosen project: it checks the account and password, calls
 * MsiApi.login through the inherited request helper, saves the returned session and opens a screen
 * based on the role. A global layout listener watches the visible window frame. Each time keyboard
 * visibility changes, it switches between a compact layout and the normal one. A touch listener on
 * the password field toggles masking when the trailing eye icon is tapped. Both login buttons call
 * signIn, which disables them while a request runs and enables them again on failure.
 */
package com.tcc.curvemsi.ui

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tcc.curvemsi.R
import com.tcc.curvemsi.data.ApiException
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Role
import com.tcc.curvemsi.data.Session

class LoginActivity : ApiActivity() {
    /**
     * True while the password shows as plain text; it starts false, and only the eye-icon touch
     * flips it.
     */
    private var visible = false
    private lateinit var password: EditText
    private lateinit var accountLogin: EditText
    private lateinit var login: TextView
    private lateinit var keyboardLogin: TextView
    private lateinit var terms: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        password = findViewById(R.id.etPassword); accountLogin = findViewById(R.id.etEmail)
        login = findViewById(R.id.btnLogin); keyboardLogin = findViewById(R.id.btnLoginKeyboard); terms = findViewById(R.id.tvTerms)
        keyboardLogin.setOnClickListener { signIn() }
        val root = findViewById<View>(R.id.loginRoot); val scroll = findViewById<View>(R.id.scrollView)
        val logo = findViewById<View>(R.id.ivLogo); val card = findViewById<View>(R.id.loginCard)
        val welcome = findViewById<TextView>(R.id.tvWelcome); val secure = findViewById<View>(R.id.tvSecureLogin)
        // The layout's own padding and card margin are captured once, before any change, so the
        // normal state can restore them exactly.
        val normalTopPadding = scroll.paddingTop
        val normalBottomPadding = scroll.paddingBottom
        val normalCardMargin = (card.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        // Starts null so the first layout pass always applies one of the two states.
        var previousKeyboardVisible: Boolean? = null

        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visibleFrame = Rect()
            root.getWindowVisibleDisplayFrame(visibleFrame)
            // The soft keyboard is assumed shown when it hides more than 160dp of the screen
            val keyboardVisible = resources.displayMetrics.heightPixels - visibleFrame.bottom > 160 * resources.displayMetrics.density
            // Runs only when the state flips, for example at density 2 when more than 320px is
            // hidden; setPadding and layoutParams each request a new layout, which fires this
            // listener again.
            if (previousKeyboardVisible != keyboardVisible) {
                previousKeyboardVisible = keyboardVisible
                keyboardLogin.visibility = if (keyboardVisible) View.VISIBLE else View.GONE
                terms.visibility = if (keyboardVisible) View.GONE else View.VISIBLE
                logo.visibility = if (keyboardVisible) View.GONE else View.VISIBLE
                welcome.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(if (keyboardVisible) R.dimen.type_title else R.dimen.type_display))
                secure.visibility = if (keyboardVisible) View.GONE else View.VISIBLE
                login.visibility = if (keyboardVisible) View.GONE else View.VISIBLE
                // In the compact state the padding is fixed at 56dp top and 16dp bottom, for
                // example 168px and 48px at density 3.
                scroll.setPadding(scroll.paddingLeft, if (keyboardVisible) (56 * resources.displayMetrics.density).toInt() else normalTopPadding, scroll.paddingRight, if (keyboardVisible) (16 * resources.displayMetrics.density).toInt() else normalBottomPadding)
                card.layoutParams = (card.layoutParams as ViewGroup.MarginLayoutParams).apply { topMargin = if (keyboardVisible) 0 else normalCardMargin }
            }
        }

        findViewById<View>(R.id.btnBack).setOnClickListener {
            startActivity(Intent(this, ProjectSelectionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); finish()
        }
        // Falls back to generic wording when the launching intent carries no project name.
        findViewById<TextView>(R.id.tvSubtitle).text = "Sign in for ${intent.getStringExtra("project_name") ?: "your selected project"}"
        findViewById<View>(R.id.tvForgotPassword).setOnClickListener {
            AlertDialog.Builder(this).setTitle("Password assistance")
                .setMessage("Please contact your administrator to reset your password.")
                .setPositiveButton("OK", null).show()
        }
        password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) { if (login.isEnabled) signIn(); true } else false
        }
        // Returns false for every other touch, so ordinary cursor placement and typing still work.
        password.setOnTouchListener { view, event ->
            val eye = password.compoundDrawablesRelative[2]
            // The end drawable is index 2. A release counts as an icon tap when it lands within
            // the icon's width plus 16dp of slack from the end padding; with width 900, paddingEnd
            // 40, icon 60 and density 2, that means x >= 768.
            if (event.action == MotionEvent.ACTION_UP && eye != null &&
                event.x >= password.width - password.paddingEnd - eye.bounds.width() - 16 * resources.displayMetrics.density) {
                visible = !visible
                password.inputType = InputType.TYPE_CLASS_TEXT or if (visible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
                password.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_lock_outline, 0, if (visible) R.drawable.ic_eye else R.drawable.ic_eye_off, 0)
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                password.setSelection(password.text.length)
                // performClick keeps the touch handling visible to accessibility services.
                view.performClick(); true
            } else false
        }
        login.setOnClickListener { signIn() }
    }

    private fun signIn() {
        // projectId comes from ApiActivity; a value of zero or below means no project is selected.
        if (projectId <= 0) {
            AlertDialog.Builder(this).setMessage("Please select a project before signing in.")
                .setPositiveButton("Select project") { _, _ -> startActivity(Intent(this, ProjectSelectionActivity::class.java)); finish() }
                .show()
            return
        }
        // The trimmed account must be 1 to 150 characters.
        val account = accountLogin.text.toString().trim(); if (account.isBlank() || account.length > 150) {
            accountLogin.error = "Enter your username or email"; return
        }
        if (password.text.isBlank()) { password.error = "Enter your password"; return }
        login.isEnabled = false; keyboardLogin.isEnabled = false; login.text = "Signing in…"; keyboardLogin.text = "Signing in…"
        // Any earlier session is dropped first, so a failed attempt leaves none saved.
        Session.clear()
        // The text is copied now because the request lambda runs later and the field is cleared on
        // success.
        val secret = password.text.toString()
        request(
            false,
            { MsiApi.login(account, secret, projectId) },
            { session ->
                Session.save(session); password.text.clear()
                // STAFF goes to the staff workspace; every other role goes to the project
                // overview.
                navigate(if (session.role == Role.STAFF) StaffWorkspaceActivity::class.java else ProjectOverviewActivity::class.java); finish()
            },
            { error ->
                login.isEnabled = true; keyboardLogin.isEnabled = true; login.text = "Login"; keyboardLogin.text = "Login"
                // Only an ApiException with status 403 gets the "Access denied" title.
                AlertDialog.Builder(this).setTitle(if (error is ApiException && error.status == 403) "Access denied" else "Sign-in failed")
                    .setMessage(errorMessage(error)).setPositiveButton("OK", null).show()
            }
        )
    }
}
