package com.renvivel.model;

import java.util.Date;

/** One row of the response cache: the cached text under its id, its kind and when it was stored. */
public class Cache {
    public String id;
    public Date lastModified;
    public String type;
    public String data;
}
