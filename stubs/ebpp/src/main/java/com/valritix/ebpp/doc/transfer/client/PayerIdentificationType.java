// Stand-in for the EBPP document-transfer payer identification: a list of parameters.
package com.valritix.ebpp.doc.transfer.client;

import java.util.ArrayList;
import java.util.List;

public class PayerIdentificationType {
    private final List<Object> simpleParameterOrComplexParameter = new ArrayList<Object>();

    public List<Object> getSimpleParameterOrComplexParameter() { return simpleParameterOrComplexParameter; }
}
