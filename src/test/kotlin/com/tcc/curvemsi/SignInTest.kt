package com.tcc.curvemsi

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tcc.curvemsi.ui.LoginActivity
import com.tcc.curvemsi.ui.ProjectSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class SignInTest : ScreenTest() {
    @Test
    fun launcherListsFiltersAndOpensSignIn() {
        val launcher = Robolectric.buildActivity(ProjectSelectionActivity::class.java).setup().get()
        val list = launcher.findViewById<RecyclerView>(R.id.rvProjects)
        eventually { assertEquals(3, list.adapter!!.itemCount) }
        launcher.findViewById<EditText>(R.id.etSearch).setText("harbor")
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        assertEquals(listOf("HC", "Harbor Commercial Hub", "PLANNING"), texts(list))
        list.getChildAt(0).performClick()
        val login = follow(launcher, LoginActivity::class.java)
        assertEquals(2L, login.projectId)
        assertEquals("Sign in for Harbor Commercial Hub", login.text(R.id.tvSubtitle))
    }
}
