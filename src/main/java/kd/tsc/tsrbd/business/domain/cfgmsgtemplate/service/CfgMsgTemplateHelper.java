/*
 * Loads one message template by primary key from any id whose toString is a decimal number, such
 * as 12L or "12"; a non-numeric string throws NumberFormatException and a null id throws
 * NullPointerException.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService;

/**
 * 消息模板查询
 */
public class CfgMsgTemplateHelper {

    public static DynamicObject findMsgTemplateById(Object templateId) {
        return BusinessDataServiceHelper.loadSingle(Long.valueOf(templateId.toString()), IMsgTemplateApplicationService.MSG_TEMPLATE);
    }
}
