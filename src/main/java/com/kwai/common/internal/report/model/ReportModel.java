package com.kwai.common.internal.report.model;

/**
 * A role report of the game: which role, on which server, and what happened to it (see
 * {@link ROLE.STATE}).
 */
public class ReportModel {

    /** Role reports. */
    public static class ROLE {

        /** What the report tells: the role logged in, levelled up, or left the game. */
        public enum STATE {
            LOGIN,
            LEVEL,
            EXIT
        }
    }

    private ROLE.STATE reportType;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;

    public ReportModel() {
    }

    public ROLE.STATE getReportType() {
        return reportType;
    }

    public void setReportType(ROLE.STATE reportType) {
        this.reportType = reportType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
