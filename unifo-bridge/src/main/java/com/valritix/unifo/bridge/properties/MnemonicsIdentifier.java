/*
 * Returns a mnemonic identifier that is read from the unifo.mnemonic property and cached in a
 * static field shared by every caller.
 */
package com.valritix.unifo.bridge.properties;

import com.valritix.unifo.bridge.utility.PropertyUtil;

/**
 * Класс содержит мнемонический идентификатор
 */
public class MnemonicsIdentifier {

    private static final String MIRONO_SYS_1 = "MIRONO_SYS_1";
    protected static String mnemonicIdentifier = null;

    public static String get() {
        // If the property comes back null, the cache stays empty and the next call reads it again;
        // if reading throws, the fixed default is cached for good.
        if (mnemonicIdentifier == null) {
            try {
                mnemonicIdentifier = PropertyUtil.getInstance().getProperty("unifo.mnemonic");
            } catch (Exception e) {
                mnemonicIdentifier = MIRONO_SYS_1;
            }
        }
        return mnemonicIdentifier;
    }
}
