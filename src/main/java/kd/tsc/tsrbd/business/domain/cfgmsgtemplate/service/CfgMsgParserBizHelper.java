/*
 * Replaces each ${label} in a text with a receiver's value in two steps: the label is mapped to a
 * variable id through labelMap, then the id is looked up in customParams.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 消息变量替换:${标签} 替换为接收人对应变量的值
 */
public class CfgMsgParserBizHelper {

    /**
     * Captures everything between ${ and the first closing brace, so labels cannot contain a
     * closing brace.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)}");

    public static String parseEmailTheme(String theme, Map<String, String> labelMap, Map<String, Object> customParams) {
        return replaceVariables(theme, labelMap, customParams, false);
    }

    /**
     * 无值的变量在 clearEmpty 时清除,否则保留原文
     */
    static String replaceVariables(String text, Map<String, String> labelMap, Map<String, Object> customParams, boolean clearEmpty) {
        // A null or empty text is returned as it came, before any matching.
        if (HRStringUtils.isEmpty(text)) {
            return text;
        }
        Matcher matcher = VARIABLE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String variableId = labelMap.get(matcher.group(1));
            // Worked case: labelMap {姓名: "5"} and customParams {"5": "张三"} turn "${姓名}:${未知}" into
            // "张三:" when clearing, or "张三:${未知}" when not.
            Object value = variableId == null ? null : customParams.get(variableId);
            String replacement = value != null ? value.toString() : clearEmpty ? "" : matcher.group();
            // quoteReplacement keeps a $ or backslash inside a value literal instead of reading it
            // as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(result).toString();
    }
}
