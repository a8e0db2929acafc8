/*
 * Holds the list of line entries for the first page through a plain getter and setter.
 */
package com.pelbevo.cbus.entity;

import java.util.List;

public class FirstPageEntity {

    private List<LineListDataEntity> lineArray;
    public List<LineListDataEntity> getLineArray() {
        return lineArray;
    }

    public void setLineArray(List<LineListDataEntity> lineArray) {
        this.lineArray = lineArray;
    }

}
