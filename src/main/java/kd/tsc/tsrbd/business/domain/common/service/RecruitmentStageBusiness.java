/*
 * One shared instance bound to the recruitment stage entity; queryOne runs the inherited query and
 * returns the first record or null when none match, a null the stage validator checks for.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.CommonDomain;

/**
 * 招聘环节
 */
public class RecruitmentStageBusiness extends CommonDomain {

    public static final String RECRUITMENT_STAGE = "tsrbd_recrustatnew";

    private static final RecruitmentStageBusiness INSTANCE = new RecruitmentStageBusiness();

    private RecruitmentStageBusiness() {
        super(RECRUITMENT_STAGE);
    }

    public static RecruitmentStageBusiness getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String properties, QFilter[] filters) {
        DynamicObject[] stages = query(properties, filters);
        return stages.length == 0 ? null : stages[0];
    }
}
