package com.caldalix.cs.fix.fixgateway.utl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class JDBCUtils {
    /**
     * returns the Database specific data type
     * for the given java.sql class SQL data type (ex. Types.VARCHAR)
     * if more than one data type exists, one of them will be returned (probably the first one returned).
     * precision is used in case of string or numeric data type - the suggested precision is selected - though it does not ensure that a specific char field will not have a longer value.
     * this may throw a NullPointerException or a SQLException for unsupported JavaSql types or Resource close problems
     */
    public static String getJavaSqlType(Connection con, int javaSqlVal, int precision) throws SQLException  {
        ResultSet rs = con.getMetaData().getTypeInfo();
        try {
            while(rs.next()) {
                if (rs.getInt(2) == javaSqlVal && rs.getInt(3) >= precision) {
                    return rs.getString(1);
                }
            }
            // A driver with no LONGVARCHAR (e.g. H2) offers its long VARCHAR instead.
            if (javaSqlVal == Types.LONGVARCHAR)
                return getJavaSqlType(con, Types.VARCHAR, precision);
            // Reached when no row qualifies. The finally block still closes the result set.
            throw new SQLException("Unsupported data type in JDBC Driver, or Precision too high. Type: " + javaSqlVal + " precision: " + precision);
        } finally {
            rs.close();
        }
    }// getJavaSqlType

    public static void main(String[] args) {
        try {
            // Arguments <driver> <connection> point it at another database.
            Class.forName(args.length > 1 ? args[0] : "com.microsoft.jdbc.sqlserver.SQLServerDriver");
            Connection jdbCon = DriverManager.getConnection(args.length > 1 ? args[1] : "jdbc:microsoft:sqlserver://localhost:1433", "sa", "");
            System.out.println("Type: " + getJavaSqlType(jdbCon, Types.VARCHAR, 5000));
        } catch (Exception E) {
            E.printStackTrace();
        }
    }
}// JDBCUtils
