package lanrenor;

import android.app.Application;

import java.util.List;
import java.util.Map;

/**
 * What the host app gives the chat (U) module when it starts it (UModule.init): the application, the
 * signed-in user, the chat servers' addresses and the app's own details.
 */
public class UConfig {
    public Application application;
    /** The community user's id; the module loads its API for this user. */
    public String userName;
    public String domainUrl;
    public String serverName;
    public List<String> serverList;
    public String uploadUrl;
    public String apiUrl;
    public String socketUrl;
    public String productVersion;
    public long autoLogoutTime;
    public String appName;
    public String language;
    public String optionalData;
    public String clientId;
    public boolean logEnabled;
    public Map<String, String> extraHeader;
    public Map<String, String> extraParams;
    /** Extra parameters sent with the API load. */
    public Map<String, String> loadOptions;

    @Override
    public String toString() {
        return "userName=" + userName + "\ndomainUrl=" + domainUrl + "\nappName=" + appName + "\nproductVersion=" + productVersion
                + "\nlanguage=" + language;
    }
}
