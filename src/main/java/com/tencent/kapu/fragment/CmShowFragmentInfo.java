/*
 * Describes which CmFragment subclass CmShowActivity should host and stores that description in an
 * Intent extra under "key_CmShowFragmentInfo". The static helpers build an instance from a class,
 * a landscape flag, optional Bundle arguments and a tag, then put it on the Intent. The untagged
 * chain ends in putFragmentInfo. The tagged chain ends in addTaggedFragmentInfoWithData, which
 * also writes the tag into the Bundle as "url" and detects singleton pages for WeexPageFragment.
 * Only the class, tag, orientation and Bundle survive parceling; the live fragment, the Unity
 * fields and reattachOnRestore stay with the in-memory object.
 */
package com.tencent.kapu.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.common.log.Logger;

/**
 *
 * CmShowActivity启动的Fragment信息
 */

public class CmShowFragmentInfo implements Parcelable {
    
    /**
     * @see android.content.pm.ActivityInfo#screenOrientation
     */
    public int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    
    /**
     * CmShowActivity加载的Fragment的Class
     */
    public Class<? extends CmFragment> fragmentClass;
    
    /**
     * Fragment的标签
     */
    public String fragmentTag;
    
    /**
     * Fragment初始化需要的参数
     */
    public Bundle data;
    
    /**
     * CmShowActivity加载的Fragment实体
     */
    public CmFragment fragment;
    
    /**
     * 是否需要在onRestore后重新贴上UnityView
     */
    public boolean needRestoreUnityView;
    
    /**
     * 当前需要贴UnityView的ViewGroup
     */
    public ViewGroup unityContainer;

    /**
     * Not written to or read from a Parcel, so an instance rebuilt from one always has it false.
     */
    public boolean reattachOnRestore;

    /**
     * Leaves portrait orientation and null or false in every other field; the static helpers fill
     * them in.
     */
    public CmShowFragmentInfo() {
        
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (class, tag, orientation,
     * Bundle). Changing one order without the other misaligns the Parcel, and fields that are not
     * parceled keep their defaults.
     */
    private CmShowFragmentInfo(Parcel parcel) {
        fragmentClass = (Class) parcel.readSerializable();
        fragmentTag = parcel.readString();
        screenOrientation = parcel.readInt();
        data = parcel.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(fragmentClass);
        parcel.writeString(fragmentTag);
        parcel.writeInt(screenOrientation);
        // A null Bundle is replaced on this object by an empty one before writing, so the reading
        // side always receives a non-null data.
        if (data == null) {
            data = new Bundle();
        }
        parcel.writeBundle(data);
    }
    
    @Override
    public String toString() {
        // Also prints in-memory fields such as fragment and unityContainer, which parceling drops.
        final StringBuffer sb = new StringBuffer("CmShowFragmentInfo{");
        sb.append("mFragmentClass=").append(fragmentClass);
        sb.append(", mFragment=").append(fragment);
        sb.append(", mFragmentTag='").append(fragmentTag).append('\'');
        sb.append(", mNeedRestoreUnityView=").append(needRestoreUnityView);
        sb.append(", mUnityContainer=").append(unityContainer);
        sb.append(", mScreenOrientation=").append(screenOrientation);
        sb.append(", mData=").append(data);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Raw Creator: createFromParcel hands back a typed instance through readFragmentInfo, which
     * calls the private Parcel constructor.
     */
    public static final Creator<CmShowFragmentInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFragmentInfo(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return newFragmentInfoArray(i);
        }
        
        public CmShowFragmentInfo readFragmentInfo(Parcel parcel) {
            return new CmShowFragmentInfo(parcel);
        }
        
        public CmShowFragmentInfo[] newFragmentInfoArray(int size) {
            return new CmShowFragmentInfo[size];
        }
    };

    /**
     * 添加CmShowFragmentInfo到Intent中，默认起始方向为竖屏
     *
     * @param fragmentClass
     * @param intent
     */
    public static void addFragmentInfo(Intent intent, Class<? extends CmFragment> fragmentClass) {
        addFragmentInfoWithOrientation(intent, fragmentClass, false);
    }
    
    /**
     * 添加CmShowFragmentInfo到Intent中
     *
     * @param fragmentClass
     * @param screenOrientationLandscape 是否横屏
     * @param intent
     */
    public static void addFragmentInfoWithOrientation(Intent intent, Class<? extends CmFragment> fragmentClass,
            boolean screenOrientationLandscape) {
        addFragmentInfoWithData(intent, fragmentClass, screenOrientationLandscape, null);
    }
    
    /**
     * 添加CmShowFragmentInfo到Intent中
     *
     * @param intent Intent实例
     * @param fragmentClass 要显示的Fragment的Class
     * @param screenOrientationLandscape 是否横屏
     * @param data fragment的初始化参数
     */
    public static CmShowFragmentInfo addFragmentInfoWithData(Intent intent, Class<? extends CmFragment> fragmentClass,
            boolean screenOrientationLandscape, Bundle data) {
        // Passes a null tag, so the fragment tag becomes just the class's simple name.
        return putFragmentInfo(intent, fragmentClass, screenOrientationLandscape, data, null);
    }

    public static CmShowFragmentInfo putFragmentInfo(Intent intent, Class<? extends CmFragment> fragmentClass,
                                                     boolean screenOrientationLandscape, Bundle data, String tag){
        // With a null intent or class, nothing is stored and null is returned; callers of the void
        // wrappers get no sign of this.
        if (intent != null && fragmentClass != null) {
            CmShowFragmentInfo mCmShowFragmentInfo = new CmShowFragmentInfo();
            mCmShowFragmentInfo.fragmentClass = fragmentClass;
            // The tag is appended directly, so class FooFragment with tag "2" gives
            // "FooFragment2", and a null tag gives "FooFragment".
            if (tag == null) {
                mCmShowFragmentInfo.fragmentTag = fragmentClass.getSimpleName();
            } else {
                mCmShowFragmentInfo.fragmentTag = fragmentClass.getSimpleName() + tag;
            }
            // 0 and 1 are the values of ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE and
            // SCREEN_ORIENTATION_PORTRAIT.
            mCmShowFragmentInfo.screenOrientation = screenOrientationLandscape ? 0 : 1;
            // The caller's Bundle is kept by reference and may be null here; writeToParcel swaps a
            // null for an empty Bundle when parceling.
            mCmShowFragmentInfo.data = data;
            // Any earlier extra under this key on the same Intent is replaced, so one Intent
            // carries one fragment description.
            intent.putExtra("key_CmShowFragmentInfo", mCmShowFragmentInfo);
            return mCmShowFragmentInfo;
        }
        return null;
    }

    /**
     * 在Intent中加入Fragment信息
     *
     * @param intent Intent实例
     * @param fragmentClass Fragment的Class
     * @param fragmentTag fragment的标签
     */
    public static void addTaggedFragmentInfo(Intent intent, Class<? extends CmFragment> fragmentClass,
            String fragmentTag) {
        addTaggedFragmentInfoWithOrientation(intent, fragmentClass, fragmentTag, false);
    }
    
    /**
     * 在Intent中加入Fragment信息
     *
     * @param intent Intent实例
     * @param fragmentClass Fragment的Class
     * @param fragmentTag fragment的标签
     * @param screenOrientationLandscape 是否横屏
     */
    public static void addTaggedFragmentInfoWithOrientation(Intent intent, Class<? extends CmFragment> fragmentClass,
            String fragmentTag, boolean screenOrientationLandscape) {
        addTaggedFragmentInfoWithData(intent, fragmentClass, fragmentTag, screenOrientationLandscape, null);
    }
    
    /**
     * 创建一个CmShowFragmentInfo实例并添加到Intent中
     *
     * @param intent Intent实例
     * @param fragmentClass 要显示的Fragment的Class
     * @param fragmentTag fragment的标签，同时作为url写入data
     * @param screenOrientationLandscape 是否横屏
     * @param data fragment的初始化参数
     */
    public static void addTaggedFragmentInfoWithData(Intent intent, Class<? extends CmFragment> fragmentClass,
            String fragmentTag, boolean screenOrientationLandscape, Bundle data) {
        // Returns silently with a null intent or class, leaving the Intent unchanged.
        if (intent == null || fragmentClass == null) {
            return;
        }
        
        CmShowFragmentInfo mCmShowFragmentInfo = new CmShowFragmentInfo();
        mCmShowFragmentInfo.fragmentClass = fragmentClass;
        // Joined with an underscore, unlike putFragmentInfo: tag "a" on FooFragment gives
        // "FooFragment_a", and a null tag gives "FooFragment_null" through string concatenation.
        mCmShowFragmentInfo.fragmentTag = fragmentClass.getSimpleName() + "_" + fragmentTag;
        boolean singleton = false;
        String singletonPagePath = null;
        
        // weex页面单例
        if (mCmShowFragmentInfo.fragmentClass == WeexPageFragment.class) {
            if (!TextUtils.isEmpty(fragmentTag)) {
                Uri uri = Uri.parse(fragmentTag);
                // A tag without a scheme, such as a bare path, is not parsed for parameters and
                // stays non-singleton.
                if (!TextUtils.isEmpty(uri.getScheme())) {
                    String singletonParam = uri.getQueryParameter("singleton");
                    // Only the exact value "1" counts; "true" or a missing parameter leaves
                    // singleton false.
                    singleton = "1".equals(singletonParam);
                    
                    // 单例页面路径为url去掉查询参数的部分
                    if (singleton) {
                        // singleton can only be true when the URL has a query, so a '?' is
                        // present; cutting at the first '?' keeps just the part before the query
                        // string.
                        int index = fragmentTag.indexOf("?");
                        singletonPagePath = fragmentTag.substring(0, index);
                        Logger.log("CmShowFragmentInfo", 1,
                                "addFragmentInfoIntoIntent, singleton, tag=", mCmShowFragmentInfo.fragmentTag, ", singletonPagePath=", singletonPagePath);
                    }
                }
            }
        }
        
        // Uses the same mapping as putFragmentInfo: landscape gives 0 and portrait gives 1.
        mCmShowFragmentInfo.screenOrientation = (screenOrientationLandscape ? 0 : 1);
        mCmShowFragmentInfo.data = data;
        // Unlike putFragmentInfo, an empty Bundle is created here because "url" and "singleton"
        // are always written; a caller's Bundle is changed in place.
        if (mCmShowFragmentInfo.data == null) {
            mCmShowFragmentInfo.data = new Bundle();
        }
        // The raw tag, even when null, is stored as "url" for every fragment class, not only
        // WeexPageFragment.
        mCmShowFragmentInfo.data.putString("url", fragmentTag);
        // url中带singleton=1时表示单例页面
        mCmShowFragmentInfo.data.putBoolean("singleton", singleton);
        // Only singleton pages get a "singletonPagePath" key; all other pages carry
        // singleton=false and no path.
        if (singleton && !TextUtils.isEmpty(singletonPagePath)) {
            mCmShowFragmentInfo.data.putString("singletonPagePath", singletonPagePath);
        }
        
        // Replaces any earlier extra under the same key, as putFragmentInfo does.
        intent.putExtra("key_CmShowFragmentInfo", mCmShowFragmentInfo);
    }
}
