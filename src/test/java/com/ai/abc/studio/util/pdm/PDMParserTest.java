/*
 * Tests PDMParser.getTableColumns on a minimal physical data model held inline as XML. The model
 * has one table with two columns, a key that refers to the ID column, and a primary-key element
 * that refers to that key. The tests cover a lower-case table lookup, a missing table, and a table
 * whose key is not linked as primary.
 */
package com.ai.abc.studio.util.pdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PDMParserTest {
	/**
	 * Objects link by Id and Ref. Key o6 lists column o4, and PrimaryKey points at o6, which makes
	 * ID the primary-key column.
	 */
	static final String PDM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<Model xmlns:a=\"attribute\" xmlns:c=\"collection\" xmlns:o=\"object\">"
			+ "<o:RootObject Id=\"o1\"><c:Children><o:Model Id=\"o2\"><c:Tables>"
			+ "<o:Table Id=\"o3\"><a:Name>Customer</a:Name><a:Code>CUSTOMER</a:Code><c:Columns>"
			+ "<o:Column Id=\"o4\"><a:Name>Id</a:Name><a:Code>ID</a:Code><a:DataType>bigint</a:DataType></o:Column>"
			+ "<o:Column Id=\"o5\"><a:Name>Name</a:Name><a:Code>NAME</a:Code><a:DataType>varchar(64)</a:DataType>"
			+ "<a:Length>64</a:Length></o:Column>"
			+ "</c:Columns><c:Keys><o:Key Id=\"o6\"><a:Code>PK</a:Code>"
			+ "<c:Key.Columns><o:Column Ref=\"o4\"/></c:Key.Columns></o:Key></c:Keys>"
			+ "<c:PrimaryKey><o:Key Ref=\"o6\"/></c:PrimaryKey></o:Table>"
			+ "</c:Tables></o:Model></c:Children></o:RootObject></Model>";

	@Test
	void getTableColumnsReadsTheMatchingTable() throws Exception {
		// The lower-case 'customer' still finds the table coded CUSTOMER.
		List<Column> columns = PDMParser.getTableColumns(PDM, "customer");
		assertEquals(2, columns.size());

		Column id = columns.get(0);
		assertEquals("Id", id.getName());
		assertEquals("ID", id.getCode());
		assertEquals("bigint", id.getType());
		assertNull(id.getLength());
		assertTrue(id.isPkFlag());

		Column name = columns.get(1);
		assertEquals("Name", name.getName());
		assertEquals("NAME", name.getCode());
		// The '(64)' suffix does not appear in the type, and the Length element supplies 64. ID
		// has no Length element, so its length stays null.
		assertEquals("varchar", name.getType());
		assertEquals(64, name.getLength());
		assertFalse(name.isPkFlag());
	}

	@Test
	void getTableColumnsOfAMissingTableIsEmpty() throws Exception {
		assertTrue(PDMParser.getTableColumns(PDM, "ORDERS").isEmpty());
	}

	@Test
	void keysWithoutAPrimaryKeyFlagNoColumn() throws Exception {
		// Removing only the PrimaryKey reference leaves key o6 in place, yet ID is no longer
		// flagged. The flag therefore comes from the PrimaryKey link, not from the key alone.
		List<Column> columns = PDMParser.getTableColumns(PDM.replace("<c:PrimaryKey><o:Key Ref=\"o6\"/></c:PrimaryKey>", ""), "CUSTOMER");
		assertEquals(2, columns.size());
		assertFalse(columns.get(0).isPkFlag());
	}
}
