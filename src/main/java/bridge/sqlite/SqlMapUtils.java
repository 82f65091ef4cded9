/*
 * Turns a call's statement into a map with "sql" and "arguments" entries, or returns null when the
 * call has no statement.
 */
package bridge.sqlite;

import java.util.HashMap;
import java.util.Map;

import bridge.sql.SqlStatement;

public class SqlMapUtils
{
    public static Map<String, Object> toMap(SqlCall call)
    {
        Map<String, Object> param = null;
        SqlStatement sqlCommand = call.getSqlCommand();
        if(sqlCommand != null)
        {
            param = new HashMap<>();
            param.put("sql", sqlCommand.getSql());
            param.put("arguments", sqlCommand.getArguments());
        }
        return param;
    }
}
