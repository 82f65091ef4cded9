package com.torletro.you.friends;

/** A user the signed-in user knows (followed, blocked, group member); the same friend is the same userId. */
public class Friend extends UserInfo {
    public boolean isBlocked;
    public boolean isFollowing;

    @Override
    public boolean equals(Object o) {
        return o instanceof Friend && userId != null && userId.equals(((Friend) o).userId);
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }
}
