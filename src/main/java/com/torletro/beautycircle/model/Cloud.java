package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The cloud album's answers (model.network.CloudTasks reads them from the server's JSON) and what it
 * sends: files, storage use, upload plans (one PUT a file, or 5 MB parts for a multi-part upload).
 */
public class Cloud {
    /** Where photos saved from the cloud album go (AppConfig.savePhotoPath). */
    public static String sSavePhotoPath;

    /** Storage use after a change, or the album's settings. */
    public static class Storage extends Model {
        public long used;
        public long totalSize;
    }

    public static class Config extends Storage {
    }

    public static class CreateDeleteResult extends Storage {
    }

    /** A file to create in the album (sent as its JSON). The other answers are read only as whole models. */
    public static class CloudFileForCreate extends Model {
    }

    public static class GetCloudFileResult extends Model {
    }

    public static class ListFilesResult extends Model {
    }

    public static class LogList extends Model {
    }

    public static class GetSkuResponse extends Model {
    }

    public static class TemplatesResponse extends Model {
    }

    public static class GetIDSystemDataResponse extends Model {
    }

    /** A part's tag, as the storage answered its upload. */
    public static class PartETag extends Model {
        public int partNumber;
        public String eTag;

        public PartETag(int partNumber, String eTag) {
            this.partNumber = partNumber;
            this.eTag = eTag;
        }
    }

    /** One upload: the local file, where to PUT it (upload URL, headers) and, for a part, its number. */
    public static class UploadFileInfo extends Model {
        public File file;
        public Long fileSize;
        public String contentType;
        public Map<String, String> headers;
        public String upload;
        public String uploadId;
        public Integer partNumber;
        public String eTag;
        public List<PartETag> partETags;
    }

    /** The plan of an upload: each PUT (results) and the multi-part files to complete (multipartList). */
    public static class UploadFileResponse extends Model {
        public String cachePrefix;
        public List<UploadFileInfo> results;
        public List<UploadFileInfo> multipartList;
    }
}
