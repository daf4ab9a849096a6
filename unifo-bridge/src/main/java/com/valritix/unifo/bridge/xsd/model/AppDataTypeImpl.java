/*
 * Subclass of the generated AppDataType with one setter that accepts either an ExportData or an
 * ImportData payload and routes it to the matching typed setter.
 */
package com.valritix.unifo.bridge.xsd.model;

import ru.ixberix.smev.rev110801.AppDataType;
import ru.rosrazna.xsd.smevunifoservice.ExportData;
import ru.rosrazna.xsd.smevunifoservice.ImportData;

public class AppDataTypeImpl extends AppDataType {

    /**
     * Checks the runtime type of the payload. Any other type, and also null because instanceof is
     * false for null, ends in a checked Exception, so callers must handle it.
     */
    public void setData(Object value) throws Exception {
        if(value instanceof ExportData)
            super.setExportData((ExportData)value);
        else
            if(value instanceof ImportData)
                super.setImportData((ImportData)value);
            else
                throw new Exception("Unknown DataType");
    }

}
