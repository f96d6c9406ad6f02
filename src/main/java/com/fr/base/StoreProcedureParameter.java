package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;

/**
 * A parameter of a stored procedure: its name, whether it goes in, out or both ways, and its
 * SQL type.
 */
public class StoreProcedureParameter extends Parameter {

    /**
     * Direction of a parameter that goes out of the procedure.
     */
    public static final int OUT = 2147483645;
    /**
     * Direction of a parameter that goes into the procedure.
     */
    public static final int IN = 2147483646;
    /**
     * Direction of a parameter that goes both ways.
     */
    public static final int INOUT = 2147483644;

    /**
     * IN and VARCHAR are also what readXML uses when the attributes are missing.
     */
    private int schema = IN;
    private int type = Types.VARCHAR;

    public StoreProcedureParameter() {
        super();
    }

    /**
     * @param name   parameter name
     * @param schema IN, OUT or INOUT
     * @param type   a java.sql.Types code
     */
    public StoreProcedureParameter(String name, int schema, int type) {
        // The value starts null, so writeXML writes no O element for it.
        super(name, null);
        this.schema = schema;
        this.type = type;
    }

    /**
     * @return IN, OUT or INOUT
     */
    public int getSchema() {
        return schema;
    }

    /**
     * @return the java.sql.Types code of the parameter
     */
    public int getType() {
        return type;
    }

    /**
     * Reads name and value as a parameter; the direction and type are attributes of the
     * Attributes element.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // super has already read the name from this same Attributes element. A missing schema or
        // type resets that field to IN or VARCHAR rather than keeping the old value.
        if (reader.isChildNode() && "Attributes".equals(reader.getTagName())) {
            this.schema = reader.getAttrAsInt("schema", IN);
            this.type = reader.getAttrAsInt("type", Types.VARCHAR);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // super.writeXML is not called, so name, schema and type go into one Attributes element,
        // where readXML looks for all three.
        writer.startTAG("Attributes").attr("name", getName() == null ? "" : getName())
                .attr("schema", schema).attr("type", type).end();
        if (getValue() != null) {
            GeneralXMLTools.writeObject(writer, getValue());
        }
    }

    public boolean equals(Object obj) {
        // The casts can't fail, because super.equals has already required the same class.
        return super.equals(obj) && schema == ((StoreProcedureParameter) obj).schema
                && type == ((StoreProcedureParameter) obj).type;
    }

    public int hashCode() {
        // Equal parameters have equal names, so hashing the name alone still matches equals.
        return super.hashCode();
    }
}
