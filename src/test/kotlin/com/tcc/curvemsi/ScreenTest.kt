package com.tcc.curvemsi

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.stubs.MsiBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Screens driven as a user drives them, against the backend stand-in (or the one msi.base.url names). */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    private var backend: MsiBackend? = null

    @Before
    fun startBackend() {
        if (external == null) System.setProperty("msi.base.url", MsiBackend().start().also { backend = it }.url)
    }

    @After
    fun stopBackend() {
        backend?.stop()
        if (external == null) System.clearProperty("msi.base.url")
    }

    /** Signs in through the app's own API and session, as LoginActivity does. */
    fun signIn(account: String, password: String, projectId: Long = 1) {
        Session.save(MsiApi.login(account, password, projectId))
    }

    fun admin(projectId: Long = 1) = signIn("admin@curvemsi.example", "Admin@123", projectId)
    fun client(projectId: Long = 1) = signIn("client@curvemsi.example", "Client@123", projectId)
    fun staff() = signIn("staff@curvemsi.example", "Staff@123")

    fun <T : Activity> open(screen: Class<T>, projectId: Long = 1, activityId: Long = 0): T =
        open(screen, Intent(RuntimeEnvironment.getApplication(), screen).putExtra("project_id", projectId)
            .putExtra("project_name", "Skyline Residency").putExtra("activity_id", activityId))

    private val screens = mutableMapOf<Activity, ActivityController<*>>()

    fun <T : Activity> open(screen: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(screen, intent).setup().also { screens[it.get()] = it }.get()

    /** Brings the screen back to the front, as when the user returns to it. */
    fun Activity.comeBack() {
        screens.getValue(this).pause().resume()
    }

    /** Opens the screen that from started last, checking that it is the expected one. */
    fun <T : Activity> follow(from: Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return open(screen, intent)
    }

    /** Retries check, letting background calls finish and their callbacks run, for up to ten seconds. */
    fun <T> eventually(check: () -> T): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            try {
                return check()
            } catch (failure: Throwable) {
                if (System.currentTimeMillis() > end) throw failure
                Thread.sleep(20)
            }
        }
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) {
        assert(findViewById<View>(id).performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Every text shown under root, depth first. */
    fun texts(root: View): List<String> = all(root, TextView::class.java).map { it.text.toString() }

    fun Activity.shown(): List<String> = texts(window.decorView)

    /** The first view under root whose text or content description is label. */
    fun find(root: View, label: String): View? = when {
        root.contentDescription == label || (root is TextView && root.text.toString() == label) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), label) }
        else -> null
    }

    /** Taps the view labelled label, or the nearest of its parents that takes taps. */
    fun tap(root: View, label: String) {
        val view = requireNotNull(find(root, label)) { "no $label in ${texts(root)}" }
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun Activity.tap(label: String) = tap(window.decorView, label)

    /** Lays list out tall enough for every row, and gives its rows. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun <T : View> all(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { all(root.getChildAt(it), type) }
        else -> emptyList()
    }

    fun Dialog.edits(): List<EditText> = all(window!!.decorView, EditText::class.java)

    fun Dialog.tap(label: String) = tap(window!!.decorView, label)

    /** Taps the latest popup menu's item titled title. */
    fun menu(title: String) {
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title.toString() == title }
        item.javaClass.getMethod("invoke").invoke(item)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun pickDate(year: Int, month: Int, day: Int) {
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month - 1, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun save(form: AlertDialog = dialog()) {
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun dialogMessage(): String = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    companion object {
        private val external: String? = System.getProperty("msi.base.url")

        init {
            // Android's HttpURLConnection takes PATCH, which the app sends; the JDK's, which serves
            // it under Robolectric, does not: let it, in place of TRACE, which nothing sends.
            val methods = java.net.HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }.get(null) as Array<*>
            if ("PATCH" !in methods) java.lang.reflect.Array.set(methods, methods.indexOf("TRACE"), "PATCH")
        }
    }
}
