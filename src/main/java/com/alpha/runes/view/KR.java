/*
 * Maps short Java constant names to Android resource names held as strings, grouped by resource
 * type in nested classes: layout, id, drawable, style and anim. The values are names, not
 * generated integer ids, so each one has to be resolved by name, type and package before it can be
 * used. The nested class a constant sits in tells which resource type to resolve it under. Several
 * constants differ from their values, so when a resource is renamed, search for its value rather
 * than for the constant.
 */
package com.alpha.runes.view;

/**
 * KR only declares nested classes and holds no state of its own.
 */
public class KR {
    /**
     * Layout resource names, each naming a whole view tree to inflate.
     */
    public static final class layout {
        /**
         * The plain speed_guide_view still points at the older layout; the newer one has its own
         * constant on the next line.
         */
        public static final String speed_guide_view = "alpha_speed_guide_view";
        public static final String speed_guide_view_new = "alpha_speed_guide_view_new";

        /**
         * The value ends in 1, so it names a different layout from any named exactly after the
         * constant.
         */
        public static final String float_view = "alpha_float_view1";
        public static final String float_menu_view = "alpha_float_menu_view";

        /**
         * The value keeps the kprogresshud part of the constant, and the drawable class has a
         * matching spinner name.
         */
        public static final String kprogresshud_hud = "alpha_kprogresshud_hud";
        /**
         * Resolves to the black variant of the prompt dialog layout.
         */
        public static final String prompt_dialog="alpha_prompt_dialog_black";
        public static final String ssp_dialog = "alpha_ssp_dialog";
        public static final String alpha_alert_dialog = "alpha_alert_dialog";
        /**
         * The constant has no suffix, but its value ends in _new.
         */
        public static final String alpha_speed_up_dialog = "alpha_speed_up_dialog_new";
        /**
         * Despite the quick-setting constant name, the value names the item layout of the speed-up
         * dialog.
         */
        public static final String alpha_ssp_quick_setting_item = "alpha_speed_up_dialog_item";

        public static final String move_float_view="alpha_move_float_view";
        /**
         * move_float_view and float_view_mini are separate layouts from float_view.
         */
        public static final String float_view_mini="alpha_float_view_mini";

        /**
         * The value alpha_ssp_setting is also the name of a constant in the id class, but that
         * constant's value is alpha_rl_setting. Keep the two apart.
         */
        public static final String alpha_runes_setting = "alpha_ssp_setting";
        public static final String alpha_runes_setting_new = "alpha_ssp_setting_new";
        /**
         * The constant and value match here, unlike the two setting layouts above.
         */
        public static final String alpha_runes_quick_speed_setting = "alpha_runes_quick_speed_setting";
        public static final String alpha_speed_customer = "alpha_speed_customer";
        public static final String alpha_float_view_item = "alpha_float_view_item";

        public static final String animation_view="alpha_animation_view";
        public static final String item_for_custom_spinner="alpha_item_for_custom_spinner";

    }

    /**
     * Resource names of view ids
     */
    public static final class id {
        /**
         * Most values carry the alpha_ prefix. Those that do not, such as linear_img_open, tv_x
         * and the nut_ names, must be looked up exactly as written.
         */
        public static final String sure_btn = "alpha_sure_btn";

        public static final String frame_float_view = "alpha_frame_float_view";

        public static final String alpha_frame_float_view_root = "alpha_frame_float_view_root";
        public static final String frame_float_view_mini = "alpha_frame_float_view_mini";
        public static final String frame_guide_view = "alpha_frame_guide_view";
        /**
         * The value names the mini guide image, not a speed guide one.
         */
        public static final String alpha_img_float_view_speed_guide = "alpha_img_float_view_mini_guide";

        public static final String alpha_rl_float_view = "alpha_rl_float_view";
        /**
         * The unnumbered alpha_rl_float_view and its numbered siblings are four separate ids; the
         * digit is part of the resource name.
         */
        public static final String alpha_rl_float_view1 = "alpha_rl_float_view1";
        public static final String alpha_rl_float_view2 = "alpha_rl_float_view2";
        public static final String alpha_rl_float_view3 = "alpha_rl_float_view3";
        public static final String alpha_rl_float_view_speed = "alpha_rl_float_view_speed";
        public static final String alpha_rl_float_view_speed_root = "alpha_rl_float_view_speed_root";

        /**
         * alpha_linear3 is declared here, while alpha_linear1, 2 and 4 come further down; all four
         * are distinct ids.
         */
        public static final String alpha_linear3="alpha_linear3";
        public static final String img_float_view = "alpha_img_float_view";
        public static final String alpha_tv_speed = "alpha_tv_speed";
        public static final String alpha_tv_speed_desc = "alpha_tv_speed_desc";

        public static final String img_start_pause = "alpha_img_start_pause";
        public static final String img_illustrate = "alpha_img_illustrate";
        public static final String alpha_details_label = "alpha_details_label";

        /**
         * The value has no alpha_ prefix, unlike its neighbour img_open.
         */
        public static final String linear_img_open ="linear_img_open";
        /**
         * This has the same value as alpha_img_open further down, so both constants resolve to one
         * id. Changing only one of the values splits them.
         */
        public static final String img_open = "alpha_img_open";

        public static final String tv_float_view = "alpha_tv_float_view";
        public static final String alpha_iv_remove = "alpha_iv_remove";
        public static final String alpha_remind_btn = "alpha_remind_btn";



        //---------------- float view mini
        public static final String alpha_rl_float_view_mini = "alpha_rl_float_view_mini";
        /**
         * The numbered mini containers pair with the numbered mini speed texts below by their
         * trailing digit.
         */
        public static final String alpha_rl_float_view_mini1 = "alpha_rl_float_view_mini1";
        public static final String alpha_rl_float_view_mini2 = "alpha_rl_float_view_mini2";
        public static final String alpha_rl_float_view_mini3 = "alpha_rl_float_view_mini3";

        public static final String alpha_tv_mini_speed1 = "alpha_tv_mini_speed1";
        public static final String alpha_tv_mini_speed2 = "alpha_tv_mini_speed2";
        public static final String alpha_tv_mini_speed3 = "alpha_tv_mini_speed3";







        public static final String img_float_view_mini = "alpha_img_float_view_mini";
        public static final String img_float_view_normal= "alpha_img_float_view_normal";

        public static final String tv_float_view_mini = "alpha_tv_float_view_mini";
        public static final String tv_float_view_speed_mini = "alpha_tv_float_view_speed_mini";
        public static final String tv_float_view_speed_normal = "alpha_tv_float_view_speed_normal";



        public static final String alpha_label = "alpha_label";
        /**
         * alpha_seekBar and alpha_seekBar_customer further down are two separate ids.
         */
        public static final String alpha_seekBar = "alpha_seekBar";
        public static final String alpha_auto_edge = "alpha_auto_edge";

        public static final String alpha_spinner = "alpha_spinner";
        /**
         * alpha_btn_jia and alpha_btn_jian differ only in their last letter and are two distinct
         * ids.
         */
        public static final String alpha_btn_jia = "alpha_btn_jia";
        public static final String alpha_btn_jian = "alpha_btn_jian";

        public static final String alpha_iv_share1 = "alpha_iv_share1";
        public static final String alpha_iv_share2 = "alpha_iv_share2";
        public static final String alpha_iv_share3 = "alpha_iv_share3";
        public static final String alpha_iv_share4 = "alpha_iv_share4";

        public static final String alpha_linear_remind = "alpha_linear_remind";

        public static final String alpha_tv_set_speed1 = "alpha_tv_set_speed1";
        public static final String alpha_tv_set_speed2 = "alpha_tv_set_speed2";
        public static final String alpha_tv_set_speed3 = "alpha_tv_set_speed3";
        public static final String alpha_tv_set_speed4 = "alpha_tv_set_speed4";
        public static final String alpha_rl_set_back="alpha_rl_set_back";
        public static final String alpha_rl_quick_set_back="alpha_rl_quick_set_back";
        public static final String alpha_rl_quick_set_item_bg="alpha_rl_quick_set_item_bg";
        public static final String alpha_quick_set_rl_default= "alpha_quick_set_rl_default";
        public static final String alpha_quick_set_rl_edit= "alpha_quick_set_rl_edit";
        /**
         * This differs from the line above only by a capital A. Resource names are case-sensitive,
         * so these are two ids.
         */
        public static final String alpha_quick_setA_rl_edit= "alpha_quick_setA_rl_edit";
        public static final String alpha_rl_add_item = "alpha_rl_add_item";


        public static final String alpha_iv_back = "alpha_iv_back";

        public static final String alpha_linear_set1 = "alpha_linear_set1";
        public static final String alpha_linear_set2 = "alpha_linear_set2";

        public static final String alpha_tv_speed1 = "alpha_tv_speed1";
        public static final String alpha_tv_speed2 = "alpha_tv_speed2";
        public static final String alpha_tv_speed3 = "alpha_tv_speed3";

        public static final String alpha_iv_add = "alpha_iv_add";
        public static final String alpha_iv_minus = "alpha_iv_minus";

        public static final String alpha_iv_speed_up_dialog_close = "alpha_iv_speed_up_dialog_close";

        public static final String alpha_img_open_quick_switch = "alpha_img_open_quick_switch";
        /**
         * Same value as img_open, so it resolves to the same id.
         */
        public static final String alpha_img_open = "alpha_img_open";
        public static final String alpha_img_open_auto_edge = "alpha_img_open_auto_edge";
        public static final String alpha_img_open_speed_up = "alpha_img_open_speed_up";
        public static final String linear_img_open_auto_edge = "linear_img_open_auto_edge";
        /**
         * The constant carries the alpha_ prefix but the value does not, so the id to resolve is
         * speed_value.
         */
        public static final String alpha_speed_value="speed_value";

        public static final String alpha_rl_speed_up_dialog_speed = "alpha_rl_speed_up_dialog_speed";

        public static final String alpha_cancel_btn = "alpha_cancel_btn";
        /**
         * alpha_rl_speed_list and alpha_speed_up_list are separate ids with similar names.
         */
        public static final String alpha_rl_speed_list = "alpha_rl_speed_list";

        public static final String alpha_speed_up_list =  "alpha_speed_up_list";


        public static final String alpha_tv_curr_speed =  "alpha_tv_curr_speed";
        public static final String alpha_tv_customer_speed = "alpha_tv_customer_speed";

        public static final String alpha_speed_quick_set = "alpha_speed_quick_set";
        public static final String alpha_tv_float_view_speed = "alpha_tv_float_view_speed";

        public static final String alpha_tv_content = "alpha_tv_content";
        public static final String alpha_rv_float_view = "alpha_rv_float_view";
        public static final String alpha_ll_blank = "alpha_ll_blank";
        public static final String alpha_ll_quick_speed = "alpha_ll_quick_speed";

        public static final String alpha_rl_add = "alpha_rl_add";
        public static final String alpha_rl_remove = "alpha_rl_remove";
        public static final String alpha_ll_auto_edge = "alpha_ll_auto_edge";

        public static final String alpha_show_float_ball = "alpha_show_float_ball";
        /**
         * The value is alpha_rl_setting. The string alpha_ssp_setting is the value of a layout
         * constant, not of this id.
         */
        public static final String alpha_ssp_setting = "alpha_rl_setting";

        public static final String alpha_rv_share = "alpha_rv_share";
        public static final String alpha_relative_quick_switch = "alpha_relative_quick_switch";

        public static final String alpha_relative_top = "alpha_relative_top";
        public static final String alpha_ll_share = "alpha_ll_share";

        public static final String alpha_rl_share = "alpha_rl_share";
        public static final String alpha_ll_customer_desc = "alpha_ll_customer_desc";
        public static final String alpha_ll_customer_main = "alpha_ll_customer_main";
        public static final String alpha_ll_main = "alpha_ll_main";
        public static final String alpha_loading_background = "alpha_loading_background";
        public static final String alpha_rl_minus = "alpha_rl_minus";
        /**
         * Constant and value match here.
         */
        public static final String alpha_gif_img = "alpha_gif_img";
        public static final String container = "alpha_container";
        public static final String linear_speed_guide = "alpha_linear_speed_guide";
        public static final String alpha_num_text = "alpha_num_text";
        public static final String alpha_rl_root = "alpha_rl_root";
        public static final String alpha_iv_del = "alpha_iv_del";
        public static final String alpha_spinner_model = "alpha_spinner_model";
        public static final String alpha_ll_share1 = "alpha_ll_share1";
        public static final String alpha_ll_share2 = "alpha_ll_share2";
        public static final String alpha_ll_share3 = "alpha_ll_share3";
        public static final String alpha_ll_share4 = "alpha_ll_share4";
        public static final String alpha_linear1 = "alpha_linear1";
        public static final String alpha_linear2 = "alpha_linear2";
        public static final String alpha_linear4 = "alpha_linear4";

        public static final String alpha_layout_slider = "alpha_layout_slider";
        /**
         * This nut_ name and the ones below keep no alpha_ prefix in their values.
         */
        public static final String nut_rl_to_margin = "nut_rl_to_margin";


        public static final String ll_customer_speed = "ll_customer_speed";
        /**
         * The value is tv_x, without the alpha_ prefix the constant carries.
         */
        public static final String alpha_tv_x = "tv_x";
        public static final String alpha_seekBar_customer = "alpha_seekBar_customer";
        public static final String nut_rl_speed_set_title="nut_rl_speed_set_title";
        public static final String nut_tv_speed_set="nut_tv_speed_set";
        public static final String nut_game_speed_set="nut_game_speed_set";
        public static final String nut_rl_other_set="nut_rl_other_set";
        public static final String nut_tv_other_set="nut_tv_other_set";
        public static final String nut_rl_float_ball_set="nut_rl_float_ball_set";
        public static final String nut_tv_float_ball_set="nut_tv_float_ball_set";
        public static final String nut_tv_auto_edge="nut_tv_auto_edge";
        public static final String nut_alpha_tv_title="nut_alpha_tv_title";

        public static final String nut_alpha_speed_customer_title="nut_alpha_speed_customer_title";
        public static final String nut_alpha_tv_desc="nut_alpha_tv_desc";

        public static final String alpha_quick_set_rv = "alpha_quick_set_rv";
    }

    /**
     * Drawable resource names. Several constants are shorter than their values, so search by value
     * when tracing where a drawable is used.
     */
    public static final class drawable {

        public static final String alpha_runes_gray_b8b8 = "alpha_runes_gray_b8b8";
        public static final String alpha_runes_gray_b8 = "alpha_runes_gray_b8";
        public static final String alpha_runes_gray_80b8b8 = "alpha_runes_gray_80b8b8";
        public static final String no_xz_img = "alpha_no_xz_img";

        /**
         * thumb_dot resolves to a gray dot drawable name, and thumb_icon to a separate one.
         */
        public static final String thumb_dot = "alpha_dot_gray";
        public static final String thumb_icon = "alpha_thumb_icon";

        /**
         * alpha_bg_main and its two mini variants name the background drawables; the mini one also
         * has a separate left version.
         */
        public static final String alpha_bg_main = "alpha_runes_manager_view_bg_black";
        public static final String alpha_bg_main_mini = "alpha_runes_manager_view_bg_black_mini";
        public static final String alpha_bg_main_mini_left = "alpha_runes_manager_view_bg_black_mini_left";

        public static final String js_ing = "alpha_js_ing";
        public static final String js_no = "alpha_js_no";
        /**
         * js_pause drops the js_ part in its value.
         */
        public static final String js_pause = "alpha_pause";
        /**
         * opne_icon resolves to alpha_open_icon; the spelling of the constant and of the value
         * differ.
         */
        public static final String opne_icon = "alpha_open_icon";
        public static final String hide_icon = "alpha_hide_icon";
        public static final String animats = "alpha_animats";
        public static final String start_icon="alpha_start_icon";
        public static final String push_icon="alpha_push_icon";
        public static final String xz_img="alpha_xz_img";
        public static final String alpha_background_dashed="alpha_background_dashed";
        public static final String alpha_custom_divider="alpha_custom_divider";
        public static final String kprogresshud_spinner= "alpha_kprogresshud_spinner";
        public static final String alpha_execute= "alpha_execute";

        /**
         * These four names cover the list item backgrounds, including a separate disabled plus
         * background.
         */
        public static final String alpha_speed_up_list_plus_bg= "alpha_speed_up_list_plus_bg";
        public static final String alpha_speed_up_list_default_bg= "alpha_speed_up_list_default_bg";
        public static final String alpha_speed_up_list_select_bg= "alpha_speed_up_list_select_bg";
        public static final String alpha_speed_up_list_plus_disable_bg= "alpha_speed_up_list_plus_disable_bg";
    }

    public static final class style {
        /**
         * Style resource name, with no alpha_ prefix.
         */
        public static final String RunesDialog = "RunesDialog";
    }

    /**
     * anim
     */
    public static final class anim {
        /**
         * Animation names, also without the alpha_ prefix; the two slide-in resources are
         * separate.
         */
        public static final String slide_in_from_bottom = "slide_in_from_bottom";
        public static final String slide_in_from_top = "slide_in_from_top";
    }


}
