/*
 * Binds one entity number at construction; query loads that entity's records with the given
 * properties and filters, and subclasses reuse entityNumber for their own loads.
 */
package kd.tsc.tsrbd.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 通用实体查询
 */
public class CommonDomain {

    protected final String entityNumber;

    public CommonDomain(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObject[] query(String properties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityNumber, properties, filters);
    }
}
