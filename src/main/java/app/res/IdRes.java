/*
 * Holds int aliases for view ids from the app's generated R.id class, one field per id with the
 * same name, so other code can reference ids through IdRes. The class is abstract and has no
 * instance members, so it is never instantiated and every field is static. Each value equals the
 * R.id field it copies, so an id compared with IdRes.x matches a view found with R.id.x. The
 * blank-line groups carry no behaviour of their own.
 */
package app.res;

import com.chat.moko.R;

public abstract class IdRes {

	/**
	 * Every alias is initialised from R.id. Renaming or removing the matching R.id entry makes
	 * this class fail to compile, so changes there must be made here too.
	 */
	public static final int BaseQuickAdapter_dragging_support = R.id.BaseQuickAdapter_dragging_support;
	public static final int BaseQuickAdapter_swiping_support = R.id.BaseQuickAdapter_swiping_support;
	public static final int BaseQuickAdapter_viewholder_support = R.id.BaseQuickAdapter_viewholder_support;
	public static final int BaseQuickAdapter_databinding_support = R.id.BaseQuickAdapter_databinding_support;
	public static final int load_more_loading_view = R.id.load_more_loading_view;
	public static final int load_more_load_end_view = R.id.load_more_load_end_view;
	public static final int load_more_load_fail_view = R.id.load_more_load_fail_view;
	public static final int loading_progress = R.id.loading_progress;
	public static final int loading_text = R.id.loading_text;
	/**
	 * Like every field here, dialog_button holds only an int id; IdRes neither finds nor touches
	 * views.
	 */
	public static final int dialog_button = R.id.dialog_button;

    public static final int normal = R.id.normal;
	public static final int forever = R.id.forever;
	public static final int tv_prompt = R.id.tv_prompt;

	public static final int title = R.id.title;
    public static final int text = R.id.text;


	public static final int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;

	/**
	 * The custom action ids 0 through 31 are listed in string order of their suffix: 10 through 19
	 * come before 2, and 30 and 31 follow 3. Order has no effect on the values.
	 */
	public static final int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
	public static final int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
	public static final int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
	public static final int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
	public static final int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
	public static final int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
	public static final int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
	public static final int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
	public static final int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
	public static final int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
	public static final int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
	public static final int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
	public static final int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
	public static final int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
	public static final int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
	public static final int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
	public static final int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
	public static final int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
	public static final int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
	public static final int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
	public static final int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
	public static final int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
	public static final int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
	public static final int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
	public static final int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
	public static final int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
	public static final int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
	public static final int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
	public static final int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
	public static final int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
	public static final int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
	public static final int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;

	/**
	 * Short one-word ids such as icon, info and time each resolve to their own R.id entry,
	 * whatever field name they share elsewhere.
	 */
	public static final int action_container = R.id.action_container;
	public static final int action_divider = R.id.action_divider;
	public static final int action_image = R.id.action_image;
	public static final int action_text = R.id.action_text;
	public static final int actions = R.id.actions;
	public static final int async = R.id.async;
	public static final int blocking = R.id.blocking;
	public static final int chronometer = R.id.chronometer;
	public static final int icon = R.id.icon;
	public static final int icon_group = R.id.icon_group;
	public static final int info = R.id.info;
	public static final int italic = R.id.italic;
	public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
	public static final int line1 = R.id.line1;
	public static final int line3 = R.id.line3;
	public static final int notification_background = R.id.notification_background;
	public static final int notification_main_column = R.id.notification_main_column;
	public static final int notification_main_column_container = R.id.notification_main_column_container;
	public static final int right_icon = R.id.right_icon;
	public static final int right_side = R.id.right_side;
	/**
	 * The tag_ ids are copied the same way; IdRes never sets or reads view tags itself.
	 */
	public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;
	public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;
	public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;
	public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;
	public static final int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;
	public static final int tag_transition_group = R.id.tag_transition_group;
	public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
	public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
	public static final int text2 = R.id.text2;
	public static final int time = R.id.time;

	/**
	 * Ids used by app screens. con and tv_free are the ids HomeFragment binds: con as a click
	 * target, and tv_free as the label PayConfigCallback sets.
	 */
	public static final int chat_along = R.id.chat_along;
	public static final int con = R.id.con;
	public static final int fragment_find_viewpager = R.id.fragment_find_viewpager;
	public static final int home_top_search = R.id.home_top_search;
	public static final int input = R.id.input;
	public static final int iv_onekey_send = R.id.iv_onekey_send;
	public static final int recycler_view = R.id.recycler_view;
	public static final int search_list = R.id.search_list;
	public static final int search_null = R.id.search_null;
	public static final int searchbtn = R.id.searchbtn;
	public static final int smart_refresh_layout = R.id.smart_refresh_layout;
	public static final int tablayout = R.id.tablayout;
	public static final int top_back = R.id.top_back;
	public static final int top_back_img = R.id.top_back_img;
	public static final int top_title = R.id.top_title;
	public static final int tv_free = R.id.tv_free;
	/**
	 * view names an id, not a View; the field holds only the int.
	 */
	public static final int view = R.id.view;
}
