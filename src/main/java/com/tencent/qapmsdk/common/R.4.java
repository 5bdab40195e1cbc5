package com.tencent.qapmsdk.common;

/**
 * Holds the styleable and style constant groups that mirror the resource
 * identifiers of the base module.
 */
public final class R {

    public static final class style {
        public static final int AlertDialog_AppCompat = com.tencent.qapmsdk.base.R.style.AlertDialog_AppCompat;
    }

    public static final class styleable {
        public static final int LinearLayoutCompat_Layout_android_layout_gravity = com.tencent.qapmsdk.base.R.styleable.LinearLayoutCompat_Layout_android_layout_gravity;

        public static final int LinearLayoutCompat_Layout_android_layout_height = com.tencent.qapmsdk.base.R.styleable.LinearLayoutCompat_Layout_android_layout_height;

        public static final int LinearLayoutCompat_Layout_android_layout_weight = com.tencent.qapmsdk.base.R.styleable.LinearLayoutCompat_Layout_android_layout_weight;

        public static final int LinearLayoutCompat_Layout_android_layout_width = com.tencent.qapmsdk.base.R.styleable.LinearLayoutCompat_Layout_android_layout_width;

        public static final int[] ListPopupWindow = com.tencent.qapmsdk.base.R.styleable.ListPopupWindow;


        public static final int ListPopupWindow_android_dropDownHorizontalOffset = com.tencent.qapmsdk.base.R.styleable.ListPopupWindow_android_dropDownHorizontalOffset;

        public static final int ListPopupWindow_android_dropDownVerticalOffset = com.tencent.qapmsdk.base.R.styleable.ListPopupWindow_android_dropDownVerticalOffset;

        public static final int[] MenuGroup = com.tencent.qapmsdk.base.R.styleable.MenuGroup;

        public static final int MenuGroup_android_checkableBehavior = com.tencent.qapmsdk.base.R.styleable.MenuGroup_android_checkableBehavior;

        public static final int MenuGroup_android_enabled = com.tencent.qapmsdk.base.R.styleable.MenuGroup_android_enabled;

        public static final int MenuGroup_android_id = com.tencent.qapmsdk.base.R.styleable.MenuGroup_android_id;

        public static final int MenuGroup_android_menuCategory = com.tencent.qapmsdk.base.R.styleable.MenuGroup_android_menuCategory;

        public static final int MenuGroup_android_orderInCategory = com.tencent.qapmsdk.base.R.styleable.MenuGroup_android_orderInCategory;

        public static final int MenuGroup_android_visible = com.tencent.qapmsdk.base.R.styleable.MenuGroup_android_visible;

        public static final int[] MenuItem = com.tencent.qapmsdk.base.R.styleable.MenuItem;

        public static final int MenuItem_actionLayout = com.tencent.qapmsdk.base.R.styleable.MenuItem_actionLayout;

        public static final int MenuItem_actionProviderClass = com.tencent.qapmsdk.base.R.styleable.MenuItem_actionProviderClass;

        public static final int MenuItem_actionViewClass = com.tencent.qapmsdk.base.R.styleable.MenuItem_actionViewClass;

        public static final int MenuItem_alphabeticModifiers = com.tencent.qapmsdk.base.R.styleable.MenuItem_alphabeticModifiers;

        public static final int MenuItem_android_alphabeticShortcut = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_alphabeticShortcut;

        public static final int MenuItem_android_checkable = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_checkable;

        public static final int MenuItem_android_checked = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_checked;

        public static final int MenuItem_android_enabled = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_enabled;

        public static final int MenuItem_android_icon = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_icon;

        public static final int MenuItem_android_id = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_id;

        public static final int MenuItem_android_menuCategory = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_menuCategory;

        public static final int MenuItem_android_numericShortcut = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_numericShortcut;

        public static final int MenuItem_android_onClick = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_onClick;

        public static final int MenuItem_android_orderInCategory = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_orderInCategory;

        public static final int MenuItem_android_title = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_title;

        public static final int MenuItem_android_titleCondensed = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_titleCondensed;

        public static final int MenuItem_android_visible = com.tencent.qapmsdk.base.R.styleable.MenuItem_android_visible;

        public static final int MenuItem_contentDescription = com.tencent.qapmsdk.base.R.styleable.MenuItem_contentDescription;

        public static final int MenuItem_iconTint = com.tencent.qapmsdk.base.R.styleable.MenuItem_iconTint;

        public static final int MenuItem_iconTintMode = com.tencent.qapmsdk.base.R.styleable.MenuItem_iconTintMode;

        public static final int MenuItem_numericModifiers = com.tencent.qapmsdk.base.R.styleable.MenuItem_numericModifiers;

        public static final int MenuItem_showAsAction = com.tencent.qapmsdk.base.R.styleable.MenuItem_showAsAction;

        public static final int MenuItem_tooltipText = com.tencent.qapmsdk.base.R.styleable.MenuItem_tooltipText;

        public static final int[] MenuView = com.tencent.qapmsdk.base.R.styleable.MenuView;

        public static final int MenuView_android_headerBackground = com.tencent.qapmsdk.base.R.styleable.MenuView_android_headerBackground;

        public static final int MenuView_android_horizontalDivider = com.tencent.qapmsdk.base.R.styleable.MenuView_android_horizontalDivider;

        public static final int MenuView_android_itemBackground = com.tencent.qapmsdk.base.R.styleable.MenuView_android_itemBackground;

        public static final int MenuView_android_itemIconDisabledAlpha = com.tencent.qapmsdk.base.R.styleable.MenuView_android_itemIconDisabledAlpha;

        public static final int MenuView_android_itemTextAppearance = com.tencent.qapmsdk.base.R.styleable.MenuView_android_itemTextAppearance;

        public static final int MenuView_android_verticalDivider = com.tencent.qapmsdk.base.R.styleable.MenuView_android_verticalDivider;

        public static final int MenuView_android_windowAnimationStyle = com.tencent.qapmsdk.base.R.styleable.MenuView_android_windowAnimationStyle;

        public static final int MenuView_preserveIconSpacing = com.tencent.qapmsdk.base.R.styleable.MenuView_preserveIconSpacing;

        public static final int MenuView_subMenuArrow = com.tencent.qapmsdk.base.R.styleable.MenuView_subMenuArrow;

        public static final int[] PopupWindow = com.tencent.qapmsdk.base.R.styleable.PopupWindow;

        public static final int PopupWindow_android_popupAnimationStyle = com.tencent.qapmsdk.base.R.styleable.PopupWindow_android_popupAnimationStyle;

        public static final int PopupWindow_android_popupBackground = com.tencent.qapmsdk.base.R.styleable.PopupWindow_android_popupBackground;

        public static final int PopupWindow_overlapAnchor = com.tencent.qapmsdk.base.R.styleable.PopupWindow_overlapAnchor;

        public static final int[] PopupWindowBackgroundState = com.tencent.qapmsdk.base.R.styleable.PopupWindowBackgroundState;

        public static final int PopupWindowBackgroundState_state_above_anchor = com.tencent.qapmsdk.base.R.styleable.PopupWindowBackgroundState_state_above_anchor;


        public static final int[] RecycleListView = com.tencent.qapmsdk.base.R.styleable.RecycleListView;

        public static final int RecycleListView_paddingBottomNoButtons = com.tencent.qapmsdk.base.R.styleable.RecycleListView_paddingBottomNoButtons;

        public static final int RecycleListView_paddingTopNoTitle = com.tencent.qapmsdk.base.R.styleable.RecycleListView_paddingTopNoTitle;

        public static final int[] SearchView = com.tencent.qapmsdk.base.R.styleable.SearchView;

        public static final int SearchView_android_focusable = com.tencent.qapmsdk.base.R.styleable.SearchView_android_focusable;

        public static final int SearchView_android_imeOptions = com.tencent.qapmsdk.base.R.styleable.SearchView_android_imeOptions;

        public static final int SearchView_android_inputType = com.tencent.qapmsdk.base.R.styleable.SearchView_android_inputType;

        public static final int SearchView_android_maxWidth = com.tencent.qapmsdk.base.R.styleable.SearchView_android_maxWidth;

        public static final int SearchView_closeIcon = com.tencent.qapmsdk.base.R.styleable.SearchView_closeIcon;

        public static final int SearchView_commitIcon = com.tencent.qapmsdk.base.R.styleable.SearchView_commitIcon;

        public static final int SearchView_defaultQueryHint = com.tencent.qapmsdk.base.R.styleable.SearchView_defaultQueryHint;

        public static final int SearchView_goIcon = com.tencent.qapmsdk.base.R.styleable.SearchView_goIcon;

        public static final int SearchView_iconifiedByDefault = com.tencent.qapmsdk.base.R.styleable.SearchView_iconifiedByDefault;

        public static final int SearchView_layout = com.tencent.qapmsdk.base.R.styleable.SearchView_layout;

        public static final int SearchView_queryBackground = com.tencent.qapmsdk.base.R.styleable.SearchView_queryBackground;

        public static final int SearchView_queryHint = com.tencent.qapmsdk.base.R.styleable.SearchView_queryHint;

        public static final int SearchView_searchHintIcon = com.tencent.qapmsdk.base.R.styleable.SearchView_searchHintIcon;

        public static final int SearchView_searchIcon = com.tencent.qapmsdk.base.R.styleable.SearchView_searchIcon;

        public static final int SearchView_submitBackground = com.tencent.qapmsdk.base.R.styleable.SearchView_submitBackground;

        public static final int SearchView_suggestionRowLayout = com.tencent.qapmsdk.base.R.styleable.SearchView_suggestionRowLayout;

        public static final int SearchView_voiceIcon = com.tencent.qapmsdk.base.R.styleable.SearchView_voiceIcon;

        public static final int[] Spinner = com.tencent.qapmsdk.base.R.styleable.Spinner;

        public static final int Spinner_android_dropDownWidth = com.tencent.qapmsdk.base.R.styleable.Spinner_android_dropDownWidth;

        public static final int Spinner_android_entries = com.tencent.qapmsdk.base.R.styleable.Spinner_android_entries;

        public static final int Spinner_android_popupBackground = com.tencent.qapmsdk.base.R.styleable.Spinner_android_popupBackground;

        public static final int Spinner_android_prompt = com.tencent.qapmsdk.base.R.styleable.Spinner_android_prompt;

        public static final int Spinner_popupTheme = com.tencent.qapmsdk.base.R.styleable.Spinner_popupTheme;

        public static final int[] SwitchCompat = com.tencent.qapmsdk.base.R.styleable.SwitchCompat;

        public static final int SwitchCompat_android_textOff = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_android_textOff;

        public static final int SwitchCompat_android_textOn = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_android_textOn;

        public static final int SwitchCompat_android_thumb = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_android_thumb;

        public static final int SwitchCompat_showText = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_showText;

        public static final int SwitchCompat_splitTrack = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_splitTrack;

        public static final int SwitchCompat_switchMinWidth = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_switchMinWidth;

        public static final int SwitchCompat_switchPadding = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_switchPadding;

        public static final int SwitchCompat_switchTextAppearance = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_switchTextAppearance;

        public static final int SwitchCompat_thumbTextPadding = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_thumbTextPadding;

        public static final int SwitchCompat_thumbTint = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_thumbTint;

        public static final int SwitchCompat_thumbTintMode = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_thumbTintMode;

        public static final int SwitchCompat_track = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_track;

        public static final int SwitchCompat_trackTint = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_trackTint;

        public static final int SwitchCompat_trackTintMode = com.tencent.qapmsdk.base.R.styleable.SwitchCompat_trackTintMode;

        public static final int[] TextAppearance = com.tencent.qapmsdk.base.R.styleable.TextAppearance;

        public static final int TextAppearance_android_fontFamily = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_fontFamily;

        public static final int TextAppearance_android_shadowColor = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_shadowColor;

        public static final int TextAppearance_android_shadowDx = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_shadowDx;

        public static final int TextAppearance_android_shadowDy = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_shadowDy;

        public static final int TextAppearance_android_shadowRadius = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_shadowRadius;

        public static final int TextAppearance_android_textColor = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_textColor;

        public static final int TextAppearance_android_textColorHint = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_textColorHint;

        public static final int TextAppearance_android_textColorLink = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_textColorLink;

        public static final int TextAppearance_android_textSize = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_textSize;

        public static final int TextAppearance_android_textStyle = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_textStyle;

        public static final int TextAppearance_android_typeface = com.tencent.qapmsdk.base.R.styleable.TextAppearance_android_typeface;

        public static final int TextAppearance_fontFamily = com.tencent.qapmsdk.base.R.styleable.TextAppearance_fontFamily;

        public static final int TextAppearance_textAllCaps = com.tencent.qapmsdk.base.R.styleable.TextAppearance_textAllCaps;

        public static final int[] Toolbar = com.tencent.qapmsdk.base.R.styleable.Toolbar;

        public static final int Toolbar_android_gravity = com.tencent.qapmsdk.base.R.styleable.Toolbar_android_gravity;

        public static final int Toolbar_android_minHeight = com.tencent.qapmsdk.base.R.styleable.Toolbar_android_minHeight;

        public static final int Toolbar_buttonGravity = com.tencent.qapmsdk.base.R.styleable.Toolbar_buttonGravity;

        public static final int Toolbar_collapseContentDescription = com.tencent.qapmsdk.base.R.styleable.Toolbar_collapseContentDescription;

        public static final int Toolbar_collapseIcon = com.tencent.qapmsdk.base.R.styleable.Toolbar_collapseIcon;

        public static final int Toolbar_contentInsetEnd = com.tencent.qapmsdk.base.R.styleable.Toolbar_contentInsetEnd;

        public static final int Toolbar_contentInsetEndWithActions = com.tencent.qapmsdk.base.R.styleable.Toolbar_contentInsetEndWithActions;

        public static final int Toolbar_contentInsetLeft = com.tencent.qapmsdk.base.R.styleable.Toolbar_contentInsetLeft;

        public static final int Toolbar_contentInsetRight = com.tencent.qapmsdk.base.R.styleable.Toolbar_contentInsetRight;

        public static final int Toolbar_contentInsetStart = com.tencent.qapmsdk.base.R.styleable.Toolbar_contentInsetStart;

        public static final int Toolbar_contentInsetStartWithNavigation = com.tencent.qapmsdk.base.R.styleable.Toolbar_contentInsetStartWithNavigation;

        public static final int Toolbar_logo = com.tencent.qapmsdk.base.R.styleable.Toolbar_logo;

        public static final int Toolbar_logoDescription = com.tencent.qapmsdk.base.R.styleable.Toolbar_logoDescription;

        public static final int Toolbar_maxButtonHeight = com.tencent.qapmsdk.base.R.styleable.Toolbar_maxButtonHeight;

        public static final int Toolbar_navigationContentDescription = com.tencent.qapmsdk.base.R.styleable.Toolbar_navigationContentDescription;

        public static final int Toolbar_navigationIcon = com.tencent.qapmsdk.base.R.styleable.Toolbar_navigationIcon;

        public static final int Toolbar_popupTheme = com.tencent.qapmsdk.base.R.styleable.Toolbar_popupTheme;

        public static final int Toolbar_subtitle = com.tencent.qapmsdk.base.R.styleable.Toolbar_subtitle;

        public static final int Toolbar_subtitleTextAppearance = com.tencent.qapmsdk.base.R.styleable.Toolbar_subtitleTextAppearance;

        public static final int Toolbar_subtitleTextColor = com.tencent.qapmsdk.base.R.styleable.Toolbar_subtitleTextColor;

        public static final int Toolbar_title = com.tencent.qapmsdk.base.R.styleable.Toolbar_title;

        public static final int Toolbar_titleMargin = com.tencent.qapmsdk.base.R.styleable.Toolbar_titleMargin;

        public static final int Toolbar_titleMarginBottom = com.tencent.qapmsdk.base.R.styleable.Toolbar_titleMarginBottom;

        public static final int Toolbar_titleMarginEnd = com.tencent.qapmsdk.base.R.styleable.Toolbar_titleMarginEnd;

        public static final int Toolbar_titleMarginStart = com.tencent.qapmsdk.base.R.styleable.Toolbar_titleMarginStart;

        public static final int Toolbar_titleMarginTop = com.tencent.qapmsdk.base.R.styleable.Toolbar_titleMarginTop;

        public static final int Toolbar_titleMargins = com.tencent.qapmsdk.base.R.styleable.Toolbar_titleMargins;

        public static final int Toolbar_titleTextAppearance = com.tencent.qapmsdk.base.R.styleable.Toolbar_titleTextAppearance;

        public static final int Toolbar_titleTextColor = com.tencent.qapmsdk.base.R.styleable.Toolbar_titleTextColor;

        public static final int[] View = com.tencent.qapmsdk.base.R.styleable.View;

        public static final int View_android_focusable = com.tencent.qapmsdk.base.R.styleable.View_android_focusable;

        public static final int View_android_theme = com.tencent.qapmsdk.base.R.styleable.View_android_theme;

        public static final int View_paddingEnd = com.tencent.qapmsdk.base.R.styleable.View_paddingEnd;

        public static final int View_paddingStart = com.tencent.qapmsdk.base.R.styleable.View_paddingStart;

        public static final int View_theme = com.tencent.qapmsdk.base.R.styleable.View_theme;

        public static final int[] ViewBackgroundHelper = com.tencent.qapmsdk.base.R.styleable.ViewBackgroundHelper;

        public static final int ViewBackgroundHelper_android_background = com.tencent.qapmsdk.base.R.styleable.ViewBackgroundHelper_android_background;

        public static final int ViewBackgroundHelper_backgroundTint = com.tencent.qapmsdk.base.R.styleable.ViewBackgroundHelper_backgroundTint;

        public static final int ViewBackgroundHelper_backgroundTintMode = com.tencent.qapmsdk.base.R.styleable.ViewBackgroundHelper_backgroundTintMode;

        public static final int[] ViewStubCompat = com.tencent.qapmsdk.base.R.styleable.ViewStubCompat;

        public static final int ViewStubCompat_android_id = com.tencent.qapmsdk.base.R.styleable.ViewStubCompat_android_id;

        public static final int ViewStubCompat_android_inflatedId = com.tencent.qapmsdk.base.R.styleable.ViewStubCompat_android_inflatedId;

        public static final int ViewStubCompat_android_layout = com.tencent.qapmsdk.base.R.styleable.ViewStubCompat_android_layout;
    }


}
