/*
 * Stand-in for the host platform's object helper.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public class HRObjectUtils extends ObjectUtils {
}
