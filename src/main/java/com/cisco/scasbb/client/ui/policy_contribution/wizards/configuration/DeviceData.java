package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

/**
 * One device's row of the credentials page: its IP, user name, password and PRPC port.
 */
public class DeviceData
{

    private final String ip;

    /**
     * The text fields start empty, never null, so a row can be read before anything is typed.
     */
    private String userName = ""; //$NON-NLS-1$

    private String password = ""; //$NON-NLS-1$

    private String prpcPort = ""; //$NON-NLS-1$

    public DeviceData( String ip )
    {
        // The IP is fixed and identifies the row.
        this.ip = ip;
    }

    public String getIp()
    {
        return ip;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName( String userName )
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    public String getPRPCPort()
    {
        return prpcPort;
    }

    public void setPRPCPort( String prpcPort )
    {
        this.prpcPort = prpcPort;
    }
}
