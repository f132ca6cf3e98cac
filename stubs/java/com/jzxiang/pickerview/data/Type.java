/*
 * Stand-in for JZXiang TimePickerDialog 1.0.1 (not served on Maven Central): which columns the
 * picker shows. Only ALL (year, month, day, hour, minute) is used.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
