/*
 * Unlike the stage class, each caller constructs its own instance; queryOne loads a single status
 * by primary key through loadSingle on the inherited entity number.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 招聘状态
 */
public class RecruitmentStatBusiness extends CommonDomain {

    public static final String RECRUITMENT_STAT = "tsrbd_recrustat";

    public RecruitmentStatBusiness() {
        super(RECRUITMENT_STAT);
    }

    public DynamicObject queryOne(long id) {
        return BusinessDataServiceHelper.loadSingle(id, entityNumber);
    }
}
