package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * A beauty-circle look contest as the server describes it, and its answers.
 */
public class Contest {

    /** One contest: its texts, its periods and where its vote page is. */
    public static class ContestInfo extends Model {
        public Long id;
        public String name;
        public String description;
        /** The text a post to the contest starts with. */
        public String descriptionForPost;
        public String bannerUrl;
        public String votePageURL;
        public Long submitStartDate;
        public Long submitEndDate;
        public Long voteStartDate;
        public Long voteEndDate;
        public Boolean isSubmitPeriod;
        public Boolean isVotePeriod;
    }

    public static class ContestInfoResult extends Model {
        public ContestInfo result;
    }

    /** The answer to a vote: "OK", or "Repeat" when the user already voted for the post. */
    public static class ContestResponse extends Model {
        public String status;
        public Long postId;
        public Integer votes;
    }
}
