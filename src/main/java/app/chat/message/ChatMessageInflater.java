/*
 * Builds the row views for outgoing chat messages, with one static method per message kind: text,
 * reply text, reply post, sticker, broadcast post, photo, video, animated sticker and animated PNG
 * sticker. Each method inflates its layout without attaching it to the parent, looks up child
 * views by id and stores them in the caller's ChatMessageViewHolder, then returns the root. A
 * holder is filled in place. Fields a method does not assign keep whatever value they already
 * held, and a lookup for an id the layout lacks stores null.
 */
package app.chat.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.you.widgetpool.common.GifImageView;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutRes2;

/**
 * Has only static methods and no state, so calls for different holders never affect one another.
 */
public class ChatMessageInflater {
    public static View inflateTextSend(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the row receives the parent's layout params but is not added
        // to it and the row itself is returned. Passing true would add the row at once and return
        // the parent instead.
        View contentView = inflater.inflate(LayoutRes2.u_view_item_send_text_msg, parent, false);
        holder.readCountText = (TextView) contentView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.contentText = (TextView) contentView.findViewById(ViewIds.ChatMessageContentTextView);
        holder.textContentArea = contentView.findViewById(ViewIds.TextContentArea);
        holder.timeText = (TextView) contentView.findViewById(ViewIds.ChatMessageTimeTextView);
        // Here contentView is the inner content layout, while the sticker, photo, video and gif
        // methods alias it to their media view, so code that reads holder.contentView gets a
        // different kind of view per message type.
        holder.contentView = (View) contentView.findViewById(ViewIds.ChatMessageContentLayout2);
        holder.sendFailIcon = (ImageView) contentView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressbar = contentView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox = contentView.findViewById(ViewIds.itemCheckBox);
        return contentView;
    }

    /**
     * Differs from inflateTextSend: contentText comes from the replyText id, textContentArea and
     * contentView are not set, and the quoted message and its avatar go to replyMessage and
     * replyAvatar.
     */
    public static View inflateReplyTextSend(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(LayoutRes2.u_view_item_send_reply_text, parent, false);
        holder.checkBox = contentView.findViewById(ViewIds.itemCheckBox);
        holder.readCountText = (TextView) contentView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.contentText = (TextView) contentView.findViewById(ViewIds.replyText);
        holder.replyMessage = (TextView) contentView.findViewById(ViewIds.replyMessage);
        holder.replyAvatar = (ImageView) contentView.findViewById(ViewIds.replyAvatar);
        holder.timeText = (TextView) contentView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.contentLayout = (RelativeLayout) contentView.findViewById(ViewIds.contentLayout);
        holder.sendFailIcon = (ImageView) contentView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressbar = contentView.findViewById(ViewIds.sendingProgressbar);
        return contentView;
    }

    /**
     * Makes the same lookups as inflateTextSend, plus replyThumb and contentLayout.
     */
    public static View inflateReplyPostSend(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(LayoutRes2.u_view_item_send_reply_post, parent, false);
        holder.readCountText = (TextView) contentView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.contentText = (TextView) contentView.findViewById(ViewIds.ChatMessageContentTextView);
        holder.textContentArea = contentView.findViewById(ViewIds.TextContentArea);
        holder.timeText = (TextView) contentView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.contentView = (View) contentView.findViewById(ViewIds.ChatMessageContentLayout2);
        holder.sendFailIcon = (ImageView) contentView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressbar = contentView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox = contentView.findViewById(ViewIds.itemCheckBox);
        holder.replyThumb = (ImageView) contentView.findViewById(ViewIds.replyPostThumb);
        // contentLayout and contentView end up as the same child, found by
        // ChatMessageContentLayout2. The RelativeLayout cast throws ClassCastException if that
        // child is any other view type.
        holder.contentLayout = (RelativeLayout) contentView.findViewById(ViewIds.ChatMessageContentLayout2);
        return contentView;
    }

    /**
     * Binds no text fields. The sticker image serves as contentView, and the schedule mask, ttl
     * text and explode view are looked up with it.
     */
    public static View inflateStickerSend(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(LayoutRes2.u_view_item_send_sticker_msg, parent, false);
        holder.readCountText = (TextView) contentView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.stickerView = (ImageView) contentView.findViewById(ViewIds.ChatMessageContentStickerView);
        holder.timeText = (TextView) contentView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.scheduleMask = contentView.findViewById(ViewIds.scheduleSendMask);
        // This is an alias, not a second lookup: holder.contentView and holder.stickerView are the
        // same object, so a change made through one is seen through the other.
        holder.contentView = holder.stickerView;
        // ttlText and explodeView rely on findViewById's generic return, so the field type picks
        // the cast. A view of a mismatched type fails with ClassCastException at this assignment.
        holder.ttlText = contentView.findViewById(ViewIds.ttl);
        holder.explodeView = contentView.findViewById(ViewIds.explode);
        holder.sendFailIcon = (ImageView) contentView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressbar = contentView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox = contentView.findViewById(ViewIds.itemCheckBox);
        return contentView;
    }

    /**
     * Binds the post card fields (cover, play button, counts, creator, circle), then sets the icon
     * drawables in code instead of leaving them to the layout.
     */
    public static View inflateBcPostSend(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(LayoutRes2.u_view_item_send_bc_post, parent, false);
        holder.checkBox = contentView.findViewById(ViewIds.itemCheckBox);
        holder.readCountText = (TextView) contentView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.contentLayout = (RelativeLayout) contentView.findViewById(ViewIds.contentLayout);
        holder.timeText = (TextView) contentView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.contentText = (TextView) contentView.findViewById(ViewIds.content);
        holder.coverImage = (ImageView) contentView.findViewById(ViewIds.cover);
        holder.playButton = (ImageView) contentView.findViewById(ViewIds.imageViewPlay);
        holder.likeCount = (TextView) contentView.findViewById(ViewIds.likeCnt);
        holder.commentCount = (TextView) contentView.findViewById(ViewIds.commentCnt);
        holder.circleCount = (TextView) contentView.findViewById(ViewIds.circleCnt);
        holder.creatorAvatar = (ImageView) contentView.findViewById(ViewIds.creatorAvatar);
        holder.creatorName = (TextView) contentView.findViewById(ViewIds.creatorName);
        holder.postCircle = (TextView) contentView.findViewById(ViewIds.postCircle);
        holder.sendFailIcon = (ImageView) contentView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressbar = contentView.findViewById(ViewIds.sendingProgressbar);

        // These three icons are set on the freshly inflated view and are not kept in the holder,
        // so they are applied once per inflation. Each lookup must find its view, or the chained
        // call throws NullPointerException.
        contentView.findViewById(ViewIds.heartIcon).setBackgroundResource(DrawableIds.bc_issue_reward_like_ico);
        contentView.findViewById(ViewIds.textIcon).setBackgroundResource(DrawableIds.bc_issue_reward_comment_ico);
        contentView.findViewById(ViewIds.downloadIcon).setBackgroundResource(DrawableIds.bc_issue_reward_repost_ico);
        // Must come after the playButton lookup above. Moving it earlier would dereference an
        // unassigned or leftover field.
        holder.playButton.setImageResource(DrawableIds.bc_btn_play_n);

        return contentView;
    }

    public static View inflatePhotoSend(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(LayoutRes2.u_view_item_send_photo_msg, parent, false);
        holder.readCountText = (TextView) contentView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.photoView = (ImageView) contentView.findViewById(ViewIds.ChatMessageContentPhotoView);
        holder.timeText = (TextView) contentView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.progressBar = (ProgressBar) contentView.findViewById(ViewIds.progressBar);
        // Sets the progress range to 0..200, so any progress value set later is measured against
        // 200. For example, setProgress(50) shows a bar one quarter full.
        holder.progressBar.setMax(200);
        holder.commentText = (TextView) contentView.findViewById(ViewIds.commentStringText);
        holder.commentCountLayout = (RelativeLayout) contentView.findViewById(ViewIds.ChatPhotoCommentCntView);
        holder.scheduleMask = contentView.findViewById(ViewIds.scheduleSendMask);
        // The photo view doubles as contentView, the same aliasing used for stickers.
        holder.contentView = holder.photoView;
        holder.ttlText = contentView.findViewById(ViewIds.ttl);
        holder.explodeView = contentView.findViewById(ViewIds.explode);
        holder.sendFailIcon = (ImageView) contentView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressbar = contentView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox = contentView.findViewById(ViewIds.itemCheckBox);
        return contentView;
    }

    /**
     * Works like inflatePhotoSend, adding durationText and playButton and leaving out
     * scheduleMask, ttlText and explodeView.
     */
    public static View inflateVideoSend(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(LayoutRes2.u_view_item_send_video_msg, parent, false);
        holder.readCountText = (TextView) contentView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.photoView = (ImageView) contentView.findViewById(ViewIds.ChatMessageContentPhotoView);
        // Gives the photo view a fixed content description, which accessibility services and UI
        // tooling read to identify the view.
        holder.photoView.setContentDescription("[AID]Chat_SendVideoMsg");

        holder.timeText = (TextView) contentView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.progressBar = (ProgressBar) contentView.findViewById(ViewIds.progressBar);
        // Uses the same 0..200 progress range as the photo row, so progress values carry over
        // unchanged between the two.
        holder.progressBar.setMax(200);
        holder.commentText = (TextView) contentView.findViewById(ViewIds.commentStringText);
        holder.commentCountLayout = (RelativeLayout) contentView.findViewById(ViewIds.ChatPhotoCommentCntView);
        holder.durationText = (TextView) contentView.findViewById(ViewIds.duration);
        holder.contentView = holder.photoView;
        holder.sendFailIcon = (ImageView) contentView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressbar = contentView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox = contentView.findViewById(ViewIds.itemCheckBox);
        // The play button comes from the playbtn id here, not the imageViewPlay id used by the
        // broadcast post row.
        holder.playButton = (ImageView) contentView.findViewById(ViewIds.playbtn);
        return contentView;
    }

    /**
     * The animated view is bound as a GifImageView, and that same object is also stored as
     * contentView.
     */
    public static View inflateAnimStickerSend(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(LayoutRes2.u_view_item_send_anim_sticker_msg, parent, false);
        holder.readCountText = (TextView) contentView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.gifView = (GifImageView) contentView.findViewById(ViewIds.ChatMessageContentGifView);
        holder.timeText = (TextView) contentView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.scheduleMask = contentView.findViewById(ViewIds.scheduleSendMask);
        holder.contentView = holder.gifView;
        holder.ttlText = contentView.findViewById(ViewIds.ttl);
        holder.explodeView = contentView.findViewById(ViewIds.explode);
        holder.sendingProgressbar = contentView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox = contentView.findViewById(ViewIds.itemCheckBox);
        return contentView;
    }

    /**
     * Fills exactly the same holder fields as inflateStickerSend. Only the layout resource differs
     * between the two methods.
     */
    public static View inflateAnimPngStickerSend(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(LayoutRes2.u_view_item_send_animpng_sticker_msg, parent, false);
        holder.readCountText = (TextView) contentView.findViewById(ViewIds.ChatMessageReadCountTextView);
        holder.stickerView = (ImageView) contentView.findViewById(ViewIds.ChatMessageContentStickerView);

        holder.timeText = (TextView) contentView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.scheduleMask = contentView.findViewById(ViewIds.scheduleSendMask);
        holder.contentView = holder.stickerView;
        holder.ttlText = contentView.findViewById(ViewIds.ttl);
        holder.explodeView = contentView.findViewById(ViewIds.explode);
        holder.sendFailIcon = (ImageView) contentView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressbar = contentView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox = contentView.findViewById(ViewIds.itemCheckBox);
        return contentView;
    }
}
