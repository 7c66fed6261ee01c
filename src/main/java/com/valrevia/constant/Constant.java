package com.valrevia.constant;

/**
 * The channel SDK's shared values; NutInitManager fills them at init.
 */
public class Constant {
    /** Base URL of the channel server, from the manifest meta-data "QGHost". */
    public static String HOST = "";
    /** The product code the game initialised the SDK with. */
    public static String PRODUCT_ID = "";
    /** Theme colour of the product (hex digits), from the init data. */
    public static String themeString = "";
}
