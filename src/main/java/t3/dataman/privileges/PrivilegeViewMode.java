package t3.dataman.privileges;

/**
 * The modes of the privilege view: EDIT lets users and privileges be changed, VIEW_2_6 only shows them.
 */
public enum PrivilegeViewMode {
    EDIT, VIEW_2_6
}
