package com.torletro.you.friends;

/** A chat (U) user as the API gives it: id, chat address (jid) and profile; for the signed-in user also the chat password and account type. */
public class UserInfo {
    public Long userId;
    public String jid;
    public String displayName;
    public String avatar;
    public String password;
    public String accountType;
}
