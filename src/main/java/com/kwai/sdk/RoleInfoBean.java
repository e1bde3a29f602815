/*
 * Holds the paying role's details, fixed at construction; createPayInfo copies them one to one
 * into the channel pay info when an order carries a role.
 */
package com.kwai.sdk;

/**
 * The paying role as the channel's pay call wants it.
 */
public class RoleInfoBean {

    /**
     * All values are text and passed on unchanged; balance goes to setBalance and vip to
     * setVipLevel, while level goes to setRoleLevel and is not the VIP level.
     */
    private final String balance;
    private final String vip;
    private final String level;
    private final String party;
    private final String roleId;
    private final String roleName;
    private final String serverName;

    public RoleInfoBean(String balance, String vip, String level, String party, String roleId, String roleName, String serverName) {
        this.balance = balance;
        this.vip = vip;
        this.level = level;
        this.party = party;
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverName = serverName;
    }

    public String getBalance() {
        return balance;
    }

    public String getVip() {
        return vip;
    }

    public String getLevel() {
        return level;
    }

    public String getParty() {
        return party;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerName() {
        return serverName;
    }
}
