package com.tencent.kapu.core;

public final class R {

    public static final class string {

        private string() {
        }

        public static final int app_name = 2131623985;
        public static final int game_view_content_description = 2131624184;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static final int app_icon = 2131492864;
        public static final int app_icon_round = 2131492865;
        public static final int ic_launcher_background = 2131492867;
        public static final int ic_launcher_foreground = 2131492868;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int app_banner = 2131165291;
    }

    public static final class style {

        private style() {
        }

        public static final int BaseUnityTheme = 2131689671;
        public static final int UnityThemeSelector = 2131689871;
        public static final int UnityThemeSelector_Translucent = 2131689872;
    }

}
