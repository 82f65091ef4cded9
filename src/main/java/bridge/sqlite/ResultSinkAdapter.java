/*
 * Implements the outcome callbacks by delegating each one to the sink a subclass returns from
 * getSink, and leaves parameter lookup to subclasses.
 */
package bridge.sqlite;

abstract public class ResultSinkAdapter extends SqlCommandBase
{
    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails)
    {
        getSink().error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void success(Object result)
    {
        getSink().success(result);
    }

    abstract public ResultSink getSink();
}
