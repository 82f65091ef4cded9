package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

/**
 * What the community server keeps about an uploaded picture: its size and the URL of the
 * original. Sent as JSON with the file (UploadFileInfo.metadata) and kept in post attachments.
 */
public class FileMetadata extends Model {
    public Integer width;
    public Integer height;
    public Uri originalUrl;
}
