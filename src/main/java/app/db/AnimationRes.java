/*
 * Holds int resource identifiers for animations as static constants, one per animation, for code
 * that passes an id rather than a name. Most are initialized where declared, so they are
 * compile-time constants inlined into callers; two are assigned in the static initializer instead.
 */
package app.db;

public final class AnimationRes {

	/**
	 * The abc_ entries take the twelve consecutive values 0x7f010000 through 0x7f01000b, so each
	 * differs from its neighbor by one.
	 */
	public static final int abc_fade_in = 0x7f010000;
	public static final int abc_fade_out = 0x7f010001;
	public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
	public static final int abc_popup_enter = 0x7f010003;
	public static final int abc_popup_exit = 0x7f010004;
	public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
	public static final int abc_slide_in_bottom = 0x7f010006;
	public static final int abc_slide_in_top = 0x7f010007;
	public static final int abc_slide_out_bottom = 0x7f010008;
	public static final int abc_slide_out_top = 0x7f010009;
	public static final int abc_tooltip_enter = 0x7f01000a;
	public static final int abc_tooltip_exit = 0x7f01000b;

	/**
	 * From here the checkbox and radio button entries run consecutively from 0x7f010018 through
	 * 0x7f010023, leaving a gap after the abc_ group.
	 */
	public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010018;

	public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010019;

	public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f01001a;

	public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f01001b;

	public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f01001c;

	public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f01001d;

	public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f01001e;

	public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f01001f;

	public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010020;

	public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010021;

	public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010022;

	public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010023;

    /**
     * Blank finals with no initializer; the static block below gives them their values, so they
     * are not constant variables: callers read them at run time, which triggers class
     * initialization, and they cannot serve as switch case labels.
     */
    public static final int exit_to_bottom;
    public static final int no_animation;

	public static final int fragment_fast_out_extra_slow_in = 0x7f010033;

	public static final int no_animation_1s = 0x7f010042;

	public static final int slide_in_bottom = 0x7f010046;

	public static final int slide_in_bottom_fast = 0x7f010047;

	public static final int slide_in_left_fast = 0x7f010048;

	public static final int slide_in_right_fast = 0x7f010049;

	public static final int slide_in_top = 0x7f01004a;

	public static final int slide_in_top_fast = 0x7f01004b;

	public static final int slide_out_bottom = 0x7f01004c;

	public static final int slide_out_bottom_fast = 0x7f01004d;

	public static final int slide_out_left_fast = 0x7f01004e;

	public static final int slide_out_right_fast = 0x7f01004f;

	public static final int slide_out_top = 0x7f010050;

	public static final int slide_out_top_fast = 0x7f010051;

	public static final int window_fade_in_fast = 0x7f010056;

	public static final int window_fade_out_fast = 0x7f010057;

	static {
		// Each blank final must be assigned exactly once here, or the class does not compile.
		exit_to_bottom = 0x7f01002c;
		no_animation = 0x7f010041;
	}
}
