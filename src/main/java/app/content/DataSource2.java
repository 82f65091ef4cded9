package app.content;

import app.ids.ActivityHost;

/**
 * Declares one accessor that supplies an ActivityHost.
 */
public interface DataSource2 {
    public ActivityHost getData2();
}
