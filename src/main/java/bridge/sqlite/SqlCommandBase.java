/*
 * Derives the statement, its arguments and its flags from the named parameters that subclasses
 * supply through get.
 */
package bridge.sqlite;

import java.util.List;

import bridge.sql.SqlStatement;

abstract public class SqlCommandBase implements SqlCall
{
    public final String getSql()
    {
        return (String)get("sql");
    }

    public final List<Object> getArguments()
    {
        return (List<Object> )get("arguments");
    }

    public final Boolean getBooleanParam(String key)
    {
        final Object obj = get(key);

        // A missing or non-Boolean value gives null, so isInTransaction can report true, false or
        // unknown.
        return obj instanceof Boolean ? (Boolean)obj : null;
    }

    @Override
    public Boolean isInTransaction()
    {
        return getBooleanParam("inTransaction");
    }

    @Override
    public SqlStatement getSqlCommand()
    {
        return new SqlStatement(getSql(), getArguments());
    }

    @Override
    public boolean isNoResult()
    {
        // Only a Boolean true counts; null or any other value means a result is wanted.
        return Boolean.TRUE.equals(get("noResult"));
    }

    public boolean isContinueOnError()
    {
        return Boolean.TRUE.equals(get("continueOnError"));
    }

}
