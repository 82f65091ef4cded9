/*
 * Outcome callbacks: a success result, or an error code, message and data.
 */
package bridge.sqlite;

public interface ResultSink
{
    void error(String code, String message, Object data);
    void success(Object result);
}
