package com.quavafen.res;

/**
 * 资源文件Id映射类。
 */

public final class ResourceIds {

	/**
	 * Every constant in these nested classes is a compile-time int, so Java copies its value into
	 * each class that reads it. After a value changes, those classes must be rebuilt too. Each
	 * value has to equal the id the build assigned to the resource of that name; otherwise a
	 * lookup resolves to some other resource or throws Resources.NotFoundException.
	 */
	public static final class Color {
		/**
		 * 透明
		 */
		public static final int transparent_background = 0x7f0b006a;
		/**
		 * Within one nested class all ids share the same upper 16 bits (0x7f0b here) and differ
		 * only in the lower 16 bits. A new entry added to a class should carry that class's
		 * prefix.
		 */
		public static final int dialog_line_color = 0x7f0b002d;
		public static final int dialog_btn_text_color = 0x7f0b0095;
	}

	public static final class Dimen {
	 
		/**
		 * The dialog_* dimensions occupy 0x7f0700a1 through 0x7f0700a8 with no gaps, listed out of
		 * id order. Nothing here relies on that order.
		 */
		public static final int dialog_padding_left = 0x7f0700a6;
		public static final int dialog_padding_bottom = 0x7f0700a5;
		public static final int dialog_padding_rigtht = 0x7f0700a7;
		public static final int dialog_padding_width = 0x7f0700a8;
		public static final int dialog_mutil_check_view_vertical_spacing = 0x7f0700a4;
		public static final int dialog_btn_height = 0x7f0700a1;
		public static final int dialog_mutil_check_view_height = 0x7f0700a2;
		public static final int dialog_mutil_check_view_layout_height = 0x7f0700a3;

		public static final int header_footer_left_right_padding = 0x7f0700b6;
		public static final int header_footer_top_bottom_padding = 0x7f0700b7;
		public static final int indicator_right_padding = 0x7f0700c1;
		public static final int indicator_corner_radius = 0x7f0700bf;
		public static final int indicator_internal_padding = 0x7f0700c0;
		public static final int checkmark_area = 0x7f07005d;
	}

	public static final class Anim {
		public static final int download_footer_appear = 0x7f040015;
		public static final int download_footer_disappear = 0x7f040016;
		public static final int dialog_enter = 0x7f040013;
		public static final int dialog_exit = 0x7f040014;
		public static final int pulltorefresh_slide_in_from_bottom = 0x7f04001f;
		public static final int pulltorefresh_slide_in_from_top = 0x7f040020;
		public static final int pulltorefresh_slide_out_to_bottom = 0x7f040021;
		public static final int pulltorefresh_slide_out_to_top = 0x7f040022;
	}

	/**
	 * Declaration order here does not follow id order, for example description 0x7f0d0111 comes
	 * before progress_text 0x7f0d0110. Only the Styleable array depends on ordering, so entries in
	 * this class can be regrouped freely.
	 */
	public static final class Id {
		public static final int vitural_layout = 0x7f0d00e3;
		public static final int dialog_layout = 0x7f0d00e4;
		public static final int dialog_title = 0x7f0d00e5;
		public static final int layout_bottom = 0x7f0d00ea;

		/**
		 * The dialog_* and child_button_dialog_* ids alternate (00eb, 00ec, 00ed, 00ee, 00ef,
		 * 00f0). They are six separate ids, not two contiguous ranges.
		 */
		public static final int dialog_ok = 0x7f0d00eb;
		public static final int dialog_cancel = 0x7f0d00ed;
		public static final int dialog_other = 0x7f0d00ef;
		public static final int child_button_dialog_ok = 0x7f0d00ec;
		public static final int child_button_dialog_cancel = 0x7f0d00ee;
		public static final int child_button_dialog_other = 0x7f0d00f0;
		
		public static final int message_layout = 0x7f0d00f1;
		public static final int dialog_msg = 0x7f0d00f2;

		public static final int tip_layout = 0x7f0d00e7;
		public static final int tip_check_box = 0x7f0d00e8;
		public static final int tip_text = 0x7f0d00e9;
		public static final int base_dialog_content_layout = 0x7f0d00e6;

		public static final int list_layout = 0x7f0d00fa;
		public static final int desk_setting_dialog_singleormulti_list = 0x7f0d00fb;
		public static final int desk_setting_dialog_item_icon = 0x7f0d00fc;
		public static final int desk_setting_dialog_item_text = 0x7f0d00fd;
		public static final int desk_setting_dialog_item_radiobtn = 0x7f0d00fe;

		
		public static final int pull_to_refresh_loading_text = 0x7f0d0196;
		public static final int empty = 0x7f0d0101;
		public static final int selection_menu = 0x7f0d0102;
		public static final int selection_delete = 0x7f0d0103;
		/**
		 * Id.deselect_all (0x7f0d0104) and Strings.deselect_all (0x7f060061) share a name but are
		 * different resources. Passing the view id where a string id is expected finds no string,
		 * or the wrong one.
		 */
		public static final int deselect_all = 0x7f0d0104;
		public static final int download_checkbox = 0x7f0d0105;
		public static final int download_icon = 0x7f0d0106;
		public static final int download_title = 0x7f0d0107;
		public static final int download_progress = 0x7f0d0108;
		public static final int last_modified_date = 0x7f0d0109;
		public static final int status_text = 0x7f0d010a;
		public static final int size_text = 0x7f0d010b;
		public static final int url_input_edittext = 0x7f0d010c;
		public static final int start_download_button = 0x7f0d010d;
		public static final int show_download_list_button = 0x7f0d010e;
		public static final int appIcon = 0x7f0d010f;
		public static final int description = 0x7f0d0111;
		public static final int progress_text = 0x7f0d0110;
		public static final int progress_bar = 0x7f0d0112;
		public static final int paused_text = 0x7f0d0113;
		/**
		 * The two list ids run in the opposite order to their names: date_ordered_list is
		 * 0x7f0d00ff and size_ordered_list is 0x7f0d0100.
		 */
		public static final int size_ordered_list = 0x7f0d0100;
		public static final int date_ordered_list = 0x7f0d00ff;
		/**
		 * These menu item ids differ from Strings.download_menu_sort_by_size (0x7f060075) and
		 * Strings.download_menu_sort_by_date (0x7f060074), even though the names are identical.
		 * Match the item with the Id constant and set its label with the Strings one.
		 */
		public static final int download_menu_sort_by_size = 0x7f0d01d4;
		public static final int download_menu_sort_by_date = 0x7f0d01d5;

		public static final int both = 0x7f0d0051;
		public static final int disabled = 0x7f0d0052;
		public static final int manualOnly = 0x7f0d0053;
		public static final int pullDownFromTop = 0x7f0d0054;
		public static final int pullFromEnd = 0x7f0d0055;
		public static final int pullFromStart = 0x7f0d0056;
		public static final int pullUpFromBottom = 0x7f0d0057;
		public static final int flip = 0x7f0d0058;
		public static final int rotate = 0x7f0d0059;
		public static final int title = 0x7f0d0010;

		public static final int pull_to_refresh_image = 0x7f0d0192;
		public static final int gridview = 0x7f0d0004;
		public static final int pull_to_refresh_progress = 0x7f0d0193;
		public static final int fl_inner = 0x7f0d0191;
		public static final int pull_to_refresh_image2 = 0x7f0d0194;
		public static final int space = 0x7f0d0195;
		public static final int pull_to_refresh_text = 0x7f0d0197;
		public static final int pull_to_refresh_sub_text = 0x7f0d0198;
		public static final int scrollview = 0x7f0d000b;
		public static final int webview = 0x7f0d0015;
	}

	public static final class Layout {
		public static final int download_list_item = 0x7f030045;
		public static final int download_main = 0x7f030046;
		public static final int dialog_base_layout = 0x7f03003b;
		public static final int dialog_confirm_layout = 0x7f03003c;
		public static final int download_list = 0x7f030043;
		public static final int dialog_single_list = 0x7f030040;
		public static final int dialog_single_list_item = 0x7f030041;
		public static final int download_status_bar_ongoing_event_progress_bar = 0x7f030047;
		
		public static final int pulltorefresh_pull_to_refresh_header_horizontal = 0x7f03006e;
		public static final int pulltorefresh_pull_to_refresh_header_vertical = 0x7f03006f;
		public static final int download_list_group_header = 0x7f030044;
	}

	/**
	 * Each *_selector entry and its *_nor, *_press or *_select entries are separate ids. Replacing
	 * a selector with one of its state drawables changes only the constant that is passed.
	 */
	public static final class Drawable {
		public static final int download_menu_desk_clock = 0x7f0200a1;
		public static final int download_misc_file_type = 0x7f0200a2;

		public static final int dialog_title_bg = 0x7f0200a0;
		public static final int dialog_bg = 0x7f02008e;

		public static final int dialog_single_listview_selector = 0x7f02009b;
		public static final int dialog_singlechoice_listview_press = 0x7f02009c;
		public static final int dialog_singlechoice_radio_selector = 0x7f02009f;
		public static final int dialog_singlechoice_radio_nor = 0x7f02009d;
		public static final int dialog_singlechoice_radio_press = 0x7f02009e;

		public static final int dialog_btn_selector = 0x7f020092;
		public static final int dialog_btn_press = 0x7f020091;
		public static final int dialog_line = 0x7f020098;
		public static final int dialog_ok_btn = 0x7f020099;
		public static final int dialog_ok_btn_select = 0x7f02009a;

		public static final int dialog_cancle_btn = 0x7f020093;
		public static final int dialog_cancle_btn_select = 0x7f020094;
		public static final int dialog_checkbox_selector = 0x7f020097;
		public static final int dialog_checkbox_nor = 0x7f020095;
		public static final int dialog_checkbox_press = 0x7f020096;
		

		public static final int dialog_btn_ok_selector = 0x7f020090;
		public static final int dialog_btn_cancle_selector = 0x7f02008f;
		
		public static final int pulltorefresh_indicator_arrow = 0x7f0200f5;
		public static final int pulltorefresh_indicator_bg_top = 0x7f0200f7;
		public static final int ic_pull_arrow = 0x7f0200b7;
		public static final int ic_pull_loading = 0x7f0200b8;
		public static final int pulltorefresh_default_ptr_rotate = 0x7f0200f4;
		public static final int ic_loading = 0x7f0200b5;
		public static final int pulltorefresh_default_ptr_flip = 0x7f0200f3;
		public static final int rotate_progress_bar = 0x7f020103;
		public static final int pulltorefresh_indicator_bg_bottom = 0x7f0200f6;
	}

	public static final class Menu {
		public static final int download_ui_menu = 0x7f0e0000;
	}

	public static final class Strings {
		/**
		 * Each permlab_* constant has a permdesc_* partner with the same suffix, but their ids are
		 * unrelated. For example, permlab_downloadManager is 0x7f0600aa and
		 * permdesc_downloadManager is 0x7f0600a5, so one cannot be derived from the other.
		 */
		public static final int permlab_downloadManager = 0x7f0600aa;
		public static final int permlab_downloadManagerAdvanced = 0x7f0600ab;
		public static final int permlab_downloadCompletedIntent = 0x7f0600a9;
		public static final int permlab_accessAllDownloads = 0x7f0600a7;
		
		public static final int permdesc_downloadManager = 0x7f0600a5;
		public static final int permdesc_downloadManagerAdvanced = 0x7f0600a6;
		public static final int permdesc_downloadCompletedIntent = 0x7f0600a4;
		public static final int permdesc_accessAllDownloads = 0x7f0600a2;
		
		public static final int permlab_downloadCacheNonPurgeable = 0x7f0600a8;
		public static final int permdesc_downloadCacheNonPurgeable = 0x7f0600a3;

		public static final int missing_title = 0x7f060095;
		public static final int download_error = 0x7f060072;

		public static final int no_downloads = 0x7f06009a;
		public static final int dialog_title_queued_body = 0x7f060071;
		public static final int dialog_queued_body = 0x7f06006e;
		public static final int dialog_paused_body = 0x7f06006d;
		public static final int dialog_running_body = 0x7f06006f;
		public static final int dialog_failed_body = 0x7f060067;

		public static final int dialog_title_not_available = 0x7f060070;
		public static final int dialog_cannot_resume = 0x7f060065;
		public static final int dialog_insufficient_space_on_cache = 0x7f06006a;
		public static final int dialog_insufficient_space_on_external = 0x7f06006b;
		public static final int dialog_media_not_found = 0x7f06006c;
		public static final int dialog_file_missing_body = 0x7f060069;
		public static final int dialog_file_already_exists = 0x7f060068;

		public static final int button_queue_for_wifi = 0x7f06003f;
		public static final int button_start_now = 0x7f060040;
		public static final int dialog_btn_cancle = 0x7f060063;
		public static final int dialog_btn_ok = 0x7f060064;

		public static final int notification_download_complete = 0x7f06009b;
		public static final int notification_download_failed = 0x7f06009c;
		public static final int notification_filename_separator = 0x7f06009e;
		public static final int notification_filename_extras = 0x7f06009d;
		public static final int notification_need_wifi_for_size = 0x7f06009f;

		public static final int wifi_required_body = 0x7f06010d;
		public static final int wifi_recommended_body = 0x7f06010b;
		public static final int wifi_recommended_title = 0x7f06010c;
		public static final int wifi_required_title = 0x7f06010e;
		public static final int sdcard_size_warning = 0x7f0600cd;
		public static final int dialog_dont_show_again = 0x7f060066;

		public static final int download_gowidget_network_unavailable = 0x7f060073;
		public static final int download_unknown_title = 0x7f06007c;
		public static final int download_no_application_title = 0x7f060076;

		public static final int cancel_running_download = 0x7f060042;
		public static final int keep_queued_download = 0x7f060080;
		public static final int retry_download = 0x7f0600cc;
		public static final int button_cancel_download = 0x7f06003e;
		public static final int pause_download = 0x7f0600a1;
		public static final int resume_download = 0x7f0600ca;
		public static final int remove_download = 0x7f0600c9;
		public static final int delete_download = 0x7f060060;
		public static final int deselect_all = 0x7f060061;

		public static final int download_queued = 0x7f060078;
		public static final int download_running = 0x7f060079;
		public static final int download_paused = 0x7f060077;
		public static final int download_success = 0x7f06007a;
		public static final int download_menu_sort_by_date = 0x7f060074;
		public static final int download_menu_sort_by_size = 0x7f060075;
		public static final int download_title = 0x7f06007b;

		public static final int pull_to_refresh_release_label = 0x7f0600b6;
		public static final int pull_to_refresh_refreshing_label = 0x7f0600b5;
		public static final int pull_to_refresh_pull_label = 0x7f0600b4;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0600b2;
		public static final int pull_to_refresh_from_bottom_release_label = 0x7f0600b3;
		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0600b1;

		public static final int pull_refresh_loading_pulling = 0x7f0600af;
		public static final int pull_refresh_loading_release_to_load = 0x7f0600b0;
		public static final int pull_refresh_loading_load = 0x7f0600ae;

	}

	/**
	 * Style.dialog_btn_ok (0x7f080199) is a style resource, separate from Strings.dialog_btn_ok
	 * (0x7f060064) and Id.dialog_ok (0x7f0d00eb). The same holds for the cancel entries, so the
	 * class prefix decides which API accepts the value.
	 */
	public static final class Style {
		public static final int DialogAnimation = 0x7f0800e4;
		public static final int Dialog = 0x7f0800e3;
		public static final int Theme_Translucent = 0x7f080139;
		public static final int dialog_title_text = 0x7f08019b;
		public static final int dialog_content_text = 0x7f08019a;
		public static final int dialog_btn_cancle = 0x7f080198;
		public static final int dialog_btn_ok = 0x7f080199;
	}

	public static final class Attr {
		// ======================================//
		// PullToRefresh的属性Id，styleable数组需要
		public static final int ptrRefreshableViewBackground = 0x7f01012c;
		public static final int ptrHeaderBackground = 0x7f01012d;
		public static final int ptrHeaderTextColor = 0x7f01012e;
		public static final int ptrHeaderSubTextColor = 0x7f01012f;
		public static final int ptrMode = 0x7f010130;
		public static final int ptrShowIndicator = 0x7f010131;
		public static final int ptrDrawable = 0x7f010132;
		public static final int ptrDrawableStart = 0x7f010133;
		public static final int ptrDrawableEnd = 0x7f010134;
		public static final int ptrOverScroll = 0x7f010135;
		public static final int ptrHeaderTextAppearance = 0x7f010136;
		public static final int ptrSubHeaderTextAppearance = 0x7f010137;
		public static final int ptrAnimationStyle = 0x7f010138;
		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f010139;
		public static final int ptrListViewExtrasEnabled = 0x7f01013a;
		public static final int ptrRotateDrawableWhilePulling = 0x7f01013b;
		public static final int ptrAdapterViewBackground = 0x7f01013c;
		public static final int ptrDrawableTop = 0x7f01013d;
		/**
		 * This is the highest id in the PullToRefresh set and the last slot of
		 * Styleable.PullToRefresh. A new attribute appended after it leaves every existing offset
		 * unchanged, while one placed earlier in the array shifts all later offsets by one.
		 */
		public static final int ptrDrawableBottom = 0x7f01013e;

		// ======================================//
	}

	public static final class Styleable {
		/**
		 * Each PullToRefresh_* offset below is a position in this array, not an attribute id. The
		 * entries follow the Attr ids in ascending order, so each offset is the attr id minus the
		 * first id. For example, ptrDrawableBottom gives 0x7f01013e - 0x7f01012c = 0x12 = 18, and
		 * ptrMode gives 0x7f010130 - 0x7f01012c = 4. A TypedArray obtained with this array is
		 * indexed in the same order. Inserting or reordering an entry therefore means renumbering
		 * every offset after it, and this array must hold exactly the values listed in Attr.
		 */
		public static final int[] PullToRefresh = { 0x7f01012c, 0x7f01012d, 0x7f01012e, 0x7f01012f, 0x7f010130, 0x7f010131,
				0x7f010132, 0x7f010133, 0x7f010134, 0x7f010135, 0x7f010136, 0x7f010137, 0x7f010138, 0x7f010139, 0x7f01013a,
				0x7f01013b, 0x7f01013c, 0x7f01013d, 0x7f01013e };

		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrAdapterViewBackground}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrAnimationStyle}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrDrawable}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrDrawable = 6;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrDrawableBottom}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrDrawableEnd}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrDrawableStart}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrDrawableStart = 7;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrDrawableTop}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrDrawableTop = 17;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrHeaderBackground}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrHeaderSubTextColor}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrHeaderTextAppearance}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrHeaderTextColor}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrListViewExtrasEnabled}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrMode}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrMode = 4;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrOverScroll}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrOverScroll = 9;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrRefreshableViewBackground}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrRotateDrawableWhilePulling}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrScrollingWhileRefreshingEnabled}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrShowIndicator}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrShowIndicator = 5;
		/**
		 * <p>This symbol is the offset where the {@link Attr#ptrSubHeaderTextAppearance}
		 * attribute's value can be found in the {@link #PullToRefresh} array.
		 */
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

	}
}
