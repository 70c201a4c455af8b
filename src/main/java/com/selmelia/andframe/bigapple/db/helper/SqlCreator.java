package com.selmelia.andframe.bigapple.db.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a query from a base statement by adding conditions one at a time, each only when its
 * flag is true, and collects the values bound to their {@code ?} placeholders in order.
 * <p>
 * The SQL is: base statement, conditions (the first after WHERE unless the base already has a
 * WHERE clause, the others after AND), ORDER BY items in the order added, then the extra
 * expressions (such as a limit).
 */
public class SqlCreator {

    private final String baseSql;

    private final boolean hasWhere;

    private final List<String> conditions = new ArrayList<String>();

    private final List<String> orders = new ArrayList<String>();

    private final List<String> expressions = new ArrayList<String>();

    private final List<String> args = new ArrayList<String>();

    private final List<String> expressionArgs = new ArrayList<String>();

    /**
     * @param baseSql statement to extend, e.g. {@code SELECT * FROM t}
     * @param hasWhere true when baseSql already ends in a WHERE clause, so conditions join with AND
     */
    public SqlCreator(String baseSql, boolean hasWhere) {
        this.baseSql = baseSql;
        this.hasWhere = hasWhere;
    }

    /**
     * Adds a condition with one placeholder and its value, when add is true.
     */
    public void and(String expression, String value, boolean add) {
        if (add) {
            conditions.add(expression);
            args.add(value);
        }
    }

    /**
     * Adds a condition without placeholder, when add is true.
     */
    public void and(String expression, boolean add) {
        if (add) {
            conditions.add(expression);
        }
    }

    /**
     * Adds an expression after the ORDER BY part (e.g. {@code limit 0,10}), when add is true. The
     * value is bound only when the expression has a placeholder.
     */
    public void addExpression(String expression, String value, boolean add) {
        if (add) {
            expressions.add(expression);
            if (expression.indexOf('?') >= 0) {
                expressionArgs.add(value);
            }
        }
    }

    /**
     * Orders by the column, ascending.
     */
    public void orderBy(String column) {
        orders.add(column + " ASC");
    }

    /**
     * Orders by the column, descending.
     */
    public void orderByDesc(String column) {
        orders.add(column + " DESC");
    }

    public String getSQL() {
        StringBuilder sql = new StringBuilder(baseSql);
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 && !hasWhere ? " WHERE " : " AND ").append(conditions.get(i));
        }
        for (int i = 0; i < orders.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i));
        }
        for (String expression : expressions) {
            sql.append(' ').append(expression);
        }
        return sql.toString();
    }

    /**
     * Values for the placeholders of {@link #getSQL()}, in order.
     */
    public String[] getArgs() {
        List<String> all = new ArrayList<String>(args);
        all.addAll(expressionArgs);
        return all.toArray(new String[all.size()]);
    }
}
