/*
 * Lists the selectable look filters, each pairing a number with a display name. BeautyEffect
 * builds asset paths from the number, and FILTER_NULL, numbered 0, means no look filter.
 */
package com.oblatix.mediarecoder.video.effect;

public enum FilterType {
    /**
     * 空：不使用滤镜
     */
    FILTER_NULL(0, "空"),
    FILTER_1(1, "白皙"),
    FILTER_2(2, "温暖"),
    FILTER_3(3, "青春"),
    FILTER_4(4, "花海"),
    FILTER_5(5, "清新"),
    FILTER_6(6, "甜美"),
    FILTER_7(7, "洛可可"),
    FILTER_8(8, "盛夏"),
    FILTER_9(9, "少女"),
    FILTER_10(10, "明快"),
    FILTER_11(11, "复古"),
    FILTER_12(12, "褪色");
    private final int value;
    private final String name;

    FilterType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
