/*
 * Narrows the MessageDataType app-data setter so it accepts only AppDataTypeImpl.
 */
package com.valritix.unifo.bridge.xsd.model;

import ru.ixberix.smev.rev110801.MessageDataType;

public class MessageDataTypeImpl extends MessageDataType {

    public void setAppData(AppDataTypeImpl value) {
        super.setAppData(value);
    }
}
