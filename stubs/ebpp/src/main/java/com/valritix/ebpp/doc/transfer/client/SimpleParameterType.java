// Stand-in for the EBPP document-transfer simple parameter: a list of values.
package com.valritix.ebpp.doc.transfer.client;

import java.util.ArrayList;
import java.util.List;

public class SimpleParameterType {
    private final List<ParamValueType> value = new ArrayList<ParamValueType>();

    public List<ParamValueType> getValue() { return value; }
}
