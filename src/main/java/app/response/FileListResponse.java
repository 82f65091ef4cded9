/*
 * Parses the answer's "files" array into FileEntry objects and answers lookups by file name. Every
 * by-name getter goes through find, a linear scan that returns the first match, so when two
 * entries share a name the later one is never returned. A name with no entry gives "" or 0 from
 * the getters rather than null; only find itself returns null.
 */
package app.response;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloadable files (models, native libraries) by name: where each is, its size and MD5.
 */
public class FileListResponse extends ApiResponse {
    public final List<FileEntry> files;

    public FileListResponse(String json) throws IOException, JSONException {
        super(json);
        JSONArray array = this.json.optJSONArray("files");
        // A missing "files" key, or one that is not an array, gives an empty immutable list
        // instead of null.
        if (array == null) {
            files = Collections.emptyList();
            return;
        }
        List<FileEntry> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject file = array.optJSONObject(i);
            // Elements that are not objects are skipped, so the list can be shorter than the
            // array.
            if (file != null) {
                list.add(new FileEntry(file));
            }
        }
        files = list;
    }

    public List<FileEntry> getFiles() {
        return files;
    }

    /**
     * The first file of that name, or null.
     */
    public FileEntry find(String name) {
        for (FileEntry file : files) {
            if (file.name.equals(name)) {
                return file;
            }
        }
        return null;
    }

    /**
     * The file's URL, or "" when no file has that name.
     */
    public String getUrl(String name) {
        FileEntry file = find(name);
        // Two cases give "": no entry of that name, or an entry whose "url" was empty (its url is
        // then null).
        return file == null || file.url == null ? "" : file.url.toString();
    }

    public String getURLbyName(String name) {
        return getUrl(name);
    }

    /**
     * The file's size in bytes, or 0 when no file has that name.
     */
    public int getFileSize(String name) {
        FileEntry file = find(name);
        return file == null ? 0 : file.fileSize;
    }

    public String getMd5(String name) {
        FileEntry file = find(name);
        return file == null ? "" : file.md5;
    }

    public String getMd5ByName(String name) {
        return getMd5(name);
    }

    public static final class FileEntry {
        public final String name;
        public final URI url;
        public final int fileSize;
        public final String md5;

        public FileEntry(JSONObject json) {
            name = json.optString("name");
            String link = json.optString("url");
            // URI.create throws IllegalArgumentException on text that is not a valid URI, and that
            // exception escapes the response constructor.
            url = link.isEmpty() ? null : URI.create(link);
            // optInt gives 0 when the key is absent or not a number, which getFileSize then cannot
            // tell apart from an unknown name.
            fileSize = json.optInt("fileSize");
            md5 = json.optString("md5");
        }
    }
}
