// Stand-in for the EBPP document-transfer parameter value.
package com.valritix.ebpp.doc.transfer.client;

public class ParamValueType {
    private final String data;

    public ParamValueType(String data) {
        this.data = data;
    }

    public String getData() { return data; }
}
