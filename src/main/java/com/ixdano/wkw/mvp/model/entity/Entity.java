/*
 * Wraps one EntityInfo record for a hot circle or topic through a getter and setter.
 */
package com.ixdano.wkw.mvp.model.entity;

/**
 * 热门圈子和话题
 */
public class Entity {
    private EntityInfo groupInfo ;

    public EntityInfo getGroupEntity() {
        return groupInfo;
    }

    public void setGroupEntity(EntityInfo groupEntity) {
        this.groupInfo = groupEntity;
    }
}
