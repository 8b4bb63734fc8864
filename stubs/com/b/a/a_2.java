// Stand-in for a fragment-navigation library's controller (obfuscated a_2): one stack of fragments
// per tab in one container; switching tabs detaches the shown fragment and attaches (or adds) the
// top of the chosen tab's stack.
package com.b.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class a_2 {
    private static final String KEY_TAB = "a_2.tab";
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final List<Stack<Fragment>> stacks = new ArrayList<>();
    private int transition;
    private int current;

    public a_2(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId, List<Fragment> rootFragments) {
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
            show(transaction, c());
            transaction.commit();
        }
    }

    /** Sets the transition of the fragment changes (setTransitionMode). */
    public void a(int transition) {
        this.transition = transition;
    }

    /** (onSaveInstanceState) */
    public void a(Bundle outState) {
        outState.putInt(KEY_TAB, current);
    }

    /** Shows the tab's stack (switchTab). */
    public void b(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = begin();
        transaction.detach(c());
        current = index;
        show(transaction, c());
        transaction.commit();
    }

    /** Pops the shown tab back to its root fragment (clearStack). */
    public void b() {
        if (d().size() > 1) {
            FragmentTransaction transaction = begin();
            while (d().size() > 1) {
                transaction.remove(d().pop());
            }
            show(transaction, c());
            transaction.commit();
        }
    }

    /** Pops the top fragment of the shown tab (pop). */
    public void a() {
        FragmentTransaction transaction = begin();
        transaction.remove(d().pop());
        show(transaction, c());
        transaction.commit();
    }

    /** The shown fragment (getCurrentFrag). */
    public Fragment c() {
        return d().peek();
    }

    /** The stack of the shown tab (getCurrentStack). */
    public Stack<Fragment> d() {
        return stacks.get(current);
    }

    private FragmentTransaction begin() {
        return fragmentManager.beginTransaction().setTransition(transition);
    }

    private void show(FragmentTransaction transaction, Fragment fragment) {
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            transaction.add(containerId, fragment, d().size() == 1 ? tag(current) : null);
        }
    }

    private static String tag(int index) {
        return "a_2.tab" + index;
    }
}
