package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/** The user's privacy switches as the user server keeps them; a missing value is unset. */
public class UserSetting extends Model {
    /** Messages from users the user does not follow are accepted. */
    public Boolean messageNotFollowed;
    /** Users who follow this user are followed back automatically. */
    public Boolean autoFollow;
}
