package ycl.daltarex.model;

import com.renvivel.model.Model;

/**
 * The live-show server's answers about chat messages sent to a live.
 */
public class Message extends Model {
    public static class BaseResponse extends Model {
        public String _status;
        public String errorCode;
        public String errorMessage;
    }
}
