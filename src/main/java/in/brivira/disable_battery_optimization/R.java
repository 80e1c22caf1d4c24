package in.brivira.disable_battery_optimization;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int md_background_color = 2130903808;
        public static int md_btn_negative_selector = 2130903809;
        public static int md_btn_neutral_selector = 2130903810;
        public static int md_btn_positive_selector = 2130903811;
        public static int md_btn_ripple_color = 2130903812;
        public static int md_btn_stacked_selector = 2130903813;
        public static int md_btnstacked_gravity = 2130903814;
        public static int md_buttons_gravity = 2130903815;
        public static int md_content_color = 2130903816;
        public static int md_content_gravity = 2130903817;
        public static int md_dark_theme = 2130903818;
        public static int md_divider = 2130903819;
        public static int md_divider_color = 2130903820;
        public static int md_icon = 2130903821;
        public static int md_icon_limit_icon_to_default_size = 2130903822;
        public static int md_icon_max_size = 2130903823;
        public static int md_item_color = 2130903824;
        public static int md_items_gravity = 2130903825;
        public static int md_link_color = 2130903826;
        public static int md_list_selector = 2130903827;
        public static int md_medium_font = 2130903828;
        public static int md_negative_color = 2130903829;
        public static int md_neutral_color = 2130903830;
        public static int md_positive_color = 2130903831;
        public static int md_reduce_padding_no_title_no_buttons = 2130903832;
        public static int md_regular_font = 2130903833;
        public static int md_title_color = 2130903834;
        public static int md_title_gravity = 2130903835;
        public static int md_widget_color = 2130903836;

        private attr() {
        }
    }

    public static final class color {
        public static int md_btn_selected = 2131034653;
        public static int md_btn_selected_dark = 2131034654;
        public static int md_divider_black = 2131034655;
        public static int md_divider_white = 2131034656;
        public static int md_edittext_error = 2131034657;
        public static int md_material_blue_600 = 2131034658;
        public static int md_material_blue_800 = 2131034659;

        private color() {
        }
    }

    public static final class dimen {
        public static int circular_progress_border = 2131099735;
        public static int md_action_corner_radius = 2131100052;
        public static int md_bg_corner_radius = 2131100053;
        public static int md_button_frame_vertical_padding = 2131100054;
        public static int md_button_height = 2131100055;
        public static int md_button_inset_horizontal = 2131100056;
        public static int md_button_inset_vertical = 2131100057;
        public static int md_button_min_width = 2131100058;
        public static int md_button_padding_frame_side = 2131100059;
        public static int md_button_padding_horizontal = 2131100060;
        public static int md_button_padding_horizontal_internalexternal = 2131100061;
        public static int md_button_padding_vertical = 2131100062;
        public static int md_button_textpadding_horizontal = 2131100063;
        public static int md_button_textsize = 2131100064;
        public static int md_content_padding_bottom = 2131100066;
        public static int md_content_padding_top = 2131100067;
        public static int md_content_textsize = 2131100068;
        public static int md_dialog_frame_margin = 2131100069;
        public static int md_dialog_horizontal_margin = 2131100070;
        public static int md_dialog_max_width = 2131100071;
        public static int md_dialog_vertical_margin = 2131100072;
        public static int md_divider_height = 2131100073;
        public static int md_icon_margin = 2131100074;
        public static int md_icon_max_size = 2131100075;
        public static int md_listitem_control_margin = 2131100076;
        public static int md_listitem_height = 2131100077;
        public static int md_listitem_margin_left = 2131100078;
        public static int md_listitem_textsize = 2131100079;
        public static int md_listitem_vertical_margin = 2131100080;
        public static int md_listitem_vertical_margin_choice = 2131100081;
        public static int md_neutral_button_margin = 2131100082;
        public static int md_notitle_vertical_padding = 2131100083;
        public static int md_notitle_vertical_padding_more = 2131100084;
        public static int md_simplelistitem_padding_top = 2131100090;
        public static int md_title_frame_margin_bottom = 2131100091;
        public static int md_title_frame_margin_bottom_less = 2131100092;
        public static int md_title_textsize = 2131100093;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int asus_autostart = 2131165299;
        public static int asus_notification = 2131165300;
        public static int huawei_autostart = 2131165338;
        public static int huawei_powersaving = 2131165339;
        public static int samsung = 2131165454;
        public static int vivo_auto_start = 2131165458;
        public static int vivo_power_save = 2131165459;
        public static int xiaomi = 2131165460;

        private drawable() {
        }
    }

    public static final class id {
        public static int center = 2131230840;
        public static int end = 2131230917;
        public static int md_content = 2131231040;
        public static int md_contentScrollView = 2131231043;
        public static int md_imageView = 2131231049;
        public static int md_promptCheckbox = 2131231052;
        public static int start = 2131231222;

        private id() {
        }
    }

    public static final class layout {
        public static int md_dialog_custom_view = 2131427403;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int dialog_button = 2131755080;
        public static int dialog_do_not_show_again = 2131755081;
        public static int dialog_huawei_notification = 2131755082;
        public static int dialog_title_notification = 2131755083;
        public static int remind_me_again = 2131755249;
        public static int requesting_permissions = 2131755250;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820551;

        private style() {
        }
    }

    public static final class styleable {
        public static int MDRootLayout_md_reduce_padding_no_title_no_buttons = 0;
        public static int[] MDRootLayout = new int[]{2130903832};

        private styleable() {
        }
    }
}
