/*
 * Builds the object-relational mapping of the platform's entities. createObjTableMappers assembles
 * one ObjectTableMapper per persisted class, binding the class to a table and listing field
 * mappers made by small column helpers. The nested constant classes publish table names and
 * relation mappers that are reused inside that list, so both sides of the user and custom role
 * link name the same join table. Company roles and custom roles get their privilege tables from
 * one shared routine, and the entry tables come from another, which keeps their columns parallel.
 * Callers can pass extra field mappers for the two role tables.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.platform.entry.BIReportEntry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.ReportProcessEntry;
import com.fr.fs.web.platform.entry.URLEntry;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tables of the platform's entities and the relations between them: each class gets a table
 * named FR_FS_ and its name, with a column per field.
 */
public final class EntityDAOConstants {

    /**
     * Column widths: the first for short names, the second for longer text such as descriptions,
     * paths and URLs.
     */
    private static final int NAME_SIZE = 255;
    private static final int TEXT_SIZE = 1024;

    /**
     * Private, so the class is used only through its static members.
     */
    private EntityDAOConstants() {
    }

    /**
     * Users and their relations: custom roles, and jobs (a department and a post each).
     */
    public static final class USER {
        public static final String TABLE_NAME = "FR_FS_USER";
        /**
         * The customRoles field links users to CustomRole through FR_FS_USER_CUSTOMROLE, the same
         * join table that CUSTOMROLECONSTANTS.RELATION_USER names from the role side.
         */
        public static final RelationFCMapper RELATION_ROLE = new RelationFCMapper("customRoles", CustomRole.class, "FR_FS_USER_CUSTOMROLE");
        /**
         * The jobs field relates a user to a Department and Post pair through FR_FS_USER_JOB.
         */
        public static final RelationFCMapper RELATION_JOB = new RelationFCMapper("jobs", new Class[]{Department.class, Post.class}, "FR_FS_USER_JOB");

        private USER() {
        }
    }

    /**
     * Posts; the class also names posts in a job's RelationObject key.
     */
    public static final class POST {
        public static final String TABLE_NAME = "FR_FS_POST";

        private POST() {
        }
    }

    /**
     * Custom roles and their relations: their users (the other side of USER.RELATION_ROLE) and
     * their entry privileges.
     */
    public static final class CUSTOMROLECONSTANTS {
        public static final String TABLE_NAME = "FR_FS_CUSTOMROLE";
        public static final RelationFCMapper RELATION_USER = new RelationFCMapper("users", User.class, "FR_FS_USER_CUSTOMROLE");
        /**
         * A one-to-many relation: each CustomRoleEntryPrivilege row points back to its role
         * through its roleid column.
         */
        public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper("entryPrivileges", CustomRoleEntryPrivilege.class, "roleid");

        private CUSTOMROLECONSTANTS() {
        }
    }

    /**
     * The mappers of all platform entities; the extras (columns or relations of the plates) are
     * added to the company role and custom role tables.
     */
    public static ObjectTableMapper[] createObjTableMappers(FieldColumnMapper[] companyRoleExtras,
                                                            FieldColumnMapper[] customRoleExtras) {
        List<ObjectTableMapper> list = new ArrayList<ObjectTableMapper>();
        // username is the unique key, so no two users share one. The last two mappers bring in the
        // relations declared in USER.
        list.add(mapper(User.class, USER.TABLE_NAME, new String[][]{{"username"}}, null,
                id(), text("username", NAME_SIZE), text("password", NAME_SIZE), text("realname", NAME_SIZE),
                date("birthday"), bool("male"), text("mobile", NAME_SIZE), text("workphone", NAME_SIZE),
                text("email", NAME_SIZE), USER.RELATION_ROLE, USER.RELATION_JOB));
        // The unique group {name, pid} lets the same name appear under different parents.
        list.add(mapper(Department.class, "FR_FS_DEPARTMENT", new String[][]{{"name", "pid"}}, null,
                id(), text("name", NAME_SIZE), text("description", TEXT_SIZE), number("pid")));
        list.add(mapper(Post.class, POST.TABLE_NAME, new String[][]{{"postname"}}, null,
                id(), text("postname", NAME_SIZE), text("description", TEXT_SIZE)));

        // The company role's own columns come first, then one one-to-many relation per privilege
        // kind. The template and data connection relations use roleId, matching those tables'
        // column, and the others use roleid.
        List<FieldColumnMapper> company = new ArrayList<FieldColumnMapper>(Arrays.asList(
                id(), number("postId"), number("departmentId"), text("description", TEXT_SIZE),
                new OToMRelationFCMapper("entryPrivileges", CompanyRoleEntryPrivilege.class, "roleid"),
                new OToMRelationFCMapper("ESPrivileges", CompanyRoleESPrivilege.class, "roleid"),
                new OToMRelationFCMapper("depandcrolePrivileges", CompanyRoleDepAndCRolePrivilege.class, "roleid"),
                new OToMRelationFCMapper("modulePrivileges", CompanyRoleModulePrivilege.class, "roleid"),
                new OToMRelationFCMapper("homePagePrivileges", CompanyRoleHomePagePrivilege.class, "roleid"),
                new OToMRelationFCMapper("templatePrivileges", CompanyRoleTemplatePrivilege.class, "roleId"),
                new OToMRelationFCMapper("dataConnectionPrivileges", CompanyRoleDataConnectionPrivilege.class, "roleId")));
        // The plate extras go after the built-in mappers. addAll skips a null array and any null
        // elements.
        addAll(company, companyRoleExtras);
        // postId and departmentId are unique together, so one post in one department gives at most
        // one company role.
        list.add(mapper(CompanyRole.class, "FR_FS_COMPANYROLE", new String[][]{{"postId", "departmentId"}}, null,
                company.toArray(new FieldColumnMapper[company.size()])));

        // Mirrors the company role list, but with rolename in place of post and department, and
        // with the RELATION_USER and RELATION_ENTRY mappers shared from CUSTOMROLECONSTANTS.
        List<FieldColumnMapper> custom = new ArrayList<FieldColumnMapper>(Arrays.asList(
                id(), text("rolename", NAME_SIZE), text("description", TEXT_SIZE),
                CUSTOMROLECONSTANTS.RELATION_USER, CUSTOMROLECONSTANTS.RELATION_ENTRY,
                new OToMRelationFCMapper("ESPrivileges", CustomRoleESPrivilege.class, "roleid"),
                new OToMRelationFCMapper("depandcrolePrivileges", CustomRoleDepAndCRolePrivilege.class, "roleid"),
                new OToMRelationFCMapper("modulePrivileges", CustomRoleModulePrivilege.class, "roleid"),
                new OToMRelationFCMapper("homePagePrivileges", CustomRoleHomePagePrivilege.class, "roleid"),
                new OToMRelationFCMapper("templatePrivileges", CustomRoleTemplatePrivilege.class, "roleId"),
                new OToMRelationFCMapper("dataConnectionPrivileges", CustomRoleDataConnectionPrivilege.class, "roleId")));
        addAll(custom, customRoleExtras);
        list.add(mapper(CustomRole.class, CUSTOMROLECONSTANTS.TABLE_NAME, new String[][]{{"rolename"}}, null,
                custom.toArray(new FieldColumnMapper[custom.size()])));

        // Both calls produce the same seven privilege tables, one set prefixed FR_FS_COMPANYROLE_
        // and the other FR_FS_CUSTOMROLE_. Every parameter is a raw Class, so the argument order
        // must follow the parameter order or classes land in the wrong tables.
        addPrivilegeMappers(list, "COMPANYROLE", CompanyRoleEntryPrivilege.class, CompanyRoleESPrivilege.class,
                CompanyRoleDepAndCRolePrivilege.class, CompanyRoleModulePrivilege.class, CompanyRoleHomePagePrivilege.class,
                CompanyRoleTemplatePrivilege.class, CompanyRoleDataConnectionPrivilege.class);
        addPrivilegeMappers(list, "CUSTOMROLE", CustomRoleEntryPrivilege.class, CustomRoleESPrivilege.class,
                CustomRoleDepAndCRolePrivilege.class, CustomRoleModulePrivilege.class, CustomRoleHomePagePrivilege.class,
                CustomRoleTemplatePrivilege.class, CustomRoleDataConnectionPrivilege.class);

        // No unique key or index is declared for home pages.
        list.add(mapper(HomePage.class, "FR_FS_HOMEPAGE", null, null,
                id(), text("name", NAME_SIZE), text("description", TEXT_SIZE), text("url", TEXT_SIZE),
                text("url4Pad", TEXT_SIZE), text("url4Phone", TEXT_SIZE), number("sortindex")));
        list.add(mapper(LoginUser.class, "FR_FS_LOGINUSER", new String[][]{{"username"}}, null,
                id(), text("username", NAME_SIZE), integer("loginType")));
        list.add(mapper(PlatformManageModule.class, "FR_FS_MODULE", null, null,
                id(), text("name", NAME_SIZE), text("description", TEXT_SIZE), number("parentId"),
                integer("priority"), bool("appendToLast")));
        // Favourites and notifications are indexed on the owning user's column but not unique, so
        // one user can have many rows.
        list.add(mapper(FavoriteNode.class, "FR_FS_FAVORITENODE", null, new String[][]{{"userId"}},
                id(), number("userId"), integer("type"), number("entryid")));
        list.add(mapper(UserEntryNotification.class, "FR_FS_USERENTRYNOTIFICATION", null, new String[][]{{"username"}},
                id(), text("username", NAME_SIZE), text("entryId", NAME_SIZE)));

        // The boolean decides whether the mobileDeviceConfig column is added. Of the six entry
        // kinds, only FileEntry passes false.
        list.add(entryMapper(FolderEntry.class, "FR_FS_FOLDERENTRY", true));
        list.add(entryMapper(ReportletEntry.class, "FR_FS_REPORTLETENTRY", true,
                text("reportletPath", TEXT_SIZE), integer("showType")));
        list.add(entryMapper(FileEntry.class, "FR_FS_FILEENTRY", false, text("path", TEXT_SIZE)));
        list.add(entryMapper(URLEntry.class, "FR_FS_URLENTRY", true, text("url", TEXT_SIZE)));
        list.add(entryMapper(BIReportEntry.class, "FR_FS_BIREPORTENTRY", true, text("path", TEXT_SIZE)));
        list.add(entryMapper(ReportProcessEntry.class, "FR_FS_REPORTPROCESSENTRY", true, number("processId")));
        return list.toArray(new ObjectTableMapper[list.size()]);
    }

    private static void addPrivilegeMappers(List<ObjectTableMapper> list, String role, Class entry, Class es,
                                            Class depAndCRole, Class module, Class homePage, Class template,
                                            Class dataConnection) {
        // For role "CUSTOMROLE" this gives FR_FS_CUSTOMROLE_ENTRY, then _ES, _DEPANDCROLE,
        // _MODULE, _HOMEPAGE, _TEMPLATE and _DATACONNECTION.
        String prefix = "FR_FS_" + role + "_";
        // The first five tables are indexed on roleid. The template and data connection tables use
        // roleId, the spelling of their own field.
        String[][] byRole = new String[][]{{"roleid"}};
        // The view, authorized and edit flags are stored as BIGINT columns made by number().
        list.add(mapper(entry, prefix + "ENTRY", null, byRole, id(), number("roleid"), integer("type"),
                number("entryid"), number("view"), number("authorized"), number("edit")));
        list.add(mapper(es, prefix + "ES", null, byRole, id(), number("roleid"), integer("type"), number("entryID")));
        list.add(mapper(depAndCRole, prefix + "DEPANDCROLE", null, byRole, id(), number("roleid"), integer("type"),
                number("deporcroleid")));
        list.add(mapper(module, prefix + "MODULE", null, byRole, id(), number("roleid"), number("moduleid"),
                number("view"), number("authorized")));
        list.add(mapper(homePage, prefix + "HOMEPAGE", null, byRole, id(), number("roleid"), number("homePageId"),
                number("view")));
        list.add(mapper(template, prefix + "TEMPLATE", null, new String[][]{{"roleId"}}, id(), number("roleId"),
                text("path", TEXT_SIZE)));
        list.add(mapper(dataConnection, prefix + "DATACONNECTION", null, new String[][]{{"roleId"}}, id(),
                number("roleId"), text("name", NAME_SIZE)));
    }

    /**
     * An entry table: the common columns, those of mobile entries when asked, then the kind's own.
     */
    private static ObjectTableMapper entryMapper(Class c, String table, boolean mobile, FieldColumnMapper... own) {
        // Every entry table starts with these six columns and is indexed on parentId.
        List<FieldColumnMapper> columns = new ArrayList<FieldColumnMapper>(Arrays.asList(
                id(), text("displayName", NAME_SIZE), text("description", TEXT_SIZE), number("parentId"),
                integer("sortindex"), text("mobileCoverId", NAME_SIZE)));
        if (mobile) {
            columns.add(number("mobileDeviceConfig"));
        }
        // The kind's own columns come last. With none given, own is an empty array and adds
        // nothing.
        columns.addAll(Arrays.asList(own));
        return mapper(c, table, null, new String[][]{{"parentId"}}, columns.toArray(new FieldColumnMapper[columns.size()]));
    }

    /**
     * Copies the extras into list, skipping a null array and null elements, so a caller can pass
     * null for either role kind.
     */
    private static void addAll(List<FieldColumnMapper> list, FieldColumnMapper[] extras) {
        if (extras != null) {
            for (FieldColumnMapper extra : extras) {
                if (extra != null) {
                    list.add(extra);
                }
            }
        }
    }

    private static ObjectTableMapper mapper(Class c, String table, String[][] unique, String[][] index,
                                            FieldColumnMapper... columns) {
        // Each inner array of unique or index is one group of field names. The calls above pass
        // null where a table declares none.
        return new ObjectTableMapper(c, new Table(table), columns, unique, index);
    }

    private static PrimaryKeyFCMapper id() {
        // Every table's primary key is the id field, stored as BIGINT with width 20.
        return new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20));
    }

    private static CommonFieldColumnMapper number(String field) {
        // BIGINT with width 20, used for long fields such as parent ids, roleid and entryid.
        return new CommonFieldColumnMapper(field, Types.BIGINT, new ColumnSize(20), true);
    }

    private static CommonFieldColumnMapper integer(String field) {
        // INTEGER with width 10, used for int fields such as type, showType, loginType and
        // priority.
        return new CommonFieldColumnMapper(field, Types.INTEGER, new ColumnSize(10), true);
    }

    private static CommonFieldColumnMapper text(String field, int size) {
        return new CommonFieldColumnMapper(field, Types.VARCHAR, new ColumnSize(size), true);
    }

    private static CommonFieldColumnMapper bool(String field) {
        return new CommonFieldColumnMapper(field, Types.BOOLEAN, new ColumnSize(1), true);
    }

    private static CommonFieldColumnMapper date(String field) {
        // TIMESTAMP with a ColumnSize built without a width. It is used only for the user's
        // birthday.
        return new CommonFieldColumnMapper(field, Types.TIMESTAMP, new ColumnSize(), true);
    }
}
