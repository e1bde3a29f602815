/*
 * Stand-in for the channel account/pay library's role info (com.vivo.unionsdk.open): the game role
 * the app reports to the library.
 */
package com.vivo.unionsdk.open;

public class VivoRoleInfo {

    private final String roleId;
    private final String roleLevel;
    private final String roleName;
    private final String serverId;
    private final String serverName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "VivoRoleInfo{roleId=" + roleId + ", roleLevel=" + roleLevel + ", roleName=" + roleName
                + ", serverId=" + serverId + ", serverName=" + serverName + "}";
    }
}
