// Stand-in for FancyShowcaseView's FocusShape: the shape of the highlighted area.
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE, ROUNDED_RECTANGLE
}
