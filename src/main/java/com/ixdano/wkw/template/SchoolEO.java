/*
 * Read-only school record built from a JSON node and exposed only through getters.
 */
package com.ixdano.wkw.template;

import com.ixdano.wkw.enums.SchoolType;
import com.ixdano.wkw.utils.json.JsonStreamReader;

public class SchoolEO {
    private int schoolId;
    private SchoolType type;
    private String city, name, alias;

    /** 从JSON对象读取学校信息，节点为空时返回null */
    public static SchoolEO createByJson(JsonStreamReader reader) {
        SchoolEO item;

        if (reader.isNull())
            item = null;
        else {
            // Fields are assigned directly on a fresh instance because the class has no setters or
            // argument constructor.
            item = new SchoolEO();
            item.schoolId = reader.readInt("sid");
            item.city = reader.readString("city");
            item.name = reader.readString("name");
            item.alias = reader.readString("alias");
            // The numeric "type" field is converted through SchoolType.of, while the id comes from
            // the "sid" key.
            item.type = SchoolType.of(reader.readInt("type"));
        }

        return item;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public SchoolType getType() {
        return type;
    }
}
