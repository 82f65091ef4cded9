/*
 * Contract for a screen that shows a post and acts on it. The screen holds the post and user ids,
 * and exposes the adapter, hosting activity, view, list position and title. It can be refreshed or
 * given admin and business-page flags.
 */
package com.torletro.beautycircle.utility.post;

import android.view.View;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.adapter.PostDataSource;
import com.torletro.beautycircle.model.Post;

public interface PostActionHost {
    void setPost(Post post);

    void setPostId(long id);

    long getPostId();

    long getUserId();

    PostDataSource getAdapter();

    void refresh();

    int getPosition();

    BaseActivity getActivity3();

    View getView2();

    String getTitle();

    void setFlags(boolean adminFlag, boolean businessPageFlag);

    void setUserId(long targetUserId);

    long getPostIdOrNull();
}
