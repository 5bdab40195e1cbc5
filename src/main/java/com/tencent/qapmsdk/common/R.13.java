package com.tencent.qapmsdk.common;

public final class R {

    public static final class attr {
        public static final int textAppearanceSmallPopupMenu = com.tencent.qapmsdk.base.R.attr.textAppearanceSmallPopupMenu;
        public static final int textColorAlertDialogListItem = com.tencent.qapmsdk.base.R.attr.textColorAlertDialogListItem;
        public static final int textColorSearchUrl = com.tencent.qapmsdk.base.R.attr.textColorSearchUrl;
        public static final int theme = com.tencent.qapmsdk.base.R.attr.theme;
        public static final int thickness = com.tencent.qapmsdk.base.R.attr.thickness;
        public static final int thumbTextPadding = com.tencent.qapmsdk.base.R.attr.thumbTextPadding;
        public static final int thumbTint = com.tencent.qapmsdk.base.R.attr.thumbTint;
        public static final int thumbTintMode = com.tencent.qapmsdk.base.R.attr.thumbTintMode;
        public static final int tickMark = com.tencent.qapmsdk.base.R.attr.tickMark;
        public static final int tickMarkTint = com.tencent.qapmsdk.base.R.attr.tickMarkTint;
        public static final int tickMarkTintMode = com.tencent.qapmsdk.base.R.attr.tickMarkTintMode;
        public static final int tint = com.tencent.qapmsdk.base.R.attr.tint;
        public static final int tintMode = com.tencent.qapmsdk.base.R.attr.tintMode;
        public static final int title = com.tencent.qapmsdk.base.R.attr.title;
        public static final int titleMargin = com.tencent.qapmsdk.base.R.attr.titleMargin;
        public static final int titleMarginBottom = com.tencent.qapmsdk.base.R.attr.titleMarginBottom;
        public static final int titleMarginEnd = com.tencent.qapmsdk.base.R.attr.titleMarginEnd;
        public static final int titleMarginStart = com.tencent.qapmsdk.base.R.attr.titleMarginStart;
        public static final int titleMarginTop = com.tencent.qapmsdk.base.R.attr.titleMarginTop;
        public static final int titleMargins = com.tencent.qapmsdk.base.R.attr.titleMargins;
        public static final int titleTextAppearance = com.tencent.qapmsdk.base.R.attr.titleTextAppearance;
        public static final int titleTextColor = com.tencent.qapmsdk.base.R.attr.titleTextColor;
        public static final int titleTextStyle = com.tencent.qapmsdk.base.R.attr.titleTextStyle;
        public static final int toolbarNavigationButtonStyle = com.tencent.qapmsdk.base.R.attr.toolbarNavigationButtonStyle;
        public static final int toolbarStyle = com.tencent.qapmsdk.base.R.attr.toolbarStyle;
        public static final int tooltipForegroundColor = com.tencent.qapmsdk.base.R.attr.tooltipForegroundColor;
        public static final int tooltipFrameBackground = com.tencent.qapmsdk.base.R.attr.tooltipFrameBackground;
        public static final int tooltipText = com.tencent.qapmsdk.base.R.attr.tooltipText;
        public static final int track = com.tencent.qapmsdk.base.R.attr.track;
        public static final int trackTint = com.tencent.qapmsdk.base.R.attr.trackTint;
        public static final int trackTintMode = com.tencent.qapmsdk.base.R.attr.trackTintMode;
        public static final int voiceIcon = com.tencent.qapmsdk.base.R.attr.voiceIcon;
        public static final int windowActionBar = com.tencent.qapmsdk.base.R.attr.windowActionBar;
        public static final int windowActionBarOverlay = com.tencent.qapmsdk.base.R.attr.windowActionBarOverlay;
        public static final int windowActionModeOverlay = com.tencent.qapmsdk.base.R.attr.windowActionModeOverlay;
        public static final int windowFixedHeightMajor = com.tencent.qapmsdk.base.R.attr.windowFixedHeightMajor;
        public static final int windowFixedHeightMinor = com.tencent.qapmsdk.base.R.attr.windowFixedHeightMinor;
        public static final int windowFixedWidthMajor = com.tencent.qapmsdk.base.R.attr.windowFixedWidthMajor;
        public static final int windowFixedWidthMinor = com.tencent.qapmsdk.base.R.attr.windowFixedWidthMinor;
        public static final int windowMinWidthMajor = com.tencent.qapmsdk.base.R.attr.windowMinWidthMajor;
        public static final int windowMinWidthMinor = com.tencent.qapmsdk.base.R.attr.windowMinWidthMinor;
        public static final int windowNoTitle = com.tencent.qapmsdk.base.R.attr.windowNoTitle;
    }

    public static final class anim {
        public static final int abc_fade_in = com.tencent.qapmsdk.base.R.anim.abc_fade_in;
        public static final int abc_fade_out = com.tencent.qapmsdk.base.R.anim.abc_fade_out;
        public static final int abc_grow_fade_in_from_bottom = com.tencent.qapmsdk.base.R.anim.abc_grow_fade_in_from_bottom;
        public static final int abc_popup_enter = com.tencent.qapmsdk.base.R.anim.abc_popup_enter;
        public static final int abc_popup_exit = com.tencent.qapmsdk.base.R.anim.abc_popup_exit;
        public static final int abc_shrink_fade_out_from_bottom = com.tencent.qapmsdk.base.R.anim.abc_shrink_fade_out_from_bottom;
        public static final int abc_slide_in_bottom = com.tencent.qapmsdk.base.R.anim.abc_slide_in_bottom;
        public static final int abc_slide_in_top = com.tencent.qapmsdk.base.R.anim.abc_slide_in_top;
        public static final int abc_slide_out_bottom = com.tencent.qapmsdk.base.R.anim.abc_slide_out_bottom;
        public static final int abc_slide_out_top = com.tencent.qapmsdk.base.R.anim.abc_slide_out_top;
        public static final int tooltip_enter = com.tencent.qapmsdk.base.R.anim.tooltip_enter;
        public static final int tooltip_exit = com.tencent.qapmsdk.base.R.anim.tooltip_exit;
    }
}
