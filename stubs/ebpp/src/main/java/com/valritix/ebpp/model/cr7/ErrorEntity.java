// Stand-in for the EBPP platform's stored error (code and message by id).
package com.valritix.ebpp.model.cr7;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class ErrorEntity {
    @Id
    private String id;
    private String code;
    private String message;

    public String getCode() { return code; }
    public String getMessage() { return message; }
}
