/*
 * A SQL request: named parameter lookup, its statement, transaction and no-result flags, plus
 * outcome callbacks.
 */
package bridge.sqlite;

import bridge.sql.SqlStatement;

public interface SqlCall extends ResultSink
{
    <T> T get(String param);

    Boolean isInTransaction();
    SqlStatement getSqlCommand();
    boolean isNoResult();
}
