// Stand-in for FragNav's FragNavController: one stack of fragments per tab in one container;
// switching tabs detaches the shown fragment and attaches (or adds) the top of the chosen tab's
// stack.
package com.ncapdevi.fragnav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragNavController {
    private static final String KEY_TAB = "a_2.tab";
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<Stack<Fragment>> stacks = new ArrayList<>();
    private int transition;
    private int current;

    public FragNavController(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId, List<Fragment> rootFragments) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        for (int i = 0; i < rootFragments.size(); i++) {
            Fragment restored = fragmentManager.findFragmentByTag(tag(i));
            Stack<Fragment> stack = new Stack<>();
            stack.push(restored != null ? restored : rootFragments.get(i));
            stacks.add(stack);
        }
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt(KEY_TAB, 0);
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            show(transaction, getCurrentFrag());
            transaction.commit();
        }
    }

    /** Sets the transition of the fragment changes. */
    public void setTransitionMode(int transition) {
        this.transition = transition;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_TAB, current);
    }

    /** Shows the tab's stack. */
    public void switchTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = begin();
        transaction.detach(getCurrentFrag());
        current = index;
        show(transaction, getCurrentFrag());
        transaction.commit();
    }

    /** Pops the shown tab back to its root fragment. */
    public void clearStack() {
        if (getCurrentStack().size() > 1) {
            FragmentTransaction transaction = begin();
            while (getCurrentStack().size() > 1) {
                transaction.remove(getCurrentStack().pop());
            }
            show(transaction, getCurrentFrag());
            transaction.commit();
        }
    }

    /** Pops the top fragment of the shown tab. */
    public void pop() {
        FragmentTransaction transaction = begin();
        transaction.remove(getCurrentStack().pop());
        show(transaction, getCurrentFrag());
        transaction.commit();
    }

    /** The shown fragment. */
    public Fragment getCurrentFrag() {
        return getCurrentStack().peek();
    }

    /** The stack of the shown tab. */
    public Stack<Fragment> getCurrentStack() {
        return stacks.get(current);
    }

    private FragmentTransaction begin() {
        return fragmentManager.beginTransaction().setTransition(transition);
    }

    private void show(FragmentTransaction transaction, Fragment fragment) {
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            transaction.add(containerId, fragment, getCurrentStack().size() == 1 ? tag(current) : null);
        }
    }

    private static String tag(int index) {
        return "a_2.tab" + index;
    }
}
