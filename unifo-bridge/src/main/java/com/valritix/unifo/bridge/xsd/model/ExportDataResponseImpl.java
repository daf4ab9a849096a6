/*
 * Builds an ExportDataResponse by wrapping the given PostBlock and ErrInfo in a new
 * ResponseTemplate. UnifoBridgeError uses it to answer export requests with an error result.
 */
package com.valritix.unifo.bridge.xsd.model;

import ru.mirono.xsd.errinfo.ErrInfo;
import ru.mirono.xsd.postblock.PostBlock;
import ru.mirono.xsd.responsetemplate.ResponseTemplate;
import ru.rosrazna.xsd.smevunifoservice.ExportDataResponse;

public class ExportDataResponseImpl {

    /**
     * The ErrInfo goes in as the request-processing result, next to the PostBlock header, inside
     * the template.
     */
    public static ExportDataResponse create(PostBlock postBlock, ErrInfo errInfo) {
        ExportDataResponse exportDataResponse = new ExportDataResponse();
        ResponseTemplate responseTemplate = new ResponseTemplate();
        responseTemplate.setPostBlock(postBlock);
        responseTemplate.setRequestProcessResult(errInfo);
        exportDataResponse.setResponseTemplate(responseTemplate);
        return exportDataResponse;
    }
}
