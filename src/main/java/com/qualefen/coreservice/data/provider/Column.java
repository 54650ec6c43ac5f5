package com.qualefen.coreservice.data.provider;

/**
 * One column of a {@link SQLiteTable}: its name, an optional constraint and its SQLite type, as
 * written into the table's CREATE statement.
 */
public class Column {

    /** Written verbatim after the column's type. */
    public enum Constraint {
        UNIQUE("UNIQUE"),
        NOT_NULL("NOT NULL"),
        PRIMARY_KEY("PRIMARY KEY"),
        /**
         * Expands to PRIMARY KEY AUTOINCREMENT; SQLite allows AUTOINCREMENT only on an INTEGER
         * PRIMARY KEY column.
         */
        AUTO_INCREMENT("PRIMARY KEY AUTOINCREMENT");

        private final String sql;

        Constraint(String sql) {
            this.sql = sql;
        }

        @Override
        public String toString() {
            // Gives the SQL text, so a constraint can be concatenated straight into the CREATE
            // statement.
            return sql;
        }
    }

    /** The name is the SQLite type. */
    public enum DataType {
        /**
         * Renaming a constant changes the SQL type written out.
         */
        INTEGER, REAL, TEXT, BLOB
    }

    private final String mColumnName;
    private final Constraint mConstraint;
    private final DataType mDataType;

    public Column(String columnName, Constraint constraint, DataType dataType) {
        mColumnName = columnName;
        mConstraint = constraint;
        mDataType = dataType;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public Constraint getConstraint() {
        return mConstraint;
    }

    public DataType getDataType() {
        return mDataType;
    }
}
