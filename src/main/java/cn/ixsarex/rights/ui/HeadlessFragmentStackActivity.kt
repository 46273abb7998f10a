/*
 * Hosts a fragment stack inside an otherwise empty activity. The companion's start helpers put a
 * fragment class and an optional argument Bundle into the launch Intent. handleIntentForFragment
 * later reads them back, builds the fragment through its static newInstance method by reflection,
 * and pushes it onto the back stack in fragment_container. Each new Intent delivered to a running
 * instance pushes one more fragment on top. A back press goes first to the visible fragment if it
 * implements OnBackPressedListener; otherwise the stack is popped, and the activity finishes
 * instead of popping its last entry.
 */
package cn.ixsarex.rights.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.ixsarex.rights.core.ResultDispatcher
import cn.ixsarex.rights.core.utils.ViewUtils
import com.taldavo.tsa.R
import java.io.Serializable
import java.lang.reflect.Method

/**
 * 无界面Activity，创建子Fragment，用于实现Fragment堆栈功能。
 */
class HeadlessFragmentStackActivity : AppCompatActivity() {
    companion object {
        /**
         * Name of the static factory looked up by reflection; the fragment class must expose it
         * either with no parameters or with a single Bundle parameter.
         */
        private const val NAME_NEW_INSTANCE_METHOD = "newInstance"

        private val CLASS_NAME: String = HeadlessFragmentStackActivity::class.java.name

        /**
         * Both extra keys are prefixed with this class's fully qualified name to keep them apart
         * from other extras on the Intent.
         */
        private val KEY_FRAGMENT_TYPE: String = "$CLASS_NAME.FRAGMENT_TYPE"
        private val KEY_FRAGMENT_ARGS: String = "$CLASS_NAME.FRAGMENT_ARGS"

        /**
         * 启动[fragmentClass]的一个实例。
         *
         * @param fragmentArgs 需要传递的参数
         */
        fun startInstance(context: Context, fragmentClass: Serializable, fragmentArgs: Bundle?) {
            context.startActivity(buildLaunchIntent(context, fragmentClass, fragmentArgs))
        }

        fun startInstance(
            context: Context,
            fragmentClass: Serializable,
            fragmentArgs: Bundle?,
            flags: Int,
        ) {
            val intent = buildLaunchIntent(context, fragmentClass, fragmentArgs)
            // Assigning flags replaces any flags already on the Intent rather than adding to them.
            intent.flags = flags
            context.startActivity(intent)
        }

        fun startInstanceForResult(
            activity: Activity,
            fragmentClass: Serializable,
            fragmentArgs: Bundle?,
            requestCode: Int,
        ) {
            val intent = buildLaunchIntent(activity, fragmentClass, fragmentArgs)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startInstanceForResult(
            fragment: Fragment,
            fragmentClass: Serializable,
            fragmentArgs: Bundle?,
            requestCode: Int,
        ) {
            // fragment.context is nullable, which is why buildLaunchIntent accepts a Context?.
            val intent = buildLaunchIntent(fragment.context, fragmentClass, fragmentArgs)
            fragment.startActivityForResult(intent, requestCode)
        }

        private fun buildLaunchIntent(
            context: Context?,
            fragmentClass: Serializable,
            fragmentArgs: Bundle?,
        ): Intent {
            return Intent(context, HeadlessFragmentStackActivity::class.java)
                .putExtra(KEY_FRAGMENT_TYPE, fragmentClass)
                .putExtra(KEY_FRAGMENT_ARGS, fragmentArgs)
        }
    }

    interface OnBackPressedListener {
        /**
         * Activity的[AppCompatActivity.onBackPressed]事件传递给Fragment，该方法用于接收该事件的回调。
         *
         * @return `true`表示Fragment本身即完成了该事件所想要的处理；否则，可以由其他处理器继续处理。
         */
        fun onBackPressed(): Boolean
    }

    /**
     * 从[AppCompatActivity.getIntent]中提取参数用于创建子Fragment。
     */
    private fun handleIntentForFragment() {
        val intent = intent
        val fragmentClass =
            intent.getSerializableExtra(KEY_FRAGMENT_TYPE) as Class<*>
                ?: throw IllegalStateException("Intent extra must contain fragment class")

        try {
            // 尝试获取静态方法 newInstance()，若没有定义则为 null
            val newInstance: Method? = try {
                // getMethod finds only public methods, including inherited ones, and invoking with
                // a null receiver below requires the method to be static.
                fragmentClass.getMethod(NAME_NEW_INSTANCE_METHOD)
            } catch (e: NoSuchMethodException) {
                // 未定义无参 newInstance()
                null
            }

            // 依据是否传递参数选择合适的方式创建 fragment
            val args = intent.getBundleExtra(KEY_FRAGMENT_ARGS)
            val fragment: Fragment
            // The no-arg factory is used only when no arguments were sent. Otherwise, or when no
            // no-arg factory exists, the Bundle overload is called, possibly with a null Bundle;
            // for example, with args present and both overloads defined, newInstance(Bundle) is
            // chosen.
            if (args == null && newInstance != null) {
                fragment = newInstance.invoke(null) as Fragment
            } else {
                fragment =
                    fragmentClass.getMethod(NAME_NEW_INSTANCE_METHOD, Bundle::class.java)
                        .invoke(null, args) as Fragment
            }

            // 子 fragment 添加到 fragment_container，并记入堆栈
            val fm = supportFragmentManager
            fm.beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(null)
                .commit()
            // Runs the commit synchronously, so the fragment is in place when this method returns.
            fm.executePendingTransactions()
        } catch (e: Exception) {
            // Reflection and cast failures, including a missing Bundle overload, surface as an
            // unchecked RuntimeException wrapping the cause.
            throw RuntimeException(e)
        }
    }

    @LayoutRes
    protected fun getLayoutResId(): Int {
        return R.layout.activity_headless_fragment_stack
    }

    protected fun popBackStackOrFinish() {
        val fm = supportFragmentManager
        val backEntryCount = fm.backStackEntryCount

        // When backEntryCount > 1, one entry is never popped so that 'back' works.
        if (backEntryCount > 1) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        val fragmentManager = supportFragmentManager
        ResultDispatcher.dispatchResult(
            fragmentManager, requestCode, resultCode, data
        )
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        // Only the fragment currently shown in fragment_container, the top of the stack, is
        // offered the back event.
        val f = fm.findFragmentById(R.id.fragment_container)
        if (f is OnBackPressedListener) {
            if (f.onBackPressed()) {
                return
            }
        }

        // fragment 自身没有完成后退事件，由 Activity 出栈或结束。

        popBackStackOrFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ViewUtils.setKeyboardAdjustModeInMultiWindow(this)

        // 需要在创建子 fragment 前完成布局渲染，用于把子 fragment 渲染到布局的 fragment_container。
        setContentView(getLayoutResId())
        // On recreation the FragmentManager restores the fragment and its back stack, so building
        // another one from the Intent would stack a duplicate.
        if (savedInstanceState == null) {
            handleIntentForFragment()
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        ViewUtils.setKeyboardAdjustModeInMultiWindow(this)
    }

    override fun onNewIntent(newIntent: Intent?) {
        // The Intent is replaced first because handleIntentForFragment reads from getIntent(); the
        // new fragment then goes above the current ones.
        setIntent(newIntent)
        handleIntentForFragment()
    }
}
