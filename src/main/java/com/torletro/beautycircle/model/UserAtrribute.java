package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/** The beauty profile a user keeps in their info's attribute (JSON): skin, eyes and hair. */
public class UserAtrribute extends Model {
    public String skinType;
    public String skinColor;
    public Boolean isSensitive;
    public String eyeColor;
    public String lashLength;
    public String hairTexture;
    public String hairColor;
    public String hairType;
}
