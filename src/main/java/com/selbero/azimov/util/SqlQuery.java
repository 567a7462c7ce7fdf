package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds SQL text plus positional arguments; the args must be in the same order as the ? markers in
 * the text.
 */
public class SqlQuery {
	/**
	 * The builder class to help build SQL statements
	 * 
	 *
	 */
	public static class Builder {
		private boolean distinct;
		private String[] columns;
		private String tableName;
		private StringBuilder where;
		private ArrayList<String> whereArgs;
		private String limit;
		private String groupBy;
		private String having;
		private String orderBy;

		/**
		 * Appends a clause and its value if the value is not empty
		 * 
		 * @param query
		 * @param clause
		 * @param value
		 */
		private void appendClause(StringBuilder query, String clause,
				String value) {
			// A null or empty value drops the clause keyword too, so unset parts leave no trace in
			// the SQL.
			if (!TextUtils.isEmpty(value)) {
				query.append(clause);
				query.append(value);
			}
		}

		/**
		 * Append columns as a projection list
		 * 
		 * @param query
		 * @param columns
		 */
		private void appendColumns(StringBuilder query, String[] columns) {
			int n = columns.length;

			for (int i = 0; i < n; i++) {
				String column = columns[i];

				if (!TextUtils.isEmpty(column)) {
					if (i > 0) {
						query.append(", ");
					}
					query.append(column);
				}
			}
			// Ensure we always terminate column names with a space
			query.append(" ");
		}

		/**
		 * Appends a 'where' clause. Can be called multiple times to append to
		 * the where clause.
		 * 
		 * @param whereClause
		 * @return
		 */
		public Builder appendWhere(CharSequence whereClause) {
			// Clauses are concatenated with no separator, so callers must supply their own spacing
			// and AND or OR between calls.
			if (where == null) {
				// Initial capacity is the length of the first clause
				int capacity = whereClause.length();

				where = new StringBuilder(capacity);
			}

			where.append(whereClause);
			return this;
		}

		/**
		 * Appends a 'where' clause, as above, but with the additional
		 * parameters passed in the second part of the method call
		 * 
		 * @param whereClause
		 * @param args
		 * @return
		 */
		public Builder appendWhereArgs(CharSequence whereClause, Object ... args) {
			appendWhere(whereClause);

			// Each arg goes through String.valueOf, so a null arg becomes the text "null" rather
			// than an SQL NULL.
			if (args != null && args.length > 0) {
				for (Object arg : args) {
					whereArgs.add(String.valueOf(arg));
				}
			}

			return this;
		}

		/**
		 * Build into a SQL query that can be used for the query
		 * 
		 * @return
		 */
		public SqlQuery build() {
			// Throws if we have to throw
			if (TextUtils.isEmpty(groupBy) && !TextUtils.isEmpty(having)) {
				// Checked first so an invalid combination fails before any SQL is built.
				throw new IllegalArgumentException(
						"HAVING clause without a GROUP BY");
			}

			// Example: columns {"a", "b"}, table t, where "x = ?" and limit 5 give "SELECT a, b
			// FROM t WHERE x = ? LIMIT 5".
			StringBuilder query = new StringBuilder();

			// Append SELECT
			query.append("SELECT ");
			if (distinct) {
				query.append("DISTINCT ");
			}

			if (columns != null && columns.length > 0) {
				appendColumns(query, columns);
			} else {
				// No columns or an empty array selects every column.
				query.append("* ");
			}

			// FROM
			query.append("FROM ");
			query.append(tableName);

			// Now append any conditionals
			if (where != null) {
				appendClause(query, " WHERE ", where.toString());
			}

			appendClause(query, " GROUP BY ", groupBy);
			appendClause(query, " HAVING ", having);
			appendClause(query, " ORDER BY ", orderBy);
			appendClause(query, " LIMIT ", limit);

			// Now build into the SQL query
			return new SqlQuery(query, whereArgs);
		}

		/**
		 * Add a limit
		 * 
		 * @param limit
		 * @return
		 */
		public Builder setLimit(int limit) {
			// Stored as text so build can treat it like the other optional clauses.
			this.limit = String.valueOf(limit);
			return this;
		}

		/**
		 * Set the order by
		 * 
		 * @param orderBy
		 * @return
		 */
		public Builder setOrderBy(String orderBy) {
			this.orderBy = orderBy;
			return this;
		}

		/**
		 * Sets whether or not we are generating a distinct query
		 * 
		 * @param distinct
		 * @return
		 */
		public Builder setDistinct(boolean distinct) {
			this.distinct = distinct;
			return this;
		}

		/**
		 * Add the required columns for the query
		 * 
		 * @param columns
		 * @return
		 */
		public Builder setColumns(String[] columns) {
			this.columns = columns;
			return this;
		}

		/**
		 * Default constructor. Sets the default values
		 */
		public Builder() {
			// The table defaults to an empty string rather than null, so build never appends the
			// word null.
			setTable("");
			distinct = false;
			columns = null;
			where = null;
			whereArgs = new ArrayList<String>();
			limit = null;
			groupBy = null;
			having = null;
			orderBy = null;
		}

		/**
		 * Sets the default table name
		 * 
		 * @param tableName
		 */
		public Builder setTable(String tableName) {
			this.tableName = tableName;
			return this;
		}
	}

	private ArrayList<String> args;

	private StringBuilder sql;

	/**
	 * Default constructor. Builds a default query
	 */
	public SqlQuery() {
		this("");
	}

	/**
	 * Gets the built SQL
	 * 
	 * @return any SQL query
	 */
	public String getSql() {
		return sql.toString();
	}

	/**
	 * Gets any args
	 * 
	 * @return the arguments, or an empty array if there are none
	 */
	public String[] getArgs() {
		// A new array on each call; empty when no args were added.
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Appends raw query text to the SQL query
	 * 
	 * @param contents
	 * @return
	 */
	public SqlQuery appendRaw(String contents) {
		// The trailing space keeps fragments apart: appendRaw("SELECT 1") then appendRaw("FROM t")
		// gives "SELECT 1 FROM t ".
		sql.append(contents).append(" ");
		return this;
	}

	/**
	 * Append a formatted string to the query. Follows the String.format syntax
	 * 
	 * @param pattern
	 * @param replacement
	 */
	public void appendFormat(String pattern, Object ... replacement) {
		// Formats with the default locale before appending as raw text.
		appendRaw(String.format(pattern, replacement));
	}

	/**
	 * Add an argument
	 * 
	 * @param arg
	 */
	public void addArg(String arg) {
		args.add(arg);
	}

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		res.append("SQL: ").append(getSql()).append("\n");
		res.append("Args: ").append(Arrays.toString(getArgs()));

		return res.toString();
	}

	/**
	 * Creates a query
	 * 
	 * @param sql
	 */
	public SqlQuery(String sql) {
		this.sql = new StringBuilder(sql);
		this.args = new ArrayList<String>();
	}

	// Private constructor for the query builder only
	private SqlQuery(StringBuilder sql, ArrayList<String> args) {
		// Keeps the builder's list without copying, so args added to the builder after build also
		// appear here.
		this.sql = sql;
		this.args = args;
	}
}
