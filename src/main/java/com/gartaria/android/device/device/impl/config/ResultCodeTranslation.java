/*
 * Maps byte result codes from ResultCode to readable messages. The static initializer fills the
 * map once, when the class is first used, and get reads from it. A caller gets null for any byte
 * that has no entry.
 */
package com.gartaria.android.device.device.impl.config;

import java.util.HashMap;

public class ResultCodeTranslation {

    /**
     * Keys are boxed Byte values, so a lookup must use a byte-valued key, and an Integer of the
     * same number would not match. If two ResultCode constants share a byte value, the later put
     * in the static block overwrites the earlier message.
     */
    public static HashMap<Byte, String> entries = new HashMap<Byte, String>();

    static {
        // Insertion order means nothing in a HashMap. Each put only pairs one code with its text,
        // and several entries just repeat the constant's name as their message.
        entries.put(ResultCode.GARTARIA_500_INTERNAL_SERVER_ERROR, "Internal server error");
        entries.put(ResultCode.GARTARIA_507_NVM_FULL, "Non volatile memory is full");
        entries.put(ResultCode.GARTARIA_506_TARGET_POWER_FAILURE, "Target power failure");
        entries.put(ResultCode.GARTARIA_505_UNABLE_TO_CONNECT_TO_TARGET, "Tap was not able to connect to the target");
        entries.put(ResultCode.GARTARIA_504_NVM_ERROR, "Writing non volatible memory failed");
        entries.put(ResultCode.GARTARIA_503_SERVICE_UNAVAILABLE, "Service unavailable");
        entries.put(ResultCode.GARTARIA_501_NOT_IMPLEMENTED, "This resource has not been implemented yet");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_ABORT, "TARGET_PROTOCOL_ABORT");
        entries.put(ResultCode.GARTARIA_202_DELETED, "DELETED");
        entries.put(ResultCode.GARTARIA_406_NOT_ACCEPTABLE, "Given parameters are not acceptable");
        entries.put(ResultCode.GARTARIA_201_CREATED, "CREATED");
        entries.put(ResultCode.GARTARIA_405_METHOD_NOT_ALLOWED, "This method is not allowed on this ressource");
        entries.put(ResultCode.GARTARIA_404_NOT_FOUND, "The server has not found anything matching the Request");
        entries.put(ResultCode.GARTARIA_401_UNAUTHORIZED, "Current user is not authorized to access this ressource");
        entries.put(ResultCode.GARTARIA_400_BAD_REQUEST, "Bad request. Meaning device cannot understand your request.");
        entries.put(ResultCode.GARTARIA_206_BUSY, "The server is busy");
        entries.put(ResultCode.GARTARIA_205_CONTENT, "The server has fulfilled the request and sent a response");
        entries.put(ResultCode.GARTARIA_204_CHANGED, "CHANGED");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_NOT_IMPLEMENTED, "TARGET_PROTOCOL_NOT_IMPLEMENTED");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_BUSY, "TARGET_PROTOCOL_BUSY");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_ERROR, "TARGET_PROTOCOL_ERROR");
        entries.put(ResultCode.GARTARIA_200_NO_ERROR, "The request is OK");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_INT, "TARGET_PROTOCOL_INT");
        entries.put(ResultCode.GARTARIA_PENDING, "Pending");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_PARAM, "TARGET_PROTOCOL_PARAM");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_LOST_COM, "Pas de com ");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_COM, "Com mais pas bonne. Erreur de parit\u00e9 ");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_DATA, "TARGET_PROTOCOL_DATA");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_FORBIDDEN, "TARGET_PROTOCOL_FORBIDDEN");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_WRONG_PARAM, "Target protocol parameters are not valid");
        entries.put(ResultCode.GARTARIA_TARGET_PROTOCOL_REAL, "TARGET_PROTOCOL_REAL");
    }

    /**
     * Autoboxes the byte to Byte so it matches the map's key type. An unmapped code returns null
     * rather than throwing, so a caller that displays the result must handle null.
     */
    public static String get(final byte key) {
        return entries.get(key);
    }
}
