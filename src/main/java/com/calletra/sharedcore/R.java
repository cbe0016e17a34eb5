package com.calletra.sharedcore;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_resize = 2131231094;
        public static final int overlay_layout_bg = 2131231212;
        public static final int r89_close_button = 2131231223;
        public static final int r89_ic_back_arrow = 2131231224;
        public static final int r89_ic_close = 2131231225;

        private drawable() {}
    }

    public static final class id {
        public static final int ad_advertiser = 2131361865;
        public static final int ad_app_icon = 2131361866;
        public static final int ad_attribution = 2131361867;
        public static final int ad_body = 2131361868;
        public static final int ad_call_to_action = 2131361869;
        public static final int ad_headline = 2131361872;
        public static final int ad_media_container = 2131361873;
        public static final int ad_price = 2131361875;
        public static final int ad_rating_bar = 2131361876;
        public static final int ad_store = 2131361877;
        public static final int native_container = 2131362320;
        public static final int native_root_layout = 2131362324;
        public static final int overlayContainer = 2131362372;
        public static final int overlayContent = 2131362373;
        public static final int resizeBttn = 2131362411;

        private id() {}
    }

    public static final class layout {
        public static final int native_custom_layout_default = 2131558591;
        public static final int native_custom_layout_holder = 2131558592;
        public static final int overlay_layout = 2131558610;

        private layout() {}
    }

    public static final class raw {
        public static final int keep_resources = 2131886087;

        private raw() {}
    }

    public static final class string {
        public static final int ad_attribution = 2131951650;
        public static final int confirm = 2131951755;
        public static final int dismiss = 2131951782;
        public static final int load_one_ad = 2131951898;
        public static final int no_ads_loaded_for_creative_preview = 2131952089;
        public static final int not_a_test_device = 2131952091;
        public static final int open_ad_inspector = 2131952113;
        public static final int register_test_device_dialog_text = 2131952148;
        public static final int test_device_added_toast = 2131952203;
        public static final int you_device_test_id = 2131952343;

        private string() {}
    }

    public static final class style {
        public static final int AdAttribution = 2132017152;
        public static final int Theme_AppCompat_CheatDialog = 2132017793;

        private style() {}
    }

    public static final class xml {
        public static final int file_paths = 2132148228;

        private xml() {}
    }
}
