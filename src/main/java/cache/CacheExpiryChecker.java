package cache;

import java.util.Calendar;
import java.util.Date;

/** A daily entry: the cached copy holds until the day it was stored ends (local time). */
public class CacheExpiryChecker {
    public boolean isExpired(Date lastModified, String key) {
        if (lastModified == null) {
            return true;
        }
        Calendar stored = Calendar.getInstance();
        stored.setTime(lastModified);
        Calendar now = Calendar.getInstance();
        return stored.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || stored.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }
}
