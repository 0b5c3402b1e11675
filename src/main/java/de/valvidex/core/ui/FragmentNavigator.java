package de.valvidex.core.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.valvidex.render.ResourceIds;

/**
 * Fragments are tagged with their class's simple name. At most one instance per class is tracked,
 * and classes sharing a simple name collide.
 */
public final class FragmentNavigator {

    /**
     * Shows a fragment in the given container, reusing an existing instance with the same tag.
     * Can specify entry and exit animation.
     *
     * @param pActivity
     *         the activity
     * @param pContainerId
     *         id of the container to place the fragment into
     * @param pFragment
     *         the fragment
     * @param pOptArgs
     *         optional page arguments
     * @param pBackAnim
     *         optional entry animation resource id
     * @param pExitAnim
     *         optional exit animation resource id
     */
    public static final void replaceFragment(BaseActivity pActivity, int pContainerId,
                                             Class<? extends Fragment> pFragment, Bundle pOptArgs,
                                             int pBackAnim, int pExitAnim) {

        FragmentManager fragmentManager = pActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String tag = pFragment.getSimpleName();

        // A screen added but not yet executed must be found by its tag; a destroyed manager drops the add as before.
        if (!fragmentManager.isDestroyed()) fragmentManager.executePendingTransactions();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {

            // Animations apply only when both ids are positive; showFragment passes 0 for both to
            // get none.
            if (pBackAnim > 0 && pExitAnim > 0) {

                fragmentTransaction.setCustomAnimations(pBackAnim, pExitAnim);
            }

            try {

                // The class needs a public no-argument constructor; any failure here is rethrown
                // as a RuntimeException.
                fragment = pFragment.newInstance();
                if (pOptArgs != null) {

                    fragment.setArguments(pOptArgs);
                }

                // The back stack entry is named by the same tag.
                fragmentTransaction.add(pContainerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
            }
            catch (Throwable pThrowable) {

                throw new RuntimeException(pThrowable);
            }
        }
        else {

            // Arguments are replaced in place. A fragment created without a Bundle ignores
            // pOptArgs, and a null pOptArgs clears the existing ones.
            if (pOptArgs != null) {

                if (fragment.getArguments() != null) {

                    fragment.getArguments().clear();
                    fragment.getArguments().putAll(pOptArgs);

                }
            }
            else {

                if (fragment.getArguments() != null) {
                    fragment.getArguments().clear();
                }

            }

            fragmentTransaction.remove(fragment).setTransition(FragmentTransaction.TRANSIT_NONE).commitNowAllowingStateLoss();

            if (pBackAnim > 0 && pExitAnim > 0) {

                fragmentTransaction.setCustomAnimations(pBackAnim, pExitAnim);
            }
            fragmentTransaction.add(
                    pContainerId, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
        }
    }

    /**
     * Removes a fragment / page.
     *
     * @param pActivity
     *         the activity
     * @param pFragment
     *         the fragment
     */
    public static final void removeFragment(BaseActivity pActivity,
                                            Class<? extends Fragment> pFragment) {

        String tag = pFragment.getSimpleName();
        FragmentManager fragmentManager = pActivity.getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // Does nothing when no fragment with this tag is present.
        if (fragment != null) {

            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Find fragment.
     *
     * @param <T>
     *         the generic type
     * @param pActivity
     *         the activity
     * @param pFragment
     *         the fragment
     *
     * @return the page
     */
    public static final <T extends Fragment> T findFragment(BaseActivity pActivity,
                                                            Class<? extends Fragment> pFragment) {

        // Unchecked cast: T must match pFragment or the caller gets a ClassCastException. Returns
        // null when nothing is found.
        return (T)pActivity.getSupportFragmentManager().findFragmentByTag(pFragment.getSimpleName());
    }

    /**
     * Display a page. Shortcut for the full method.
     *
     * @param pActivity
     *         the activity
     * @param pFragment
     *         the fragment
     * @param pArgs
     *         the args
     */
    public static final void showFragment(BaseActivity pActivity,
                                          Class<? extends Fragment> pFragment,
                                          Bundle pArgs) {

        showFragmentAt(pActivity, pFragment, pArgs, 0, 0);
    }

    /**
     * Display a page in the default container. Can specify entry and exit animation.
     *
     * @param pActivity
     *         the activity
     * @param pFragment
     *         the fragment
     * @param pArgs
     *         the args
     * @param pBackAnim
     *         the entry anim
     * @param pExitAnim
     *         the exit anim
     */
    public static final void showFragmentAt(BaseActivity pActivity,
                                            Class<? extends Fragment> pFragment,
                                            Bundle pArgs,
                                            int pBackAnim,
                                            int pExitAnim) {
        replaceFragment(pActivity, ResourceIds.fragmentContainer, pFragment, pArgs, pBackAnim, pExitAnim);
    }
}
