package com.velmelor.app;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int com_google_android_gms_fonts_certs = 2130903041;

    public static final int com_google_android_gms_fonts_certs_dev = 2130903042;

    public static final int com_google_android_gms_fonts_certs_prod = 2130903043;

    public static final int preloaded_fonts = 2130903053;
  }

  public static final class bool {
    private bool() {}

    public static final int portrait_only = 2131034120;
  }

  public static final class color {
    private color() {}

    public static final int black = 2131099703;

    public static final int journalist_comment_background = 2131099815;

    public static final int primary = 2131100474;

    public static final int purple_200 = 2131100483;

    public static final int purple_500 = 2131100484;

    public static final int purple_700 = 2131100485;

    public static final int teal_200 = 2131100500;

    public static final int teal_700 = 2131100501;

    public static final int white = 2131100524;
  }

  public static final class drawable {
    private drawable() {}

    public static final int facebook = 2131231050;

    public static final int finish_icon = 2131231053;

    public static final int home = 2131231056;

    public static final int ic_advertise = 2131231059;

    public static final int ic_become_member = 2131231064;

    public static final int ic_chevron_left = 2131231072;

    public static final int ic_corporate_access = 2131231075;

    public static final int ic_educational_access = 2131231076;

    public static final int ic_launcher_background = 2131231079;

    public static final int ic_launcher_foreground = 2131231080;

    public static final int ic_login = 2131231081;

    public static final int ic_post = 2131231093;

    public static final int ic_subscribe = 2131231097;

    public static final int ic_terms = 2131231098;

    public static final int icon_dark_mode = 2131231101;

    public static final int instagram = 2131231115;

    public static final int linkedin = 2131231116;

    public static final int logo = 2131231117;

    public static final int logo_at = 2131231118;

    public static final int logo_ch = 2131231119;

    public static final int logo_de = 2131231120;

    public static final int logo_dk = 2131231121;

    public static final int logo_es = 2131231122;

    public static final int logo_fr = 2131231123;

    public static final int logo_it = 2131231124;

    public static final int logo_no = 2131231125;

    public static final int logo_se = 2131231126;

    public static final int menu = 2131231148;

    public static final int subs_card_lower_half = 2131231228;

    public static final int subs_card_upper_half = 2131231229;

    public static final int subscription_active_bg = 2131231230;

    public static final int thelocal_logo = 2131231232;

    public static final int twitter = 2131231322;

    public static final int user = 2131231323;
  }

  public static final class font {
    private font() {}

    public static final int garamond = 2131296256;

    public static final int noto_sans = 2131296257;

    public static final int notosans = 2131296258;

    public static final int notosans_extra_light = 2131296259;

    public static final int poppins = 2131296260;

    public static final int poppins_light = 2131296261;
  }

  public static final class id {
    private id() {}

    public static final int back = 2131361921;

    public static final int coordinator_gpb_activity = 2131362023;

    public static final int include = 2131362197;

    public static final int offersCard = 2131362346;

    public static final int offersList = 2131362347;

    public static final int subs_desc = 2131362513;

    public static final int subs_price = 2131362514;

    public static final int subs_title = 2131362515;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_gpb = 2131558429;

    public static final int content_gpb = 2131558447;

    public static final int offers_card = 2131558608;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 2131755008;

    public static final int ic_launcher_adaptive_back = 2131755009;

    public static final int ic_launcher_adaptive_fore = 2131755010;

    public static final int ic_launcher_round = 2131755011;
  }

  public static final class plurals {
    private plurals() {}

    public static final int hide_replies_count = 2131820546;

    public static final int view_replies_count = 2131820548;
  }

  public static final class raw {
    private raw() {}

    public static final int url_rules_default = 2131886089;
  }

  public static final class string {
    private string() {}

    public static final int PIANO_AID = 2131951617;

    public static final int PIANO_AID_COMPOSER = 2131951618;

    public static final int about_us = 2131951646;

    public static final int account = 2131951648;

    public static final int activate_all = 2131951649;

    public static final int advertise_with_us = 2131951651;

    public static final int advertisement = 2131951652;

    public static final int app_name = 2131951658;

    public static final int become_a_member = 2131951672;

    public static final int cancel = 2131951689;

    public static final int change = 2131951695;

    public static final int choose_edition = 2131951701;

    public static final int choose_location_action = 2131951702;

    public static final int choose_location_label = 2131951703;

    public static final int choose_location_optional = 2131951704;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 2131951710;

    public static final int comment_meta_separator = 2131951734;

    public static final int comment_sent = 2131951735;

    public static final int comments = 2131951736;

    public static final int contact_us = 2131951759;

    public static final int corporate_access = 2131951763;

    public static final int create_account = 2131951764;

    public static final int create_account_desc = 2131951765;

    public static final int create_account_label_onboarding = 2131951766;

    public static final int deactivate_all = 2131951769;

    public static final int default_notification_channel_id = 2131951772;

    public static final int default_web_client_id = 2131951774;

    public static final int dismiss = 2131951782;

    public static final int display = 2131951783;

    public static final int display_name_update_hint = 2131951784;

    public static final int display_settings = 2131951785;

    public static final int display_settings_desc = 2131951786;

    public static final int educational_access = 2131951789;

    public static final int email = 2131951790;

    public static final int exit = 2131951793;

    public static final int exit_app = 2131951794;

    public static final int facebook_app_id = 2131951850;

    public static final int facebook_client_token = 2131951851;

    public static final int fb_login_protocol_scheme = 2131951855;

    public static final int finnish = 2131951864;

    public static final int for_members = 2131951866;

    public static final int gcm_defaultSenderId = 2131951868;

    public static final int google_api_key = 2131951872;

    public static final int google_app_id = 2131951873;

    public static final int google_crash_reporting_api_key = 2131951875;

    public static final int google_storage_bucket = 2131951877;

    public static final int help_center = 2131951878;

    public static final int hide = 2131951879;

    public static final int home = 2131951881;

    public static final int light = 2131951894;

    public static final int like = 2131951895;

    public static final int likes = 2131951896;

    public static final int load_more_comments = 2131951897;

    public static final int location_not_set = 2131951899;

    public static final int location_search_placeholder = 2131951900;

    public static final int log_in = 2131951901;

    public static final int log_in_membership = 2131951902;

    public static final int log_in_membership_desc = 2131951903;

    public static final int logout = 2131951905;

    public static final int membership = 2131952002;

    public static final int menu = 2131952003;

    public static final int menu_company_address = 2131952004;

    public static final int menu_company_city = 2131952005;

    public static final int menu_company_country = 2131952006;

    public static final int menu_company_name = 2131952007;

    public static final int most_popular = 2131952011;

    public static final int most_recent = 2131952012;

    public static final int my_account = 2131952075;

    public static final int my_account_desc = 2131952076;

    public static final int name = 2131952077;

    public static final int network_error = 2131952082;

    public static final int newsletter_error_try_later = 2131952083;

    public static final int newsletter_settings = 2131952084;

    public static final int newsletter_settings_desc = 2131952085;

    public static final int newsletter_subscribed = 2131952086;

    public static final int newsletters = 2131952087;

    public static final int next = 2131952088;

    public static final int notification_settings = 2131952094;

    public static final int notification_settings_desc = 2131952095;

    public static final int notifications = 2131952096;

    public static final int ok = 2131952109;

    public static final int onboarding_desc = 2131952110;

    public static final int onboarding_title_1 = 2131952111;

    public static final int onboarding_title_2 = 2131952112;

    public static final int partner_content = 2131952119;

    public static final int post_comment = 2131952130;

    public static final int post_comment_na_desc = 2131952131;

    public static final int post_comment_na_desc_login = 2131952132;

    public static final int post_comment_na_desc_members = 2131952133;

    public static final int post_comment_na_title = 2131952134;

    public static final int post_reply = 2131952135;

    public static final int posta_a_job_ad = 2131952136;

    public static final int privacy_choices = 2131952139;

    public static final int privacy_policy = 2131952140;

    public static final int project_id = 2131952141;

    public static final int rate_us = 2131952146;

    public static final int read_next = 2131952147;

    public static final int reply = 2131952150;

    public static final int reply_composer_intro = 2131952151;

    public static final int retry = 2131952152;

    public static final int save_location = 2131952161;

    public static final int saved_articles = 2131952162;

    public static final int saved_articles_desc = 2131952163;

    public static final int saved_articles_empty = 2131952164;

    public static final int search_articles = 2131952165;

    public static final int settings = 2131952172;

    public static final int show = 2131952173;

    public static final int sign_up = 2131952181;

    public static final int sort_by = 2131952182;

    public static final int start_reading = 2131952187;

    public static final int subs_desc = 2131952192;

    public static final int subscribe = 2131952193;

    public static final int subscription = 2131952194;

    public static final int subscription_active = 2131952195;

    public static final int success = 2131952197;

    public static final int terms_of_service = 2131952202;

    public static final int theme = 2131952205;

    public static final int topics = 2131952208;

    public static final int unlike = 2131952332;

    public static final int unsubscribe = 2131952333;

    public static final int user = 2131952334;

    public static final int user_account = 2131952335;

    public static final int your_comment = 2131952344;

    public static final int youre_all_done = 2131952345;
  }

  public static final class style {
    private style() {}

    public static final int Theme_TheLocal = 2132017903;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 2132148225;

    public static final int data_extraction_rules = 2132148227;
  }
}
