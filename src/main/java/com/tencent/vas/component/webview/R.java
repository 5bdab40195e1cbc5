package com.tencent.vas.component.webview;

public final class R {
    public static final class string {
        public static final int button_cancel          = 2131624004;
        public static final int button_ok              = 2131624008;
        public static final int continue_to_leave      = 2131624093;
        public static final int for_leave              = 2131624177;
        public static final int for_stay               = 2131624181;
        private string() {
        }
        public static final int app_name               = 2131623985;
        public static final int button_back            = 2131624003;
        public static final int call_js                = 2131624011;
        public static final int for_add                = 2131624174;
        public static final int for_delete             = 2131624175;
        public static final int for_edit               = 2131624176;
        public static final int for_action             = 2131624173;
        public static final int for_more               = 2131624178;
        public static final int for_search             = 2131624179;
        public static final int for_share              = 2131624180;
        public static final int for_upload             = 2131624182;
    }
}
