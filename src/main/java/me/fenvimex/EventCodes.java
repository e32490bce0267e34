/*
 * Defines event codes as four-digit strings grouped by leading digits, plus small int values, all
 * as implicitly public static final interface constants. Because the codes are Strings, comparing
 * them with a received code needs equals, not ==. Each VALUE_n int holds its own suffix n, and the
 * set skips 4.
 */
package me.fenvimex;

public interface EventCodes {

    public String CODE_2003 = "2003";

    public String CODE_3001 = "3001";
    public String CODE_3002 = "3002";
    public String CODE_3003 = "3003";

    public String CODE_3005 = "3005";
    public String CODE_3006 = "3006";
    public String CODE_3007 = "3007";

    public String CODE_6000 = "6000";
    public String CODE_6001 = "6001";
    public String CODE_6002 = "6002";

    public String CODE_6100 = "6100";
    public String CODE_6101 = "6101";

    public String CODE_6200 = "6200";
    public String CODE_6201 = "6201";
    public String CODE_6202 = "6202";
    public String CODE_6203 = "6203";
    public String CODE_6204 = "6204";
    /**
     * 6211 sits among 6200 to 6204 rather than after 6210; order in the interface has no effect on
     * any value.
     */
    public String CODE_6211 = "6211";


    public String CODE_6205 = "6205";
    public String CODE_6206 = "6206";
    public String CODE_6207 = "6207";
    public String CODE_6208 = "6208";
    public String CODE_6209 = "6209";
    public String CODE_6210 = "6210";

    String CODE_6900 = "6900";
    String CODE_6901 = "6901";

    String CODE_6902 = "6902";
    String CODE_6903 = "6903";
    String CODE_6904 = "6904";

    int VALUE_5 = 5;

    int VALUE_6 = 6;
    int VALUE_7 = 7;

    int VALUE_3 = 3;

    int VALUE_0 = 0;
    int VALUE_1 = 1;
    int VALUE_2 = 2;

    String CODE_2000 = "2000";
    String CODE_2001 = "2001";


}
