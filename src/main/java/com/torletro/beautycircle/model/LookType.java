package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/** A look category a shared look is posted under (Beauty Circle's look types). */
public class LookType extends Model {
    public Long id;
    public String name;
}
