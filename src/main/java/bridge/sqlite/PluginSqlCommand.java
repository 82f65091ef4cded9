/*
 * Exposes a plugin call's arguments as SQL call parameters. Every success or error goes straight
 * to the plugin reply through CallbackResultSink, which the inherited error and success methods
 * reach via getSink.
 */
package bridge.sqlite;

import bridge.channel.PluginCall;
import bridge.channel.PluginChannel;

public class PluginSqlCommand extends ResultSinkAdapter
{
    public final PluginCall invoker;
    public final CallbackResultSink sink;

    public PluginSqlCommand(PluginCall invoker, PluginChannel.Reply callback)
    {
        this.invoker = invoker;
        this.sink = new CallbackResultSink(callback);
    }

    @Override
    public <T> T get(String key)
    {
        // Parameter lookups, such as "sql" and "arguments" in SqlCommandBase, read the invoker's
        // arguments.
        return invoker.getArgument(key);
    }

    @Override
    public ResultSink getSink()
    {
        return sink;
    }

    public class CallbackResultSink implements ResultSink
    {
        public final PluginChannel.Reply callback;
        public CallbackResultSink(PluginChannel.Reply callback)
        {
            this.callback = callback;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails)
        {
            callback.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void success(Object result)
        {
            callback.success(result);
        }
    }
}
