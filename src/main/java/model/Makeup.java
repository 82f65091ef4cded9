package model;

import com.pf.common.gson.Gsonlizable;

/**
 * One animated-effect category as the server lists it: its id, its content (a JSON string kept as
 * it came) and when it last changed (null when never).
 */
@Gsonlizable
public class Makeup {
    public String categoryId = "";
    public String jsonString = "";
    public String lastModified;
}
