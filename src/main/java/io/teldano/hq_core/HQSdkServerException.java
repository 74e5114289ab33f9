/*
 * Checked exception carrying a server error message; Utils.retryIOOnException stops retrying and
 * rethrows it.
 */
package io.teldano.hq_core;

public class HQSdkServerException extends Exception{

    public  HQSdkServerException(String message){
        super(message);
    }

}
