/*
 * Holds permission name strings as constants so code can refer to them without literals.
 */
package com.pj.medical;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pj.medical.permission.JPUSH_MESSAGE";
        public static final String push="cn.bmob.permission.push";
    }
}
