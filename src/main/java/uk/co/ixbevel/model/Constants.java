/*
 * Shared string constants: the web and admin API base addresses, a version label, and two text
 * labels for shorter and longer absences.
 */
package uk.co.ixbevel.model;

public interface Constants {
    public static final String URL_BASE="https://www.hrportal.example/";
    public static final String API_ADMIN_URL="https://www.hrportal.example/admin/ajaxmobfunctions.aspx/";
    public static final String VERSION_NO="1.3.2";
    public static final String HALF_DAY_NO="A day or more",HALF_DAY_YES="Less than a day";
}
