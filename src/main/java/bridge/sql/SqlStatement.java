/*
 * Holds one SQL text together with its ordered bind values, and prints both for logging.
 */
package bridge.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement and the values bound to its '?' placeholders, in order.
 */
public class SqlStatement {
    private final String sql;
    private final List<Object> arguments;

    public SqlStatement(String sql, List<Object> arguments) {
        this.sql = sql;
        // A null list becomes an empty one, so getArguments and toString never see null; a given
        // list is stored as is, not copied.
        this.arguments = arguments == null ? new ArrayList<>() : arguments;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        // Example: "SELECT ?" with [5] prints "SELECT ? [5]", while no arguments prints the SQL
        // alone.
        return sql + (arguments.isEmpty() ? "" : " " + arguments);
    }
}
