package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * What the chat module asks the page on screen to show after sharing (a UModuleEventManager
 * SHARE event's data): status "showToast" with the text and the avatar of the chat shared to.
 */
public class BCMTriggerParam extends Model {
    public String status;
    public String avatar;
    public String text;
    public String shareType;
    public String groupId;
}
