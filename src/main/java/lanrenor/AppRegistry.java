package lanrenor;

import android.app.Application;

/** The application the chat (U) module was started in. */
public final class AppRegistry {
    private static final AppRegistry INSTANCE = new AppRegistry();

    private volatile Application application;

    public static AppRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        this.application = application;
    }
}
