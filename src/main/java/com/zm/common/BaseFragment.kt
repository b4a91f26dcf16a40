/*
 * Serves as a base for screens that open one another. Each fragment listens to its parent
 * manager's back stack from onCreate until onDestroy. It reports its first resume once. Its Router
 * builds ARouter routes as fragments and stacks them over itself, or pops the top one.
 */
package com.zm.common

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.launcher.ARouter

open class BaseFragment : Fragment(), FragmentManager.OnBackStackChangedListener {
    /**
     * Stays true until the first onResume, so returning from a pushed screen does not report
     * again.
     */
    private var firstVisible = true

    val router = Router()

    /** Called once, when the fragment is first resumed. */
    open fun onFragmentFirstVisible() {}

    override fun onBackStackChanged() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentFragmentManager.addOnBackStackChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (firstVisible) {
            firstVisible = false
            onFragmentFirstVisible()
        }
    }

    override fun onDestroy() {
        parentFragmentManager.removeOnBackStackChangedListener(this)
        super.onDestroy()
    }

    inner class Router {
        /** Shows the route's fragment over this one, in the same container, on the back stack. */
        fun push(path: String) {
            val fragment = ARouter.getInstance().build(path).navigation() as Fragment
            parentFragmentManager.beginTransaction()
                .add(id, fragment)
                .addToBackStack(path)
                .commit()
        }

        fun back() {
            parentFragmentManager.popBackStack()
        }
    }
}
