package app.graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

import androidx.annotation.NonNull;

/**
 * Paint that can be created with a transfer mode and ignores text locale changes.
 */
public class ConfigurablePaint extends Paint {
    public ConfigurablePaint() {
    }

    public ConfigurablePaint(int flags) {
        super(flags);
    }

    public ConfigurablePaint(PorterDuff.Mode mode) {
        super();
        // The transfer mode is applied after the base Paint is set up, e.g. PorterDuff.Mode.CLEAR.
        setXfermode(new PorterDuffXfermode(mode));
    }

    public ConfigurablePaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }
	/**
	 * The empty body keeps the current text locales unchanged. LocaleList and this method exist
	 * only from API 24.
	 */
	@Override public void setTextLocales(@NonNull LocaleList locales) { 
		// Locale changes are ignored.
	}
    
}
