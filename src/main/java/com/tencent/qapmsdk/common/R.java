package com.tencent.qapmsdk.common;

/**
 * The nested styleable constants point at the matching entries in the base module's styleable table.
 */
public final class R {
    public static final class styleable {
        public static final int[] ActionBar = com.tencent.qapmsdk.base.R.styleable.ActionBar;
        public static final int ActionBar_background = com.tencent.qapmsdk.base.R.styleable.ActionBar_background;
        public static final int ActionBar_backgroundSplit = com.tencent.qapmsdk.base.R.styleable.ActionBar_backgroundSplit;
        public static final int ActionBar_backgroundStacked = com.tencent.qapmsdk.base.R.styleable.ActionBar_backgroundStacked;
        public static final int ActionBar_contentInsetEnd = com.tencent.qapmsdk.base.R.styleable.ActionBar_contentInsetEnd;
        public static final int ActionBar_contentInsetEndWithActions = com.tencent.qapmsdk.base.R.styleable.ActionBar_contentInsetEndWithActions;
        public static final int ActionBar_contentInsetLeft = com.tencent.qapmsdk.base.R.styleable.ActionBar_contentInsetLeft;
        public static final int ActionBar_contentInsetRight = com.tencent.qapmsdk.base.R.styleable.ActionBar_contentInsetRight;
        public static final int ActionBar_contentInsetStart = com.tencent.qapmsdk.base.R.styleable.ActionBar_contentInsetStart;
        public static final int ActionBar_contentInsetStartWithNavigation = com.tencent.qapmsdk.base.R.styleable.ActionBar_contentInsetStartWithNavigation;
        public static final int ActionBar_customNavigationLayout = com.tencent.qapmsdk.base.R.styleable.ActionBar_customNavigationLayout;
        public static final int ActionBar_displayOptions = com.tencent.qapmsdk.base.R.styleable.ActionBar_displayOptions;
        public static final int ActionBar_divider = com.tencent.qapmsdk.base.R.styleable.ActionBar_divider;
        public static final int ActionBar_elevation = com.tencent.qapmsdk.base.R.styleable.ActionBar_elevation;
        public static final int ActionBar_height = com.tencent.qapmsdk.base.R.styleable.ActionBar_height;
        public static final int ActionBar_hideOnContentScroll = com.tencent.qapmsdk.base.R.styleable.ActionBar_hideOnContentScroll;
        public static final int ActionBar_homeAsUpIndicator = com.tencent.qapmsdk.base.R.styleable.ActionBar_homeAsUpIndicator;
        public static final int ActionBar_homeLayout = com.tencent.qapmsdk.base.R.styleable.ActionBar_homeLayout;
        public static final int ActionBar_icon = com.tencent.qapmsdk.base.R.styleable.ActionBar_icon;
        public static final int ActionBar_indeterminateProgressStyle = com.tencent.qapmsdk.base.R.styleable.ActionBar_indeterminateProgressStyle;
        public static final int ActionBar_itemPadding = com.tencent.qapmsdk.base.R.styleable.ActionBar_itemPadding;
        public static final int ActionBar_logo = com.tencent.qapmsdk.base.R.styleable.ActionBar_logo;
        public static final int ActionBar_navigationMode = com.tencent.qapmsdk.base.R.styleable.ActionBar_navigationMode;
        public static final int ActionBar_popupTheme = com.tencent.qapmsdk.base.R.styleable.ActionBar_popupTheme;
        public static final int ActionBar_progressBarPadding = com.tencent.qapmsdk.base.R.styleable.ActionBar_progressBarPadding;
        public static final int ActionBar_progressBarStyle = com.tencent.qapmsdk.base.R.styleable.ActionBar_progressBarStyle;
        public static final int ActionBar_subtitle = com.tencent.qapmsdk.base.R.styleable.ActionBar_subtitle;
        public static final int ActionBar_subtitleTextStyle = com.tencent.qapmsdk.base.R.styleable.ActionBar_subtitleTextStyle;
        public static final int ActionBar_title = com.tencent.qapmsdk.base.R.styleable.ActionBar_title;
        public static final int ActionBar_titleTextStyle = com.tencent.qapmsdk.base.R.styleable.ActionBar_titleTextStyle;
        public static final int[] ActionBarLayout = com.tencent.qapmsdk.base.R.styleable.ActionBarLayout;
        public static final int ActionBarLayout_android_layout_gravity = com.tencent.qapmsdk.base.R.styleable.ActionBarLayout_android_layout_gravity;
        public static final int[] ActionMenuItemView = com.tencent.qapmsdk.base.R.styleable.ActionMenuItemView;
        public static final int ActionMenuItemView_android_minWidth = com.tencent.qapmsdk.base.R.styleable.ActionMenuItemView_android_minWidth;
        public static final int[] ActionMode = com.tencent.qapmsdk.base.R.styleable.ActionMode;
        public static final int ActionMode_background = com.tencent.qapmsdk.base.R.styleable.ActionMode_background;
        public static final int ActionMode_backgroundSplit = com.tencent.qapmsdk.base.R.styleable.ActionMode_backgroundSplit;
        public static final int ActionMode_closeItemLayout = com.tencent.qapmsdk.base.R.styleable.ActionMode_closeItemLayout;
        public static final int ActionMode_height = com.tencent.qapmsdk.base.R.styleable.ActionMode_height;
        public static final int ActionMode_subtitleTextStyle = com.tencent.qapmsdk.base.R.styleable.ActionMode_subtitleTextStyle;
        public static final int ActionMode_titleTextStyle = com.tencent.qapmsdk.base.R.styleable.ActionMode_titleTextStyle;
        public static final int[] ActivityChooserView = com.tencent.qapmsdk.base.R.styleable.ActivityChooserView;
        public static final int ActivityChooserView_expandActivityOverflowButtonDrawable = com.tencent.qapmsdk.base.R.styleable.ActivityChooserView_expandActivityOverflowButtonDrawable;
        public static final int ActivityChooserView_initialActivityCount = com.tencent.qapmsdk.base.R.styleable.ActivityChooserView_initialActivityCount;
        public static final int[] AlertDialog = com.tencent.qapmsdk.base.R.styleable.AlertDialog;
        public static final int AlertDialog_android_layout = com.tencent.qapmsdk.base.R.styleable.AlertDialog_android_layout;
        public static final int AlertDialog_buttonPanelSideLayout = com.tencent.qapmsdk.base.R.styleable.AlertDialog_buttonPanelSideLayout;
        public static final int AlertDialog_listItemLayout = com.tencent.qapmsdk.base.R.styleable.AlertDialog_listItemLayout;
        public static final int AlertDialog_listLayout = com.tencent.qapmsdk.base.R.styleable.AlertDialog_listLayout;
        public static final int AlertDialog_multiChoiceItemLayout = com.tencent.qapmsdk.base.R.styleable.AlertDialog_multiChoiceItemLayout;
        public static final int AlertDialog_showTitle = com.tencent.qapmsdk.base.R.styleable.AlertDialog_showTitle;
        public static final int AlertDialog_singleChoiceItemLayout = com.tencent.qapmsdk.base.R.styleable.AlertDialog_singleChoiceItemLayout;
        public static final int[] AppCompatImageView = com.tencent.qapmsdk.base.R.styleable.AppCompatImageView;
        public static final int AppCompatImageView_android_src = com.tencent.qapmsdk.base.R.styleable.AppCompatImageView_android_src;
        public static final int AppCompatImageView_srcCompat = com.tencent.qapmsdk.base.R.styleable.AppCompatImageView_srcCompat;
        public static final int AppCompatImageView_tint = com.tencent.qapmsdk.base.R.styleable.AppCompatImageView_tint;
        public static final int AppCompatImageView_tintMode = com.tencent.qapmsdk.base.R.styleable.AppCompatImageView_tintMode;
        public static final int[] AppCompatSeekBar = com.tencent.qapmsdk.base.R.styleable.AppCompatSeekBar;
        public static final int AppCompatSeekBar_android_thumb = com.tencent.qapmsdk.base.R.styleable.AppCompatSeekBar_android_thumb;
        public static final int AppCompatSeekBar_tickMark = com.tencent.qapmsdk.base.R.styleable.AppCompatSeekBar_tickMark;
        public static final int AppCompatSeekBar_tickMarkTint = com.tencent.qapmsdk.base.R.styleable.AppCompatSeekBar_tickMarkTint;
        public static final int AppCompatSeekBar_tickMarkTintMode =
                com.tencent.qapmsdk.base.R.styleable.AppCompatSeekBar_tickMarkTintMode;
        public static final int[] AppCompatTextHelper = com.tencent.qapmsdk.base.R.styleable.AppCompatTextHelper;
        public static final int AppCompatTextHelper_android_drawableBottom =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextHelper_android_drawableBottom;
        public static final int AppCompatTextHelper_android_drawableEnd =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextHelper_android_drawableEnd;
        public static final int AppCompatTextHelper_android_drawableLeft =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextHelper_android_drawableLeft;
        public static final int AppCompatTextHelper_android_drawableRight =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextHelper_android_drawableRight;
        public static final int AppCompatTextHelper_android_drawableStart =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextHelper_android_drawableStart;
        public static final int AppCompatTextHelper_android_drawableTop =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextHelper_android_drawableTop;
        public static final int AppCompatTextHelper_android_textAppearance =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextHelper_android_textAppearance;
        public static final int[] AppCompatTextView = com.tencent.qapmsdk.base.R.styleable.AppCompatTextView;
        public static final int AppCompatTextView_android_textAppearance =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextView_android_textAppearance;
        public static final int AppCompatTextView_autoSizeMaxTextSize =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextView_autoSizeMaxTextSize;
        public static final int AppCompatTextView_autoSizeMinTextSize =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextView_autoSizeMinTextSize;
        public static final int AppCompatTextView_autoSizePresetSizes =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextView_autoSizePresetSizes;
        public static final int AppCompatTextView_autoSizeStepGranularity =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextView_autoSizeStepGranularity;
        public static final int AppCompatTextView_autoSizeTextType =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTextView_autoSizeTextType;
        public static final int AppCompatTextView_fontFamily = com.tencent.qapmsdk.base.R.styleable.AppCompatTextView_fontFamily;
        public static final int AppCompatTextView_textAllCaps = com.tencent.qapmsdk.base.R.styleable.AppCompatTextView_textAllCaps;
        public static final int[] AppCompatTheme = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme;
        public static final int AppCompatTheme_actionBarDivider = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarDivider;
        public static final int AppCompatTheme_actionBarItemBackground =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarItemBackground;
        public static final int AppCompatTheme_actionBarPopupTheme =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarPopupTheme;
        public static final int AppCompatTheme_actionBarSize = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarSize;
        public static final int AppCompatTheme_actionBarSplitStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarSplitStyle;
        public static final int AppCompatTheme_actionBarStyle = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarStyle;
        public static final int AppCompatTheme_actionBarTabBarStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarTabBarStyle;
        public static final int AppCompatTheme_actionBarTabStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarTabStyle;
        public static final int AppCompatTheme_actionBarTabTextStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarTabTextStyle;
        public static final int AppCompatTheme_actionBarTheme = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarTheme;
        public static final int AppCompatTheme_actionBarWidgetTheme =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionBarWidgetTheme;
        public static final int AppCompatTheme_actionButtonStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionButtonStyle;
        public static final int AppCompatTheme_actionDropDownStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionDropDownStyle;
        public static final int AppCompatTheme_actionMenuTextAppearance =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionMenuTextAppearance;
        public static final int AppCompatTheme_actionMenuTextColor =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionMenuTextColor;
        public static final int AppCompatTheme_actionModeBackground =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeBackground;
        public static final int AppCompatTheme_actionModeCloseButtonStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeCloseButtonStyle;
        public static final int AppCompatTheme_actionModeCloseDrawable =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeCloseDrawable;
        public static final int AppCompatTheme_actionModeCopyDrawable =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeCopyDrawable;
        public static final int AppCompatTheme_actionModeCutDrawable =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeCutDrawable;
        public static final int AppCompatTheme_actionModeFindDrawable =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeFindDrawable;
        public static final int AppCompatTheme_actionModePasteDrawable =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModePasteDrawable;
        public static final int AppCompatTheme_actionModePopupWindowStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModePopupWindowStyle;
        public static final int AppCompatTheme_actionModeSelectAllDrawable =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeSelectAllDrawable;
        public static final int AppCompatTheme_actionModeShareDrawable =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeShareDrawable;
        public static final int AppCompatTheme_actionModeSplitBackground =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeSplitBackground;
        public static final int AppCompatTheme_actionModeStyle = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeStyle;
        public static final int AppCompatTheme_actionModeWebSearchDrawable =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionModeWebSearchDrawable;
        public static final int AppCompatTheme_actionOverflowButtonStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionOverflowButtonStyle;
        public static final int AppCompatTheme_actionOverflowMenuStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_actionOverflowMenuStyle;
        public static final int AppCompatTheme_activityChooserViewStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_activityChooserViewStyle;
        public static final int AppCompatTheme_alertDialogButtonGroupStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_alertDialogButtonGroupStyle;
        public static final int AppCompatTheme_alertDialogCenterButtons =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_alertDialogCenterButtons;
        public static final int AppCompatTheme_alertDialogStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_alertDialogStyle;
        public static final int AppCompatTheme_alertDialogTheme =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_alertDialogTheme;
        public static final int AppCompatTheme_android_windowAnimationStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_android_windowAnimationStyle;
        public static final int AppCompatTheme_android_windowIsFloating =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_android_windowIsFloating;
        public static final int AppCompatTheme_autoCompleteTextViewStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_autoCompleteTextViewStyle;
        public static final int AppCompatTheme_borderlessButtonStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_borderlessButtonStyle;
        public static final int AppCompatTheme_buttonBarButtonStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_buttonBarButtonStyle;
        public static final int AppCompatTheme_buttonBarNegativeButtonStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_buttonBarNegativeButtonStyle;
        public static final int AppCompatTheme_buttonBarNeutralButtonStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_buttonBarNeutralButtonStyle;
        public static final int AppCompatTheme_buttonBarPositiveButtonStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_buttonBarPositiveButtonStyle;
        public static final int AppCompatTheme_buttonBarStyle = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_buttonBarStyle;
        public static final int AppCompatTheme_buttonStyle = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_buttonStyle;
        public static final int AppCompatTheme_buttonStyleSmall = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_buttonStyleSmall;
        public static final int AppCompatTheme_checkboxStyle = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_checkboxStyle;
        public static final int AppCompatTheme_checkedTextViewStyle =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_checkedTextViewStyle;
        public static final int AppCompatTheme_colorAccent = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_colorAccent;
        public static final int AppCompatTheme_colorBackgroundFloating =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_colorBackgroundFloating;
        public static final int AppCompatTheme_colorButtonNormal =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_colorButtonNormal;
        public static final int AppCompatTheme_colorControlActivated =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_colorControlActivated;
        public static final int AppCompatTheme_colorControlHighlight =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_colorControlHighlight;
        public static final int AppCompatTheme_colorControlNormal =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_colorControlNormal;
        public static final int AppCompatTheme_colorError = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_colorError;
        public static final int AppCompatTheme_colorPrimary = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_colorPrimary;
        public static final int AppCompatTheme_colorPrimaryDark = com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_colorPrimaryDark;
        public static final int AppCompatTheme_colorSwitchThumbNormal =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_colorSwitchThumbNormal;
        public static final int AppCompatTheme_controlBackground =
                com.tencent.qapmsdk.base.R.styleable.AppCompatTheme_controlBackground;
    }
}
