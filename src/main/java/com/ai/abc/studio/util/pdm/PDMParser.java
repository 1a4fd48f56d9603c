/*
 * Reads a data-model XML document held in a string and returns the columns of one table.
 * getTableColumns parses the document with dom4j and selects each o:Table under c:Tables whose
 * Code matches the table name, ignoring case. For every Column child of a matching table,
 * addColumn builds a Column and sets its primary-key flag.
 */
package com.ai.abc.studio.util.pdm;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class PDMParser {
    private PDMParser() {
    }

    static Logger logger = LogManager.getLogger(PDMParser.class.getName());
	
    public static List<Column> getTableColumns(String pdmContent, String tableName) throws DocumentException {
        SAXReader sr = new SAXReader();
        // do not resolve external entities or DTDs from the parsed content
        try {
            sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            logger.error(e.getMessage());
        }
        Document doc = null;
        try {
			doc = sr.read(new StringReader(pdmContent));
		} catch (DocumentException e) {
			logger.error(e.getMessage());
			throw e;
		}

        List<Column> columns = new ArrayList<>();
         
        if (null==doc)
        	return columns;

        // Every matching table adds its columns, so two tables whose codes differ only in case
        // would both appear in the result.
        for (Iterator<?> itr = doc.selectNodes("//c:Tables//o:Table").iterator(); itr.hasNext();) {
            Element eTable = (Element) itr.next();
            String tableCode = eTable.elementTextTrim("Code");
            if (!tableCode.equalsIgnoreCase(tableName))
            	continue;

            for (Iterator<?> itr1 = eTable.element("Columns").elements("Column").iterator(); itr1.hasNext();) {
                Column col = addColumn(eTable, itr1);
                columns.add(col);
            }
        }
        
        return columns;
    }

    /**
     * addColumn advances the caller's iterator itself, so each call consumes exactly one element
     * and must come after a hasNext check.
     */
    private static Column addColumn(Element eTable, Iterator<?> itr1)
    {
    	String dataTypeName = "DataType";
        Column col = new Column();
        Element eCol = (Element) itr1.next();
        String columnId = eCol.attributeValue("Id");
        col.setDefaultValue(eCol.elementTextTrim("DefaultValue"));
        col.setName(eCol.elementTextTrim("Name"));
        // The type is DataType cut at the first '(': "varchar(50)" gives "varchar", and "int"
        // stays "int". The length comes from the separate Length element.
        if (eCol.elementTextTrim(dataTypeName).indexOf('(')>=0)
        {
            col.setType(eCol.elementTextTrim(dataTypeName).substring(0,eCol.elementTextTrim(dataTypeName).indexOf('(')));
        }
        else
        {
        	col.setType(eCol.elementTextTrim(dataTypeName));
        }
        
        col.setCode(eCol.elementTextTrim("Code"));
        // A missing Length leaves the length null, and text that is not a number throws
        // NumberFormatException.
        col.setLength(eCol.elementTextTrim("Length")==null?null:Integer.parseInt(eCol.elementTextTrim("Length")));

        // The key is checked only when the table has both Keys and PrimaryKey. Example: if
        // PrimaryKey/Key has Ref "o5", and the Key with Id "o5" lists a Column with Ref "o2", then
        // the column whose Id is "o2" gets pkFlag true.
        if ( eTable.element("Keys") != null && eTable.element("PrimaryKey") != null )
        {
	        // Every column of the key that the primary key refers to is flagged.
	        String keysPrimarykeyRefId = eTable.element("PrimaryKey").element("Key").attributeValue("Ref" );
	        for (Element eKey : eTable.element("Keys").elements("Key")) {
	            if ( keysPrimarykeyRefId.equals(eKey.attributeValue("Id" )) ) {
	                for (Element keysColumn : eKey.element("Key.Columns").elements("Column")) {
	                    if ( keysColumn.attributeValue("Ref" ).equals(columnId) ) {
	                        col.setPkFlag(true );
	                    }
	                }
	            }
	        }
        }
        return col;
    }
}
