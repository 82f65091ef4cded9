/*
 * Builds a request for files named in a collection and parses the reply into a FileListResponse.
 * nameListTask wraps buildNameListRequest in a NetworkRequestProvider. Unlike most builders here,
 * this one adds no common, basic or client parameter set and no region. It sends only the joined
 * names and the language.
 */
package app.network.request;

import app.download.cache.ListJoiner;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import java.util.Collection;

import app.net.SneakyThrow;

import app.response.FileListResponse;

public final class NameListRequests {
    public static RequestProvider nameListTask(@NonNull final Collection<String> strings) {
        return new NetworkRequestProvider(() -> buildNameListRequest(strings));
    }

    public static ApiRequest buildNameListRequest(final Collection strings) {
        // ListJoiner joins all names into one names value rather than one parameter per name.
        final ApiRequest request = new ApiRequest(YMKNetworkAPI.getNameListUrl());

        // Parameters
        request.addParameter("names", ListJoiner.join(strings));
        request.addParameter("lang", Value.getLanguage());

        return request;
    }

    public static ResponseConverter<FileListResponse> nameListParser() {
        return inString -> parseNameList(inString);
    }

    public static FileListResponse parseNameList(final String inString) {
        try {
            return new FileListResponse(inString);
        }
        catch (final Throwable th) {
            // Any Throwable from the FileListResponse constructor is handed to
            // SneakyThrow.rethrow, and the result is thrown.
            throw SneakyThrow.rethrow(th);
        }
    }
}
