/*
 * Wraps a ready-made statement and transaction flag, and sends every outcome straight to a plugin
 * reply.
 */
package bridge.sqlite;

import bridge.channel.PluginChannel;
import bridge.sql.SqlStatement;

public class WrappedSqlCommand extends SqlCommandBase
{
    public final PluginChannel.Reply callback;
    public final Boolean inTransaction;
    public final SqlStatement sqlCommand;

    public WrappedSqlCommand(PluginChannel.Reply callback, SqlStatement sqlCommand, Boolean inTransaction)
    {
        this.callback = callback;
        this.sqlCommand = sqlCommand;
        this.inTransaction = inTransaction;
    }

    @Override
    public void error(String code, String message, Object data)
    {
        callback.error(code, message, data);
    }

    @Override
    public void success(Object result)
    {
        callback.success(result);
    }

    @Override
    public <T> T get(String key)
    {
        // No named parameters exist, so inherited lookups give null or false: getSql and
        // getArguments return null, and isNoResult and isContinueOnError return false;
        // getSqlCommand and isInTransaction are overridden to use the fields.
        return null;
    }

    @Override
    public Boolean isInTransaction() {
        return inTransaction;
    }

    @Override
    public SqlStatement getSqlCommand() {
        return sqlCommand;
    }

}
