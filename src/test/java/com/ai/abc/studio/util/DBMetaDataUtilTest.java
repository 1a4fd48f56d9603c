/*
 * Tests DBMetaDataUtil against an in-memory H2 database built once before all tests. It holds a
 * CUSTOMER table in the SA schema with one column per SQL type family, plus a second table in
 * PUBLIC. The tests check that listing tables uses the table remark as the name, that column types
 * fold into a small set of type names, and how those names map to Java types.
 */
package com.ai.abc.studio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.abc.studio.util.pdm.Column;
import com.ai.abc.studio.util.pdm.Table;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DBMetaDataUtilTest {
	// DB_CLOSE_DELAY keeps the in-memory database alive between connections.
	static final String URL = "jdbc:h2:mem:dbmeta;DB_CLOSE_DELAY=-1";
	static final String USER = "SA";

	@BeforeAll
	static void createTables() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, USER, "");
				Statement st = conn.createStatement()) {
			// getTables uses the user name as the schema pattern.
			st.execute("CREATE SCHEMA SA");
			st.execute("CREATE TABLE SA.CUSTOMER(ID BIGINT PRIMARY KEY, AMOUNT NUMERIC(10,2), ACTIVE BOOLEAN,"
					+ " QTY INTEGER, FLAG CHAR(1), BORN DATE, AT_TIME TIME, CREATED TIMESTAMP,"
					+ " NAME VARCHAR(64) COMMENT 'Customer name')");
			st.execute("COMMENT ON TABLE SA.CUSTOMER IS 'Customers'");
			// This table sits outside the SA schema, so getTables must leave it out and return
			// exactly one table.
			st.execute("CREATE TABLE PUBLIC.OTHER(ID INT)");
		}
	}

	@Test
	void getTablesListsTheUserSchemaWithRemarkAsName() throws Exception {
		List<Table> tables = DBMetaDataUtil.getTables(URL, USER, "");
		assertEquals(1, tables.size());
		assertEquals("Customers", tables.get(0).getTableName());
		assertEquals("CUSTOMER", tables.get(0).getTableCode());
	}

	@Test
	void getTableColumnsMapsTypesAndRemarks() throws Exception {
		List<Column> columns = DBMetaDataUtil.getTableColumns(URL, USER, "", "CUSTOMER");
		Map<String, String> types = new HashMap<>();
		for (Column c : columns) {
			types.put(c.getCode(), c.getType());
		}
		Map<String, String> expected = new HashMap<>();
		expected.put("ID", "BIGINT");
		// NUMERIC is folded into BIGINT and CHAR into Varchar. DATE, TIME and TIMESTAMP all become
		// datetime.
		expected.put("AMOUNT", "BIGINT");
		expected.put("ACTIVE", "BOOLEAN");
		expected.put("QTY", "INT");
		expected.put("FLAG", "Varchar");
		expected.put("BORN", "datetime");
		expected.put("AT_TIME", "datetime");
		expected.put("CREATED", "datetime");
		expected.put("NAME", "Varchar");
		assertEquals(expected, types);
		// Index 8 is NAME, the last column in declaration order, whose column comment becomes its
		// name.
		assertEquals("Customer name", columns.get(8).getName());
	}

	@Test
	void columnDataTypeToJavaTypeMapsEachKnownType() {
		assertEquals("String", DBMetaDataUtil.columnDataTypeToJavaType("Varchar"));
		assertEquals("Long", DBMetaDataUtil.columnDataTypeToJavaType("BIGINT"));
		assertEquals("Integer", DBMetaDataUtil.columnDataTypeToJavaType("INT"));
		assertEquals("Integer", DBMetaDataUtil.columnDataTypeToJavaType("integer"));
		assertEquals("Timestamp", DBMetaDataUtil.columnDataTypeToJavaType("datetime"));
		// BOOLEAN comes back as String. Both 'INT' and 'integer' give Integer.
		assertEquals("String", DBMetaDataUtil.columnDataTypeToJavaType("BOOLEAN"));
	}
}
