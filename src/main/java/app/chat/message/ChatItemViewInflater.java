/*
 * Inflates the layout for each kind of received chat message, stores its child views in the given
 * ChatMessageViewHolder and returns the new root view. Each inflate method picks one LayoutRes2
 * layout; most call bindCommonViews for the avatar, name, time and checkbox views and then look up
 * the views specific to that type by ViewIds. Most methods also set contentView to the view
 * holding the message body, and which view that is differs by type. Inflation uses attachToRoot
 * false, so the returned root is not yet added to viewGroup, which only supplies layout
 * parameters.
 */
package app.chat.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.you.widgetpool.common.GifImageView;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutRes2;

/**
 * This class helps to inflate corresponding view and bind them to {@link ChatMessageViewHolder}.
 */
public class ChatItemViewInflater {
    /**
     * For photo messages the photo view doubles as contentView, and the comment text, comment
     * count layout, ttlText and explodeView are filled as well, the last two with the same lookups
     * as the sticker variants.
     */
    public static View inflatePhoto(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_photo_msg, viewGroup, false);
        bindCommonViews(holder, rootView);
        holder.photoView = (ImageView) rootView.findViewById(ViewIds.ChatMessageContentPhotoView);
        holder.commentText = (TextView) rootView.findViewById(ViewIds.commentStringText);
        holder.commentCountLayout = (RelativeLayout) rootView.findViewById(ViewIds.ChatPhotoCommentCntView);
        holder.contentView = holder.photoView;
        holder.ttlText = (TextView) rootView.findViewById(ViewIds.ttl);
        holder.explodeView = (ImageView) rootView.findViewById(ViewIds.explode);
        return rootView;
    }

    /**
     * Like inflatePhoto but adds duration text and a play button; ttlText and explodeView are not
     * set here.
     */
    public static View inflateVideo(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_video_msg, viewGroup, false);
        bindCommonViews(holder, rootView);
        holder.photoView = (ImageView) rootView.findViewById(ViewIds.ChatMessageContentPhotoView);
        // The video variant alone sets a content description on its photo view.
        holder.photoView.setContentDescription("[AID]Chat_ReceiveVideoMsg");
        holder.commentText = (TextView) rootView.findViewById(ViewIds.commentStringText);
        holder.commentCountLayout = (RelativeLayout) rootView.findViewById(ViewIds.ChatPhotoCommentCntView);
        holder.durationText = (TextView) rootView.findViewById(ViewIds.duration);
        holder.playButton = (ImageView) rootView.findViewById(ViewIds.playbtn);
        holder.contentView = holder.photoView;
        return rootView;
    }

    /**
     * The reply text view is the contentView, while the quoted message and its avatar go to
     * replyMessage and replyAvatar.
     */
    public static View inflateReplyText(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_reply_text, viewGroup, false);
        bindCommonViews(holder, rootView);
        holder.contentText = (TextView) rootView.findViewById(ViewIds.replyText);
        holder.contentLayout = (RelativeLayout) rootView.findViewById(ViewIds.contentLayout);
        holder.replyMessage = (TextView) rootView.findViewById(ViewIds.replyMessage);
        holder.replyAvatar = (ImageView) rootView.findViewById(ViewIds.replyAvatar);
        holder.contentView = holder.contentText;
        return rootView;
    }


    /**
     * Does not call bindCommonViews but looks up the same four shared views itself, then adds the
     * text area, send-fail icon, sending progress bar and reply thumbnail. contentView and
     * contentLayout both refer to the ChatMessageContentLayout2 view.
     */
    public static View inflateReplyPost(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_reply_post, viewGroup, false);
        holder.avatarImage = (ImageView) rootView.findViewById(ViewIds.ChatMessageAvatar);
        holder.headerText = (TextView) rootView.findViewById(ViewIds.ChatMessageNameTextView);
        holder.contentText = (TextView) rootView.findViewById(ViewIds.ChatMessageContentTextView);
        holder.textContentArea = rootView.findViewById(ViewIds.TextContentArea);
        holder.timeText = (TextView) rootView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.contentView = rootView.findViewById(ViewIds.ChatMessageContentLayout2);
        holder.sendFailIcon = (ImageView) rootView.findViewById(ViewIds.ChatMessageSendFail);
        holder.sendingProgressbar = rootView.findViewById(ViewIds.sendingProgressbar);
        holder.checkBox = rootView.findViewById(ViewIds.itemCheckBox);
        holder.replyThumb = (ImageView) rootView.findViewById(ViewIds.replyPostThumb);
        holder.contentLayout = (RelativeLayout) rootView.findViewById(ViewIds.ChatMessageContentLayout2);
        return rootView;
    }

    /**
     * contentView is the ChatMessageContentLayout2 container rather than the text view, unlike
     * inflateReplyText where the text view itself is the content.
     */
    public static View inflateText(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_text_msg, viewGroup, false);
        bindCommonViews(holder, rootView);
        holder.textContentArea = rootView.findViewById(ViewIds.TextContentArea);
        holder.contentText = (TextView) rootView.findViewById(ViewIds.ChatMessageContentTextView);
        holder.contentView = rootView.findViewById(ViewIds.ChatMessageContentLayout2);
        return rootView;
    }

    /**
     * Binds the shared views by hand instead of through bindCommonViews, takes footerText from
     * ChatMessageAdTitle, photoView from ChatMessageAdImage and subtitleText from update_text, and
     * uses contentLayout as contentView.
     */
    public static View inflateAnnouncement2(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_announcement02, viewGroup, false);
        holder.footerText = (TextView) rootView.findViewById(ViewIds.ChatMessageAdTitle);
        holder.avatarImage = (ImageView) rootView.findViewById(ViewIds.ChatMessageAvatar);
        holder.headerText = (TextView) rootView.findViewById(ViewIds.ChatMessageNameTextView);
        holder.photoView = (ImageView) rootView.findViewById(ViewIds.ChatMessageAdImage);
        holder.contentText = (TextView) rootView.findViewById(ViewIds.ChatMessageContentTextView);
        holder.subtitleText = (TextView) rootView.findViewById(ViewIds.update_text);
        holder.contentView = rootView.findViewById(ViewIds.contentLayout);
        holder.timeText = (TextView) rootView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.checkBox = rootView.findViewById(ViewIds.itemCheckBox);

        return rootView;
    }

    /**
     * Fills the same holder fields as inflateAnnouncement2 except photoView, and takes
     * subtitleText from get_it instead of update_text.
     */
    public static View inflateAnnouncement1(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_announcement01, viewGroup, false);
        holder.avatarImage = (ImageView) rootView.findViewById(ViewIds.ChatMessageAvatar);
        holder.headerText = (TextView) rootView.findViewById(ViewIds.ChatMessageNameTextView);
        holder.footerText = (TextView) rootView.findViewById(ViewIds.ChatMessageAdTitle);
        holder.contentText = (TextView) rootView.findViewById(ViewIds.ChatMessageContentTextView);
        holder.timeText = (TextView) rootView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.subtitleText = (TextView) rootView.findViewById(ViewIds.get_it);
        holder.checkBox = rootView.findViewById(ViewIds.itemCheckBox);

        holder.contentView = rootView.findViewById(ViewIds.contentLayout);
        return rootView;
    }

    /**
     * The sticker image is both stickerView and contentView, and ttlText and explodeView are
     * looked up as in inflatePhoto.
     */
    public static View inflateSticker(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_sticker_msg, viewGroup, false);
        bindCommonViews(holder, rootView);
        holder.stickerView = (ImageView) rootView.findViewById(ViewIds.ChatMessageContentStickerView);
        holder.contentView = holder.stickerView;
        holder.ttlText = (TextView) rootView.findViewById(ViewIds.ttl);
        holder.explodeView = (ImageView) rootView.findViewById(ViewIds.explode);
        return rootView;
    }

    /**
     * Binds only the content and time text; avatar, header, checkbox and contentView are not set
     * for this type, so code using the holder must not expect them here.
     */
    public static View inflateNeedUpdate(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_need_update_msg, viewGroup, false);
        holder.contentText = (TextView) rootView.findViewById(ViewIds.ChatMessageContentTextView);
        holder.timeText = (TextView) rootView.findViewById(ViewIds.ChatMessageTimeTextView);
        return rootView;
    }

    /**
     * Fills the four views shared by most layouts. Each layout passed here needs these ids,
     * because findViewById returns null for a missing id and the holder field would then be null.
     */
    public static void bindCommonViews(ChatMessageViewHolder holder, View rootView) {
        holder.avatarImage = (ImageView) rootView.findViewById(ViewIds.ChatMessageAvatar);
        holder.headerText = (TextView) rootView.findViewById(ViewIds.ChatMessageNameTextView);
        holder.timeText = (TextView) rootView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.checkBox = rootView.findViewById(ViewIds.itemCheckBox);
    }

    /**
     * Uses a GifImageView found under ChatMessageContentGifView for the body, with the same
     * ttlText and explodeView lookups as the static sticker.
     */
    public static View inflateAnimSticker(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_anim_sticker_msg, viewGroup, false);
        bindCommonViews(holder, rootView);
        holder.gifView = (GifImageView) rootView.findViewById(ViewIds.ChatMessageContentGifView);
        GifImageView gifView = holder.gifView;
        holder.contentView = gifView;
        holder.ttlText = (TextView) rootView.findViewById(ViewIds.ttl);
        holder.explodeView = (ImageView) rootView.findViewById(ViewIds.explode);
        return rootView;
    }

    /**
     * Shares the sticker view id and holder fields with inflateSticker and differs only in the
     * layout it inflates.
     */
    public static View inflateAnimPngSticker(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_animpng_sticker_msg, viewGroup, false);
        bindCommonViews(holder, rootView);
        holder.stickerView = (ImageView) rootView.findViewById(ViewIds.ChatMessageContentStickerView);
        holder.contentView = holder.stickerView;
        holder.ttlText = (TextView) rootView.findViewById(ViewIds.ttl);
        holder.explodeView = (ImageView) rootView.findViewById(ViewIds.explode);
        return rootView;
    }

    /**
     * Builds a post card holding content text, cover image, play button, like, comment and circle
     * counts, and the creator's avatar, name and postCircle text.
     */
    public static View inflateBcPost(ChatMessageViewHolder holder, LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(LayoutRes2.u_view_item_recv_bc_post, viewGroup, false);
        bindCommonViews(holder, rootView);
        holder.contentLayout = (RelativeLayout) rootView.findViewById(ViewIds.contentLayout);
        holder.timeText = (TextView) rootView.findViewById(ViewIds.ChatMessageTimeTextView);
        holder.contentText = (TextView) rootView.findViewById(ViewIds.content);
        holder.coverImage = (ImageView) rootView.findViewById(ViewIds.cover);
        holder.playButton = (ImageView) rootView.findViewById(ViewIds.imageViewPlay);
        holder.likeCount = (TextView) rootView.findViewById(ViewIds.likeCnt);
        holder.commentCount = (TextView) rootView.findViewById(ViewIds.commentCnt);
        holder.circleCount = (TextView) rootView.findViewById(ViewIds.circleCnt);
        holder.creatorAvatar = (ImageView) rootView.findViewById(ViewIds.creatorAvatar);
        holder.creatorName = (TextView) rootView.findViewById(ViewIds.creatorName);
        holder.postCircle = (TextView) rootView.findViewById(ViewIds.postCircle);
        // The three icon views get their backgrounds at inflate time and are not stored in the
        // holder, so later binding code cannot reach them through it.
        rootView.findViewById(ViewIds.heartIcon).setBackgroundResource(DrawableIds.bc_issue_reward_like_ico);
        rootView.findViewById(ViewIds.textIcon).setBackgroundResource(DrawableIds.bc_issue_reward_comment_ico);
        rootView.findViewById(ViewIds.downloadIcon).setBackgroundResource(DrawableIds.bc_issue_reward_repost_ico);
        // The play button image is set in code after the lookup above; if the layout lacks
        // imageViewPlay the lookup yields null and this call throws.
        holder.playButton.setImageResource(DrawableIds.bc_btn_play_n);

        return rootView;
    }
}
