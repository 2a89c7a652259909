/*
 * Stand-in for the host platform's variable helper: each variable's value is the receiver's value
 * under that variable's number.
 */
package kd.sdk.hr.hbp.business.helper.esign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;

public class HREsignHelper {

    public static Map<Long, String> getKeyWordRepMapWithCustom(Long sceneId, Long personId, List<Long> variableIds,
            Map<String, String> receiver) {
        Map<Long, String> values = new HashMap<>(variableIds.size());
        for (Long variableId : variableIds) {
            DynamicObject variable = BusinessDataServiceHelper.loadSingle(variableId, CfgMsgFormService.MSG_VARIABLE);
            values.put(variableId, receiver.get(variable.getString("number")));
        }
        return values;
    }
}
