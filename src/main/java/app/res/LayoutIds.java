/*
 * Holds named int compile-time constants for layout resources, for other code to read wherever an
 * integer layout id is expected. As with the drawable constants, the values are inlined into
 * callers when they are compiled. Their range, 2131492864 to 2131493040, lies entirely above every
 * drawable id, so the two sets never collide.
 */
package app.res;

public final class LayoutIds {

    /**
     * The first 28 values, through abc_tooltip, are consecutive: 2131492864 plus 27 gives
     * 2131492891.
     */
    public final static int abc_action_bar_title_item = 2131492864;
    public final static int abc_action_bar_up_container = 2131492865;
    public final static int abc_action_menu_item_layout = 2131492866;
    public final static int abc_action_menu_layout = 2131492867;
    public final static int abc_action_mode_bar = 2131492868;
    public final static int abc_action_mode_close_item_material = 2131492869;
    public final static int abc_activity_chooser_view = 2131492870;
    public final static int abc_activity_chooser_view_list_item = 2131492871;
    public final static int abc_alert_dialog_button_bar_material = 2131492872;
    public final static int abc_alert_dialog_material = 2131492873;
    public final static int abc_alert_dialog_title_material = 2131492874;
    public final static int abc_cascading_menu_item_layout = 2131492875;
    public final static int abc_dialog_title_material = 2131492876;
    public final static int abc_expanded_menu_layout = 2131492877;
    public final static int abc_list_menu_item_checkbox = 2131492878;
    public final static int abc_list_menu_item_icon = 2131492879;
    public final static int abc_list_menu_item_layout = 2131492880;
    public final static int abc_list_menu_item_radio = 2131492881;
    public final static int abc_popup_menu_header_item_layout = 2131492882;
    public final static int abc_popup_menu_item_layout = 2131492883;
    public final static int abc_screen_content_include = 2131492884;
    public final static int abc_screen_simple = 2131492885;
    public final static int abc_screen_simple_overlay_action_mode = 2131492886;
    public final static int abc_screen_toolbar = 2131492887;
    public final static int abc_search_dropdown_item_icons_2line = 2131492888;
    public final static int abc_search_view = 2131492889;
    public final static int abc_select_dialog_material = 2131492890;
    public final static int abc_tooltip = 2131492891;
    /**
     * From here the values skip ahead, first by 41 to custom_dialog and then to 2131493016. The
     * later constants therefore come in short consecutive runs rather than one block.
     */
    public final static int custom_dialog = 2131492932;
    public final static int notification_action = 2131493016;
    public final static int notification_action_tombstone = 2131493017;

    /**
     * These come in runs of two: 2131493024 and 2131493025 here, and 2131493029 and 2131493030
     * below. The three select_dialog_ values then take 2131493035 to 2131493037.
     */
    public final static int notification_template_custom_big = 2131493024;
    public final static int notification_template_icon_group = 2131493025;

    public final static int notification_template_part_chronometer = 2131493029;
    public final static int notification_template_part_time = 2131493030;
    public final static int select_dialog_item_material = 2131493035;
    public final static int select_dialog_multichoice_material = 2131493036;
    public final static int select_dialog_singlechoice_material = 2131493037;
    /**
     * This is the largest value in the class, 2131493040, and it still leaves the drawable range
     * untouched.
     */
    public final static int support_simple_spinner_dropdown_item = 2131493040;
}
