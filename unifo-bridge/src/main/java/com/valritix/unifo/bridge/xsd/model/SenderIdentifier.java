/*
 * Resolves the sender identifier once from the "unifo.senderidentifier" property, caches it in a
 * static field and falls back to a fixed value if the lookup throws.
 */
package com.valritix.unifo.bridge.xsd.model;

import com.valritix.unifo.bridge.utility.PropertyUtil;

public class SenderIdentifier {
    
    protected static String senderIdentifier = null;
    
    public static String get() {
        // Reads the property only while the cache is empty. If the lookup returns null, the cache
        // stays empty and the lookup runs again on the next call.
        if (senderIdentifier == null)
            try {
                senderIdentifier = PropertyUtil.getInstance().getProperty("unifo.senderidentifier");
            } catch (Exception e) {
                // After any exception during lookup, this fixed value is cached and returned from
                // then on.
                senderIdentifier = "9500";
            }

        return senderIdentifier;
    }
}
