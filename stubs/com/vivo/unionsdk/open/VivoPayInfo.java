/*
 * Stand-in for the channel account/pay library's pay info (com.vivo.unionsdk.open): the order the
 * app asks the library to pay, built with its Builder. The stand-in keeps the fields as given.
 */
package com.vivo.unionsdk.open;

import java.util.LinkedHashMap;
import java.util.Map;

public class VivoPayInfo {

    private final Map<String, String> fields;

    private VivoPayInfo(Map<String, String> fields) {
        this.fields = fields;
    }

    public String getCpOrderNo() {
        return fields.get("cpOrderNo");
    }

    @Override
    public String toString() {
        return "VivoPayInfo" + fields;
    }

    public static class Builder {

        private final Map<String, String> fields = new LinkedHashMap<>();

        private Builder set(String name, String value) {
            fields.put(name, value);
            return this;
        }

        public Builder setAppId(String value) {
            return set("appId", value);
        }

        public Builder setCpOrderNo(String value) {
            return set("cpOrderNo", value);
        }

        public Builder setExtInfo(String value) {
            return set("extInfo", value);
        }

        public Builder setNotifyUrl(String value) {
            return set("notifyUrl", value);
        }

        public Builder setOrderAmount(String value) {
            return set("orderAmount", value);
        }

        public Builder setProductName(String value) {
            return set("productName", value);
        }

        public Builder setProductDesc(String value) {
            return set("productDesc", value);
        }

        public Builder setVivoSignature(String value) {
            return set("vivoSignature", value);
        }

        public Builder setExtUid(String value) {
            return set("extUid", value);
        }

        public Builder setBalance(String value) {
            return set("balance", value);
        }

        public Builder setVipLevel(String value) {
            return set("vipLevel", value);
        }

        public Builder setRoleLevel(String value) {
            return set("roleLevel", value);
        }

        public Builder setParty(String value) {
            return set("party", value);
        }

        public Builder setRoleId(String value) {
            return set("roleId", value);
        }

        public Builder setRoleName(String value) {
            return set("roleName", value);
        }

        public Builder setServerName(String value) {
            return set("serverName", value);
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(new LinkedHashMap<>(fields));
        }
    }
}
