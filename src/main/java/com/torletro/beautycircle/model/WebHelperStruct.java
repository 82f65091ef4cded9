package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * What the app tells a community web page (WebHelper): the signed-in session, as the event the page
 * listens for ({"eid", "response": {"result", "session": {"token", "userId"}}}).
 */
public final class WebHelperStruct {
    public static class Session extends Model {
        public final String token;
        public final String userId;

        public Session(String token, String userId) {
            this.token = token;
            this.userId = userId;
        }
    }

    public static class SessionResponse extends Model {
        /** "success" or "fail". */
        public final String result;
        public final Session session;

        public SessionResponse(String result, Session session) {
            this.result = result;
            this.session = session;
        }
    }

    public static class BcEventAppRequest extends Model {
        public final String eid;
        public final SessionResponse response;

        public BcEventAppRequest(String eid, SessionResponse response) {
            this.eid = eid;
            this.response = response;
        }
    }

    private WebHelperStruct() {
    }
}
