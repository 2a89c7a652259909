/*
 * Both flags are read from the same map as the variable values and compared as strings, so only
 * the exact text "true" and "1" count; a Boolean true stored under replaceVar leaves the template
 * unchanged.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

/**
 * 邮件内容解析:replaceVar 为 "true" 时替换变量,clearEmptyFields 为 "1" 时清除无值变量
 */
public class EmailMessageParser {

    public String parseMessage(String template, Map<String, Object> customParams, Map<String, String> labelMap) {
        if (!"true".equals(customParams.get("replaceVar"))) {
            return template;
        }
        return CfgMsgParserBizHelper.replaceVariables(template, labelMap, customParams, "1".equals(customParams.get("clearEmptyFields")));
    }
}
