/*
 * Stand-in for MaterialStyledDialogs (not served; see MaterialStyledDialog): the dialog's styles.
 */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_TITLE
}
