package com.torletro.youcammakeup.kernelctrl.viewengine;

import app.imagebuffer.ImageBufferHandle;

/**
 * Told how ViewEngine.getEditBuffer ended: the buffer to edit, an error, or a cancel; data is what
 * the caller passed along with the request.
 */
public interface EditBufferCallback {
    void onSuccess(ImageBufferHandle handle, Object data);

    void onError(String errorMsg, Object data);

    void onCancel(ViewEngine.TaskCancelType type, String errorMsg, Object data);
}
