/*
 * Binds one chat group to the views of a list row: the avatar images, the name, the last message
 * time with a clock icon, the member count and the unread dot. Subclasses call these protected
 * binders on a row they have inflated. The constructor builds one shared icon span, which bindTime
 * then reuses for every row. Each binder looks its view up by id and skips it when the row layout
 * lacks it, except adjustDescriptionWidth, which expects both the title and member count views.
 */
package app.chatlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.you.chat.ChatManager;
import com.torletro.you.database.Group;
import com.torletro.you.utility.DateUtility;
import com.torletro.you.utility.TextUtility;

import java.util.Date;
import java.util.List;

import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.StringResources;
import app.util.ResourceUtils;

/**
 * Base adapter that binds group rows of a chat list.
 */
public abstract class BaseGroupAdapter extends ArrayAdapter<Group> {
    /**
     * Shared by every row bound through bindTime; built once in the constructor, so it is non-null
     * whenever a binder runs.
     */
    protected DynamicDrawableSpan iconSpan = null;

    public BaseGroupAdapter(Context context, int resource, List<Group> objects) {
        super(context, resource, objects);
        // The span must exist before any row is bound, because bindTime places it without checking
        // for null.
        initIconSpan();
    }

    /**
     * Caps the title width so that it and the member count fit on one screen-wide row: the width
     * is the display width minus fixed left margins, the measured member count text, fixed right
     * margins and the caller's padding. The context must be an Activity, since its window manager
     * supplies the display size. With a 1080 px screen, left margins totalling 216, a count text
     * of 60, right margins of 51 and padding of 324, the title is capped at 429 px.
     */
    protected void adjustDescriptionWidth(View convertView, int padding) {
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        TextView view_title_1 = (TextView) convertView.findViewById(ViewIds.bc_notification_main_desc);
        TextView viewMessageCount = (TextView) convertView.findViewById(ViewIds.bc_notification_member_number);
        int textLeftMarginInPx = getContext().getResources().getDimensionPixelSize(DimenIds.t10dp)
                + getContext().getResources().getDimensionPixelSize(DimenIds.t50dp)
                + getContext().getResources().getDimensionPixelSize(DimenIds.t12dp);
        // Measures the count's current text, so bindMemberCount must run first for the cap to
        // match what the row shows.
        int textWidthMemNum = (int) viewMessageCount.getPaint().measureText(
                viewMessageCount.getText().toString());
        int textRightMarginInPx = getContext().getResources().getDimensionPixelSize(DimenIds.t12dp)
                + getContext().getResources().getDimensionPixelSize(DimenIds.t5dp);
        int adjW = displaymetrics.widthPixels - textLeftMarginInPx - textWidthMemNum - textRightMarginInPx - padding;
        view_title_1.setMaxWidth(adjW);
    }

    /**
     * Shows either the single avatar or the pair of group avatars, never both, and falls back to
     * the default picture when a URI string is null, empty or the literal text "null".
     */
    protected void loadAvatars(View view, Group dataResult) {
        final ImageView imgAvatar = (ImageView) view
                .findViewById(ViewIds.bc_notification_avatar);
        final ImageView imgGroupAvatar1 = (ImageView) view
                .findViewById(ViewIds.bc_notification_group_avatar_1);
        final ImageView imgGroupAvatar2 = (ImageView) view
                .findViewById(ViewIds.bc_notification_group_avatar_2);

        // True only for non-"Dual" groups with no avatar of their own; in that case the two group
        // images are shown and the single avatar is hidden. The type must not be null, since
        // equals is called on it.
        final boolean showAvatar = (dataResult.type.equals("Dual") == false)
                && !dataResult.hasAvatar();

        if (imgAvatar != null) {
            imgAvatar.setVisibility(showAvatar ? View.GONE : View.VISIBLE);
            if (!showAvatar) {
                if (dataResult.avatar != null && !dataResult.avatar.isEmpty() && !dataResult.avatar.equals("null")) {
                    imgAvatar.setImageURI(Uri.parse(dataResult.avatar));
                } else {
                    imgAvatar.setImageResource(DrawableIds.u_pic_default);
                }
            }
        }

        if (imgGroupAvatar1 != null) {
            imgGroupAvatar1.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
            if (showAvatar) {
                if (dataResult.groupAvatarUrl1 != null && !dataResult.groupAvatarUrl1.isEmpty() && !dataResult.groupAvatarUrl1.equals("null")) {
                    imgGroupAvatar1.setImageURI(Uri.parse(dataResult.groupAvatarUrl1));
                } else {
                    imgGroupAvatar1.setImageResource(DrawableIds.u_pic_default);
                }
            }
        }

        if (imgGroupAvatar2 != null) {
            imgGroupAvatar2.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
            if (showAvatar) {
                if (dataResult.groupAvatarUrl2 != null && !dataResult.groupAvatarUrl2.isEmpty() && !dataResult.groupAvatarUrl2.equals("null")) {
                    imgGroupAvatar2.setImageURI(Uri.parse(dataResult.groupAvatarUrl2));
                } else {
                    imgGroupAvatar2.setImageResource(DrawableIds.u_pic_default);
                }
            }
        }
    }

    /**
     * Uses the display name when it has text and otherwise shows the empty room string, so a
     * recycled row never keeps a stale name.
     */
    protected void bindName(View view, Group dataResult) {
        final TextView view_title_1 = (TextView) view
                .findViewById(ViewIds.bc_notification_main_desc);

        if (view_title_1 != null) {
            if (dataResult.displayName != null && !dataResult.displayName.isEmpty()) {
                view_title_1.setText(dataResult.displayName);
            } else {
                view_title_1.setText(StringResources.u_group_empty_room);
            }
        }
    }

    /**
     * Reads the "time" field of the last message as epoch milliseconds, formats it as a date, and
     * clears the text whenever there is no message or no time, so recycled rows do not keep an old
     * time.
     */
    protected void bindTime(View view, Group dataResult) {
        final TextView time = (TextView) view
                .findViewById(ViewIds.bc_notification_main_time);
        if (time != null) {
            if (dataResult.lastMessage != null) {
                String timeStr = TextUtility.getField(dataResult.lastMessage, "time");
                if (!TextUtility.isEmpty(dataResult.lastMessage) && !timeStr.isEmpty()) {
                    Long textTime = Long.valueOf(timeStr);
                    String strOnlyDateTime = DateUtility.formatDate(new Date(textTime));
                    // The first of the two leading spaces is covered by the icon span over index 0
                    // to 1; the second leaves a gap between icon and date.
                    SpannableString sbTime = new SpannableString("  " + strOnlyDateTime);
                    sbTime.setSpan(iconSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    time.setText(sbTime);
                } else {
                    time.setText("");
                }
            } else {
                time.setText("");
            }
        }
    }

    /**
     * Only "Circle" groups show a count, e.g. 7 members gives "(7)"; every other type gets an
     * empty text.
     */
    protected void bindMemberCount(View view, Group dataResult) {
        final TextView memberCount = (TextView) view.findViewById(ViewIds.bc_notification_member_number);
        if (memberCount != null) {
            if (dataResult.type.equals("Circle")) {
                memberCount.setText("(" + dataResult.memberCount + ")");
            } else {
                memberCount.setText("");
            }
        }
    }

    protected void bindUnreadDot(View view, Group dataResult) {
        final View unreadDot = view.findViewById(ViewIds.bc_unread_dot);
        if (unreadDot != null) {
            final long unreadCount = ChatManager.getInstance().getUnreadCount(dataResult.chatId);
            // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
            // as unread counts change.
            unreadDot.setVisibility(unreadCount != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sizes the icon at 80% of 16 sp converted to pixels for this display; at a scale of 2.0 that
     * is 32 px, giving an icon of 25 px after truncation.
     */
    private void initIconSpan() {
        int spanTextSize = 16;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spanTextSize, this.getContext().getResources().getDisplayMetrics());
        final int iconSize = (int) (textSize * 0.8);

        // Baseline alignment lines the icon up with the date text that follows it.
        iconSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                // A drawable is fetched on every call and given bounds there, because a span draws
                // nothing without bounds.
                Drawable d = ResourceUtils.getDrawable(DrawableIds.bc_issue_comment_time);
                d.setBounds(0, 0, iconSize, iconSize);
                return d;
            }
        };
    }
}
