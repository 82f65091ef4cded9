package region;

/**
 * Reports changes of the store region the app runs in.
 */
public final class RegionMonitor {

    public interface Listener {
        void onRegionChanged(String oldRegion, String newRegion);

        void onRegionChecked(String oldRegion, String newRegion);
    }

    private RegionMonitor() {
    }
}
