package app.daltarex.pages.live.fragment;

/**
 * The live pages' product side (coins, gifts, products). Its hosts implement LiveRefreshListener so
 * that a page whose data changed (coins bought, a gift sent) can have the host reload what it shows.
 */
public final class LiveProductFragment {

    public interface LiveRefreshListener {
        void requestRefresh();
    }

    private LiveProductFragment() {
    }
}
