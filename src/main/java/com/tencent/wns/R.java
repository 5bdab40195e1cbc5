package com.tencent.wns;

public final class R {
  public static final class attr {
    public static final int font = 0x7f03010c;
    public static final int fontProviderAuthority = 0x7f03010e;
    public static final int fontProviderCerts = 0x7f03010f;
    public static final int fontProviderFetchStrategy = 0x7f030110;
    public static final int fontProviderFetchTimeout = 0x7f030111;
    public static final int fontProviderPackage = 0x7f030112;
    public static final int fontProviderQuery = 0x7f030113;
    public static final int fontStyle = 0x7f030114;
    public static final int fontWeight = 0x7f030116;

    private attr() {}
  }
  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 0x7f040000;

    private bool() {}
  }
  public static final class color {
    public static final int notification_action_color_filter = 0x7f0500b2;
    public static final int notification_icon_bg_color = 0x7f0500b3;
    public static final int notification_material_background_media_default_color = 0x7f0500b4;
    public static final int primary_text_default_material_dark = 0x7f0500bb;
    public static final int ripple_material_light = 0x7f0500c3;
    public static final int secondary_text_default_material_dark = 0x7f0500c4;
    public static final int secondary_text_default_material_light = 0x7f0500c5;

    private color() {}
  }
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f06007f;
    public static final int compat_button_inset_vertical_material = 0x7f060080;
    public static final int compat_button_padding_horizontal_material = 0x7f060081;
    public static final int compat_button_padding_vertical_material = 0x7f060082;
    public static final int compat_control_corner_material = 0x7f060083;
    public static final int notification_action_icon_size = 0x7f06010f;
    public static final int notification_action_text_size = 0x7f060110;
    public static final int notification_big_circle_margin = 0x7f060111;
    public static final int notification_content_margin_start = 0x7f060112;
    public static final int notification_large_icon_height = 0x7f060113;
    public static final int notification_large_icon_width = 0x7f060114;
    public static final int notification_main_column_padding_top = 0x7f060115;
    public static final int notification_media_narrow_margin = 0x7f060116;
    public static final int notification_right_icon_size = 0x7f060117;
    public static final int notification_right_side_padding_top = 0x7f060118;
    public static final int notification_small_icon_background_padding = 0x7f060119;
    public static final int notification_small_icon_size_as_large = 0x7f06011a;
    public static final int notification_subtext_size = 0x7f06011b;
    public static final int notification_top_pad = 0x7f06011c;
    public static final int notification_top_pad_large_text = 0x7f06011d;

    private dimen() {}
  }
  public static final class drawable {
    public static final int notification_action_background = 0x7f0701cd;
    public static final int notification_bg = 0x7f0701ce;
    public static final int notification_bg_low = 0x7f0701cf;
    public static final int notification_bg_low_normal = 0x7f0701d0;
    public static final int notification_bg_low_pressed = 0x7f0701d1;
    public static final int notification_bg_normal = 0x7f0701d2;
    public static final int notification_bg_normal_pressed = 0x7f0701d3;
    public static final int notification_icon_background = 0x7f0701d4;
    public static final int notification_template_icon_bg = 0x7f0701d5;
    public static final int notification_template_icon_low_bg = 0x7f0701d6;
    public static final int notification_tile_bg = 0x7f0701d7;
    public static final int notify_panel_notification_icon_bg = 0x7f0701d8;

    private drawable() {}
  }
  public static final class id {
    public static final int action0 = 0x7f08000c;
    public static final int action_container = 0x7f080014;
    public static final int action_divider = 0x7f080016;
    public static final int action_image = 0x7f080017;
    public static final int action_text = 0x7f080026;
    public static final int actions = 0x7f080027;
    public static final int async = 0x7f080043;
    public static final int blocking = 0x7f080054;
    public static final int cancel_action = 0x7f080086;
    public static final int chronometer = 0x7f0800cc;
    public static final int end_padder = 0x7f08011d;
    public static final int forever = 0x7f080186;
    public static final int icon = 0x7f0801aa;
    public static final int icon_group = 0x7f0801ab;
    public static final int info = 0x7f0801ca;
    public static final int italic = 0x7f0801d1;
    public static final int line1 = 0x7f08021d;
    public static final int line3 = 0x7f08021e;
    public static final int media_actions = 0x7f08026d;
    public static final int normal = 0x7f08029c;
    public static final int notification_background = 0x7f08029f;
    public static final int notification_main_column = 0x7f0802a0;
    public static final int notification_main_column_container = 0x7f0802a1;
    public static final int right_icon = 0x7f08032e;
    public static final int right_side = 0x7f08032f;
    public static final int status_bar_latest_event_content = 0x7f0803a8;
    public static final int text = 0x7f0803be;
    public static final int text2 = 0x7f0803bf;
    public static final int time = 0x7f0803ee;
    public static final int title = 0x7f0803f0;

    private id() {}
  }
  public static final class integer {
    public static final int cancel_button_image_alpha = 0x7f090004;
    public static final int status_bar_notification_info_maxnum = 0x7f090010;

    private integer() {}
  }
  public static final class layout {
    public static final int notification_action = 0x7f0b00a6;
    public static final int notification_action_tombstone = 0x7f0b00a7;
    public static final int notification_media_action = 0x7f0b00a8;
    public static final int notification_media_cancel_action = 0x7f0b00a9;
    public static final int notification_template_big_media = 0x7f0b00aa;
    public static final int notification_template_big_media_custom = 0x7f0b00ab;
    public static final int notification_template_big_media_narrow = 0x7f0b00ac;
    public static final int notification_template_big_media_narrow_custom = 0x7f0b00ad;
    public static final int notification_template_custom_big = 0x7f0b00ae;
    public static final int notification_template_icon_group = 0x7f0b00af;
    public static final int notification_template_lines_media = 0x7f0b00b0;
    public static final int notification_template_media = 0x7f0b00b1;
    public static final int notification_template_media_custom = 0x7f0b00b2;
    public static final int notification_template_part_chronometer = 0x7f0b00b3;
    public static final int notification_template_part_time = 0x7f0b00b4;

    private layout() {}
  }
  public static final class string {
    public static final int status_bar_notification_info_overflow = 0x7f0e01d5;

    private string() {}
  }
  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f0f0126;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f0f0127;
    public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f0128;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f0129;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f012a;
    public static final int TextAppearance_Compat_Notification_Media = 0x7f0f012b;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f0f012c;
    public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f012d;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f0f012e;
    public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f012f;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f0f01dc;
    public static final int Widget_Compat_NotificationActionText = 0x7f0f01dd;

    private style() {}
  }
  public static final class styleable {
    public static final int[] FontFamily = { 0x7f03010e, 0x7f03010f, 0x7f030110, 0x7f030111, 0x7f030112, 0x7f030113 };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = { 0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f03010c, 0x7f030114, 0x7f030115, 0x7f030116, 0x7f0302e2 };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;

    private styleable() {}
  }
}
