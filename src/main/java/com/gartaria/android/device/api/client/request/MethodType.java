package com.gartaria.android.device.api.client.request;

/**
 * Method of a command; its lower-case name starts the routes of ApiConfig ("get /device/...").
 */
public enum MethodType {
    /**
     * ServiceFactory picks GET, then PUT, and otherwise POST from a method's annotations.
     */
    GET,
    POST,
    PUT
}
