package com.yc.parkcharge2.util;

import java.util.UUID;

public class UUIDGenerator {

    /**
     * A random UUID as 32 hex chars, without dashes.
     */
    public static String getUUID() {
        // 36 characters minus 4 dashes leaves 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
