/*
 * Base for the live-stream cards: holds the root view, the avatar and name views and the bound
 * viewer data, and turns avatar taps into a Live.Viewer for the listener. The constructor looks up
 * the shared views, then calls the subclass's findViews and setupAnimations through initialize.
 * Those hooks therefore run before any subclass field initializer or constructor body. bind shows
 * the avatar, the optional icon background and the name of a data item.
 */
package app.live.card;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.daltarex.DrawableIds;
import app.daltarex.ViewIds;

import ycl.daltarex.model.Live;

public abstract class ViewerCard<V extends ViewerCard.ViewerData>
{
    public final ViewerClickListener listener;
    public final ImageView avatarView;
    public final TextView nameView;
    public final View view;
    /**
     * Null until the first bind; avatar taps before then do nothing.
     */
    public ViewerData data;

    public abstract void setupAnimations();

    public abstract void findViews();

    public interface ViewerClickListener
    {
        void onViewerClick(Live.Viewer viewer);
    }

    public static abstract class ViewerDataBase<T extends ViewerData>
    {
        public final long id;
        public final String name;
        public final String avatarUrl;
        public final Drawable icon;

        public ViewerDataBase(long id, String name, String avatarUrl, Drawable icon)
        {
            this.id = id;
            this.name = name;
            this.avatarUrl = avatarUrl;
            this.icon = icon;
        }
    }

    public static class ViewerData
    {
        public final long id;
        public final String name;
        public final String avatarUrl;
        public final Drawable icon;

        /**
         * Leaves icon null.
         */
        public ViewerData(long id, String name, String avatarUrl)
        {
            this.id = id;
            this.name = name;
            this.avatarUrl = avatarUrl;
            this.icon = null;
        }

        public ViewerData(final long id, final String name, final String avatarUrl, final Drawable icon)
        {
            this.id = id;
            this.name = name;
            this.avatarUrl = avatarUrl;
            this.icon = icon;
        }

        public final long getId()
        {
            return id;
        }

        public final String getAvatarUrl()
        {
            return avatarUrl;
        }

        public final Drawable getIcon()
        {
            return icon;
        }

        public final String getName()
        {
            return name;
        }
    }

    public ViewerCard(final View view, final ViewerClickListener listener)
    {
        this.view = view;
        this.listener = listener;
        // Every card layout must contain user_image and user_name, since they are looked up here
        // for all subclasses.
        avatarView = view.findViewById(ViewIds.user_image);
        avatarView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onViewerClicked();
            }
        });
        nameView = view.findViewById(ViewIds.user_name);
        // Runs before the subclass's own field initializers.
        initialize();
    }

    public final void initialize()
    {
        findViews();
        setupAnimations();
    }

    /**
     * Builds a new Live.Viewer on each tap from the bound data's id, avatar URL and name.
     */
    public void onViewerClicked()
    {
        if (data != null) {
            final Live.Viewer viewer = new Live.Viewer();
            viewer.userId = data.getId();
            viewer.avatarUrl = data.getAvatarUrl();
            viewer.displayName = data.getName();
            listener.onViewerClick(viewer);
        }
    }

    public void bind(final V data)
    {
        this.data = data;
        // A null or empty avatar URL falls back to the placeholder mugshot drawable.
        if (TextUtils.isEmpty(data.getAvatarUrl())) {
            avatarView.setImageResource(DrawableIds.daltarex_bc_avatar_mugshot);
        } else {
            avatarView.setImageURI(Uri.parse(data.getAvatarUrl()));
        }
        // Without an icon the background is left unchanged, so an earlier binding's icon
        // background stays.
        if (data.getIcon() != null) {
            avatarView.setBackground(data.getIcon());
        }
        nameView.setText(data.getName());
    }

    public final TextView getNameView()
    {
        return nameView;
    }

    public final View getView()
    {
        return view;
    }

    public final void setCardVisibility(final int visibility)
    {
        view.setVisibility(visibility);
    }
}
