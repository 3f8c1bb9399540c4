/*
 * Keeps a static back stack of fragments so screens inside R.id.container can be navigated forward
 * and back. loadFragment pushes the source onto the head of the list and shows the target; back
 * takes the newest source off the head and shows it in place of the current fragment. Both fields
 * are shared statics, so clear drops the history but leaves the current fragment as it is.
 */
package com.yc.parkcharge2.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.yc.parkcharge2.R;

import java.util.LinkedList;

/**
 * 用于管理fragment 的跳转
 */
public class FragmentManagerUtil {

    //源fragment（跳转来自于哪个fragment）
    private static LinkedList<Fragment> sourceFrags = new LinkedList<>();

    //当前哪个fragment
    private static Fragment curFragment = null;

    /**
     * 从fragment跳转到目标fragment
     */
    public static void loadFragment(Fragment sourceFrag, Fragment targetFrag) {
        sourceFrags.push(sourceFrag);
        curFragment = targetFrag;
        // The transaction comes from the source's fragment manager, so the source must still be
        // attached.
        FragmentTransaction tran = sourceFrag.getFragmentManager().beginTransaction();
        tran.replace(R.id.container, targetFrag).commit();
    }

    /**
     * 返回之前的fragment
     */
    public static void back() {
        // poll takes from the same end push adds to: after A→B→C, back shows B, then A. With an
        // empty list it returns null and nothing changes.
        Fragment target = sourceFrags.poll();
        if (target != null && curFragment != null) {
            curFragment.getFragmentManager().beginTransaction().replace(R.id.container, target).commit();
            // The fragment being left is not pushed, so going back cannot be reversed.
            curFragment = target;
        }
    }

    public static void clear() {
        sourceFrags.clear();
    }

    public static Fragment getCurFragment() {
        return curFragment;
    }

    public static void setCurFragment(Fragment curFragment) {
        FragmentManagerUtil.curFragment = curFragment;
    }
}
