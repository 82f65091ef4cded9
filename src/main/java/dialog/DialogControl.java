package dialog;

import androidx.annotation.UiThread;

/**
 * 用來管理Dialog的顯示與控制
 */
public interface DialogControl {
    /**
     * show and dismiss must run on the UI thread; setMessage and clear carry no such mark.
     */
    @UiThread
    void show();

    @UiThread
    void dismiss();

    void setMessage(String msg);

    void clear();
}
