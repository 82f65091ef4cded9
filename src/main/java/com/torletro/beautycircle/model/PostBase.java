package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

/** What posts and comments share: their tags and attached files. */
public class PostBase extends Model {
    /** A file attached to a post, with its metadata as JSON. */
    public static class PostAttachmentFile extends Model {
        /** The metadata of an attached photo. */
        public static class Metadata extends Model {
            public Integer isDefaultCover;
            public Integer width;
            public Integer height;
        }

        public String fileType;
        public String fileName;
        public String downloadUrl;
        public String metadata;

        /** metadata read as Metadata, or null. */
        public Metadata parseMetadata() {
            return Model.parseFromJSON(Metadata.class, metadata);
        }
    }

    public static class PostAttachments extends Model {
        public ArrayList<PostAttachmentFile> files;
    }

    public Tags tags;
    public PostAttachments attachments;
}
