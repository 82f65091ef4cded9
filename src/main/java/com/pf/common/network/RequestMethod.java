/*
 * The HTTP methods a request can use, each with its wire name.
 */
package com.pf.common.network;

public enum RequestMethod {
    GET("GET"),
    POST("POST");

    public final String name;

    RequestMethod(String name) {
        this.name = name;
    }
}
