/*
 * Runs fragment navigation for the main activity: it builds and commits transactions and also
 * moves back through the back stack by popping. Each transaction gets its animations first and
 * then one stack operation chosen by TransactionType, and every fragment is tagged with its class
 * name. The pops run immediately, while the transaction is still being built and before it is
 * committed, so the stack is already trimmed when the new fragment is added. manageStackChanges
 * installs a listener that marks each AbsFragment with its position, resumes the new top after a
 * pop, and reports the topmost MainFragment. The listener keeps the last observed stack size in
 * lastStackSize.
 */
package io.norvaza.startupshow.utils.objects

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.ui.fragment.base.AbsFragment.StackPosition
import io.norvaza.startupshow.ui.fragment.base.MainFragment
import io.norvaza.startupshow.ui.fragment.details.AbsDetailsFragment

import java.io.Serializable

import timber.log.Timber

object FragmentTransactionUtils {

    /**
     * Starts at -1 so that the first back-stack change can never count as a shrink.
     */
    private var lastStackSize = -1

    enum class TransactionType : Serializable {
        REPLACE,
        ADD_TO_STACK,
        ADD_IF_NEW_TOP,
        BOTTOM_IF_NEW,
        CLEAR_STACK,
        FULL_CLEAR
    }

    enum class AnimationType : Serializable {
        NONE,
        RIGHT_TO_LEFT,
        SIDE_TO_SIDE
    }

    /**
     * The animations are set before the operation, because setCustomAnimations applies only to
     * operations added after it. commit() schedules the transaction to run later rather than
     * executing it at once.
     */
    fun manageTransaction(
        fragmentManager: FragmentManager,
        containerId: Int,
        fragment: Fragment,
        transactionType: TransactionType,
        animationType: AnimationType
    ) {
        val transaction = fragmentManager.beginTransaction()
        transaction.manageAnimation(animationType)
        transaction.manageTransaction(fragmentManager, containerId, fragment, transactionType)
        transaction.commit()
    }


    /**
     * Переходим на последний добавленный в бэкстек фрагмент типа T;
     * если он уже сверху, то просто ничего не делаем
     */
    inline fun <reified T> goToSelectedBottomBarFragment(activity: MainActivity): Boolean {
        // Returns false when no fragment of type T exists. If the last fragment is already a T, it
        // returns true without changing anything. Otherwise it pops until the fragment at the
        // index equal to the back-stack count is a T, then lets onBackPressed take the final step.
        val fragmentManager = activity.supportFragmentManager
        val fragments = fragmentManager.fragments.filterIsInstance<T>()

        if (fragments.isNotEmpty()) {
            if (fragmentManager.fragments.last() !is T) {
                while (fragmentManager.fragments[fragmentManager.backStackEntryCount] !is T) {
                    fragmentManager.popBackStackImmediate()
                }

                activity.onBackPressed()
            }
            return true
        }
        return false
    }

    fun goToDetailsFragment(activity: MainActivity) {
        val fragmentManager = activity.supportFragmentManager
        // indexOfFirst gives -1 when there is no match, and any index above 2 is also turned into
        // -1. For example, index 5 becomes -1, the count never equals -1, and the loop below then
        // pops down to one entry.
        val lastDetailsFragmentIndex =
            fragmentManager.fragments.indexOfFirst { it is AbsDetailsFragment<*> }
                .takeIf { it <= 2 } ?: -1

        // Popping stops when the entry count reaches that index or drops to 1, whichever comes
        // first.
        while (fragmentManager.backStackEntryCount != lastDetailsFragmentIndex
            && fragmentManager.backStackEntryCount > 1
        ) {
            fragmentManager.popBackStackImmediate()
        }
        activity.onBackPressed()

    }

    private fun FragmentTransaction.manageTransaction(
        fragmentManager: FragmentManager,
        containerId: Int,
        fragment: Fragment,
        transactionType: TransactionType
    ) {
        when (transactionType) {
            TransactionType.FULL_CLEAR -> fullClearStack(fragmentManager)
            TransactionType.REPLACE -> replaceFragment(containerId, fragment)
            TransactionType.ADD_TO_STACK -> addToStack(containerId, fragment)
            TransactionType.ADD_IF_NEW_TOP -> addIfNewTop(fragmentManager, containerId, fragment)
            TransactionType.BOTTOM_IF_NEW -> bottomIfNew(fragmentManager, containerId, fragment)
            TransactionType.CLEAR_STACK -> clearStack(fragmentManager, containerId, fragment)
        }
    }

    private fun FragmentTransaction.replaceFragment(containerId: Int, fragment: Fragment) {
        replace(containerId, fragment, getTag(fragment))
    }

    private fun FragmentTransaction.addToStack(containerId: Int, fragment: Fragment) {
        val tag = getTag(fragment)
        add(containerId, fragment, tag)
        addToBackStack(tag)
    }

    /**
     * Compares the new fragment's tag with the name of the top back-stack entry, so a second
     * fragment of the same class is not pushed. The back stack needs at least one entry here, or
     * the index becomes -1.
     */
    private fun FragmentTransaction.addIfNewTop(
        fragmentManager: FragmentManager,
        containerId: Int,
        fragment: Fragment
    ) {
        val tag = getTag(fragment)
        if (tag !=
            fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1).name
        ) {
            add(containerId, fragment, tag)
            addToBackStack(tag)
        }
    }

    /**
     * Trims the stack to one entry. If no fragment with this class tag is left, that entry is
     * popped too and the new fragment becomes the only entry. If one is left, the transaction
     * stays empty.
     */
    private fun FragmentTransaction.bottomIfNew(
        fragmentManager: FragmentManager,
        containerId: Int,
        fragment: Fragment
    ) {
        while (fragmentManager.backStackEntryCount > 1) {
            fragmentManager.popBackStackImmediate()
        }
        val tag = getTag(fragment)
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager.popBackStackImmediate()
            replace(containerId, fragment, tag)
            addToBackStack(tag)
        }
    }

    private fun FragmentTransaction.clearStack(
        fragmentManager: FragmentManager,
        containerId: Int,
        fragment: Fragment
    ) {
        // After every entry is popped, the new fragment becomes the single back-stack entry.
        while (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate()
        }
        val tag = getTag(fragment)
        replace(containerId, fragment, tag)
        addToBackStack(tag)
    }

    /**
     * Pops everything and adds nothing, so the fragment passed to manageTransaction is ignored for
     * FULL_CLEAR.
     */
    private fun FragmentTransaction.fullClearStack(fragmentManager: FragmentManager) {
        while (fragmentManager.backStackEntryCount >= 1) {
            fragmentManager.popBackStackImmediate()
        }
    }

    /**
     * The arguments are enter, exit, popEnter and popExit. RIGHT_TO_LEFT animates only entry,
     * while SIDE_TO_SIDE also animates the fragment leaving on pop.
     */
    private fun FragmentTransaction.manageAnimation(animationType: AnimationType) {
        when (animationType) {
            AnimationType.NONE -> {}
            AnimationType.RIGHT_TO_LEFT -> {
                setCustomAnimations(R.anim.in_from_right, R.anim.none, R.anim.none, R.anim.none)
            }
            AnimationType.SIDE_TO_SIDE -> {
                setCustomAnimations(
                    R.anim.in_from_right, R.anim.none, R.anim.none, R.anim.out_from_left
                )
            }
        }
    }

    /**
     * Two instances of the same class share this tag, so the tag-based checks compare by class,
     * not by instance.
     */
    private fun getTag(fragment: Fragment) = fragment.javaClass.toString()

    /**
     * For a single fragment, lastIndex and 0 are the same index and the TOP branch is checked
     * first, so that fragment is marked TOP. A size smaller than the previous one means a pop
     * happened, which triggers resumeLastFragments. last { it is MainFragment } throws when no
     * MainFragment is in the list.
     */
    fun manageStackChanges(fragmentManager: FragmentManager, onTopFragmentChanged: (Fragment) -> Unit) {

        fragmentManager.addOnBackStackChangedListener {
            (fragmentManager.fragments.filterIsInstance<AbsFragment>()).apply {
                forEachIndexed { index, fragment ->
                    when (index) {
                        lastIndex -> fragment.stackPosition = StackPosition.TOP
                        0 -> fragment.stackPosition = StackPosition.BOTTOM
                        else -> fragment.stackPosition = StackPosition.MIDDLE
                    }
                    Timber.d("manageStackChanges ${fragment.javaClass} = ${fragment.stackPosition}")
                }

                if (size < lastStackSize) resumeLastFragments(fragmentManager)
                lastStackSize = size

                onTopFragmentChanged.invoke(last { it is MainFragment })
            }
        }
    }

    /**
     * Calls onResume directly on the last AbsFragment, then repeats the step in that fragment's
     * child manager. The recursion ends at the first level with no AbsFragment.
     */
    internal fun resumeLastFragments(fragmentManager: FragmentManager) {
        fragmentManager.fragments.filterIsInstance<AbsFragment>()
            .lastOrNull()?.apply {
                onResume()
                resumeLastFragments(childFragmentManager)
            }
    }
}
