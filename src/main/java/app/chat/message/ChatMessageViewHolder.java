package app.chat.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.you.widgetpool.common.GifImageView;

/**
 * One holder type serves every message layout. Which fields are non-null depends on which inflate
 * method filled it, so check each field for null according to the message type.
 */
public class ChatMessageViewHolder {
    public View scheduleMask;
    public TextView timeText;
    public TextView readCountText;
    public View sendingProgressbar;
    public ImageView sendFailIcon;
    public TextView ttlText;
    public ImageView explodeView;

    /**
     * Body view of the message; it may be the same object as photoView, stickerView or gifView.
     */
    public View contentView;
    public int flags;

    /** Special use for Text Message content. */
    public TextView contentText;
    public View textContentArea;

    /** Special use for Sticker/Gif Message content. */
    public ImageView stickerView;
    public GifImageView gifView;

    /** Special use for Photo/Video Message content. */
    public ImageView photoView;
    public ProgressBar progressBar;
    public TextView durationText;
    public TextView commentText;
    public RelativeLayout commentCountLayout;

    /** Special use for Reply Message content. */
    public TextView replyMessage;
    public ImageView replyAvatar;

    /** Special use for Bcpost Message content. */
    public RelativeLayout contentLayout;
    public ImageView coverImage;
    public ImageView playButton;
    public TextView creatorName;
    public TextView likeCount;
    public TextView commentCount;
    public TextView circleCount;
    public ImageView creatorAvatar;
    public TextView postCircle;

    /** Special use for Reply Post Message content. */
    public ImageView replyThumb;

    /**
     * None of the send inflaters assign these fields.
     */
    public TextView dateText;
    public TextView nameText;
    public TextView headerText;
    public TextView subtitleText;
    public TextView footerText;
    public ImageView avatarImage;

    /**
     * Typed as View so that any checkable widget in the layouts fits.
     */
    public View checkBox;
}
