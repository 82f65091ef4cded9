package com.torletro.beautycircle.controller.adapter;

import com.torletro.beautycircle.model.Post;
import app.network.response.BaseResponse;

import java.util.ArrayList;

/**
 * Provides the posts of a post list.
 */
public interface PostDataSource {
    /** @return The source name of the adapter */
    String getSourceTag();

    /**
     * @param pagePosition The position of the page to fetch.
     * @param pageSize The number of posts requested for this page.
     * @return A BaseResponse with a list of posts.
     */
    BaseResponse<Post> fetchPage(int pagePosition, int pageSize);

    /**
     * @return All posts of the list.
     */
    ArrayList<Post> getAll();

    /** @return The key of the list. */
    String getListKey();

    /**
     * @return The group id of the list.
     */
    String getGroupId();

    /** The post whose related posts the list shows (for the post events); null for other lists. */
    default String getBsrc() {
        return null;
    }

    /** The search the list shows the results of (for the post events); null for other lists. */
    default String getSpid() {
        return null;
    }
}
