package com.torletro.beautycircle.utility.doserver;

import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;

import java.util.List;

import io.reactivex.Single;

/** The consultation server's clock, and the texts it keeps for the consultation pages. */
public final class DoNetworkMisc {
    private static final DoNetworkMisc instance = new DoNetworkMisc();

    /** The texts getServerTexts can answer. */
    public enum KeyOfServerTexts {
        CALL_PAGE_TITLE, CALL_PAGE_RT_TITLE
    }

    /** The server's clock (ms). */
    public static class ServerTime extends Model {
        public long time;

        public long getTime() {
            return time;
        }
    }

    /** The texts asked for, by key. */
    public static class ServerTexts extends Model {
        public Model.JSONMap<String> texts;

        public Model.JSONMap<String> getTexts() {
            return texts;
        }
    }

    private DoNetworkMisc() {
    }

    public static DoNetworkMisc getInstance() {
        return instance;
    }

    public static PromisedTask<?, ?, ServerTime> getServerTime() {
        return DoNetworkManager.call("getServerTime", false, request -> {
        }, DoNetworkManager.model(ServerTime.class));
    }

    /** getServerTime() as a Single. */
    public Single<ServerTime> queryServerTime() {
        return getServerTime().toSingle();
    }

    /** The texts of the keys, in the language of the locale tag (such as en-US). */
    public static PromisedTask<?, ?, ServerTexts> getServerTexts(List<KeyOfServerTexts> keys, String localeTag) {
        return DoNetworkManager.call("getServerTexts", false, request -> {
            for (KeyOfServerTexts key : keys) {
                request.appendParameter("key", key.name());
            }
            request.addParam("locale", localeTag);
        }, DoNetworkManager.model(ServerTexts.class));
    }
}
