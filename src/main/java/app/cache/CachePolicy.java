package app.cache;

/**
 * How a cached value may be used. {@code expired}: the cached value is still returned, but a
 * network refresh is due. {@code alwaysNetwork}: the cache is bypassed and the network asked.
 */
public final class CachePolicy {

    public final boolean expired;
    public final boolean alwaysNetwork;

    public CachePolicy(boolean expired, boolean alwaysNetwork) {
        this.expired = expired;
        this.alwaysNetwork = alwaysNetwork;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isAlwaysNetwork() {
        return alwaysNetwork;
    }

    @Override
    public String toString() {
        return "CachePolicy{expired=" + expired + ", alwaysNetwork=" + alwaysNetwork + "}";
    }

    public static final class Builder {
        private boolean expired;
        private boolean alwaysNetwork;

        public Builder expired(boolean expired) {
            this.expired = expired;
            return this;
        }

        /** Same as {@link #expired(boolean)}. */
        public Builder setStale(boolean stale) {
            return expired(stale);
        }

        /** Same as {@link #expired(boolean)}. */
        public Builder forceUpdate(boolean forceUpdate) {
            return expired(forceUpdate);
        }

        public Builder setAlwaysNetwork(boolean alwaysNetwork) {
            this.alwaysNetwork = alwaysNetwork;
            return this;
        }

        public CachePolicy build() {
            return new CachePolicy(expired, alwaysNetwork);
        }
    }
}
