package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import app.response.GsonBaseResponse;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The A/B test groups this device is in: one case per test, named, with the group it drew.
 */
@Gsonlizable
public class GetCaseResultResponse extends GsonBaseResponse {
    private final List<Case> cases = Collections.emptyList();

    public List<Case> getCases() {
        return cases;
    }

    @Gsonlizable
    public static final class Case {
        private String name = "";
        private String group = "";

        public String getName() {
            return name;
        }

        public String getGroup() {
            return group;
        }
    }
}
