package com.dranetor.reports.queryengine;

/** Three named logon values of a session (name, value, and a flag saying whether each is set). */
public class SessionState implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    public boolean primaryFlag;
    public String primaryName = "";
    public String primaryValue = "";
    public boolean secondaryFlag;
    public String secondaryName = "";
    public String secondaryValue = "";
    public boolean tertiaryFlag;
    public String tertiaryName = "";
    public String tertiaryValue = "";
}
