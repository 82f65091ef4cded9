package app.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The answer to a download-items (file list) request: for each item asked for by name, where to
 * download it (a zip), its size and the MD5 of the zip. Items the server does not know are left
 * out; asking for one of them gives an empty URL, size 0 and an empty MD5.
 */
public final class FileListResponse extends ApiResponse {

    public static final class FileEntry {
        public final String name;
        public final String url;
        public final int fileSize;
        public final String md5;

        FileEntry(JSONObject o) {
            name = o.optString("name", "");
            url = o.optString("url", "");
            fileSize = o.optInt("fileSize", 0);
            md5 = o.optString("md5", "");
        }
    }

    private final List<FileEntry> files;

    public FileListResponse(String json) throws IOException, JSONException {
        super(json);
        if (getStatus() != com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI.ResponseStatus.OK) {
            throw new IOException("file list status " + getStatus());
        }
        List<FileEntry> list = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("files");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    list.add(new FileEntry(o));
                }
            }
        }
        files = Collections.unmodifiableList(list);
    }

    @NonNull
    public List<FileEntry> getFiles() {
        return files;
    }

    @Nullable
    public FileEntry getEntry(String name) {
        for (FileEntry entry : files) {
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }

    @NonNull
    public String getUrl(String name) {
        FileEntry entry = getEntry(name);
        return entry != null ? entry.url : "";
    }

    public int getFileSize(String name) {
        FileEntry entry = getEntry(name);
        return entry != null ? entry.fileSize : 0;
    }

    @NonNull
    public String getMd5(String name) {
        FileEntry entry = getEntry(name);
        return entry != null ? entry.md5 : "";
    }
}
