/*
 * Response for account rules: acct_rule_desc wraps request metadata and a list of rule entries,
 * each with a name, description and sort value.
 */
package com.garlevel.unionpay.service.response;

import com.garlevel.walletcore.api.service.ApiResponse;

import java.util.List;

public class AcctRoleResponse extends ApiResponse {

    public Rule acct_rule_desc;

    public static class Rule{
        public String version;
        public String requestIp;
        public String correlationId;
        public List<AcctList> rules;
    }

    /**
     * Despite its name, this type is one rule entry inside Rule.rules.
     */
    public static class AcctList {
        public String version;
        public String requestIp;
        public String correlationId;
        public String name;
        public String desc;
        public String sort;
    }
}
