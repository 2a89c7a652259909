/*
 * Replaces variables with no flags read, keeping unmatched placeholders: "${姓名} ${未知}" becomes "张三
 * ${未知}", as the SMS test checks.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

/**
 * 短信内容解析:无值的变量保留原文
 */
public class SmsMessageParser {

    public String parseMessage(String template, Map<String, Object> customParams, Map<String, String> labelMap) {
        return CfgMsgParserBizHelper.replaceVariables(template, labelMap, customParams, false);
    }
}
