package com.kwai.common.permission.bean;

import java.util.List;

/**
 * The SDK server's permission info answer, read with Gson:
 * {"result": 1, "error_msg": "", "permissions": [{"permission": "android.permission.X", "desc": "..."}]}.
 * result 1 means success.
 */
public class PermissionBean {

    private int result;
    private String error_msg;
    private List<PermissionsBean> permissions;

    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<PermissionsBean> getPermissions() {
        return permissions;
    }

    /**
     * One permission (its Android name) and the text telling the user what it is used for.
     */
    public static class PermissionsBean {

        private String permission;
        private String desc;

        public String getPermission() {
            return permission;
        }

        public String getDesc() {
            return desc;
        }
    }
}
