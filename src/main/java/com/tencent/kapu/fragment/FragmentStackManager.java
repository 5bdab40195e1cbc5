/*
 * Keeps the CmFragment pages of one FragmentActivity as a stack and drives FragmentManager
 * transactions for opening, popping and back handling. fragmentInfoStack holds the back order,
 * allFragmentInfos holds every info whose fragment is still added (including hidden singleton
 * pages), and recycleFragmentInfos maps a singletonPagePath to a popped singleton kept for reuse;
 * these three must change together. openFromIntent reads a CmShowFragmentInfo from the activity
 * intent and either reshows an existing fragment or creates one, while popFragments and
 * interceptBackEvent take pages off the top. After a change currentFragmentInfo moves,
 * checkOrRotateScreen compares orientations, and Unity hosting is restored or released through
 * UnityHost.
 */
package com.tencent.kapu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.weex.JsonConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 管理fragment栈的类
 */
public class FragmentStackManager {
    /**
     * Weak so a destroyed activity is not retained; most entry points re-read it and return early
     * when it is null.
     */
    public WeakReference<FragmentActivity> activityRef;
    /**
     * Back stack in display order; the last element is the top page, and pops always remove from
     * the end.
     */
    private List<CmShowFragmentInfo> fragmentInfoStack;
    /**
     * Every info whose fragment is still added to the manager, in opening order; it can hold
     * hidden singleton pages that are no longer on fragmentInfoStack, and reuseFragment compares
     * it position by position with the stack.
     */
    private List<CmShowFragmentInfo> allFragmentInfos;
    /**
     * Popped singleton pages keyed by their singletonPagePath bundle value; one per path, since
     * popFragments removes the older parked fragment before storing a new one.
     */
    private Map<String, CmShowFragmentInfo> recycleFragmentInfos;

    /**
     * 当前的fragment info
     */
    private CmShowFragmentInfo currentFragmentInfo;


    /**
     * All three collections start empty and currentFragmentInfo stays null until the first page
     * opens.
     */
    public FragmentStackManager(FragmentActivity activity) {
        activityRef = new WeakReference<FragmentActivity>(activity);
        fragmentInfoStack = new ArrayList<>();
        recycleFragmentInfos = new HashMap<>();
        allFragmentInfos = new ArrayList<>();
    }

    /**
     * 初始化 fragment
     */
    private void initFragment(CmShowFragmentInfo finfo) {
        // Instantiates fragmentClass reflectively, so it needs an accessible no-argument
        // constructor; any failure is only logged and leaves finfo.fragment as it was, which
        // openFromIntent checks for null afterwards.
        if (finfo != null && finfo.fragmentClass != null) {
            try {
                Logger.info("cmshow_fragmentActivityLauncher", 1, "initFragment");
                finfo.fragment = finfo.fragmentClass.newInstance();
                // Weex pages get a performanceStart timestamp in their arguments, a Bundle being
                // created when none was passed; other types receive arguments only when data
                // exists.
                if (finfo.fragment instanceof WeexPageFragment) {
                    if (finfo.data != null) {
                        finfo.data.putLong("performanceStart", System.currentTimeMillis());
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("performanceStart", System.currentTimeMillis());
                        finfo.data = bundle;
                    }
                }
                if (finfo.data != null) {
                    finfo.fragment.setArguments(finfo.data);
                }
                if (Logger.isDebugEnabled()) {
                    Logger.info("cmshow_fragmentActivityLauncher", 2, "initFragment fragmentInfo:" + finfo);
                }
            } catch (Exception e) {
                Logger.error("cmshow_fragmentActivityLauncher", 1, "initFragment failed" + e);
            }
        }

    }

    /**
     * 检测intent， 打开新页面
     *
     * 需要结合清空当前页面的逻辑，其中fragment几种情况
     * 1.保持当前页面，在上面打开新页面
     * 2.清空当前页面，在上面打开新页面，通过 clearTop 控制
     * 3.打开新的页面，清空之前的页面，通过 clearAll
     */
    public void openFromIntent() {
        Logger.info("cmshow_fragmentActivityLauncher", 1, "checkOpenFragment");
        Activity activity = activityRef.get();
        if (activity == null) {
            Logger.error("cmshow_fragmentActivityLauncher", 1, "checkOpenFragment activity is null");
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            Logger.error("cmshow_fragmentActivityLauncher", 1, "checkOpenFragment intent is null");
            return;
        }
        // The info is cleared from the intent right after reading, so calling openFromIntent again
        // on the same intent finds nothing and returns early.
        CmShowFragmentInfo fragmentInfo = intent.getParcelableExtra("key_CmShowFragmentInfo");
        intent.putExtra("key_CmShowFragmentInfo", (Parcelable) null);
        // The tag is needed because existing fragments are found by it, and fragmentClass is
        // needed to create a new one.
        if (fragmentInfo == null || TextUtils.isEmpty(fragmentInfo.fragmentTag) || fragmentInfo.fragmentClass == null) {
            Logger.error("cmshow_fragmentActivityLauncher", 1, "checkOpenFragment fragmentInfo is null");
            return;
        }
        if (Logger.isDebugEnabled()) {
            Logger.info("cmshow_fragmentActivityLauncher", 2, "checkOpenFragment fragmentInfo:" + fragmentInfo);
        }
        // clearAll removes every page, clearTop pops pages above a target, and clear_top_is_new
        // forces a new instance even when the tag already exists; all default to false.
        boolean isClearAll = intent.getBooleanExtra("extra_key_clear_all", false);
        boolean isClearTop = intent.getBooleanExtra("extra_key_clear_top", false);
        boolean isClearTopIgnoreNew = intent.getBooleanExtra("extra_key_clear_top_is_new", false);
        String specificTopFragmentTag = intent.getStringExtra("extra_key_clear_top_from_specific_fragment_tag");
        int animIn = intent.getIntExtra("extra_key_anim_in", 0);
        int animOut = intent.getIntExtra("extra_key_anim_out", 0);
        // hasAnim depends on the key being present, not its value: an explicit anim-in of 0
        // disables animation entirely, while a missing key selects the default
        // to_right_in/to_left_out slide.
        boolean hasAnim = false;
        if (intent.getExtras().containsKey("extra_key_anim_in")) {
            hasAnim = true;
        }
        if (Logger.isDebugEnabled()) {
            Logger.info("cmshow_fragmentActivityLauncher", 2, "checkOpenFragment clearAll:" + isClearAll + " clearTop:" + isClearTop);
        }
        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A fragment already registered under the same tag is the candidate to reshow; when none
        // exists, a parked singleton may still be reused.
        Fragment targetFragment = fragmentManager.findFragmentByTag(fragmentInfo.fragmentTag);
        // Captured before any change so checkOrRotateScreen can compare the orientation before and
        // after.
        CmShowFragmentInfo oldFragmentInfo = currentFragmentInfo;

        if (Logger.isDebugEnabled()) {
            Logger.info("cmshow_fragmentActivityLauncher", 2, "checkOpenFragment fragment:" + targetFragment);
        }

        boolean reused = false;
        // Reuse is only tried when the caller did not ask for a fresh page through clearAll or
        // clear_top_is_new.
        if (!isClearAll && !isClearTopIgnoreNew) {
            if (targetFragment == null) {
                // try reuse Fragment, using Single mode
                CmShowFragmentInfo reuseFragmentInfo = reuseFragment(fragmentInfo, fragmentTransaction);
                if (reuseFragmentInfo != null) {
                    targetFragment = reuseFragmentInfo.fragment;
                    reused = true;
                    Logger.info("cmshow_fragmentActivityLauncher", 1,"checkOpenFragment reuse fragmentInfo:" + reuseFragmentInfo);
                }
            } else {
                // in stack, determine by SingletonPagePath
                String singletonPagePath = null;
                if (fragmentInfo.data != null) {
                    singletonPagePath = fragmentInfo.data.getString("singletonPagePath");
                }
                // The tag already exists; a recycled entry with the same singletonPagePath is
                // dropped from the recycle map and allFragmentInfos so it is neither reused again
                // nor removed by a later clear, and the found fragment is reshown.
                if (!TextUtils.isEmpty(singletonPagePath) && recycleFragmentInfos.containsKey(singletonPagePath)) {
                    reused = true;
                    CmShowFragmentInfo cmShowFragmentInfo = recycleFragmentInfos.get(singletonPagePath);
                    recycleFragmentInfos.remove(singletonPagePath);
                    allFragmentInfos.remove(cmShowFragmentInfo);
                    Logger.info("cmshow_fragmentActivityLauncher", 1,"checkOpenFragment reuse fragment, same tag:" + targetFragment);

                }
            }
        }

        // Reshow branch: a target exists by tag or reuse and no fresh page is forced; every show,
        // hide and pop is queued on one transaction and committed together at the end.
        if (targetFragment != null && !isClearAll && !isClearTopIgnoreNew) { // 显示之前的页面
            if (targetFragment instanceof CmFragment) {
                ((CmFragment)targetFragment).setClosed(false);
            }
            targetFragment.setUserVisibleHint(true);
            fragmentTransaction.show(targetFragment);
            if (targetFragment instanceof WeexPageFragment) {
                WeexPageFragment weexPageFragment = (WeexPageFragment) targetFragment;
                // if use singleton fragment
                if (reused && fragmentInfo.data != null) {
                    // A reused singleton Weex page keeps its instance, so the new url is pushed to
                    // it as a CMSHOW_WEEX_UPDATE_URL event rather than reloaded; failures are only
                    // logged.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("url", fragmentInfo.data.getString("url"));
                        JsonConverter.fireEvent(weexPageFragment.getWeexInstance(), "CMSHOW_WEEX_UPDATE_URL", JsonConverter.convert(jsonObject));
                    } catch (Throwable e) {
                        Logger.error("cmshow_fragmentActivityLauncher", 1,"[checkOpenFragment] notify weex, exception=", e);
                    }
                    Logger.debug("cmshow_fragmentActivityLauncher",1, "[checkOpenFragment] use singleton fragment");
                }
            }

            // hide old fragment info
            if (currentFragmentInfo != null && currentFragmentInfo.fragment != null && targetFragment != currentFragmentInfo.fragment) {
                // The previous page is hidden rather than removed, so it stays beneath the target
                // and can be shown again on pop.
                currentFragmentInfo.fragment.setUserVisibleHint(false);
                fragmentTransaction.hide(currentFragmentInfo.fragment);
            }


            // Lookup is by fragment identity, not tag; a reused singleton was popped earlier and
            // is off the stack, so it reaches the else branch.
            CmShowFragmentInfo findFragmentInfo = findFragmentInfo(fragmentInfoStack, targetFragment);

            // if found, it means page showed already.
            if (findFragmentInfo != null) {
                // 清空目标页面之上的页面
                if (isClearTop) {
                    // specificTopFragmentTag, when given, chooses the page at which popping stops;
                    // otherwise everything above the target itself is removed.
                    String popTag = null;
                    if (!TextUtils.isEmpty(specificTopFragmentTag)) {
                        popTag = specificTopFragmentTag;
                    } else {
                        popTag = fragmentInfo.fragmentTag;
                    }
                    popToFragmentTag(fragmentManager, fragmentTransaction, fragmentInfoStack, popTag);
                } else {
                    // Without clearTop the found info moves to the top of both lists, e.g. stack
                    // [A,B,C] reopening A becomes [B,C,A] with B and C kept hidden.
                    fragmentInfoStack.remove(findFragmentInfo);
                    fragmentInfoStack.add(findFragmentInfo);
                    allFragmentInfos.remove(findFragmentInfo);
                    allFragmentInfos.add(findFragmentInfo);
                }
                currentFragmentInfo = findFragmentInfo;
            } else {
                // Target not on the stack: the incoming info adopts the existing fragment instance
                // and becomes current; when it was reused it is also appended to both lists as the
                // new top.
                if (targetFragment instanceof CmFragment) {
                    CmFragment cmFragmentInstace = (CmFragment)targetFragment;
                    fragmentInfo.fragment = cmFragmentInstace;
                    currentFragmentInfo = fragmentInfo;
                    if (reused) {
                        fragmentInfoStack.remove(fragmentInfo);
                        fragmentInfoStack.add(fragmentInfo);
                        allFragmentInfos.remove(fragmentInfo);
                        allFragmentInfos.add(fragmentInfo);
                    }
                }
            }
            // Committed with state loss allowed, so opening a page after the activity has saved
            // its state does not throw.
            fragmentTransaction.commitAllowingStateLoss();
        } else { // 打开一个新的页面
            // New page branch; if instantiation failed the method returns before this transaction
            // is committed.
            initFragment(fragmentInfo);
            if (fragmentInfo.fragment == null) {
                Logger.error("cmshow_fragmentActivityLauncher", 1, "checkOpenFragment fragmentInfo.mFragment is null");
                return;
            }
            // 隐藏之前的Fragment
            if (currentFragmentInfo != null && currentFragmentInfo.fragment != null) {
                // The previous page only loses its user-visible hint; the new fragment is added
                // over it in the same container.
                Logger.info("cmshow_fragmentActivityLauncher", 1, "checkOpenFragment hide mCurrentFragmentInfo.mFragment:" + currentFragmentInfo.fragment);
                currentFragmentInfo.fragment.setUserVisibleHint(false);
            }
            // clearAll releases the Unity host, then hides and removes every fragment in
            // allFragmentInfos, hidden singletons included, before all three collections are
            // emptied.
            if (isClearAll) {
                if (activityRef.get() instanceof UnityHost) {
                    UnityHost unityHost = (UnityHost)activityRef.get();
                    unityHost.release();
                }
                Logger.info("cmshow_fragmentActivityLauncher", 1, "checkOpenFragment clear old size:" + allFragmentInfos.size());
                for (CmShowFragmentInfo item : allFragmentInfos) {
                    if (item != null) {
                        Logger.info("cmshow_fragmentActivityLauncher", 1, "checkOpenFragment clear fragment:" + item);
                        item.fragment.setUserVisibleHint(false);
                        item.fragment.markClosed();
                        fragmentTransaction.hide(item.fragment);
                        fragmentTransaction.remove(item.fragment);
                    }
                }
                allFragmentInfos.clear();
                fragmentInfoStack.clear();
                recycleFragmentInfos.clear(); // 复用的也全部删除
            } else if (isClearTop) { // 清空栈顶的页面
                // Here clearTop pops only when specificTopFragmentTag is set, because the new
                // page's tag is not registered yet; popToFragmentTag returns at once on an empty
                // tag.
                popToFragmentTag(fragmentManager, fragmentTransaction, fragmentInfoStack, specificTopFragmentTag);
            }
            if (hasAnim) {
                if (animIn != 0 && animOut != 0) {
                    fragmentTransaction.setCustomAnimations(animIn, animOut);
                }
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.to_right_in, R.anim.to_left_out);
            }
            // Added under its tag so later findFragmentByTag calls locate it for reshowing or
            // clearTop.
            fragmentTransaction.add(R.id.fragmentContainer, fragmentInfo.fragment, fragmentInfo.fragmentTag);
            fragmentInfo.fragment.setUserVisibleHint(true);
            fragmentTransaction.show(fragmentInfo.fragment);
            fragmentTransaction.commitAllowingStateLoss();
            // The new info becomes the last entry of both the stack and allFragmentInfos, keeping
            // their prefixes aligned as reuseFragment's same-level check expects.
            fragmentInfoStack.add(fragmentInfo);
            allFragmentInfos.add(fragmentInfo); // 添加到全部列表
            currentFragmentInfo = fragmentInfo;
        }
        // Reached by both branches unless an early return happened; compares the page that was
        // current on entry with the new current page.
        checkOrRotateScreen(oldFragmentInfo, currentFragmentInfo);
    }

    /**
     * 在当前的fragmentInfoStack list中查找fragment的info
     * @param infoList 要查找是list
     * @param fragment 目标fragment
     * @return fragment对应的info
     */
    private CmShowFragmentInfo findFragmentInfo(List<CmShowFragmentInfo> infoList, Fragment fragment) {
        // Matches by reference on the fragment and returns the first hit; a null fragment or no
        // match gives null.
        if (fragment == null) {
            return null;
        }
        for (CmShowFragmentInfo item : infoList) {
            if (item != null && item.fragment == fragment) {
                return item;
            }
        }
        return null;
    }

    /**
     * 移除fragment，直到栈中剩余目标fragment
     */
    private void popToFragmentTag(FragmentManager fragmentManager, FragmentTransaction fragmentTransaction, List<CmShowFragmentInfo> infoList, String tag) {
        // A blank tag, no fragment under that tag, or a fragment absent from infoList each make
        // this a no-op.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        Fragment popToFragment = fragmentManager.findFragmentByTag(tag);
        if (popToFragment == null) {
            return;
        }
        CmShowFragmentInfo popToFragmentInfo = findFragmentInfo(infoList, popToFragment);
        if (popToFragmentInfo == null) {
            return;
        }
        try {
            // Pops size - index - 1 entries from the top, e.g. stack [A,B,C,D] with target B at
            // index 1 pops D then C, leaving [A,B]; callers pass fragmentInfoStack, which the loop
            // pops from directly.
            int index = infoList.indexOf(popToFragmentInfo);
            int size = infoList.size();
            if (index >= 0) {
                // The Unity host is released only when at least one page lies above the target.
                if (index < size - 1 && activityRef.get() instanceof UnityHost) {
                    UnityHost unityHost = (UnityHost)activityRef.get();
                    unityHost.release();
                }
                for (int i = index + 1; i < size; i++) {
                    CmShowFragmentInfo cmShowFragmentInfo = fragmentInfoStack.get(fragmentInfoStack.size() - 1);
                    if (cmShowFragmentInfo != null && cmShowFragmentInfo.fragment != null) {
                        fragmentTransaction.remove(cmShowFragmentInfo.fragment);
                        cmShowFragmentInfo.fragment.markClosed();
                        // Popped pages also leave allFragmentInfos and the recycle map, so no
                        // stale entry is reused or removed twice later.
                        if (allFragmentInfos.contains(cmShowFragmentInfo)) {
                            allFragmentInfos.remove(cmShowFragmentInfo);
                        }

                        String singletonPagePath = null;
                        if (cmShowFragmentInfo.data != null) {
                            singletonPagePath = cmShowFragmentInfo.data.getString("singletonPagePath");
                        }
                        if (!TextUtils.isEmpty(singletonPagePath) && recycleFragmentInfos.containsKey(singletonPagePath)) {
                            recycleFragmentInfos.remove(singletonPagePath);
                        }
                    }
                    fragmentInfoStack.remove(fragmentInfoStack.size() - 1);
                }
            }
        } catch (Throwable e) {
            // Errors are printed and swallowed, leaving the lists and the uncommitted transaction
            // as far as the loop got.
            e.printStackTrace();
        }
    }

    /**
     * 从当前的currentFragmentInfo开始，pop count个fragment
     * @param count pop出的数量
     * @param player unity player
     */
    public void popFragments(int count, CmShowUnityPlayer player) {
        // Non-positive counts do nothing and counts above the stack size are clamped, so popping
        // everything leaves no current page.
        if (count <= 0) {
            return;
        }
        Logger.info("cmshow_fragmentActivityLauncher", 1, "pop count:" + count);
        Activity activity = activityRef.get();
        if (activity == null) {
            Logger.error("cmshow_fragmentActivityLauncher", 1, "checkOpenFragment activity is null");
            return;
        }
        // size is captured before any removal and drives both the loop indexes and the index of
        // the page shown afterwards.
        int size = fragmentInfoStack.size();
        if (count > size) {
            count = size;
        }
        CmShowFragmentInfo oldFragmentInfo = currentFragmentInfo;
        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        CmShowFragmentInfo fragmentInfo = null;
        // 移除指定数量的Fragment
        for (int i = 1; i <= count; i++) {
            // Pops from the top down with indexes from the original size, e.g. size 4 and count 2
            // visit index 3 then 2; each removal is at the current end, so the next index stays
            // valid.
            int topIndex = size - i;
            CmShowFragmentInfo cmShowFragmentInfo = fragmentInfoStack.get(topIndex);
            if (cmShowFragmentInfo != null && cmShowFragmentInfo.fragment != null) {
                cmShowFragmentInfo.fragment.markClosed();
                boolean isSingleton = false;
                // getBoolean returns false for a missing key, so pages without a singleton flag
                // are handled as normal pages.
                if (cmShowFragmentInfo.data != null && cmShowFragmentInfo.data.getBoolean("singleton")) {
                    isSingleton = true;
                }
                if (isSingleton && !cmShowFragmentInfo.reattachOnRestore) {
                    // 单例weex页面只生命周期回调销毁，但是内存不销毁
                    Logger.debug("cmshow_fragmentActivityLauncher",1, "pop, hide singleton fragment");
                    // Singleton pages without reattachOnRestore are hidden, not removed, and
                    // parked under their singletonPagePath, replacing and removing any page parked
                    // there before; they stay in allFragmentInfos so reuseFragment can check their
                    // position.
                    cmShowFragmentInfo.fragment.setUserVisibleHint(false);
                    fragmentTransaction.hide(cmShowFragmentInfo.fragment);
                    String singletonPagePath = null;
                    if (cmShowFragmentInfo.data != null) {
                        singletonPagePath = cmShowFragmentInfo.data.getString("singletonPagePath");
                    }
                    if (!TextUtils.isEmpty(singletonPagePath)) {
                        if (recycleFragmentInfos.containsKey(singletonPagePath)) {
                            CmShowFragmentInfo oldFragmentInfo2 = recycleFragmentInfos.get(singletonPagePath);
                            if (oldFragmentInfo2 != null) {
                                fragmentTransaction.remove(oldFragmentInfo2.fragment);
                                allFragmentInfos.remove(oldFragmentInfo2);
                            }
                        }
                        recycleFragmentInfos.put(singletonPagePath, cmShowFragmentInfo);
                        Logger.debug("cmshow_fragmentActivityLauncher",1, "pop, put singleton fragment to mRecycleTasks");
                    }
                } else {
                    // Other pages are removed outright, together with any recycle entry under
                    // their path.
                    fragmentTransaction.remove(cmShowFragmentInfo.fragment);
                    String singletonPagePath = null;
                    if (cmShowFragmentInfo.data != null) {
                        singletonPagePath = cmShowFragmentInfo.data.getString("singletonPagePath");
                    }
                    if (!TextUtils.isEmpty(singletonPagePath) && recycleFragmentInfos.containsKey(singletonPagePath)) {
                        recycleFragmentInfos.remove(singletonPagePath);
                    }

                    // 移除同层级的单例页面，如果有的话
                    int allTaskIndex = allFragmentInfos.indexOf(cmShowFragmentInfo);
                    // Singleton pages after the popped page in allFragmentInfos, that is hidden
                    // pages opened above it, are removed as well; the loop runs from the end down
                    // so removing index j does not shift entries still to visit.
                    if (allTaskIndex >= 0) {
                        int allTaskToTop = allFragmentInfos.size() - 1;
                        for (int j = allTaskToTop; j > allTaskIndex; j--) {
                            CmShowFragmentInfo fragmentInfo2 = allFragmentInfos.get(j);
                            if (fragmentInfo2 != null && fragmentInfo2.fragment != null) {
                                isSingleton = false;
                                if (fragmentInfo2.data != null && fragmentInfo2.data.getBoolean("singleton")) {
                                    isSingleton = true;
                                }
                                if (isSingleton) {
                                    Logger.debug("cmshow_fragmentActivityLauncher",1, "pop, remove singleton fragment");
                                    singletonPagePath = null;
                                    if (fragmentInfo2.data != null) {
                                        singletonPagePath = fragmentInfo2.data.getString("singletonPagePath");
                                    }
                                    if (!TextUtils.isEmpty(singletonPagePath) && recycleFragmentInfos.containsKey(singletonPagePath)) {
                                        recycleFragmentInfos.remove(singletonPagePath);
                                    }
                                    fragmentTransaction.remove(fragmentInfo2.fragment);
                                    allFragmentInfos.remove(j);
                                }
                            }
                        }
                    }
                    allFragmentInfos.remove(cmShowFragmentInfo);
                }
            }
            // The stack entry is dropped even when its info or fragment is null.
            fragmentInfoStack.remove(topIndex);
            Logger.debug("cmshow_fragmentActivityLauncher",1, "pop remove:" + cmShowFragmentInfo);
        }

        // 显示底部可见的Fragment，如果有的话
        if (count < size) {
            // The new top sits at size - count - 1, e.g. 4 - 2 - 1 = 1; when every page was popped
            // this is skipped and fragmentInfo stays null.
            fragmentInfo = fragmentInfoStack.get(size - count - 1);
            if (fragmentInfo.fragment != null) {
                fragmentInfo.fragment.setUserVisibleHint(true);
                fragmentTransaction.show(fragmentInfo.fragment);
                Logger.debug("cmshow_fragmentActivityLauncher",1, "pop show:" + fragmentInfo);
            }
        }
        // One commit applies all removals, hides and the final show together.
        fragmentTransaction.commitAllowingStateLoss();

        // Becomes null after popping everything, in which case the Unity and orientation checks
        // are skipped.
        currentFragmentInfo = fragmentInfo;
        if (currentFragmentInfo != null) {
            // Passing the current fragment itself makes the identity check inside pass, so only
            // its type and needRestoreUnityView decide between recreating and releasing the Unity
            // player.
            checkUnityViewAdded(currentFragmentInfo.fragment, player);
            if (Logger.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder();
                int cmShowFragmentInfoTasksSize = fragmentInfoStack.size();
                for (int i = 0; i < cmShowFragmentInfoTasksSize; i++) {
                    CmShowFragmentInfo task = fragmentInfoStack.get(i);
                    sb.append(i).append(":").append(task).append("\n");
                }
                Logger.debug("cmshow_fragmentActivityLauncher",2, "pop mCmShowFragmentInfoTasks:" + sb.toString());
            }

            checkOrRotateScreen(oldFragmentInfo, currentFragmentInfo);
        }
    }

    /**
     * 检测Activity是否需要切换横竖屏
     */
    private void checkOrRotateScreen(CmShowFragmentInfo oldInfo, CmShowFragmentInfo newInfo) {
        // A missing info counts as portrait, so opening the first page or emptying the stack is
        // compared against portrait.
        int oldOirentation = oldInfo == null ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : oldInfo.screenOrientation;
        int newOirentation = newInfo == null ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : newInfo.screenOrientation;
        Logger.info("cmshow_fragmentActivityLauncher", 1, "checkOrRotateScreen Orientation old:" + oldOirentation + " new:" + newOirentation);
        if (oldOirentation != newOirentation) {
            Activity activity = activityRef.get();
            if (activity == null) {
                Logger.error("cmshow_fragmentActivityLauncher",1, "checkOrRotateScreen activity is null");
                return;
            }

            // Only a CmShowActivity host reacts: it applies the new orientation and shows the
            // loading animation only when the new page is a MainFragment.
            if (activity instanceof CmShowActivity) {
                CmShowActivity cmShowActivity = (CmShowActivity)activity;
                cmShowActivity.setScreenOrientation(newOirentation);
                cmShowActivity.showLoadingAnimation(newInfo != null && newInfo.fragment instanceof MainFragment);
            }
        }
    }

    /**
     * 拦截返回键
     *
     * 几种场景：
     * 1.使用展示avatar，1.5秒内不允许返回
     * 2.使用fragment，如果正在请求网络不允许返回
     * 3.Weex页面或主页不可返回时拦截
     * 4.栈中多于一个页面时，弹出栈顶页面
     *
     * @param playerView
     * @param isBackPress 是否点击手机返回上级
     * @return 是否阻拦，默认是false不阻拦
     */
    public boolean interceptBackEvent(CmShowUnityPlayer playerView, boolean isBackPress) {
        // Returning false with no current page or no activity lets the caller run its default back
        // handling.
        if (currentFragmentInfo == null || currentFragmentInfo.fragment == null) {
            Logger.error("cmshow_fragmentActivityLauncher",1, "mCurrentFragment == null");
            return false;
        }

        Activity activity = activityRef.get();
        if (activity == null) {
            Logger.error("cmshow_fragmentActivityLauncher",1, "interceptBackEvent activity is null");
            return false;
        }

        // 1.使用展示avatar，1.5秒内不允许返回
        if (currentFragmentInfo.needRestoreUnityView && (activity instanceof CmShowActivity)) {
            long time = System.currentTimeMillis();
            long clickTime = ((CmShowActivity)activity).getUnityPlayer().getInitAvatarStartTime();
            // Blocks back within 1500 ms of the avatar init start, e.g. start at 10000 ms and back
            // at 11200 ms gives 1200 < 1500, so it is swallowed; a start time not before now never
            // blocks.
            if (clickTime < time && time - clickTime < 1500) {
                return true;
            }
        }

        // 2.使用fragment。如果正在请求网络不允许返回
        if (currentFragmentInfo.fragment instanceof BaseFragment && ((BaseFragment)currentFragmentInfo.fragment).needsNetData()) {
            return true;
        }

        // 3.Weex页面或主页不可返回时拦截
        if (isBackPress
                && (currentFragmentInfo.fragment instanceof WeexPageFragment || currentFragmentInfo.fragment instanceof MainFragment)) {
            // Only the physical back key is checked here: a Weex page without autoLoad, or a
            // MainFragment whose isActive is false, swallows it.
            boolean canGoBack = true;
            if (currentFragmentInfo.fragment instanceof WeexPageFragment) {
                WeexPageFragment weexPageFragment = (WeexPageFragment) currentFragmentInfo.fragment;
                if (!weexPageFragment.autoLoad) {
                    canGoBack = false;
                }
            } else if (currentFragmentInfo.fragment instanceof MainFragment) {
                MainFragment mainFragment = (MainFragment) currentFragmentInfo.fragment;
                if (!mainFragment.isActive) {
                    canGoBack = false;
                }
            }
            if (!canGoBack) {
                Logger.info("cmshow_fragmentActivityLauncher",1, "interceptBackEvent mIsCanGoBack:false");
                return true;
            }
        }

        Logger.info("cmshow_fragmentActivityLauncher",1, "interceptBackEvent");
        // 返回键始终返回上一级直到首页
        if (fragmentInfoStack.size() > 1) {
            // Pops exactly one page while more than one remain, so the bottom page is never popped
            // here and a single page returns false.
            popFragments(1, playerView);
            return true;
        }
        return false;
    }

    /**
     * return current showing fragment
     */
    public Fragment getCurrentFragment() {
        // Null before the first page opens and again after every page has been popped.
        if (currentFragmentInfo != null) {
            return currentFragmentInfo.fragment;
        }
        return null;
    }

    /**
     * 检测unity是否移除，如果移除为其添加
     * @param fragment 展示的fragment
     * @return true代表添加了ui
     */
    public boolean checkUnityViewAdded(Fragment fragment, CmShowUnityPlayer playerView) {
        // With no current page nothing is created or released and false is returned.
        if (currentFragmentInfo == null || currentFragmentInfo.fragment == null) {
            return false;
        }
        Logger.info("cmshow_fragmentActivityLauncher",1, "checkUnityViewAdded ");
        // Recreates the Unity player only when the given fragment is the current page, is a Weex,
        // main or Unity fragment, and was tagged by tagUnityAdded; any other case falls through
        // and releases the host's player.
        if (fragment == currentFragmentInfo.fragment
                && (currentFragmentInfo.fragment instanceof WeexPageFragment || currentFragmentInfo.fragment instanceof MainFragment
                || currentFragmentInfo.fragment instanceof BaseUnityFragment)
                && currentFragmentInfo.needRestoreUnityView) {
            Logger.info("cmshow_fragmentActivityLauncher",1, "checkUnityViewAdded fragment:" + currentFragmentInfo.fragment);
            ViewGroup parentView = currentFragmentInfo.unityContainer;
            if (activityRef.get() instanceof UnityHost) {
                UnityHost unityHost = (UnityHost)activityRef.get();
                // The tagged container is cast to FrameLayout before the player is created in it.
                unityHost.createUnityPlayer((FrameLayout)parentView);
                return true;
            }
        }
        Logger.info("cmshow_fragmentActivityLauncher",1, "keepUnityAlive");
        if (activityRef.get() instanceof UnityHost) {
            UnityHost unityHost = (UnityHost)activityRef.get();
            unityHost.release();
        }
        return false;
    }

    /**
     * tag that current unity view added
     */
    public void tagUnityAdded(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        Logger.info("cmshow_fragmentActivityLauncher",1, "tagUnityAdded parent:" + parent);
        // Records the container on the current page's info so checkUnityViewAdded can recreate the
        // player there when that page is shown again; other fragment types are ignored.
        if (currentFragmentInfo != null && (currentFragmentInfo.fragment instanceof WeexPageFragment || currentFragmentInfo.fragment instanceof MainFragment
                || currentFragmentInfo.fragment instanceof BaseUnityFragment)) {
            Logger.info("cmshow_fragmentActivityLauncher",1, "tagUnityAdded parent:" + currentFragmentInfo.fragment);
            currentFragmentInfo.needRestoreUnityView = true;
            currentFragmentInfo.unityContainer = parent;
        }
    }

    /**
     * remove singleton weex fragments
     *
     * remove from recycle list, and get it out of fragment manager management.
     */
    public void removeSingletonWeexFragment() {
        Logger.debug("cmshow_fragmentActivityLauncher",1, "removeSingletonWeexFragment");
        Activity activity = activityRef.get();
        if (activity == null) {
            Logger.error("cmshow_fragmentActivityLauncher",1, "removeSingletonWeexFragment activity is null");
            return;
        }
        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // An explicit iterator lets entries leave the recycle map during the loop; the current
        // page is skipped even when it is parked there.
        Iterator<CmShowFragmentInfo> iterator = recycleFragmentInfos.values().iterator();
        while (iterator.hasNext()) {
            CmShowFragmentInfo cmShowFragmentInfo = iterator.next();
            CmFragment fragment =  cmShowFragmentInfo.fragment;
            // don't remove current fragment
            if (currentFragmentInfo != null && currentFragmentInfo.fragment == fragment) {
                continue;
            }
            // Each removal is queued and committed once after the loop.
            fragmentTransaction.remove(fragment);
            iterator.remove();
            // Each inner loop breaks right after removing, because continuing a for-each over a
            // list just modified would throw on the next step.
            for (CmShowFragmentInfo tempFragmentInfo : allFragmentInfos) {
                if (tempFragmentInfo != null && tempFragmentInfo.fragment == fragment) {
                    allFragmentInfos.remove(tempFragmentInfo);
                    break;
                }
            }
            for (CmShowFragmentInfo tempFragmentInfo : fragmentInfoStack) {
                if (tempFragmentInfo != null && tempFragmentInfo.fragment == fragment) {
                    fragmentInfoStack.remove(tempFragmentInfo);
                    break;
                }
            }
        }
        fragmentTransaction.commitAllowingStateLoss();

        // A current singleton page gets reattachOnRestore, so a later pop removes it outright
        // instead of parking it again.
        if (currentFragmentInfo != null) {
            if (currentFragmentInfo.data != null && currentFragmentInfo.data.getBoolean("singleton")) {
                currentFragmentInfo.reattachOnRestore = true;
                Logger.debug("cmshow_fragmentActivityLauncher",1, "removeSingletonWeexFragment, current");
            }
        }
    }

    /**
     * 复用fragment
     *
     * 1. 根据单例和 singletonPagePath 复用 Fragment
     * 2. 如果是同一层级的单例复用，或者是单例 && 新任务时位置最高，则返回需要复用的 Fragment
     * 3. 如果需要展示的 Fragment 不在同一个级别，remove 掉需要复用的
     * @param fragmentInfo 需要打开的新的Fragment的 Info
     * @param fragmentTransaction Fragment事务
     * @return 返回复用的 fragmentInfo，如果没有就为null
     */
    private CmShowFragmentInfo reuseFragment(CmShowFragmentInfo fragmentInfo, FragmentTransaction fragmentTransaction) {
        // A request without data returns null, which also covers pages opened without singleton
        // settings.
        if (fragmentInfo == null || fragmentInfo.data == null || fragmentTransaction == null) {
            return null;
        }
        CmShowFragmentInfo reuseFragmentInfo = null;
        boolean singleton = fragmentInfo.data.getBoolean("singleton");
        String singletonPagePath = fragmentInfo.data.getString("singletonPagePath");
        // Only a singleton request with a non-empty singletonPagePath that has a parked entry can
        // reuse anything.
        if (singleton && !TextUtils.isEmpty(singletonPagePath)) {
            // find reuse fragment info
            if (recycleFragmentInfos.containsKey(singletonPagePath)) {
                reuseFragmentInfo = recycleFragmentInfos.get(singletonPagePath);
                if (reuseFragmentInfo != null) {
                    int reuseIndex = allFragmentInfos.indexOf(reuseFragmentInfo);
                    if (reuseIndex > 0) {
                        Logger.info("cmshow_fragmentActivityLauncher",1, "reuseFragment, reuseIndex=", reuseIndex
                                , ", mAllTasks size=", allFragmentInfos.size()
                                , ", mCmShowFragmentInfoTasks size=", fragmentInfoStack.size());
                        // same level fragment reuse, and is in top
                        boolean isSameLevel = false;
                        // Same level means the parked page sits just above the current stack: its
                        // index equals the stack size and every earlier entry of allFragmentInfos
                        // matches the stack in order, e.g. stack [A,B] with all [A,B,S] qualifies
                        // but all [A,C,S] does not.
                        if (reuseIndex == fragmentInfoStack.size()) {
                            isSameLevel = true;
                            for (int i = 0; i < reuseIndex; i++) {
                                if (i >= fragmentInfoStack.size() || i >= allFragmentInfos.size()
                                        || fragmentInfoStack.get(i) != allFragmentInfos.get(i)) {
                                    isSameLevel = false;
                                    break;
                                }
                            }
                        }
                        // Either way the entry leaves the recycle map and allFragmentInfos; a page
                        // from another level is also queued for removal and null is returned, so
                        // openFromIntent creates a new instance.
                        recycleFragmentInfos.remove(singletonPagePath);
                        allFragmentInfos.remove(reuseFragmentInfo);
                        if (isSameLevel) {
                            Logger.info("cmshow_fragmentActivityLauncher",1, "reuseFragment, singleton found, reuseFramentInfo="
                                    , reuseFragmentInfo);
                        } else {
                            Logger.info("cmshow_fragmentActivityLauncher",1, "reuseFragment, not same level, old index="
                                    , reuseIndex, ", newIndex=", fragmentInfoStack.size());
                            fragmentTransaction.remove(reuseFragmentInfo.fragment);
                            reuseFragmentInfo = null;
                        }
                    }
                }
            }
        } else {
            Logger.debug("cmshow_fragmentActivityLauncher",1, "reuseFragment, not singleton");
        }
        return reuseFragmentInfo;
    }
}
