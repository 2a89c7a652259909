/*
 * Loads the message variables of one scene by scene id and offers them either as a map from
 * variable name, the label written inside ${...} in templates, to variable id, or as a plain list
 * of ids.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 消息场景下的变量
 */
public class CfgMsgFormService {

    public static final String MSG_VARIABLE = "tsrbd_msgvariable";

    /**
     * 变量名称(模板中的标签)到变量ID的映射
     */
    public static Map<String, String> constructLabelVariablesMapNew(long sceneId) {
        // Worked case: a variable named 姓名 with id 5 gives {"姓名": "5"}; two variables of one scene
        // with the same name make toMap throw IllegalStateException.
        return Arrays.stream(loadVariables(sceneId))
                .collect(Collectors.toMap(variable -> variable.getString("name"), variable -> variable.getString("id")));
    }

    public static List<Long> getCommonVariableIdsBySceneId(long sceneId) {
        return Arrays.stream(loadVariables(sceneId)).map(variable -> variable.getLong("id")).collect(Collectors.toList());
    }

    private static DynamicObject[] loadVariables(long sceneId) {
        return BusinessDataServiceHelper.load(MSG_VARIABLE, "id,number,name", new QFilter("scene", "=", sceneId).toArray());
    }
}
