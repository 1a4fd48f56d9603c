package com.ai.abc.studio.util;

import com.ai.abc.studio.util.pdm.Column;
import com.ai.abc.studio.util.pdm.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads JDBC metadata and maps it onto the pdm Column and Table models used elsewhere in the
 * studio.
 */
public class DBMetaDataUtil {
	private DBMetaDataUtil() {
	}

	static Logger logger = LogManager.getLogger(DBMetaDataUtil.class.getName());

	/**
	 * Get table columns according to the parameters
	 * @param url db url
	 * @param username db username
	 * @param password db password
	 * @param tableName the table name to query
	 * @return table columns
	 * @throws Exception throw Exception
	 */
	public static List<Column> getTableColumns(String url, String username, String password, String tableName) throws Exception {
		List<Column> columnList = new ArrayList<>();
		Connection conn = null;
		try {
			conn = getConnection(url, username, password);
			DatabaseMetaData meta = conn.getMetaData();
			String catalog = null;
			String schemaPattern = null;
			String columnNamePattern = null;

			// Null catalog, schema and column pattern match every schema and column, so a table
			// name present in several schemas yields the columns of all of them.
			ResultSet columns = meta.getColumns(catalog, schemaPattern, tableName, columnNamePattern);
			if (null != columns) {
			    while (columns.next()) {
				    Column aColumn = new Column();
				    String columnName = columns.getString("COLUMN_NAME");
				    // Only the listed java.sql.Types codes are mapped; any other code, including
				    // CHAR, keeps the Varchar default.
				    int intDataType = columns.getInt("DATA_TYPE");
				    String dataType = "Varchar";

				    if ((Types.BIGINT == intDataType) || (Types.NUMERIC == intDataType)) {
					    dataType = "BIGINT";
				    } else if (Types.BOOLEAN == intDataType) {
					    dataType = "BOOLEAN";
				    } else if (Types.INTEGER == intDataType) {
					    // INTEGER columns are reported as INT.
					    dataType = "INT";
				    } else if ((Types.DATE == intDataType) || (Types.TIME == intDataType) || (Types.TIMESTAMP == intDataType)) {
					    dataType = "datetime";
				    } else if (Types.VARCHAR == intDataType) {
					    dataType = "Varchar";
				    }

				    String remarks = columns.getString("REMARKS");
				    aColumn.setCode(columnName);
				    aColumn.setType(dataType);
				    // The column comment from REMARKS becomes the display name and may be null.
				    aColumn.setName(remarks);
				    columnList.add(aColumn);
			    }
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		} finally {
			if (null != conn) {
			    conn.close();
			}
		}

		return columnList;
	}

	/**
	 * List all tables according to the parameters
	 * @param url db url
	 * @param username db username
	 * @param password db password
	 * @return tables
	 * @throws Exception throw Exception
	 */
	public static List<Table> getTables(String url, String username, String password) throws Exception {
		List<Table> tableList = new ArrayList<>();

		Connection conn = null;
		try {
			conn = getConnection(url, username, password);
			DatabaseMetaData meta = conn.getMetaData();

			// The user name doubles as the schema pattern, which matches Oracle's
			// user-equals-schema layout; on other databases this may filter out everything.
			ResultSet tables = meta.getTables(null, username, null, null);
			if (null != tables) {
			    while (tables.next()) {
				    Table table = new Table();
				    String name = tables.getString("TABLE_NAME");
				    String remarks = tables.getString("REMARKS");
				    // As in getTableColumns, the remark becomes the name and TABLE_NAME the code.
				    table.setTableName(remarks);
				    table.setTableCode(name);
				    tableList.add(table);

				    System.out.println(
							    "   " + tables.getString("TABLE_CAT") + ", " + tables.getString("TABLE_SCHEM") + ", " + tables.getString("TABLE_NAME") + ", " + tables.getString("TABLE_TYPE") + ", " + tables.getString("REMARKS"));
			    }
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			throw ex;
		} finally {
			if (null != conn) {
			    conn.close();
			}
		}
		return tableList;

	}

	/**
	 * Load the JDBC driver matching the url and open a connection
	 * @param url
	 * @param username
	 * @param password
	 * @return Connection
	 * @throws Exception
	 */
	private static Connection getConnection(String url, String username, String password) throws Exception {
        // Only MySQL and Oracle drivers are loaded explicitly; other URLs rely on DriverManager
        // finding a registered driver. A null url throws NullPointerException here.
        if(url.startsWith("jdbc:mysql")){
            Class.forName("com.mysql.cj.jdbc.Driver");
        }else if(url.startsWith("jdbc:oracle")){
            Class.forName("oracle.jdbc.OracleDriver");
        }
		return DriverManager.getConnection(url, username, password);
	}

	/**
	 * Maps the type strings produced above or read from a PDM file to Java type names; unknown
	 * types fall back to String. A null argument throws NullPointerException.
	 */
	public static String columnDataTypeToJavaType(String dbColumnType) {
		String javaType = "String";
		// Prefix match, so both "varchar" and "varchar2" give String.
		if (dbColumnType.toLowerCase().startsWith("varchar")) {
			javaType = "String";
		} else if ("bigint".equalsIgnoreCase(dbColumnType)) {
			javaType = "Long";
		} else if (("int".equalsIgnoreCase(dbColumnType)) || ("integer".equalsIgnoreCase(dbColumnType))) {
		 	javaType = "Integer";
		} else if ("datetime".equalsIgnoreCase(dbColumnType)) {
			javaType = "Timestamp";
		} else
			javaType = "String";
		return javaType;
	}
}
