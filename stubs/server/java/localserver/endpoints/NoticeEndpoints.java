// Part of the local stand-in for the app's content server (stubs/server): the notice list, from
// data/notice/notices.json.
package localserver.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * /service/V2/getNoticeList: the notices published since beginDate (ms), newest first, the page
 * from sindex of count items, and the total of the filtered list. Each notice's publishTime is
 * now less its publishDaysAgo, so the list stays current.
 */
public final class NoticeEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getNoticeList", NoticeEndpoints::noticeList);
    }

    static Response noticeList(Request request, LocalServer server) {
        long beginDate;
        try {
            beginDate = Long.parseLong(request.required("beginDate"));
        } catch (NumberFormatException e) {
            return Response.error(400, "ERROR", "beginDate is not a time in ms");
        }
        int start = Math.max(0, request.intParam("sindex", 0));
        int count = Math.max(0, request.intParam("count", 20));
        long now = System.currentTimeMillis();

        List<JsonObject> listed = new ArrayList<>();
        for (JsonElement e : server.data("notice/notices.json").getAsJsonObject().getAsJsonArray("notices")) {
            JsonObject notice = e.getAsJsonObject().deepCopy();
            long publishTime = now - TimeUnit.DAYS.toMillis(notice.remove("publishDaysAgo").getAsLong());
            if (publishTime >= beginDate) {
                notice.addProperty("publishTime", publishTime);
                listed.add(notice);
            }
        }
        listed.sort((a, b) -> Long.compare(b.get("publishTime").getAsLong(), a.get("publishTime").getAsLong()));

        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(listed.size(), start + count); i++) {
            page.add(listed.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("notices", page);
        out.addProperty("totalCount", listed.size());
        return Response.ok(out);
    }
}
