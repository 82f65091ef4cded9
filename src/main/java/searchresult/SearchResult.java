/*
 * Holds one page of people-search output split into five lists, plus a hasMore flag, a page number
 * and a ChatSession listener. SearchResultBuilder fills it by chained calls, writing straight into
 * a single SearchResult it creates up front.
 */
package searchresult;

import com.torletro.you.adapter.searchpeople.SearchPeopleData;

import java.util.ArrayList;
import java.util.List;

import app.social.api.ChatSession;

public class SearchResult {

    public List<SearchPeopleData> recommended = new ArrayList<>();
    public List<SearchPeopleData> following = new ArrayList<>();
    public List<SearchPeopleData> contacts = new ArrayList<>();
    public List<SearchPeopleData> pending = new ArrayList<>();
    public List<SearchPeopleData> suggested = new ArrayList<>();

    /**
     * hasMore stays true and page stays 0 unless the builder sets them.
     */
    public boolean hasMore = true;
    public int page = 0;
    public ChatSession listener;

    public SearchResult() {

    }

    public static class SearchResultBuilder {

        public SearchResult result = new SearchResult();

        /**
         * addAll appends, so repeated calls accumulate entries; a null list throws
         * NullPointerException.
         */
        public SearchResultBuilder addRecommended(List<SearchPeopleData> recommended) {
            this.result.recommended.addAll(recommended);
            return this;
        }

        public SearchResultBuilder addFollowing(List<SearchPeopleData> following) {
            this.result.following.addAll(following);
            return this;
        }

        public SearchResultBuilder addContacts(List<SearchPeopleData> contacts) {
            this.result.contacts.addAll(contacts);
            return this;
        }

        public SearchResultBuilder addPending(List<SearchPeopleData> contacts) {
            this.result.pending.addAll(contacts);
            return this;
        }

        public SearchResultBuilder addSuggested(List<SearchPeopleData> suggested) {
            this.result.suggested.addAll(suggested);
            return this;
        }

        public SearchResultBuilder setHasMore(boolean hasMore) {
            this.result.hasMore = hasMore;
            return this;
        }

        public SearchResultBuilder setPage(int page) {
            this.result.page = page;
            return this;
        }

        public SearchResultBuilder setListener(ChatSession listener) {
            this.result.listener = listener;
            return this;
        }

        /**
         * Returns the builder's own instance without copying, so later builder calls still change
         * it and repeated build calls return the same object.
         */
        public SearchResult build() {
            return result;
        }
    }
}
