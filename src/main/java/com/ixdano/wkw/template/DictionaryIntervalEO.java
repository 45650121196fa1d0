/*
 * One dictionary interval with a level and a from-to point range. Its words list starts empty and
 * is filled by same-package code during loading.
 */
package com.ixdano.wkw.template;

import java.util.ArrayList;
import java.util.List;

public class DictionaryIntervalEO {

    public final int level;
    public final int fromPoint, toPoint;
    List<WordEO> words;

    public DictionaryIntervalEO(int level, int fromPoint, int toPoint) {
        this.level = level;
        this.fromPoint = fromPoint;
        this.toPoint = toPoint;
        this.words = new ArrayList<>();
    }

}
