package com.torletro.you.friends;

/** A user the signed-in user knows (followed, blocked, group member); the same friend is the same userId. */
public class Friend extends UserInfo {
    public boolean isBlocked;
    public boolean isFollowing;

    /** By display name (case ignored), users without a name last. */
    public static class OrderComparator implements java.util.Comparator<Friend> {
        @Override
        public int compare(Friend a, Friend b) {
            if (a.displayName == null || b.displayName == null) {
                return a.displayName == null ? (b.displayName == null ? 0 : 1) : -1;
            }
            return a.displayName.compareToIgnoreCase(b.displayName);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Friend && userId != null && userId.equals(((Friend) o).userId);
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }
}
