/*
 * Creates a fresh PostBlock header for outgoing responses, with a random ID, the current timestamp
 * and the configured sender identifier.
 */
package com.valritix.unifo.bridge.xsd.model;

import com.valritix.unifo.bridge.utility.DateTimeUtil;

import java.util.Date;
import java.util.UUID;

import ru.mirono.xsd.postblock.PostBlock;

public class PostBlockImpl {

    public static PostBlock create() {
        PostBlock postBlock = new PostBlock();
        // A random UUID string gives each block its own ID, even when two are made in the same
        // millisecond.
        postBlock.setID(UUID.randomUUID().toString());
        postBlock.setTimeStamp(DateTimeUtil.date2GregorianDateTime(new Date()));
        postBlock.setSenderIdentifier(SenderIdentifier.get());
        return postBlock;
    }

}
