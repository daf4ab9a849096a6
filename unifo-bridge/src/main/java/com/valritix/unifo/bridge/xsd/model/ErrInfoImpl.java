/*
 * Static factory that builds an ErrInfo holding an error code and its description.
 */
package com.valritix.unifo.bridge.xsd.model;

import ru.mirono.xsd.errinfo.ErrInfo;

public class ErrInfoImpl {

    /**
     * Private constructor so the class is used only through its static create method.
     */
    private ErrInfoImpl() { }

    public static ErrInfo create(String code, String desc) {
        ErrInfo errInfo = new ErrInfo();
        errInfo.setErrorCode(code);
        errInfo.setErrorDescription(desc);
        return errInfo;
    }
}
