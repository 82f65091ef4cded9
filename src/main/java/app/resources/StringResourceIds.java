/*
 * Maps names to fixed integer identifiers, each a public static final int, with values all
 * distinct and rising in declaration order. Some fields get their value where they are declared,
 * which makes them compile-time constants that callers copy in. The rest are blank finals assigned
 * in the static block, so callers read them from this class at run time, which triggers its
 * initialization.
 */
package app.resources;

public final class StringResourceIds
{
    /**
     * A blank final: the static block below must assign it exactly once, or the class fails to
     * compile.
     */
    public static final int bc_contest_duration_pattern_join;
    public static final int bc_contest_duration_pattern_vote;
    public static final int bc_countpattern_circle_count_capital;
    public static final int bc_countpattern_circle_count_following;
    public static final int bc_countpattern_comment_count_capital;
    public static final int bc_countpattern_comment_count_following;
    /**
     * Initialized here, so it is a constant expression usable as a switch case label, and code
     * compiled against it keeps the old value until rebuilt.
     */
    public static final int bc_countpattern_comment_count_short = 2131755016;
    public static final int bc_countpattern_join_count_capital;
    public static final int bc_countpattern_like_count;
    public static final int bc_countpattern_like_count_capital;
    public static final int bc_countpattern_like_count_following;
    public static final int bc_countpattern_like_count_short = 2131755021;
    public static final int bc_countpattern_reply;
    public static final int bc_countpattern_try_count_capital;
    public static final int bc_countpattern_video_view_count_capital;
    public static final int bc_countpattern_vote_count_capital;
    /**
     * These three inline values continue the sequence, for example 2131755025 for the vote count
     * pattern, then 2131755026 to 2131755028 here.
     */
    public static final int bc_datepattern_long_ago_day = 2131755026;
    public static final int bc_datepattern_long_ago_hour = 2131755027;
    public static final int bc_datepattern_long_ago_minute = 2131755028;
    public static final int bc_me_status_circles;
    public static final int bc_me_status_followers;
    public static final int bc_me_status_followings;
    public static final int bc_me_status_likes;
    public static final int bc_me_status_looks;
    public static final int bc_me_status_photos;
    public static final int bc_me_status_posts;
    public static final int bc_me_status_products;
    public static final int bc_me_status_templates;
    public static final int bc_product_reviews;
    public static final int bc_product_user_review_desc = 2131755039;
    public static final int bc_search_suggestion_desciption_post_count;
    public static final int bc_search_suggestion_desciption_user_follower_count;
    public static final int bc_you_countpattern_like_count;
    public static final int exo_controls_fastforward_by_amount_description = 2131755043;
    public static final int exo_controls_rewind_by_amount_description = 2131755044;
    public static final int daltarex_buying_item = 2131755045;
    /**
     * The sequence jumps here from 2131755045 to 2131755048, so no field holds 2131755046 or
     * 2131755047.
     */
    public static final int u_download_photo_success = 2131755048;
    public static final int u_download_video_success = 2131755049;
    
    static {
        // Assignments run in ascending value order and fill the gaps left by the inline constants,
        // for example 2131755015 below and 2131755017 around the inline 2131755016.
        bc_contest_duration_pattern_join = 2131755010;
        bc_contest_duration_pattern_vote = 2131755011;
        bc_countpattern_circle_count_capital = 2131755012;
        bc_countpattern_circle_count_following = 2131755013;
        bc_countpattern_comment_count_capital = 2131755014;
        bc_countpattern_comment_count_following = 2131755015;
        bc_countpattern_join_count_capital = 2131755017;
        bc_countpattern_like_count = 2131755018;
        bc_countpattern_like_count_capital = 2131755019;
        bc_countpattern_like_count_following = 2131755020;
        bc_countpattern_reply = 2131755022;
        bc_countpattern_try_count_capital = 2131755023;
        bc_countpattern_video_view_count_capital = 2131755024;
        bc_countpattern_vote_count_capital = 2131755025;
        bc_me_status_circles = 2131755029;
        bc_me_status_followers = 2131755030;
        bc_me_status_followings = 2131755031;
        bc_me_status_likes = 2131755032;
        bc_me_status_looks = 2131755033;
        bc_me_status_photos = 2131755034;
        bc_me_status_posts = 2131755035;
        bc_me_status_products = 2131755036;
        bc_me_status_templates = 2131755037;
        bc_product_reviews = 2131755038;
        bc_search_suggestion_desciption_post_count = 2131755040;
        bc_search_suggestion_desciption_user_follower_count = 2131755041;
        // The last runtime assignment is 2131755042; the inline 2131755043 continues from it.
        bc_you_countpattern_like_count = 2131755042;
    }
}
