package ru.dravevel.cryptoservice._1;

/**
 * Stand-in for the crypto service's signature check reply: "VALID" or another word.
 */
public class CheckSmevHeaderSecurityResponse {

    protected String resultCode;

    public CheckSmevHeaderSecurityResponse(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
