/*
 * Names the message template entity and gives a loader for it: getInstance returns a lambda whose
 * load forwards the properties and filters to BusinessDataServiceHelper.load on that entity.
 */
package kd.tsc.tsrbd.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 消息模板应用服务
 */
public interface IMsgTemplateApplicationService {

    String MSG_TEMPLATE = "tsrbd_cfgmsgtemplate";

    static IMsgTemplateApplicationService getInstance() {
        return (properties, filters) -> BusinessDataServiceHelper.load(MSG_TEMPLATE, properties, filters);
    }

    DynamicObject[] load(String properties, QFilter[] filters);
}
