package com.renvivel.model;

import java.util.Date;

/**
 * One row of the response cache: an id (the request's cache id), when it was stored, what kind
 * of data it is and the data itself.
 */
public class Cache extends Model {
    public String id;
    public Date lastModified;
    public String type;
    public String data;
}
