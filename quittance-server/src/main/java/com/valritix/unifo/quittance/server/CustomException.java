/*
 * Unchecked exception that carries a filled Response, a cause, or a code and message pair,
 * depending on the constructor.
 */
package com.valritix.unifo.quittance.server;

import org.valritix.gisgmp._2000.acknowledgmentservice.Response;

public class CustomException extends RuntimeException {

	private static final long serialVersionUID = 1L;
    private String code;
    private String message;
	private Response detail;

	public CustomException(Throwable cause) {
		super(cause);
	}

	public Response getDetail() {
		return detail;
	}

	public void setDetail(Response detail) {
		this.detail = detail;
	}

	public CustomException(Response detail) {
		this.detail = detail;
	}

    public CustomException(String code, String message) {
        this.message = message;
        this.code = code;
    }

    public String getCode() {
        // Never returns null: every constructor except (code, message) leaves code unset, and then
        // "" is returned.
        return (code == null) ? "" : code;
    }

    /**
     * Returns only the field set by the (code, message) constructor, so it is null for the other
     * constructors, even when a cause is given.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
