/*
 * Process-wide mutable int switches, each starting at zero until assigned.
 */
package com.talrilix.utils;

public class AgentUtil {
    public static int swAgentToUser = 0;
    public static int swChasShowSpk = 0;
    public static int swHideKbPrtDetails = 0;
}
