/*
 * Stand-in for the host platform's array helper.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ArrayUtils;

public class HRArrayUtils extends ArrayUtils {
}
