/*
 * Base for statement builders that collect a WHERE selection and its "?" arguments; the self type
 * T lets chained calls return the concrete builder. Each where call wraps its expression in
 * parentheses, joins it to earlier ones with AND, and appends its arguments in the same order, so
 * the arguments line up with the placeholders. SelectionBuilder, reached through where(Column),
 * turns a column and an operator into one such where call and hands back the outer builder. String
 * values are always bound as arguments, while long values are written straight into the SQL text.
 */
package tv.caldelio.threeready.cache.database.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.caldelio.threeready.cache.database.Database;
import tv.caldelio.threeready.cache.database.DbEntity;
import tv.caldelio.threeready.cache.database.DbEntity.Column;

public class SqlStatementBuilder<E, T extends SqlStatementBuilder<E, T>> {

    protected final Database db;
    protected final DbEntity<E> entity;

    /**
     * Kept in step with selection: the nth entry fills the nth "?" across all collected
     * expressions.
     */
    private final List<String> selectionArgs = new ArrayList<>();
    private final StringBuilder selection = new StringBuilder();

    protected SqlStatementBuilder(Database db, DbEntity<E> entity) {
        this.db = db;
        this.entity = entity;
    }

    /**
     * where("a=?", "1") then where("b=? OR c=?", "2", "3") gives "(a=?) AND (b=? OR c=?)" with
     * arguments 1, 2, 3; the parentheses keep an OR inside its own term. A null or blank
     * expression is skipped, unless arguments come with it, which throws IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public T where(String expression, String... args) {
        if (expression == null || expression.trim().isEmpty()) {
            // check if args are given with a null expression
            if (args != null && args.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            // nothing to select on
            return (T) this;
        }

        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append("(").append(expression).append(")");
        if (args != null) {
            Collections.addAll(selectionArgs, args);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public SelectionBuilder<E, T> where(Column column) {
        return new SelectionBuilder<>((T) this, column);
    }

    /**
     * Returns an empty string when no condition was added.
     */
    String getSelection() {
        return selection.toString();
    }

    String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[0]);
    }

    /**
     * buildBinding("x", "IN", 3) gives "x IN(?,?,?)"; a count of 0 gives "x IN()".
     */
    public static String buildBinding(String expression, String operator, int count) {
        StringBuilder sb = new StringBuilder(expression);
        sb.append(' ').append(operator).append('(');
        for (int i = 0; i < count; ++i) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.append(')').toString();
    }

    /**
     * The numbers are written into the text, so buildSelection("x", "IN", 1, 2) gives "x IN(1,2)"
     * and needs no bound arguments.
     */
    public static String buildSelection(String expression, String operator, long... args) {
        StringBuilder sb = new StringBuilder(expression);
        sb.append(' ').append(operator).append('(');
        for (int i = 0; i < args.length; ++i) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(args[i]);
        }
        return sb.append(')').toString();
    }

    public static class SelectionBuilder<E, T extends SqlStatementBuilder<E, T>> {

        private final T statementBuilder;
        private final Column column;

        public SelectionBuilder(T statementBuilder, Column column) {
            this.statementBuilder = statementBuilder;
            this.column = column;
        }

        public T isNull() {
            statementBuilder.where(column.prefixedName() + " IS NULL");
            return statementBuilder;
        }

        public T isNotNull() {
            statementBuilder.where(column.prefixedName() + " IS NOT NULL");
            return statementBuilder;
        }

        /**
         * A null pattern throws instead of being bound, as the message says.
         */
        public T like(String arg) {
            if (arg == null) {
                throw new IllegalArgumentException("Cannot use LIKE with NULL. Please use isNull or eq(String)");
            }
            statementBuilder.where(column.prefixedName() + " LIKE ?", arg);
            return statementBuilder;
        }

        public T notLike(String arg) {
            if (arg == null) {
                throw new IllegalArgumentException("Cannot use NOT LIKE with NULL. Please use isNotNull or neq(String)");
            }
            statementBuilder.where(column.prefixedName() + " NOT LIKE ?", arg);
            return statementBuilder;
        }

        /**
         * A null argument becomes an IS NULL test rather than a bound value, because in SQL "=
         * NULL" never matches.
         */
        public T eq(String arg) {
            if (arg == null) {
                return isNull();
            } else {
                statementBuilder.where(column.prefixedName() + "=?", arg);
            }
            return statementBuilder;
        }

        public T neq(String arg) {
            if (arg == null) {
                return isNotNull();
            } else {
                statementBuilder.where(column.prefixedName() + "!=?", arg);
            }
            return statementBuilder;
        }

        /**
         * The long is written into the SQL text, so this adds no selection argument.
         */
        public T eq(long arg) {
            statementBuilder.where(column.prefixedName() + "=" + arg);
            return statementBuilder;
        }

        public T neq(long arg) {
            statementBuilder.where(column.prefixedName() + "!=" + arg);
            return statementBuilder;
        }

        public T gt(long arg) {
            statementBuilder.where(column.prefixedName() + ">" + arg);
            return statementBuilder;
        }

        public T ge(long arg) {
            statementBuilder.where(column.prefixedName() + ">=" + arg);
            return statementBuilder;
        }

        public T lt(long arg) {
            statementBuilder.where(column.prefixedName() + "<" + arg);
            return statementBuilder;
        }

        public T le(long arg) {
            statementBuilder.where(column.prefixedName() + "<=" + arg);
            return statementBuilder;
        }

        /**
         * One "?" is written for each string, and the strings are appended as arguments, keeping
         * the count of placeholders equal to the count of arguments.
         */
        public T in(String... args) {
            statementBuilder.where(buildBinding(column.prefixedName(), "IN", args.length), args);
            return statementBuilder;
        }

        public T notIn(String... args) {
            statementBuilder.where(buildBinding(column.prefixedName(), "NOT IN", args.length), args);
            return statementBuilder;
        }

        public T in(long... args) {
            statementBuilder.where(buildSelection(column.prefixedName(), "IN", args));
            return statementBuilder;
        }

        public T notIn(long... args) {
            statementBuilder.where(buildSelection(column.prefixedName(), "NOT IN", args));
            return statementBuilder;
        }
    }
}
