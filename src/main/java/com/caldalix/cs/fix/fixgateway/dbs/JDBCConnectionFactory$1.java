/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.caldalix.cs.fix.fixgateway.dbs;

class JDBCConnectionFactory$1 {}
